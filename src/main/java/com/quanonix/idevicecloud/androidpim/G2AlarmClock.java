/*
 * Backs up and restores alarm rows from the alarm clock content provider at uri_alarmclock.
 * Counting and deleting query that URI directly. Reading goes through the inner ReadAlarmclock,
 * which InitRead creates with a cursor over all rows; each ReadItem copies the current row into
 * the caller's JSON object and advances, and UnInitRead closes the cursor. The alert column holds
 * a media content URI: reading turns it into a file path via getAbsolutePath, and doInsertDatabase
 * turns it back via getUri. The TAG_ strings serve both as column names and as JSON keys, so read
 * output matches what doInsertDatabase expects.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;

import org.json.JSONObject;

public class G2AlarmClock extends CPim {
	private static final String TAG = "G2AlarmClock";
	private Uri uri_alarmclock = Uri.parse("content://com.htc.android.alarmclock/alarm");
	public G2AlarmClock(Context con) {
		super(con);
	}

	public G2AlarmClock getInstance(Context con) {
		if (m_pim != null) {
			return (G2AlarmClock) m_pim;
		} else {
			m_pim = new G2AlarmClock(con);
			return (G2AlarmClock) m_pim;
		}
	}

	/**
	 * Counts every alarm row, projecting only _id; a failed query is logged and gives 0.
	 */
	@Override
	public int getCounts() { 
		Cursor iCursor = null;

		int nCounts = 0;
		try { 
			String[] whereStr = { "_id" };
			iCursor = cr.query(uri_alarmclock,
					whereStr,
					null,
					null,
					null);
			if (iCursor != null)
				nCounts = iCursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "Bookmark Counts Exception." + e.getMessage(), e.getCause());
		}finally{
			if(iCursor!=null){
				iCursor.close();
			}
		}
		Logger.i(TAG, "getCounts:" + nCounts);
		return nCounts;
	}

	/**
	 * Runs the same query as getCounts and gives the same count.
	 */
	@Override
	public int getPhoneMemCounts() {
		Cursor iCursor = null;

		int nCounts = 0;
		try {
			String[] whereStr = { "_id" };
			iCursor = cr.query(uri_alarmclock,
					whereStr,
					null,
					null,
					null);

			if (iCursor != null) {
				nCounts = iCursor.getCount();
			}
		} catch (Exception e) {
			Logger.e(TAG, "getPhoneMemCounts Exception." + e);

		}finally{
			if(iCursor!=null){
				iCursor.close();
			}
		}

		Logger.i(TAG, "getPhoneMemCounts:" + nCounts);

		return nCounts;
	}

	/**
	 * Returns 0 whenever the delete call completes, even when no rows were removed, and 1 if it
	 * throws.
	 */
	@Override
	public int DeleteAll() {
		int nRet = 1;
		int nCountDelete = 0;

		try {
			nCountDelete = cr.delete(uri_alarmclock, null, null);
			nRet = 0;
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e(TAG, "DeleteBookmarks Exception." + e1.getMessage(), e1.getCause());
		}

		Logger.i(TAG, "DeleteAll,nCountDelete:" + nCountDelete);

		return nRet;
	}

	/**
	 * Only items whose field map has key 10000 are passed on; a null item or one without that key
	 * returns 1.
	 */
	@Override
	public int addnewItem(Item data, boolean bRestore) {
		int nRet = 1;
		if((data!=null)&&data.m_objFieldArray.containsKey(10000)){
			nRet = addNewItemFromAndroid(data, bRestore);
		}
		else{
			Logger.d(TAG, "addnewItem, data is null or not from android." + data);
		}

		Logger.d(TAG, "addnewItem,nRet:" + nRet);

		return nRet;
	}

	/**
	 * Provider column names, also used as JSON keys in ReadOneItem and doInsertDatabase.
	 */
	private String TAG_HOUR = "hour";
	private String TAG_MINUTES = "minutes";
	private String TAG_DAYOFWEEK = "daysofweek";
	private String TAG_ALARMTIME = "alarmtime";
	private String TAG_ENABLED = "enabled";
	private String TAG_VIBRATE = "vibrate";
	private String TAG_MESSAGE = "message";
	private String TAG_ALERT = "alert";
	private String TAG_SNOOZED = "snoozed";

	// Only parses the JSON payload; nothing is written to the database here.
	public int addNewItemFromAndroid(Item data, boolean bRestore) {
		// Returns 0 when the list is missing or the JSON parses. An empty list or malformed JSON
		// throws and leaves 1.
		int nRet = 1;

		if (data == null) { return 1; }
		try {
			ArrayList<Field>arrList = data.m_objFieldArray.get(10000);
			if(arrList!=null){

				String strBuffer = arrList.get(0).m_strBuffer;
				JSONObject jsonObj = new JSONObject(strBuffer);
				
			}else{
				Logger.e(TAG, "addNewItemFromAndroid, arrList == null");
			}

			nRet = 0;
		} catch (Exception e) {
			Logger.e(TAG, "addNewItemFromAndroid, Exception");
			e.printStackTrace();
		}
		return nRet;
	}



	/**
	 * Every value is cast to String, so a JSON number or boolean throws ClassCastException and
	 * nothing is inserted. The method returns 1 in that case, and 20019 when the insert itself
	 * returns null.
	 */
	private int doInsertDatabase(JSONObject jsonObj){
		int nErrCode = 0;

		try {
			ContentValues val = new ContentValues();

			if (jsonObj.has(TAG_ALARMTIME)) {
				String strValue = (String)jsonObj.get(TAG_ALARMTIME);		 
				val.put(TAG_ALARMTIME, strValue);
			}
			
			if (jsonObj.has(TAG_ALERT)) {
				String uri = (String)jsonObj.get(TAG_ALERT);
				// The incoming alert is a file path. When no audio row has that path, getUri
				// returns an empty string and the row is inserted without an alert.
				String strValue = getUri(uri);
				
				if(strValue.length()>0){
					val.put(TAG_ALERT, strValue);
				}
				else{
					Logger.w(TAG, "doInsertDatabase, cannot get uri");
				}				
			}
			
			if (jsonObj.has(TAG_DAYOFWEEK)) {
				String strValue = (String)jsonObj.get(TAG_DAYOFWEEK);		 
				val.put(TAG_DAYOFWEEK, strValue);
			}
			
			if (jsonObj.has(TAG_ENABLED)) {
				String strValue = (String)jsonObj.get(TAG_ENABLED);		 
				val.put(TAG_ENABLED, strValue);
			}
			
			if (jsonObj.has(TAG_HOUR)) {
				String strValue = (String)jsonObj.get(TAG_HOUR);		 
				val.put(TAG_HOUR, strValue);
			}
			
			if (jsonObj.has(TAG_MESSAGE)) {
				String strValue = (String)jsonObj.get(TAG_MESSAGE);		 
				val.put(TAG_MESSAGE, strValue);
			}
			
			if (jsonObj.has(TAG_MINUTES)) {
				String strValue = (String)jsonObj.get(TAG_MINUTES);		 
				val.put(TAG_MINUTES, strValue);
			}
			
			if (jsonObj.has(TAG_SNOOZED)) {
				String strValue = (String)jsonObj.get(TAG_SNOOZED);		 
				val.put(TAG_SNOOZED, strValue);
			}
			
			if (jsonObj.has(TAG_VIBRATE)) {
				String strValue = (String)jsonObj.get(TAG_VIBRATE);		 
				val.put(TAG_VIBRATE, strValue);
			}						
			
			Uri uri = cr.insert(uri_alarmclock, val);
			if (uri != null) {
				WrittenUri.add(uri);
			}
			else{
				Logger.e(TAG, "doInsertDatabase,Insert database FAILED! bmUri is null");
				nErrCode = 20019;
			}
		} catch (Exception e) {
			Logger.e(TAG, "doInsertDatabase,Exception");
			e.printStackTrace();
			nErrCode = 1;
		}
		return nErrCode;
	}

	private String getUri(String uri){
		Uri contentUri_internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		Uri contentUri_external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		
		String strRet = "";
		String[] cols = { "_id" };
		String selection = "_data=?";
		String[] selectionArgs = {uri};
			
		cursor = cr.query(contentUri_internal, cols, selection, selectionArgs, null);

		if(cursor != null && cursor.moveToFirst()){
			String id = cursor.getString(0);
			cursor.close();
			
			strRet = "content://media/internal/audio/media/" + id;
		}
		else{
			Logger.w(TAG, "getUri, query internal, but cursor is null, path:" + uri);
		}
		
		// The external store is searched only when the internal one gave no match, so a path
		// present in both resolves to the internal URI.
		if(strRet.length() == 0){
			cursor = cr.query(contentUri_external, cols, selection, selectionArgs, null);

			if(cursor != null && cursor.moveToFirst()){
				String id = cursor.getString(0);
				cursor.close();
				
				strRet = "content://media/external/audio/media/" + id;
			}
			else{
				Logger.w(TAG, "getUri, query external, but cursor is null, path:" + uri);
			}			
		}
		
		return strRet;
	}

	/**
	 * Created anew by each InitRead, so re-initialising restarts from the first row. UnInitRead
	 * and ReadItem need InitRead to have run first.
	 */
	private ReadAlarmclock rdAlarmclock = null;
	@Override
	public int InitRead() {
		rdAlarmclock = new ReadAlarmclock();
		return rdAlarmclock.InitRead();
	}

	@Override
	public int UnInitRead() {

		return rdAlarmclock.UnInitRead();
	}

	@Override
	public int ReadItem(JSONObject jobjItem) {
		return rdAlarmclock.ReadItem(jobjItem);
	}

	public class ReadAlarmclock {
        private JSONObject jsonObject_item = null;
		private Cursor m_Cursor = null;
		/**
		 * Set once moveToNext fails; after that, ReadOneItem returns without touching the JSON
		 * object.
		 */
		private boolean bNoRecord = false;

		/**
		 * Returns 0 when the query succeeds, even if it has no rows. A null cursor makes
		 * moveToFirst throw, and the result is 1.
		 */
		public int InitRead() {
			int nRet = 1;
			try {
				m_Cursor = cr.query(uri_alarmclock, null, null, null, null);
				m_Cursor.moveToFirst();
				nRet = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return nRet;
		}

		/**
		 * Closes the cursor if it is still open, and always returns 0.
		 */
		public int UnInitRead() {
			if (m_Cursor != null) {
				if (!m_Cursor.isClosed()) {
					m_Cursor.close();
					m_Cursor = null;
				}
			}
			return 0;
		}

		/**
		 * Returns 0 for any non-null object, including after the last row, when the object is left
		 * unchanged; null returns 1.
		 */
		public int ReadItem(JSONObject jobjItem) {
			int nRet = 1;
			if (jobjItem != null) {
                jsonObject_item = jobjItem;
				ReadOneItem();
				nRet = 0;
			}
			return nRet;
		}

		/**
		 * Copies each known column present in the cursor as a string into jsonObject_item,
		 * skipping columns the provider lacks. The finally block advances the cursor even after an
		 * exception, so a failing row is skipped rather than read again.
		 */
		public int ReadOneItem() {
			int nRet = 0;
			try {
				if (bNoRecord) {
					return nRet;
				}
                

				int nColumn_ID;
				String strValue = "";

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_ALARMTIME);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_ALARMTIME, strValue);
				}
				
				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_ALERT);
				if (nColumn_ID != -1) {
					String uri = "";
                    String path = "";
					
					uri = m_Cursor.getString(nColumn_ID);
					
					// A null alert column is not resolved to a path, and the later columns are
					// still read for this row.
					if(uri != null && uri.length()>0){
                        path = getAbsolutePath(uri);
                    }
					
					// When no media row matches, the stored URI itself is written, which may be
					// empty or null.
					if(path.length()>0){
                        jsonObject_item.put(TAG_ALERT, path);
                    }
					else{
                        jsonObject_item.put(TAG_ALERT, uri);
                    }
				}
				
				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_DAYOFWEEK);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_DAYOFWEEK, strValue);
				}

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_ENABLED);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_ENABLED, strValue);
				}

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_HOUR);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_HOUR, strValue);
				}

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_MESSAGE);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_MESSAGE, strValue);
				}

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_MINUTES);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_MINUTES, strValue);
				}

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_SNOOZED);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_SNOOZED, strValue);
				}

				nColumn_ID = m_Cursor
						.getColumnIndex(TAG_VIBRATE);
				if (nColumn_ID != -1) {
					strValue = m_Cursor.getString(nColumn_ID);
					jsonObject_item.put(TAG_VIBRATE, strValue);
				}
			} catch (Exception e) {
				Logger.e(TAG, "ReadOneItem(),Exception");
				e.printStackTrace();
			} finally {
				// On an empty cursor the first call fails at getString and is caught; moveToNext
				// then fails here and ends reading.
				if (!m_Cursor.moveToNext()) {
					bNoRecord = true;
				}
			}
			return nRet;
		}
		
		/**
		 * Inverse of getUri: takes the last segment of the URI as the media _id and looks up its
		 * _data path in the store the URI names, or internal then external when it names none.
		 * Returns "" when none matches.
		 */
		private String getAbsolutePath(String uri){
			String path = "";			
			Uri uri_obj = Uri.parse(uri);
			String uri_id = uri_obj.getLastPathSegment();		
			
			Uri contentUri_internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			Uri contentUri_external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = null;			
				
			String[] cols = { "_data" };
			String selection = "_id=?";
			String[] selectionArgs = {uri_id};
			// A URI that names its store is looked up in that store only.
			boolean bInternal = uri.startsWith("content://" + MediaStore.AUTHORITY + "/internal/");
			boolean bExternal = !bInternal && uri.startsWith("content://" + MediaStore.AUTHORITY + "/");
				
			cursor = bExternal ? null : cr.query(contentUri_internal, cols, selection, selectionArgs, null);

			if(cursor != null && cursor.moveToFirst()){
				path = cursor.getString(0);
				cursor.close();
			}
			else{
				
				Logger.w(TAG, "getAbsolutePath, query internal, but cursor is null");
			}
			
			// An internal URI stops here, so its path comes from the internal store alone.
			if(path.length() == 0 && !bInternal){
				cursor = cr.query(contentUri_external, cols, selection, selectionArgs, null);

				if(cursor != null && cursor.moveToFirst()){
					path = cursor.getString(0);
					cursor.close();
				}
				else{
					Logger.w(TAG, "getAbsolutePath, query external, but cursor is null");
				}			
			}

			if(path.length() == 0){
				Logger.i(TAG, "getAbsolutePath, cannot get the path, uri:" + uri);
			}
			
			return path;	
		}
	}

}
