/*
 * Moves bookmarks between a browser content provider and JSON objects. Rows are read and counted
 * through one URI, and new bookmarks are inserted through a second one. readItem opens a shared
 * cursor on first use, fills url, title and a Base64 favicon from the current row, then advances,
 * closing the cursor after the last row. unInitRead frees a cursor left open. writeItem builds one
 * row from the JSON and returns 0 only when the insert yields a Uri.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.quanonix.adtres.Logger;

import org.json.JSONObject;

public class BookMarkDAO implements InterfaceDAO {
    private static final String TAG = "BookMarkDAO";

    private ContentResolver mContentResolver = null;

    private Cursor mCursor = null;
    /**
     * Queries go to this URI, while writeItem inserts through BOOKMARK_URI_CHROME_WRITE; changing
     * one does not change the other.
     */
    private final Uri BOOKMARK_URI_CHROME_READ = Uri.parse("content://com.android.chrome.browser/bookmarks");
    private final Uri BOOKMARK_URI_CHROME_WRITE = Uri.parse("content://com.android.chrome.ChromeBrowserProvider/bookmarks");
    /**
     * Limits counting and reading to rows whose bookmark column is '1'.
     */
    private String selection_bookmark = "bookmark='1'";

    // constructor
    public BookMarkDAO(ContentResolver pContentResolver) {
        this.mContentResolver = pContentResolver;
    }

    /**
     * Counts matching rows from the read URI; a null cursor or any exception gives 0.
     */
    public int getCount() {
        int count = 0;
        Cursor cursor = null;
        try{
            cursor = mContentResolver.query(BOOKMARK_URI_CHROME_READ,
                    null,
                    selection_bookmark,
                    null,
                    null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        Logger.d(TAG, "getCount:" + String.valueOf(count));

        return count;
    }

    public int initRead() {
        return 0;
    }

    public int unInitRead() {
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        }
        return 0;
    }

    /**
     * Returns 0 with mCursor on the first matching row. With no rows, or on an exception, the
     * cursor is closed and nulled and 1 is returned; readItem does not check this value.
     */
    private int initQuery() {
        int iRet = 1;
        try {
            if (BOOKMARK_URI_CHROME_READ != null) {
                mCursor = mContentResolver.query(BOOKMARK_URI_CHROME_READ, null,
                        selection_bookmark, null, null);

                if (mCursor.moveToFirst()) {
                    iRet = 0;
                } else {
                    if (mCursor != null) {
                        if (!mCursor.isClosed()) {
                            mCursor.close();
                            mCursor = null;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mCursor != null) {
                if (!mCursor.isClosed()) {
                    mCursor.close();
                    mCursor = null;
                }
            }
            Logger.d(TAG, "Cursor close.");
        }

        return iRet;

    }

    public int readItem(JSONObject item) {
        int result = 0; 
        
        // A query is opened only when no cursor exists or it has no rows, so consecutive calls
        // continue where the last one stopped.
        if (mCursor == null||mCursor.getCount()<=0) {
            initQuery();
        }
        try {
            item.put("url", mCursor.getString(mCursor.getColumnIndex("url")));
            item.put("title", mCursor.getString(mCursor.getColumnIndex("title")));
            // A null or empty favicon blob leaves the favicon key out of the item.
            byte[] f_data = mCursor.getBlob(mCursor.getColumnIndex("favicon"));
            if (f_data != null && f_data.length > 0) {
                item.put("favicon", Base64.encodeToString(f_data, Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 1;
        } finally {
            if (mCursor != null) {
                // The cursor advances in finally, so a row that threw is still skipped. After the
                // last row it is closed and nulled, and the next readItem starts again from the
                // first row.
                if (!mCursor.isClosed() && (mCursor.moveToNext() == false)) {
                    mCursor.close();
                    mCursor = null;
                }
            }
        }

        return result;
    }

    public int writeItem(JSONObject item) {
        int iRet = 20019;
        ContentValues values = new ContentValues();
        try {
            if (item.has("url")) {
                values.put("url", String.valueOf(item.get("url")));
            }
            // For visits, date and created the JSON value is never copied; the key's presence only
            // causes the column to be written as 0.
            if (item.has("visits")) {
                values.put("visits", "0");
            }
            if (item.has("date")) {
                values.put("date", 0);
            }
            if (item.has("title")) {
                values.put("title", String.valueOf(item.get("title")));
            }
            if (item.has("created")) {
                values.put("created", 0);
            }
            // Each inserted row is forced to be a bookmark with parentId 3.
            values.put("bookmark", 1);
            values.put("parentId", 3);
            if (item.has("favicon")) {
                // A favicon that is not a String makes the cast throw, so no row is inserted and
                // 20019 is returned.
                byte[] b_data = Base64.decode(((String) item.get("favicon")), Base64.DEFAULT);
                if (b_data != null && b_data.length > 0) {
                    values.put("favicon", b_data);
                }
            }
			Uri uri = mContentResolver.insert(BOOKMARK_URI_CHROME_WRITE, values);
			if (null != uri) {
                iRet = 0;
            } else {
                Logger.w(TAG, "writeItem failed !!!!!!!!!");
            }
        } catch (Exception ex) {
            Logger.e(TAG, "writeItem exception!", ex);
        }
        return iRet;
    }

}
