package com.galmezo.pim.read;

import android.content.Context;
import android.database.Cursor;

import com.galmezo.pim.Calendar;
import com.quanonix.adtres.Logger;

/**
 * Reads the phone's calendar events one at a time, with the first reminder's minutes, into the
 * string keys that G2Calendar.addNewItemFromAndroid writes back.
 */
public class FDCalendarRead extends BasePimRead {
    private static final String Uri_Events = "events";
    private static final String Uri_Reminders = "reminders";
    private static final String[] COLUMNS = {"title", "deleted", "eventLocation", "description",
            "dtstart", "dtend", "duration", "hasAlarm", "rrule", "eventTimezone", "allDay"};

    public FDCalendarRead(Context context) {
        super(context);
        TAG = "FDCalendarRead";
        mUriMap.put(Uri_Events, Calendar.Events.CONTENT_URI);
        mUriMap.put(Uri_Reminders, Calendar.Reminders.CONTENT_URI);
        // Without a phone account only events with no account type are the phone's own.
        mQueryCondition = mAccountUtil.GetCalendarAccountTypeTag() + " is null and deleted = 0";
        if (!mAccountUtil.InitPhoneAccount(context, 1)) {
            Logger.e(TAG, "Init phone account failed!");
            return;
        }
        sAccountName = mAccountUtil.GetPhoneAccountName();
        sAccountType = mAccountUtil.GetPhoneAccountType();
        if (!sAccountType.equalsIgnoreCase("native")) {
            mQueryCondition = mAccountUtil.GetCalendarAccountTypeTag() + " = '" + sAccountType + "' and deleted = 0";
        }
    }

    @Override
    public int InitRead() {
        return openCursor(Uri_Events);
    }

    @Override
    protected int ReadOneItem() {
        if (bNoRecord) {
            return 0;
        }
        try {
            copyColumns(COLUMNS);
            String eventId = mCursor.getString(mCursor.getColumnIndex("_id"));
            Cursor reminder = mContentResolver.query(mUriMap.get(Uri_Reminders), new String[] {"minutes"},
                    "event_id=?", new String[] {eventId}, null);
            if (reminder != null) {
                if (reminder.moveToFirst()) {
                    mJSONObject.put("minutes", reminder.getString(0));
                }
                reminder.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "ReadOneItem failed.");
        } finally {
            if (!mCursor.moveToNext()) {
                bNoRecord = true;
            }
        }
        return 0;
    }
}
