/*
 * Writes calendar events received as JSON into the Android calendar provider, together with their
 * reminders and a recurrence rule built from the JSON fields. The target calendar is looked up at
 * construction and again after SetAccount by scanning existing events for the current account type
 * and name, and its id is kept in ncal_id. When no calendar matches, addnewItem falls back to the
 * first calendar in the provider, or creates a local one through insertSyncAccount. Each row
 * inserted is appended to WrittenUri. Results are integer codes: 0 for success, 20019 when an
 * insert returns null, and 1 when an exception is thrown.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.common.Item;

import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class G2CalendarWS extends CPim {
    private static final String TAG = "G2CalendarWS";
    private static final String URL_CALENDARS = "/calendars";
    private static final String URL_EVENTS = "/events";
    private static final String URL_REMINDERS = "/reminders";

    /**
     * Calendar id matched to the current account by GetCalendarID. It stays -1 until an event of
     * that account is found, and any value below 1 makes addnewItem fall back to getCalendarID().
     */
    private int ncal_id = -1;
    protected FDAccountUtil mAccountUtil = new FDAccountUtil();
    /**
     * Id of the calendar last created by insertSyncAccount, parsed from the returned row Uri.
     * getCalendarID reads it only after that insert succeeded.
     */
    private int mCalendarID = 1;

    public G2CalendarWS(Context pContext) {
        super(pContext);
        // Resolves ncal_id right away, using the account type and name the superclass holds at
        // this point, so addnewItem can use it.
        GetCalendarID();
    }

    /**
     * Returns the instance cached in the inherited m_pim field, creating and caching one on first
     * use. The cast assumes that m_pim, when set, holds a G2CalendarWS.
     */
    public G2CalendarWS getInstance(Context pContext) {
        if (m_pim != null) {
            return (G2CalendarWS) m_pim;
        }
        m_pim = new G2CalendarWS(pContext);
        return (G2CalendarWS) m_pim;
    }

    /**
     * Inserts one event from pItem's first Event entry, then one reminder per Alarm entry. Returns
     * 0 on success, 20019 if the event insert or any reminder insert returned null, or 1 if any
     * exception was thrown. Fields missing from the JSON are simply not put, so the provider
     * applies its own defaults.
     */
    public int addnewItem(JSONObject pItem) {
        try {
            ContentValues values = new ContentValues();
            if (pItem.has("Event")) {
                JSONArray dataArray = pItem.getJSONArray("Event");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject eventObj = dataArray.getJSONObject(0);
                    if (eventObj.has("title")) {
                        values.put(Events.TITLE, Utility.preventNull(eventObj.getString("title")));
                    }
                    if (eventObj.has("location")) {
                        values.put(Events.EVENT_LOCATION, Utility.preventNull(eventObj.getString("location")));
                    }
                    if (eventObj.has("description")) {
                        values.put(Events.DESCRIPTION, Utility.preventNull(eventObj.getString("description")));
                    }

                    // Times are set only when tz, startDate and endDate are all present; an empty
                    // tz falls back to the device zone.
                    if (eventObj.has("tz") && eventObj.has("startDate") && eventObj.has("endDate")) {
                        String tz = eventObj.getString("tz");
                        if (TextUtils.isEmpty(tz)) {
                            tz = TimeZone.getDefault().getID();
                        }
                        // The provider keeps all-day events at UTC midnights in the UTC zone.
                        if (eventObj.has("allDay") && eventObj.getBoolean("allDay")) {
                            tz = Time.TIMEZONE_UTC;
                        }
                        JSONArray sData = eventObj.getJSONArray("startDate");
                        JSONArray eData = eventObj.getJSONArray("endDate");
                        // Date arrays are read from index 1 as year, month counted from 1, day,
                        // hour and minute. clear() drops the current time so seconds and
                        // milliseconds are zero. A month value of 3, for example, is passed as 2,
                        // since Calendar months start at 0.
                        java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone(tz));
                        cal.clear();
                        cal.set(sData.getInt(1), sData.getInt(2) - 1, sData.getInt(3), sData.getInt(4), sData.getInt(5), 0);
                        values.put(Events.DTSTART, cal.getTimeInMillis());
                        // A non-empty duration in minutes replaces DTEND: "90" becomes 90 * 60 =
                        // 5400 seconds, stored as PT5400S, and the endDate values are then
                        // ignored.
                        if (eventObj.has("duration") && !TextUtils.isEmpty(Utility.preventNull(eventObj.getString("duration")))) {
                            int dur = Integer.valueOf(Utility.preventNull(eventObj.getString("duration"))).intValue() * 60;
                            values.put(Events.DURATION, "PT" + String.valueOf(dur) + "S");
                        } else {
                            cal.clear();
                            cal.set(eData.getInt(1), eData.getInt(2) - 1, eData.getInt(3), eData.getInt(4), eData.getInt(5), 0);//month start 0.
                            values.put(Events.DTEND, cal.getTimeInMillis());
                        }
                        values.put(Events.EVENT_TIMEZONE, tz);
                    }

                    if (eventObj.has("allDay")) {
                        // The allDay value decides whether the event is stored as all-day.
                        values.put(Events.ALL_DAY, eventObj.getBoolean("allDay") ? 1 : 0); //0 not allday, 1 allday=true.
                    }
                    // If no calendar was found for the account, this value is replaced later by
                    // getCalendarID().
                    values.put(Events.CALENDAR_ID, ncal_id);
                    values.put(Events.HAS_EXTENDED_PROPERTIES, 0);
                }

            }
            // hasAlarm records that at least one Alarm entry exists, so that reminders are written
            // only after the event row, whose id they need, has been inserted.
            boolean hasAlarm = false;
            if (pItem.has("Alarm")) {
                JSONArray dataArray = pItem.getJSONArray("Alarm");
                if (dataArray != null && dataArray.length() > 0) {
                    values.put(Events.HAS_ALARM, 1);
                    hasAlarm = true;
                }
            }

            // Builds an RRULE from the first Recurrence entry, appending each part that is present
            // with a trailing semicolon. Each optional part sits in its own try block, so a
            // malformed field is left out instead of aborting the insert.
            if (pItem.has("Recurrence")) {
                JSONArray dataArray = pItem.getJSONArray("Recurrence");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject recurObj = pItem.getJSONArray("Recurrence").getJSONObject(0);
                    String rrule = "";
                    if (recurObj.has("weekStart") && !TextUtils.isEmpty(recurObj.getString("weekStart"))) {
                        rrule += "WKST=" + recurObj.getString("weekStart").toUpperCase() + ";";
                    }

                    if (recurObj.has("freq") && !TextUtils.isEmpty(recurObj.getString("freq"))) {
                        rrule += "FREQ=" + recurObj.getString("freq").toUpperCase() + ";";
                    }

                    if (recurObj.has("count")) {
                        try {
                            int count = recurObj.getInt("count");
                            rrule += "COUNT=" + count + ";";
                        } catch (Exception ex) {

                        }

                    }

                    if (recurObj.has("interval")) {
                        try {
                            int interval = recurObj.getInt("interval");
                            rrule += "INTERVAL=" + interval + ";";
                        } catch (Exception ex) {

                        }

                    }

                    // Numbers in byDay are joined with commas and written as BYMONTHDAY, so [1,15]
                    // gives BYMONTHDAY=1,15;.
                    if (recurObj.has("byDay")) {
                        try {
                            JSONArray byDay = recurObj.getJSONArray("byDay");
                            if (byDay != null && byDay.length() > 0) {
                                String days = String.valueOf(byDay.getInt(0));
                                for (int i = 1; i < byDay.length(); i++) {
                                    days += "," + String.valueOf(byDay.getInt(i));
                                }
                                rrule += "BYMONTHDAY=" + days + ";";
                            }
                        } catch (Exception ex) {

                        }

                    }
                    // byMonth values are joined the same way, so [1,7] gives BYMONTH=1,7;.
                    if (recurObj.has("byMonth")) {
                        try {
                            JSONArray byMonth = recurObj.getJSONArray("byMonth");
                            if (byMonth != null && byMonth.length() > 0) {
                                String months = String.valueOf(byMonth.getInt(0));
                                for (int i = 1; i < byMonth.length(); i++) {
                                    months += "," + String.valueOf(byMonth.getInt(i));
                                }
                                rrule += "BYMONTH=" + months + ";";
                            }
                        } catch (Exception ex) {

                        }

                    }

                    if (recurObj.has("until")) {
                        try {
                            JSONArray suntil = recurObj.getJSONArray("until");
                            Time time = new Time();
                            // Time.set takes (second, minute, hour, monthDay, month, year), so the
                            // array is read in reverse. As for startDate, the month is shifted
                            // down by one, since Time months start at 0.
                            time.set(0, suntil.getInt(5), suntil.getInt(4), suntil.getInt(3), suntil.getInt(2) - 1, suntil.getInt(1));
                            // format2445 writes the time in RFC 2445 form for the UNTIL part.
                            rrule += "UNTIL=" + time.format2445() + ";";
                        } catch (Exception ex) {

                        }

                    }

                    // The frequencyDays prefix goes only before the first weekday. "last" with
                    // ["FR"] gives BYDAY=-1FR;, and "2nd" with ["MO","WE"] gives BYDAY=2MO,WE;,
                    // since only the first character of frequencyDays is kept. Any "[" characters
                    // are removed from the joined list.
                    if (recurObj.has("weekDays")) {
                        try {
                            JSONArray wdata = recurObj.getJSONArray("weekDays");
                            if (wdata != null && wdata.length() > 0) {
                                String days = "";
                                if (recurObj.has("frequencyDays")) {
                                    String fd = Utility.preventNull(recurObj.getString("frequencyDays"));
                                    if (!TextUtils.isEmpty(fd)) {
                                        if (fd.equalsIgnoreCase("last")) {
                                            days += String.valueOf(-1);
                                        } else {
                                            days += fd.substring(0, 1);
                                        }
                                    }
                                }
                                days += wdata.getString(0);
                                for (int i = 1; i < wdata.length(); i++) {
                                    days += "," + wdata.getString(i);
                                }
                                rrule += "BYDAY=" + days.replace("[", "") + ";";
                            }
                        } catch (Exception ex) {

                        }

                    }
                    // An empty rule is not stored, so a Recurrence entry with no usable fields
                    // leaves the event non-recurring.
                    if (!TextUtils.isEmpty(rrule)) {
                        values.put(Events.RRULE, rrule);
                    }
                }
            }

            // Falls back to getCalendarID() when no Event entry put a calendar id, or when no
            // calendar of the account was matched.
            if (!values.containsKey(Events.CALENDAR_ID) || ncal_id < 1) {
                values.put(Events.CALENDAR_ID, getCalendarID());
            }
            // WrittenUri collects the Uri of each row inserted, event and reminders alike.
            Uri newEvent = cr.insert(Events.CONTENT_URI, values);

            if (newEvent != null) {
                WrittenUri.add(newEvent);
            } else {
                Logger.e(TAG, "INSERT EVENT FAILED!");
                return 20019;
            }
            int result = 0;
            if (hasAlarm) {
                JSONArray dataArray = pItem.getJSONArray("Alarm");
                values.clear();
                // Every reminder row reuses the same values, keyed to the new event id taken from
                // the last segment of its Uri; only minutes changes from one alarm to the next.
                values.put(Reminders.EVENT_ID, newEvent.getLastPathSegment());
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject obj = dataArray.getJSONObject(j);
                    if (obj.has("measurement")) {
                        JSONObject measureO = obj.getJSONObject("measurement");
                        long mins = 0;
                        // Lead time in minutes before the event. When before is false it stays 0,
                        // so the reminder fires at the start. For example, 1 day and 2 hours gives
                        // 1*24*60 + 2*60 = 1560.
                        if (measureO.getBoolean("before")) {
                            mins = measureO.getInt("weeks") * 7 * 24 * 60 + measureO.getInt("days") * 24 * 60 + measureO.getInt("hours") * 60 + measureO.getInt("minutes");
                        }
                        // Lead times are capped at 10080 minutes, which is 7 * 24 * 60, one week.
                        if (mins > 10080) {
                            mins = 10080;
                        }
                        if (mins != -1) {
                            values.put("minutes", mins);
                            Uri tempuri = cr.insert(Reminders.CONTENT_URI, values);
                            Logger.d(TAG, values.toString());
                            if (tempuri != null) {
                                WrittenUri.add(tempuri);
                            } else {
                                // A failed reminder insert sets the result code, but the loop
                                // still writes the remaining alarms.
                                result = 20019;
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            Logger.e(TAG, "addnewItem Exception" + ex.getMessage());
            ex.printStackTrace();
        }
        return 1;
    }

    /**
     * Uses the com.android.bbk.calendar authority when the manufacturer string equals BBK in any
     * letter case, and com.android.calendar otherwise.
     */
    public static Uri getUri(String pPath) {
        if (Build.MANUFACTURER.compareToIgnoreCase("BBK") == 0) {
            return Uri.parse("content://com.android.bbk.calendar" + pPath);
        } else {
            return Uri.parse("content://com.android.calendar" + pPath);
        }
    }

    /**
     * 為指定帳戶新增行事曆
     *
     * @return 0 成功 1 失敗
     */
    private int insertSyncAccount(String pAccountType, String pAccountName) {
        // For the native account type, the account, name, display name and owner columns are left
        // out, both in the values and in the Uri query.
        ContentValues values = new ContentValues();
        try {
            if (!pAccountType.equalsIgnoreCase("native")) {
                values.put(mAccountUtil.GetCalendarAccountNameTag(), pAccountName);
                values.put(mAccountUtil.GetCalendarAccountTypeTag(), pAccountType);
                values.put(Calendars.NAME, pAccountName);
                values.put(FDUri.getCalDisplayName(), pAccountName);
                values.put(Calendars.OWNER_ACCOUNT, pAccountName);
            }
            // The calendar is made visible and synced, with access level 700, the provider's owner
            // level, so events can be written to it.
            values.put(FDUri.getVisible(), 1);
            values.put(Calendars.SYNC_EVENTS, 1);
            values.put(FDUri.getCalAccesslevel(), 700);
            values.put(FDUri.getCalColor(), -15584170); // blue
            values.put(FDUri.getTimezone(), "America/Los_Angeles");
            // Google accounts get feed addresses in the sync columns, built from the URL-encoded
            // account name.
            if (pAccountType.equalsIgnoreCase("com.google")) {
                values.put(Calendars.CAL_SYNC1,
                        String.format("https://www.google.com/calendar/feeds/%s/private/full",
                                java.net.URLEncoder.encode(pAccountName)));
                values.put(Calendars.CAL_SYNC2,
                        String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s",
                                java.net.URLEncoder.encode(pAccountName)));
                values.put(Calendars.CAL_SYNC3,
                        String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s",
                                java.net.URLEncoder.encode(pAccountName)));
            }
            Uri.Builder builder = Calendar.Calendars.CONTENT_URI.buildUpon();
            // Inserting into the calendars table requires the caller to act as a sync adapter,
            // with the account name and type given as query parameters.
            builder.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            if (!pAccountType.equalsIgnoreCase("native")) {
                builder.appendQueryParameter(mAccountUtil.GetCalendarAccountNameTag(), pAccountName);
                builder.appendQueryParameter(mAccountUtil.GetCalendarAccountTypeTag(), pAccountType);
            }
            Uri uri = builder.build();

            uri = cr.insert(uri, values);
            // If the insert returns null, reading its last segment throws. The exception is caught
            // and 1 is returned, leaving mCalendarID unchanged.
            mCalendarID = Integer.parseInt(uri.getLastPathSegment());
            Logger.i(TAG, "insertSyncAccount:" + uri);
            return 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(TAG, "InsertSyncAccount exception" + ex.getMessage());
        }
        return 1;
    }

    private String getCalendarID() {
        // The default "1" is returned when the query finds nothing and creating a calendar fails,
        // or when an exception is thrown.
        String calendarID = "1";
        try {
            Cursor calCurosr = null;
            Uri pUri = getUri(URL_CALENDARS);
            boolean querySuccess = false;
            // Queries every calendar without a filter and takes the _id of the first row,
            // whichever account it belongs to.
            calCurosr = cr.query(pUri, null, null, null, null);
            if (null != calCurosr) {
                if (calCurosr.getCount() > 0) {
                    calCurosr.moveToNext();
                    int calendar_idColumn = calCurosr.getColumnIndex("_id");
                    calendarID = calCurosr.getString(calendar_idColumn);
                    querySuccess = true;
                }
                calCurosr.close();
            }
            // With no calendar at all, a local calendar is created and its new id is used.
            if (!querySuccess) {
                if (insertSyncAccount("LOCAL", "Sample Device") == 0) {
                    calendarID = String.valueOf(mCalendarID);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(TAG, "getCalendarID: exception : " + ex.getMessage());
        }
        return calendarID;
    }

    @Override
    public void SetAccount(String pAccountType, String pAccountName) {
        // The matched calendar depends on the account, so it is looked up again after the account
        // changes.
        super.SetAccount(pAccountType, pAccountName);
        GetCalendarID();
    }

    /**
     * 取得目標帳戶的日曆ID
     */
    private void GetCalendarID() {
        // Reads calendar columns through the events table, so only calendars that already hold at
        // least one event can be matched.
        String[] mySelection = {
                Events.CALENDAR_ID,
                Calendars.OWNER_ACCOUNT,
                Calendars.ACCOUNT_TYPE,
                Calendars.ACCOUNT_NAME,
        };
        try {
            Cursor hList = cr.query(Events.CONTENT_URI, mySelection, null, null, null);

            if (hList != null && hList.moveToFirst()) {
                Logger.d(TAG, "Listing Selected Calendars Only");
                do {
                    hList.getString(hList.getColumnIndex(Calendars.OWNER_ACCOUNT));
                    String AccountType = hList.getString(hList.getColumnIndex(Calendars.ACCOUNT_TYPE));
                    String AccountName = hList.getString(hList.getColumnIndex(Calendars.ACCOUNT_NAME));
                    String CalendarID = hList.getString(hList.getColumnIndex(Events.CALENDAR_ID));
                    // The first event whose calendar's account type and name both equal the
                    // current account sets ncal_id. With no match, ncal_id keeps its earlier
                    // value.
                    if (Utility.stringEquals(sAccountType, AccountType) && Utility.stringEquals(sAccountName, AccountName)) {
                        ncal_id = Integer.parseInt(CalendarID);
                        break;
                    }
                }
                while (hList.moveToNext());
                hList.close();

            } else {
                Logger.d(TAG, "No Calendars");
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports 0 without querying the provider.
     */
    @Override
    public int getCounts() {
        return 0;
    }

    /**
     * Only the JSON overload writes events; this one returns 0 and changes nothing.
     */
    @Override
    public int addnewItem(Item pItem, boolean pIsOverWrite) {
        return 0;
    }

    @Override
    public int DeleteAll() {
        return 0;
    }
}
