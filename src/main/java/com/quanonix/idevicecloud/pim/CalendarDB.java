/*
 * Reads events from an iCloud calendar store in a SQLite database and turns each one into an Item
 * made of numbered Fields. Init opens the file through CloudDB and runs buildRecordList once. Its
 * single query returns one row per calendar item, with location, recurrence and alarm data joined
 * in. A row with an empty summary is dropped; every other row becomes one Item appended to
 * recordItem and counted in itemCount. Database timestamps count seconds from 2001-01-01 and are
 * turned into local-time strings by the two helpers. UnInit discards recordItem and closes the
 * database.
 */
package com.quanonix.idevicecloud.pim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarDB extends CloudDB {

    private final String TAG = getClass().getSimpleName();
    /**
     * Filled by buildRecordList and set to null by UnInit, so it is usable only between Init and
     * UnInit.
     */
    public List<Item> recordItem = new ArrayList<>();
    /**
     * Counts only the items that were added to recordItem, that is, rows with a non-empty summary.
     */
    private int itemCount = 0;

    public CalendarDB(String DBName) {
        recordItem.clear();
        sDBFileName = DBName;
    }

    private String convertiOSDateTime(long iosTime) {
        try {
            // The sum is Unix seconds, and it is multiplied by 1000 because Date takes
            // milliseconds.
            long time = iosTime + 978307200;  // 1970/01/01 to 2001/01/01
            Date date = new Date(time * 1000);
            // Formats in the device's default time zone; for example, iosTime 0 in a UTC zone
            // gives 20010101 000000.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
            return format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String convertiOStimeToISOtime(long iosTime) {
        try {
            long time = iosTime + 978307200;  // 1970/01/01 to 2001/01/01
            Date date = new Date(time * 1000);
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat formatTime = new SimpleDateFormat("HHmmss");
            // Same conversion, but the date and time are joined by T and a Z is appended; iosTime
            // 0 in a UTC zone gives 20010101T000000Z.
            return formatDate.format(date) + "T" + formatTime.format(date) + "Z";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private boolean buildRecordList() {
        boolean ret = false;
        try {
            // Selects only calendars whose store is named iCloud and items that have a start date.
            // The left joins keep items that have no location, recurrence or alarms. GROUP BY
            // item.ROWID collapses the alarm rows into one row per item, with their trigger
            // intervals joined by commas in reminder.
            String SQL = "SELECT item.summary, loc.title as location, item.description, item.start_tz, item.start_date, item.end_date as end, "
                    + "item.has_recurrences, item.all_day, item.availability, "
                    + "rec.frequency, rec.interval, rec.count, rec.end_date as rec_end, "
                    + "group_concat(ala.trigger_interval,',') AS reminder FROM Calendar cal, Store sto, CalendarItem item "
                    + "LEFT JOIN Location loc ON item.location_id=loc.ROWID "
                    + "LEFT JOIN Recurrence rec ON item.ROWID=rec.owner_id "
                    + "LEFT JOIN Alarm ala ON item.ROWID=ala.owner_id "
                    + "WHERE sto.name ='iCloud' AND cal.store_id=sto.ROWID AND item.calendar_id=cal.ROWID AND item.start_date is not null GROUP BY item.ROWID;";

            Cursor cursor = mSQLiteDatabase.rawQuery(SQL, null);
            if (cursor.moveToFirst()) {
                do {
                    Item item = new Item();
                    Field categoryField = new Field();
                    // Every item starts with field 1, set through SetInt(1, 0), before any column
                    // is read.
                    categoryField.SetInt(1, 0);
                    item.AddField(categoryField);
                    String tmp = "";
                    int index = cursor.getColumnIndex("summary");
                    if (index != -1) {
                        tmp = cursor.getString(index);
                        item.AddField(new Field(11, tmp));
                    }

                    // A null or empty summary skips the rest of the row: the Item is discarded and
                    // not counted.
                    if (!TextUtils.isEmpty(tmp)) {
                        index = cursor.getColumnIndex("location");
                        if (index != -1) {
                            tmp = cursor.getString(index);
                            if (!TextUtils.isEmpty(tmp)) {
                                item.AddField(new Field(13, tmp));
                            }
                        }

                        index = cursor.getColumnIndex("description");
                        if (index != -1) {
                            tmp = cursor.getString(index);
                            // The description field is always added, using an empty string when
                            // the description is null.
                            tmp = (tmp == null) ? "" : tmp;
                            item.AddField(new Field(12, tmp));
                        }

                        index = cursor.getColumnIndex("availability");
                        if (index != -1) {
                            int showas = cursor.getInt(index);
                            // Availability and, below, the all-day flag are stored as decimal
                            // text.
                            item.AddField(new Field(221, "" + showas));
                        }

                        index = cursor.getColumnIndex("start_tz");
                        if (index != -1) {
                            tmp = cursor.getString(index);
                            if (tmp != null) {
                                item.AddField(new Field(218, tmp));
                            }
                        }

                        index = cursor.getColumnIndex("all_day");
                        if (index != -1) {
                            long all_day = cursor.getLong(index);
                            item.AddField(new Field(205, "" + all_day));
                        }

                        index = cursor.getColumnIndex("start_date");
                        if (index != -1) {
                            long starttime = cursor.getLong(index);
                            // Start and end are added only when positive, so a time at or before
                            // the 2001 reference point is left out.
                            if (starttime > 0) {
                                tmp = convertiOSDateTime(starttime);
                                item.AddField(new Field(101, tmp));
                            }
                        }

                        index = cursor.getColumnIndex("end");
                        if (index != -1) {
                            long endtime = cursor.getLong(index);
                            if (endtime > 0) {
                                tmp = convertiOSDateTime(endtime);
                                item.AddField(new Field(102, tmp));
                            }
                        }

                        index = cursor.getColumnIndex("has_recurrences");
                        if (index != -1) {
                            int has_recurrences = cursor.getInt(index);
                            // Recurrence columns are read only when the item is flagged. The
                            // interval is nested as a property inside field 211 rather than added
                            // as its own field.
                            if (has_recurrences >= 1) {
                                index = cursor.getColumnIndex("frequency");
                                if (index != -1) {
                                    int frequency = cursor.getInt(index);
                                    Field recurrenceField = new Field(211, "" + frequency);
                                    index = cursor.getColumnIndex("interval");
                                    if (index != -1) {
                                        int interval = cursor.getInt(index);
                                        recurrenceField.AddProperty(new Field(213, "" + interval));
                                    }
                                    item.AddField(recurrenceField);
                                }

                                index = cursor.getColumnIndex("count");
                                if (index != -1) {
                                    int count = cursor.getInt(index);
                                    item.AddField(new Field(208, "" + count));
                                }

                                index = cursor.getColumnIndex("rec_end");
                                if (index != -1) {
                                    long recend = cursor.getLong(index);
                                    if (recend > 0) {
                                        // The recurrence end uses the T...Z form, unlike the start
                                        // and end times.
                                        tmp = convertiOStimeToISOtime(recend);
                                        item.AddField(new Field(104, tmp));
                                    }
                                }
                            }
                        }

                        index = cursor.getColumnIndex("reminder");
                        // With no alarms, group_concat yields NULL and the field is skipped;
                        // otherwise field 105 holds the comma-separated trigger intervals.
                        if (index != -1 && !cursor.isNull(index)) {
                            tmp = cursor.getString(index);
                            if (tmp != null) {
                                item.AddField(new Field(105, tmp));
                            }
                        }

                        this.itemCount++;
                        Logger.d(TAG, "buildRecordList, item= " + item.toString());
                        recordItem.add(item);
                    }
                } while (cursor.moveToNext());

                cursor.close();
            }

            // An empty result still returns true, with itemCount left at 0.
            ret = true;

        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            // Corruption is rethrown so Init can close the database; other exceptions leave ret
            // false and keep the items read so far.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public boolean Init() {
        boolean ret = false;
        if (OpenDataBase(this.sDBFileName)) {
            try {
                ret = buildRecordList();
            } catch (SQLiteDatabaseCorruptException e) {
                // Closes the database and drops recordItem before rethrowing.
                UnInit();
                throw e;
            }
        }
        return ret;
    }

    @Override
    public void UnInit() {
        this.recordItem = null;
        super.UnInit();
    }

    @Override
    public String ReadItem() {
        // Items are read through recordItem, not through ReadItem.
        return "";
    }

    @Override
    public int GetCount() {
        return itemCount;
    }
}
