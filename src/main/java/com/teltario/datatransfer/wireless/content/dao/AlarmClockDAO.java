/*
 * Copies alarm rows between a content provider and JSON objects. getCount runs its own short
 * query. Reading goes through one shared cursor: readItem opens the query on first use, fills a
 * JSON object from the current row, then advances, and closes the cursor after the last row, so
 * repeated calls walk the table once. unInitRead releases a cursor left open by an unfinished
 * read. writeItem does the reverse, building ContentValues from known string keys and inserting
 * one row; 0 means success.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quanonix.adtres.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class AlarmClockDAO implements InterfaceDAO {
	private static final String TAG = "AlarmClockDAO";

	private ContentResolver mContentResolver = null;

	private Cursor mCursor = null;
	private static final String ASUS_ALARM_CONTENT_URI = "content://com.teltario.deskclock/alarm";

	// constructor
	public AlarmClockDAO(ContentResolver pContentResolver) {
		this.mContentResolver = pContentResolver;
	}


	/**
	 * Counts all alarm rows with an unfiltered query; a null cursor or any exception gives 0.
	 */
	public int getCount() {
		int count = 0;
		Uri mSmsUri = Uri.parse(ASUS_ALARM_CONTENT_URI);
		String selection = null;
		String sortOrder = null;
		String[] selectionArgs = null;
		try {
			Cursor cursor2 = mContentResolver.query(mSmsUri, null, selection, selectionArgs,
					sortOrder);
			if (cursor2 != null) {
				count = cursor2.getCount();
				cursor2.close();
			}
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
	 * Opens mCursor on all alarm rows and places it on the first one, returning 0. With no rows,
	 * or on an exception, the cursor is closed and cleared and 1 is returned. readItem does not
	 * look at this result.
	 */
	private int initQuery() {
		int iRet = 1;
		try {
			Uri uri = Uri.parse(ASUS_ALARM_CONTENT_URI);
			if (uri != null) {
				mCursor = mContentResolver.query(uri, null, null, null, null);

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
		}

		return iRet;
	}

	public int readItem(JSONObject item) {
		int result = 0;

		// A new query is made only when there is no cursor or it has no rows. Otherwise reading
		// continues from the row the previous call moved to.
		if (mCursor == null||mCursor.getCount()<=0) {
			initQuery();
		}
		try {
			item.put("hour", mCursor.getString(mCursor.getColumnIndex("hour")));
			item.put("minutes", mCursor.getString(mCursor.getColumnIndex("minutes")));
			item.put("daysofweek", mCursor.getString(mCursor.getColumnIndex("daysofweek")));
			item.put("alarmtime", mCursor.getString(mCursor.getColumnIndex("alarmtime")));
			item.put("enabled", mCursor.getString(mCursor.getColumnIndex("enabled")));
			item.put("vibrate", mCursor.getString(mCursor.getColumnIndex("vibrate")));
			item.put("message", mCursor.getString(mCursor.getColumnIndex("message")));

			final String sound_uri_str = "content://media/external/";
			String alert = mCursor.getString(mCursor.getColumnIndex("alert"));
			item.put("alert", alert);
			item.put("sound_uri", "");
			// A null alert column leaves sound_uri empty.
			if(alert != null && alert.startsWith(sound_uri_str))
				item.put("sound_uri", alert);

			item.put("repeaton", mCursor.getString(mCursor.getColumnIndex("repeaton")));
			item.put("delete_after_use", mCursor.getString(mCursor.getColumnIndex("delete_after_use")));
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		} finally {
			if (mCursor != null) {
				// The cursor advances in finally, so a row that failed to read is still skipped.
				// Past the last row moveToNext returns false, and the cursor is closed and nulled,
				// so the next readItem starts a fresh query at the first row.
				if (!mCursor.isClosed() && (mCursor.moveToNext() == false)) {
					mCursor.close();
					mCursor = null;
				}
			}
		}

		return result;
	}

	public int writeItem(JSONObject item) {
		// Stays at 20019 unless the provider returns a Uri for the inserted row.
		int iRet = 20019;

		ContentValues values = new ContentValues();
		try {
			Object value;
			Iterator itr = item.keys();
			String name;
			while (itr.hasNext()) {
				name = (String) itr.next();
				value = item.get(name);

				// Only values whose runtime class is String are copied, so a JSON number or
				// boolean under "hour" is dropped. Keys match without regard to case, are stored
				// under the lowercase column name, and unknown keys are ignored.
				if ("java.lang.String".compareToIgnoreCase(value.getClass().getName()) == 0) {
					if ("hour".compareToIgnoreCase(name) == 0) {
						values.put("hour", String.valueOf(value));
					} else if ("minutes".compareToIgnoreCase(name) == 0) {
						values.put("minutes", String.valueOf(value));
					} else if ("daysofweek".compareToIgnoreCase(name) == 0) {
						values.put("daysofweek", String.valueOf(value));
					} else if ("alarmtime".compareToIgnoreCase(name) == 0) {
						values.put("alarmtime", String.valueOf(value));
					} else if ("enabled".compareToIgnoreCase(name) == 0) {
						values.put("enabled", String.valueOf(value));
					} else if ("vibrate".compareToIgnoreCase(name) == 0) {
						values.put("vibrate", String.valueOf(value));
					} else if ("message".compareToIgnoreCase(name) == 0) {
						values.put("message", String.valueOf(value));
					} else if ("alert".compareToIgnoreCase(name) == 0) {
						values.put("alert", String.valueOf(value));
					} else if ("repeaton".compareToIgnoreCase(name) == 0) {
						values.put("repeaton", String.valueOf(value));
					} else if ("delete_after_use".compareToIgnoreCase(name) == 0) {
						values.put("delete_after_use", String.valueOf(value));
					}
				}
			}

			Uri pUri = Uri.parse(ASUS_ALARM_CONTENT_URI);
			// When no key matched, values is empty and the insert is still attempted.
			Uri uri = mContentResolver.insert(pUri, values);
			if (null != uri) {
				iRet = 0;
			} else {
				Logger.w(TAG, "writeItem failed !!!!!!!!!1");
			}
		} catch (Exception ex) {
			Logger.e(TAG, "writeItem exception!", ex);
		}

		return iRet;
	}

}
