package com.galmezo.pim;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * The calendar provider URIs the calendar code uses, handed on to CalendarContract.
 */
public final class Calendar {

    private Calendar() {
    }

    public static final class Calendars {
        public static final Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;

        private Calendars() {
        }
    }

    public static final class Events {
        public static final Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;

        private Events() {
        }
    }

    public static final class Reminders {
        public static final Uri CONTENT_URI = CalendarContract.Reminders.CONTENT_URI;

        private Reminders() {
        }
    }
}
