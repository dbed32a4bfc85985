/*
 * Moves browser bookmarks between a content provider and JSON objects. Counting and reading see
 * only rows that match selection_bookmark. readItem opens a shared cursor on first use and turns
 * the current row into url, title and a Base64 favicon. It then advances and closes the cursor
 * after the last row. writeItem inserts one bookmark built from the JSON fields and returns 0 only
 * when the provider returns a Uri.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.quanonix.adtres.Logger;

import org.json.JSONObject;

public class AsusBrowserBookMarkDAO implements InterfaceDAO {
	private static final String TAG = "AsusBrowserBookMarkDAO";

	private Context mContext = null;
	private ContentResolver mContentResolver = null;

	private Cursor mCursor = null;
	private final Uri BOOKMARK_URI_ASUS_BROWSER = Uri.parse("content://com.teltario.browser/bookmarks");
	/**
	 * Counting and reading are both limited to rows with folder = 0 and deleted = 0, so folders
	 * and deleted entries are never counted or exported.
	 */
	private String selection_bookmark = "folder = 0 and deleted = 0";
	
	// constructor
	public AsusBrowserBookMarkDAO(ContentResolver pContentResolver, Context context) {
		this.mContentResolver = pContentResolver;
		this.mContext = context;
	}
	
	/**
	 * The cursor is closed in finally even if getCount throws; any failure gives 0.
	 */
	private int getAsusBrowserCount() {
		int count = 0;
		String[] columns = new String[] { "_id" };
		Cursor cursor = null;
		try {
	        cursor = mContentResolver.query(BOOKMARK_URI_ASUS_BROWSER, null, selection_bookmark, null, null);
	        if (cursor != null) {
				count = cursor.getCount();
	        }
	    } catch (Exception e) {
	    	Logger.e(TAG, "getAsusBrowserCount Exception." + e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return count;
	}
	

	public int getCount() {
		int count = 0;
		try {
			count = getAsusBrowserCount();
		} catch (Exception e) {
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
	 * Positions mCursor on the first matching row and returns 0; with no rows or on an exception
	 * the cursor is closed, nulled and 1 is returned.
	 */
	private int initQuery() {
		int iRet = 1;
		try {
			mCursor = mContentResolver.query(BOOKMARK_URI_ASUS_BROWSER, null, selection_bookmark,
					null, null);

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
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null) {
				if (!mCursor.isClosed()) {
					mCursor.close();
					mCursor = null;
				}
			}
		}

		return iRet;
	}

	public int readItem(JSONObject item) {
		int result = 0; 

		if (mCursor == null||mCursor.getCount()<=0) {
			initQuery();
		}
		try {
			item.put("url", mCursor.getString(mCursor.getColumnIndex("url")));
			item.put("title", mCursor.getString(mCursor.getColumnIndex("title")));
			// The favicon blob is sent as Base64 text; a null or empty blob leaves the key out of
			// the item.
			byte[] f_data = mCursor.getBlob(mCursor.getColumnIndex("favicon"));
			if (f_data != null && f_data.length > 0) {
				item.put("favicon", Base64.encodeToString(f_data, Base64.DEFAULT));
			}
		} catch (Exception e) {
			Logger.e(TAG, "ReadOneItem failed.");
			e.printStackTrace();
			result = 1;
		} finally {
			if (mCursor != null) {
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
			// visits, date and created are reset, not copied: their presence in the JSON only
			// decides whether the column is written, and it is then written as 0.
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
			// Every inserted row is marked as a bookmark with parentId 3, whatever the JSON holds.
			values.put("bookmark", 1);
			values.put("parentId", 3);
			if (item.has("favicon")) {
				// The favicon value must be a String, or the cast throws and the whole insert is
				// skipped, leaving 20019.
				byte[] b_data = Base64.decode(((String) item.get("favicon")), Base64.DEFAULT);
				if (b_data != null && b_data.length > 0) {
					values.put("favicon", b_data);
				}
			}
			Uri uri = mContentResolver.insert(BOOKMARK_URI_ASUS_BROWSER, values);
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
