package com.quanonix.idevicecloud.androidpim;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * The calendar provider URIs of the old Calendar contract, handed on to CalendarContract.
 */
public final class Calendar {

    private Calendar() {
    }

    public static final class Calendars {
        public static final Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;

        private Calendars() {
        }
    }
}
