/*
 * Moves calendar events between the device calendar provider and JSON objects. On the read side,
 * getCount counts events that match a selection chosen by device model. readItem opens one shared
 * cursor over those same events on first use, copies the current row into the given JSON object,
 * then advances the cursor, closing and dropping it after the last row; unInitRead ends a read
 * early. On the write side, writeItem rebuilds event values from one JSON object, finds a calendar
 * id (creating a local calendar when the provider has none), inserts the event and then an
 * optional reminder row. The open cursor and the id of the most recently created calendar are the
 * state kept between calls.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;

import com.teltario.datatransfer.wireless.StringUtils;
import com.quanonix.adtres.Logger;
import com.galmezo.pim.Calendar;
import com.galmezo.pim.FDAccountUtil;
import com.galmezo.pim.FDUri;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CalendarDAO implements InterfaceDAO {

    /**
     * Supplies the column keys for account name and account type used when a calendar is created.
     */
    protected FDAccountUtil mAccountUtil = new FDAccountUtil();
    private static final String TAG = "CalendarDAO";
    private ContentResolver mContentResolver = null;
    /**
     * Cursor shared by the read calls; null means no read is in progress, so the next readItem
     * starts a new query.
     */
    private Cursor mCursor = null;
    private static final String URL_EVENTS = "/events";
    private static final String URL_REMINDERS = "/reminders";
    private static final String URL_CALENDARS = "/calendars";
    /**
     * Id of the calendar last created by insertSyncAccount; it stays 1 until such an insert
     * succeeds.
     */
    private int mCalendarID = 1;

    public CalendarDAO(ContentResolver contentResolver) {
        super();
        mContentResolver = contentResolver;
    }

    public static Uri getUri(String tableUrl) {
        if (Build.MANUFACTURER.compareToIgnoreCase("BBK") == 0) {
            return Uri.parse("content://com.android.bbk.calendar" + tableUrl);
        } else {
            return Uri.parse("content://com.android.calendar" + tableUrl);
        }
    }

    /**
     * Picks the SQL where clause for the events table by exact device model. Three groups of
     * listed models get their own filters based on calendar id or sync account, and every other
     * model gets the default filter. getCount and initQuery both call this, so the rows counted
     * and the rows read use the same filter.
     */
    private String getEventTableSelection() {
        String selection = null;
        if (android.os.Build.MODEL.equals("GT-S5820")) {
            selection = "_id not in (select _id from Events where " + "_sync_account = 'local') and (deleted != 1 or " + "_sync_id = null)";
        } else if (android.os.Build.MODEL.equals("SCH-i579") || android.os.Build.MODEL.equals("GT-S5830i") || android.os.Build.MODEL.equals("GT-I8150") || android.os.Build.MODEL.equals("GT-S7508")) {
            selection = "_id not in (select _id from Events where calendar_id = 2) and " + "(deleted != 1 or _sync_id = null)";
        } else if (android.os.Build.MODEL.equals("GT-P3100")) {
            selection = "calendar_id = 1 and (deleted != 1 or _sync_id = null)";
        } else {
            // do not back up holiday or google/exchange calendar events
            selection = "deleted != 1 and " + "organizer NOT LIKE 'FestivalDays%' and " + "organizer not like '%holiday%' and " + "LOWER(\"account_type\") not like '%google%' and " + "LOWER(\"account_type\") not like '%exchange%'";
        }
        Logger.d(TAG, "getEventTableSelection : " + selection);
        return selection;
    }

    /**
     * Counts matching events with a separate short-lived query. Returns 0 when the query yields
     * null or throws.
     */
    public int getCount() {
        int iCount = 0;
        Uri uriEvents = getUri(URL_EVENTS);
        String selection = getEventTableSelection();
        try {
            Cursor cursor = mContentResolver.query(uriEvents, null, selection, null, null);
            if (cursor != null) {
                iCount = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getCount:" + iCount);
        return iCount;
    }

    /**
     * Needs no setup, because readItem opens the cursor when it is first used.
     */
    public int initRead() {
        return 0;
    }

    /**
     * Ends a read early by closing and clearing the shared cursor. Does nothing when no cursor is
     * open, and returns 0 either way.
     */
    public int unInitRead() {
        if (null != mCursor && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
        return 0;
    }

    /**
     * Opens the shared events cursor and moves it to its first row. Returns 0 when a first row
     * exists. Returns 1 when the result is empty or the query throws, and in that case the finally
     * block closes the cursor and sets it to null.
     */
    private int initQuery() {
        int id = 1;
        try {
            Uri uriEvents = getUri(URL_EVENTS);
            if (uriEvents != null) {
                String selection = getEventTableSelection();
                mCursor = mContentResolver.query(uriEvents, null, selection, null, null);
                if (!mCursor.moveToFirst()) {
                    return id;
                }
            }
            // Reached only when the cursor is on a first row, so the finally block leaves it open
            // for readItem.
            id = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (id == 1) {
                if (null != mCursor && !mCursor.isClosed()) {
                    mCursor.close();
                    mCursor = null;
                }
            }
        }
        return id;
    }

    /**
     * Copies the event at the current cursor row into jsonObj and returns 0, or returns 1 on any
     * exception. The cursor is opened on first use, or again when it holds no rows, and each call
     * uses up one row. A null column is only logged, and its JSON key stays absent.
     */
    public int readItem(JSONObject jsonObj) {
        if ((mCursor == null) || (mCursor.getCount() <= 0)) {
            initQuery();
        }
        try {
            int index = 0;
            // The id is kept as text so it can be placed directly into the reminders selection
            // below.
            String id = "0";
            // get id
            index = mCursor.getColumnIndex("_id");
            id = mCursor.getString(index);
            if (id == null) {
                Logger.d(TAG, "id is null");
            } else {
                Logger.d(TAG, "id is " + id);
            }
            // get delete
            index = mCursor.getColumnIndex("deleted");
            String isDeleted = mCursor.getString(index);
            if (isDeleted == null) {
                Logger.d(TAG, "android2.2 and deleted is null");
            } else {
                jsonObj.put("deleted", isDeleted);
                Logger.d(TAG, "android2.2 and deleted is " + isDeleted);
            }
            // get syncId
            index = mCursor.getColumnIndex("_sync_id");
            String syncId = mCursor.getString(index);
            if (syncId == null) {
                jsonObj.put("_sync_id", isDeleted);
                Logger.d(TAG, "android2.2 and syncId is null");
            } else {
                jsonObj.put("_sync_id", syncId);
                Logger.d(TAG, "android2.2 and syncId is " + syncId);
            }
            // get title
            index = mCursor.getColumnIndex("title");
            String title = mCursor.getString(index);
            if (title == null) {
                Logger.d(TAG, "title is null");
            } else {
                jsonObj.put("title", title);
            }
            // get eventLocation
            index = mCursor.getColumnIndex("eventLocation");
            String eventLocation = mCursor.getString(index);
            if (eventLocation == null) {
                Logger.d(TAG, "eventLocation is null");
            } else {
                jsonObj.put("eventLocation", eventLocation);
            }
            // get description
            index = mCursor.getColumnIndex("description");
            String description = mCursor.getString(index);
            if (description == null) {
                Logger.d(TAG, "description is null");
            } else {
                jsonObj.put("description", description);
            }
            // get duration
            index = mCursor.getColumnIndex("duration");
            String duration = mCursor.getString(index);
            if (duration == null) {
                Logger.d(TAG, "duration is null");
            } else {
                jsonObj.put("duration", duration);
            }
            // get dtend
            index = mCursor.getColumnIndex("dtend");
            String dtend = mCursor.getString(index);
            if (dtend == null) {
                Logger.d(TAG, "dtend is null");
            } else {
                jsonObj.put("dtend", dtend);
            }
            // get dtstart
            index = mCursor.getColumnIndex("dtstart");
            String dtstart = mCursor.getString(index);
            if (dtstart == null) {
                Logger.d(TAG, "dtstart is null");
            } else {
                jsonObj.put("dtstart", dtstart);
            }
            // get hasAlarm
            index = mCursor.getColumnIndex("hasAlarm");
            String hasAlarm = mCursor.getString(index);
            if (hasAlarm == null) {
                Logger.d(TAG, "hasAlarm is null");
            } else {
                jsonObj.put("hasAlarm", hasAlarm);
                // Only an event whose hasAlarm column reads exactly "1" gets a reminder lookup,
                // and the query filters reminders by this event's id.
                if (hasAlarm.equals("1")) {
                    // query "reminders" table
                    String selection = "event_id" + "=" + id;
                    Uri uriReminders = getUri(URL_REMINDERS);
                    String[] remindersColumns = new String[]{"minutes"};
                    Cursor cursor = mContentResolver.query(uriReminders, remindersColumns, selection, null, null);

                    // Only the first reminder row is used. The loop goes over the single requested
                    // column, so "minutes" from that row is the one reminder value placed in the
                    // JSON.
                    if (null != cursor && cursor.moveToFirst()) {
                        String[] mColNames = cursor.getColumnNames();
                        for (int i = 0; i < mColNames.length; i++) {
                            index = cursor.getColumnIndex(mColNames[i]);
                            String rvalue = cursor.getString(index);
                            if (rvalue != null) {
                                if (mColNames[i].equals("minutes")) {
                                    jsonObj.put("minutes", rvalue);
                                }
                            }
                        }
                    }
                    // The reminder cursor belongs to this call only, so it is closed here whether
                    // or not it had rows.
                    if (cursor != null) cursor.close();

                }
            }
            // get rrule
            index = mCursor.getColumnIndex("rrule");
            String rrule = mCursor.getString(index);
            if (rrule == null) {
                Logger.d(TAG, "rrule is null");
            } else {
                jsonObj.put("rrule", rrule);
            }
            // get eventTimezone
            index = mCursor.getColumnIndex("eventTimezone");
            String eventTimezone = mCursor.getString(index);
            if (eventTimezone == null) {
                Logger.d(TAG, "eventTimezone is null");
            } else {
                jsonObj.put("eventTimezone", eventTimezone);
            }
            // get allDay
            index = mCursor.getColumnIndex("allDay");
            String allDay = mCursor.getString(index);
            if (allDay == null) {
                Logger.d(TAG, "allDay is null");
            } else {
                jsonObj.put("allDay", allDay);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            // advance to the next event, closing the cursor after the last one
            if (null != mCursor && !mCursor.isClosed()) {
                // This runs after both success and failure, so a row that throws is still skipped.
                // Once moveToNext fails past the last row, the cursor is released and the next
                // call starts a fresh query.
                if (!mCursor.moveToNext()) {
                    mCursor.close();
                    mCursor = null;
                }
            }
        }
    }

    /**
     * Returns the _id of the first row in the calendars table as a string. When that table is
     * empty, it creates a local calendar and returns the new id. If that insert fails, or any
     * exception occurs, it falls back to "1".
     */
    private String getCalendarID() {
        String calid = "1";
        try {
            Uri uriCalendars = getUri(URL_CALENDARS);
            Cursor cursor = mContentResolver.query(uriCalendars, null, null, null, null);
            boolean CalIdExisted = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    cursor.moveToNext();
                    int index = cursor.getColumnIndex("_id");
                    calid = cursor.getString(index);
                    CalIdExisted = true;
                }
                cursor.close();
            }
            if (!CalIdExisted) {
                int insertResult = 1;
                String LocalAcountType = "LOCAL";
                final String LocalAcountName = "ASUS Device";
                insertResult = insertSyncAccount(LocalAcountType, LocalAcountName);
                // On success, insertSyncAccount stores the new row id in mCalendarID before
                // returning 0, so this reads the calendar just created.
                if (insertResult == 0) calid = String.valueOf(mCalendarID);
            }
            return calid;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getCalendarID: exception : " + e.getMessage());
            return calid;
        }
    }

    /**
     * Inserts a calendar row through the provider as a sync adapter, returning 0 on success or 1
     * on any failure. Failures include a null result URI and a last segment that is not a number.
     * For account types other than "native" (in any case), it also sets the account name and type,
     * both names and the owner, and passes name and type as query parameters, as sync-adapter
     * inserts expect.
     */
    private int insertSyncAccount(String AcountType, String AcountName) {

        int result = 1;
        // These column keys come from the account helper rather than from fixed strings.
        String ACCOUNT_NAME = mAccountUtil.GetCalendarAccountNameTag();
        String ACCOUNT_TYPE = mAccountUtil.GetCalendarAccountTypeTag();
        final String NATIVE = "native";
        ContentValues values = new ContentValues();

        try {
            final String PHONE_CALENDAR_NAME = AcountName;
            final int DEFAULT_COLOR = 0xff123456;
            final String DEFAULT_TIMEZONE = "America/Los_Angeles";
            final int DEFAULT_CALENDAR_ACCESSLEVEL = 700;

            if (!AcountType.equalsIgnoreCase(NATIVE)) {
                values.put(ACCOUNT_NAME, AcountName);
                values.put(ACCOUNT_TYPE, AcountType);
                values.put("name", PHONE_CALENDAR_NAME);
                values.put(FDUri.getCalDisplayName(), PHONE_CALENDAR_NAME);
                values.put("ownerAccount", AcountName);
            }
            // Turn on the visibility by default
            values.put(FDUri.getVisible(), 1);
            values.put("sync_events", 1);

            values.put(FDUri.getCalAccesslevel(), DEFAULT_CALENDAR_ACCESSLEVEL);
            values.put(FDUri.getCalColor(), DEFAULT_COLOR);
            values.put(FDUri.getTimezone(), DEFAULT_TIMEZONE);

            // An account type of "com.google" also gets three feed URLs, built from the
            // URL-encoded account name, in the cal_sync columns.
            if (AcountType.equalsIgnoreCase("com.google")) {
                values.put("cal_sync1", String.format("https://www.google.com/calendar/feeds/%s/private/full", URLEncoder.encode(AcountName)));
                values.put("cal_sync2", String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s", URLEncoder.encode(AcountName)));
                values.put("cal_sync3", String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s", URLEncoder.encode(AcountName)));

            }

            Uri calUri = Calendar.Calendars.CONTENT_URI;
            Uri.Builder b = null;

            // Marking the caller as a sync adapter lets the provider accept calendar columns that
            // ordinary app writes may not set.
            b = calUri.buildUpon().appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            if (!AcountType.equalsIgnoreCase(NATIVE)) b.appendQueryParameter(ACCOUNT_NAME, AcountName).appendQueryParameter(ACCOUNT_TYPE, AcountType);
            calUri = b.build();

            Uri resultUris = mContentResolver.insert(calUri, values);
            // The provider returns the URI of the new row, and its last path segment is the
            // numeric calendar id. Example: ".../calendars/7" sets mCalendarID to 7.
            mCalendarID = Integer.parseInt(resultUris.getLastPathSegment());
            Logger.i(TAG, "insertSyncAccount:" + resultUris);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "InsertSyncAccount exception" + e.getMessage());
            result = 1;
        }
        return result;
    }

    /**
     * Inserts one event built from jsonObj. Returns 0 on success, 20019 when the provider returns
     * no URI, or 1 on any exception. Each field is copied through String.valueOf, so numbers and
     * strings are both stored as text.
     */
    public int writeItem(JSONObject jsonObj) {
        int result = 1;
        try {
            ContentValues values = new ContentValues();
            String dtend = null;
            String dtstart = null;
            String duration = null;
            // hasAlarm starts as an empty string rather than null, so the equals check after the
            // insert needs no null test.
            String hasAlarm = "";
            values.put("hasExtendedProperties", "0");
            if (jsonObj.has("description")) {
                values.put("description", String.valueOf(jsonObj.get("description")));
            }

            if (jsonObj.has("eventLocation")) {
                values.put("eventLocation", String.valueOf(jsonObj.get("eventLocation")));
            }

            if (jsonObj.has("title")) {
                values.put("title", String.valueOf(jsonObj.get("title")));
            }

            if (jsonObj.has("dtend")) {
                dtend = String.valueOf(jsonObj.get("dtend"));
                values.put("dtend", String.valueOf(jsonObj.get("dtend")));
            }
            if (jsonObj.has("dtstart")) {
                dtstart = String.valueOf(jsonObj.get("dtstart"));
                values.put("dtstart", String.valueOf(jsonObj.get("dtstart")));
            }
            if (jsonObj.has("duration")) {
                duration = String.valueOf(jsonObj.get("duration"));
                values.put("duration", String.valueOf(jsonObj.get("duration")));
            }
            if (jsonObj.has("hasAlarm")) {
                hasAlarm = String.valueOf(jsonObj.get("hasAlarm"));
                values.put("hasAlarm", String.valueOf(jsonObj.get("hasAlarm")));
            }
            if (jsonObj.has("rrule")) {
                values.put("rrule", String.valueOf(jsonObj.get("rrule")));
            }
            if (jsonObj.has("allDay")) {
                values.put("allDay", String.valueOf(jsonObj.get("allDay")));
            }
            if (jsonObj.has("deleted")) {
                values.put("deleted", String.valueOf(jsonObj.get("deleted")));
            }
            // When eventTimezone is missing, the device's default zone id is used, since the
            // provider needs a zone for each event.
            if (jsonObj.has("eventTimezone")) {
                values.put("eventTimezone", String.valueOf(jsonObj.get("eventTimezone")));
            } else {
                values.put("eventTimezone", TimeZone.getDefault().getID());
            }
            // With neither dtend nor duration, the event ends when it starts. If dtstart is also
            // missing, dtend is set to null.
            if (dtend == null && duration == null) {
                values.put("dtend", dtstart);
            }
            // A duration that is non-empty and not the text "null" (in any case) takes the place
            // of dtend. Example: duration "P3600S" together with a dtend value leaves only the
            // duration stored.
            if (!StringUtils.isEmpty(duration) && !"null".equals(duration.toLowerCase())) {
                // Android do not support both DTEND and DURATION in an event
                Logger.w(TAG, "Cannot have both DTEND and DURATION in an event, set dtend as null");
                values.put("dtend", (String) null);
            }
            // The calendar lookup runs for each written item. The first write on a device with no
            // calendars creates one, and later writes reuse the first calendar row.
            values.put("calendar_id", getCalendarID());
            Uri uriEvents = getUri(URL_EVENTS);
            Logger.i(TAG, "uriEvents:" + uriEvents);
            Uri resultUris = mContentResolver.insert(uriEvents, values);
            if (resultUris != null) {
                Logger.i(TAG, "insert Events return: " + resultUris.toString());
                // The last path segment of the returned URI is the new event's id, and it links
                // the reminder row to that event.
                String uriId = resultUris.getLastPathSegment();

                // A reminder is written only when hasAlarm was exactly "1" and minutes is present.
                // The cast expects minutes as a string, matching what readItem stores.
                if (hasAlarm.equals("1") && jsonObj.has("minutes")) {

                    String reminder = (String) jsonObj.get("minutes");
                    ContentValues values_reminders = new ContentValues();
                    values_reminders.put("event_id", uriId);
                    values_reminders.put("minutes", reminder);

                    Uri uriReminders = getUri(URL_REMINDERS);
                    Uri resultRemindersUris = mContentResolver.insert(uriReminders, values_reminders);

                    Logger.i(TAG, "insert Reminders return: " + resultRemindersUris.toString());
                }
                result = 0;
            } else {
                result = 20019;
                Logger.e(TAG, "writeItem failed !!!!!!!!!1");
            }
        } catch (Exception e) {
            Logger.e(TAG, "writeItem Exception :" + e.toString());
            e.printStackTrace();
            result = 1;
        }
        return result;
    }

}
