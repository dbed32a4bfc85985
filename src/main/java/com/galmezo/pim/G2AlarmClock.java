/*
 * Bridges the alarm table of a content provider to the sync operations inherited from CPim: it
 * counts rows, wipes them, inserts alarms sent as JSON and hands reads to an FDAlarmClockRead. An
 * incoming Item carries its alarm as JSON text in the first Field under key 10000. addnewItem
 * checks for that key, addNewItemFromAndroid parses the text, and doInsertDatabase copies the
 * known keys into a row, turning the alert file path into a media content URI through getUri.
 * Reads need InitRead before ReadItem or UnInitRead, because both use the reader that InitRead
 * creates.
 */
package com.galmezo.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quanonix.adtres.Logger;
import com.galmezo.pim.read.FDAlarmClockRead;
import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;

import java.util.ArrayList;

import org.json.JSONObject;

public class G2AlarmClock extends CPim{
	private static final String TAG = "G2AlarmClock";
	/**
	 * Fixed content URI targeted by every count, delete and insert in this class.
	 */
	private Uri uri_alarmclock = Uri.parse("content://com.htc.android.alarmclock/alarm");
	
	private FDAlarmClockRead rdAlarmclock = null;
	
	/**
	 * Each TAG_ string serves both as the JSON key read from incoming data and as the column name
	 * written, so renaming one changes both sides.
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
	
	public G2AlarmClock(Context context) {
		super(context);
	}

	public G2AlarmClock getInstance(Context context){
		if(m_pim != null)
			return (G2AlarmClock)m_pim;
		m_pim = new G2AlarmClock(context);
		return (G2AlarmClock)m_pim;
	}
	
	/**
	 * Counts every row by querying only the _id column. The cursor is closed inside the try on
	 * success, and again in the catch if a failure left it open; any failure gives 0.
	 */
	@Override
	public int getCounts() {
		int nCount = 0;
		Cursor cursor = null;
		try{
			String projection[] = {"_id"};
			cursor = cr.query(uri_alarmclock, projection, null, null, null);
			if(cursor != null){
				nCount = cursor.getCount();
				cursor.close();
			}
		} catch(Exception e){
			Logger.e(TAG, "Bookmark Counts Exception.", e);
			if( cursor != null && !cursor.isClosed()){ 
				cursor.close();
			}			
		}
		
		Logger.d(TAG, "getCounts:" + nCount);
		return nCount;
	}
	
	/**
	 * Gives the same count as getCounts over the same URI, with the finally closing the cursor on
	 * every path.
	 */
	@Override
	public int getPhoneMemCounts() {
		int nCount = 0;
		Cursor cursor = null;
		try{
			String projection[] = {"_id"};
			cursor = cr.query(uri_alarmclock, projection, null, null, null);
			if(cursor != null){
				nCount = cursor.getCount();
			}
		} catch(Exception e){
			Logger.e(TAG, "getPhoneMemCounts Exception." + e);			
		} finally{		
			if( cursor != null ){ 
				cursor.close();
			}
		}
		
		Logger.d(TAG, "getPhoneMemCounts:" + nCount);
		return nCount;
	}

	/**
	 * Deletes every row of the table, with no selection. It returns 0 once the delete call
	 * completes, even if no rows were removed, and 1 if the call threw; the deleted count is only
	 * logged.
	 */
	@Override
	public int DeleteAll() {
		int nRet = 1;
		int nCountDelete = 0;
		try{ 
			nCountDelete = cr.delete(uri_alarmclock, null, null);

			nRet = 0;
		} catch(Exception e){
			Logger.e(TAG, "DeleteBookmarks Exception.", e);
		}
		
		Logger.d(TAG, "DeleteAll,nCountDelete:" + nCountDelete);
		return nRet;
	}

	/**
	 * Accepts only items whose field map holds key 10000; null items and items without that key
	 * return 1 without touching the provider. bCover is passed along but nothing below reads it.
	 */
	@Override
	public int addnewItem(Item itemData, boolean bCover) {
		int nRet = 1;
		if(itemData != null && itemData.m_objFieldArray.containsKey(10000)){
			nRet = addNewItemFromAndroid(itemData, bCover);
		} 		
		else{
			Logger.e(TAG, "addnewItem, data is null or not from android." + itemData);			
		} 
		Logger.d(TAG, "addnewItem,nRet:" + nRet);
		return nRet;
	}

	/**
	 * Only the first Field under key 10000 is read, and its buffer must be a JSON object text, or
	 * the JSONObject constructor throws and 1 is returned. A null list returns 0.
	 */
	public int addNewItemFromAndroid(Item itemData, boolean bCover){
		int nRet = 1;
		if(itemData == null){
			return nRet;
		}
		try{
			ArrayList<Field> arrList = itemData.m_objFieldArray.get(10000);
			if(arrList != null){
				Field objField = arrList.get(0);
				String strContent = objField.m_strBuffer;
				
				JSONObject jsonObjItem = new JSONObject(strContent);				
				nRet = doInsertDatabase(jsonObjItem);
				
			}
			else{
				nRet = 0;
				Logger.e(TAG, "addNewItemFromAndroid, arrList == null");
			}
		} 
		catch(Exception exOut){
			Logger.e(TAG, "addNewItemFromAndroid, Exception");
			exOut.printStackTrace();
		}

		return nRet;
	}
	
	/**
	 * Returns 0 after a successful insert, 20019 when the provider returns no URI, and 1 on any
	 * exception. Only keys present in the JSON are put, so an empty object inserts a row holding
	 * only the provider's defaults.
	 */
	private int doInsertDatabase(JSONObject jsonObj){
		int nReturn = 0;		
		try{				
    		ContentValues values = new ContentValues();
    			String strHour = null; 
    			String strMinutes = null; 
    			String strDayOfWeek = null;    			
    			String strAlarmTime = null;
    			String strEnabled = null;
    			String strVibrate = null;
    			String strMessage = null;    			
    			String strAlert = null;
    			String strSnoozed = null;
    			
    		if(jsonObj.has(TAG_ALARMTIME)){
    			// The cast requires each value to be a JSON string; a number or boolean throws
    			// ClassCastException, which is caught below, and 1 is returned.
    			strAlarmTime = (String)jsonObj.get(TAG_ALARMTIME);
    			values.put(TAG_ALARMTIME, strAlarmTime);    			
    		}    		
    		if(jsonObj.has(TAG_ALERT)){
    			strAlert = (String)jsonObj.get(TAG_ALERT);
    			// The alert value is a file path that getUri maps to a media content URI. When no
    			// audio row matches, the alert column is left out and the insert still goes ahead.
    			strAlert = getUri(strAlert);
    			if(strAlert.length() > 0)
    				values.put(TAG_ALERT, strAlert);
    			else
    				Logger.e(TAG, "doInsertDatabase, cannot get uri");
    		}
    		if(jsonObj.has(TAG_DAYOFWEEK)){
    			strDayOfWeek = (String)jsonObj.get(TAG_DAYOFWEEK);
    			values.put(TAG_DAYOFWEEK, strDayOfWeek);
    		}
    		if(jsonObj.has(TAG_ENABLED)){
    			strEnabled = (String)jsonObj.get(TAG_ENABLED);		
    			values.put(TAG_ENABLED, strEnabled);
    		}			
    		if(jsonObj.has(TAG_HOUR)){
    			strHour = (String)jsonObj.get(TAG_HOUR);
    			values.put(TAG_HOUR, strHour);
    		}    				
    		if(jsonObj.has(TAG_MESSAGE)){
    			strMessage = (String)jsonObj.get(TAG_MESSAGE);
    			values.put(TAG_MESSAGE, strMessage);
    		}
    		if(jsonObj.has(TAG_MINUTES)){
    			strMinutes = (String)jsonObj.get(TAG_MINUTES);		
    			values.put(TAG_MINUTES, strMinutes);
    		}			
			if(jsonObj.has(TAG_SNOOZED)){
				strSnoozed = (String)jsonObj.get(TAG_SNOOZED);
				values.put(TAG_SNOOZED, strSnoozed);
			}
			if(jsonObj.has(TAG_VIBRATE)){
				strVibrate = (String)jsonObj.get(TAG_VIBRATE);
				values.put(TAG_VIBRATE, strVibrate);
			}    		     		
					
			Uri bmUri = cr.insert(uri_alarmclock, values);
			if(null != bmUri){
				// The URI of each inserted row is appended to the inherited WrittenUri collection.
				WrittenUri.add(bmUri);
			} else{
				Logger.e(TAG, "doInsertDatabase,Insert database FAILED! bmUri is null");		
				nReturn = 20019;						
			}
		} catch(Exception exp){
			Logger.e(TAG,"doInsertDatabase,Exception");
			exp.printStackTrace();
			nReturn = 1;
		}

		return nReturn; 	
	}

	private String getUri(String strPath){
		String strRet = "";
		Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;  
		Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		String strid = "_id";
		String strColumn[] = {strid};
		String strSelect = "_data=?";
		String strPram[] = {strPath};
		
		Cursor cursor = cr.query(internalUri, strColumn, strSelect, strPram, null);  
		if(cursor != null && cursor.moveToFirst()) {  
			String id = cursor.getString(0);  
		    cursor.close();
		    strRet = "content://media/internal/audio/media/" + id;  
		} else{
			Logger.e(TAG, "getUri, query internal, but cursor is null, path:" + strPath);
		}
		
		// The external volume is queried only when the internal lookup produced nothing.
		if(strRet.length() == 0){ 
			cursor = cr.query(externalUri, strColumn, strSelect, strPram, null);  
			if(cursor != null && cursor.moveToFirst()) {  
				String id = cursor.getString(0);
				cursor.close();  
			    strRet = "content://media/external/audio/media/" + id;  
			} else{
				Logger.e(TAG, "getUri, query external, but cursor is null, path:" + strPath );
			}
		}
		
		return strRet;		
	}

	/**
	 * Creates a new reader on every call. UnInitRead and ReadItem use this field, so InitRead must
	 * run first.
	 */
	@Override
	public int InitRead() {
		rdAlarmclock = new FDAlarmClockRead(context);
		return rdAlarmclock.InitRead();
	}

	@Override
	public int UnInitRead() {
		return rdAlarmclock.UnInitRead();
	}

	@Override
	public int ReadItem(JSONObject jsonobj) {
		return rdAlarmclock.ReadItem(jsonobj);
	}
	

}
