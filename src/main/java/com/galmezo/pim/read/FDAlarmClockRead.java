package com.galmezo.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quanonix.adtres.Logger;

/**
 * Reads the alarms of the alarm clock provider one row at a time; the alert sound is written as
 * its file path when the media provider knows it, otherwise as the stored URI.
 */
public class FDAlarmClockRead extends BasePimRead {
    private static final String Uri_AlarmClock = "alarmclock";
    private static final String TAG_ALERT = "alert";
    private static final String[] COLUMNS = {"alarmtime", "daysofweek", "enabled", "hour",
            "message", "minutes", "snoozed", "vibrate"};

    public FDAlarmClockRead(Context context) {
        super(context);
        TAG = "FDAlarmClockRead";
        mUriMap.put(Uri_AlarmClock, Uri.parse("content://com.htc.android.alarmclock/alarm"));
    }

    @Override
    public int InitRead() {
        return openCursor(Uri_AlarmClock);
    }

    @Override
    protected int ReadOneItem() {
        if (bNoRecord) {
            return 0;
        }
        try {
            copyColumns(COLUMNS);
            int index = mCursor.getColumnIndex(TAG_ALERT);
            if (index != -1) {
                String uri = mCursor.getString(index);
                String path = (uri != null && uri.length() > 0) ? getAbsolutePath(uri) : "";
                mJSONObject.put(TAG_ALERT, path.length() > 0 ? path : uri);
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

    /**
     * Looks up the _data path of the media row the alert URI names, in the store the URI names;
     * internal storage first when the URI names no store.
     */
    private String getAbsolutePath(String uri) {
        String[] args = {Uri.parse(uri).getLastPathSegment()};
        boolean isInternal = uri.startsWith("content://" + MediaStore.AUTHORITY + "/internal/");
        boolean isExternal = !isInternal && uri.startsWith("content://" + MediaStore.AUTHORITY + "/");
        Uri[] stores = {MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        for (Uri store : stores) {
            if (store == MediaStore.Audio.Media.INTERNAL_CONTENT_URI ? isExternal : isInternal) {
                continue;
            }
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(store, new String[] {"_data"}, "_id=?", args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && path.length() > 0) {
                        return path;
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, "getAbsolutePath, query failed: " + store);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "";
    }
}
