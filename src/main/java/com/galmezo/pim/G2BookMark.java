/*
 * Maps the browser bookmarks table of a content provider onto the CPim sync operations: counting
 * bookmarks, deleting rows this class inserted, inserting new ones and handing reads to an
 * FDBookMarkRead. Inserts arrive in two shapes. Items with a JSON document under field key 10000
 * go through addNewItemFromAndroid and doBookmarksDatabase, while other items map field 1 to the
 * title and field 2 to the url. Every insert stamps the created column with the constant
 * 1287111783159, and DeleteAll, through BOOKMARKS_URI, deletes rows whose created value equals
 * that constant. Counting adapts to the provider's schema by probing for the bookmark and folder
 * columns. Reads need InitRead before ReadItem or UnInitRead.
 */
package com.galmezo.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.galmezo.pim.read.FDBookMarkRead;
import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.quanonix.idevicecloud.androidpim.SqliteWrapper;

public class G2BookMark extends CPim{
	private static final String TAG = "G2BookMark";
	
	/**
	 * Used only by DeleteAll; the queries and inserts in this class go through uri_bookmark
	 * instead.
	 */
	public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
	
	// SQLite table column names of the browser bookmarks.
    public static class BookmarkColumns implements BaseColumns {
        /**
         * The url of the bookmark or history item.
         * <P>Type: TEXT (URL)</P>
         */
        public static final String URL = "url";
        /**
         * The number of time to visit to the bookmark or history item.
         * <P>Type: INTEGER</P>
         */
        public static final String VISITS = "visits";
        /**
         * The date the bookmark or history item was last visited.
         * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
         */
        public static final String DATE = "date";
        /**
         * Flag indicating that an entry is a bookmark.  Set to one if it is a
         * bookmark, zero if not.
         * <P>Type: INTEGER (if 1, all rows)</P>
         */
        public static final String BOOKMARK = "bookmark";
        /**
         * The user visible title of the bookmark or history item.
         * <P>Type: TEXT (URL)</P>
         */
        public static final String TITLE = "title";
        /**
         * The favicon of the bookmark. Can be null.
         * <P>Type: BLOB (image)</P>
         */
        public static final String FAVICON = "favicon";
        /**
         * The thumbnail of the web page this bookmark points to.
         * The thumbnail is updated whenever this field is missing
         * and the web page is visited again. Can be null.
         * <P>Type: BLOB (image)</P>
         */
        public static final String THUMBNAIL = "thumbnail";
        /**
         * The touch icon for the web page, used on the bookmarks
         * homescreen. Can be null.
         * <P>Type: BLOB (image)</P>
         */
        public static final String TOUCH_ICON = "touch_icon";
        /**
         * Whether this URL is treated as a user entered url, and so we should
         * try to complete it based on user History.
         * <P>Type: INTEGER (if 1, treat as url from user input)</P>
         */
        public static final String USER_ENTERED = "user_entered";
        /**
         * The time when the bookmark was created.
         * It is provided or modified, e.g. by desktop browser
         * when synchronizing the bookmarks.
         * <P>Type: INTEGER</P>
         */
        public static final String CREATED = "created";
    }
	
	/**
	 * Target of every query and insert in this class except the delete in DeleteAll.
	 */
	Uri uri_bookmark = FDUri.getUri(2);
	
	private FDBookMarkRead rdBookmark = null;
	
	private String TAG_ID = "_id";	
	private String TAG_PARENT = "parent";
	private String TAG_DELETED = "deleted";
	private String TAG_ACCOUNT_NAME = "account_name";
	private String TAG_ACCOUNT_TYPE = "account_type";
	/**
	 * Public and static so the column name can be shared; getCounts and getPhoneMemCounts use it
	 * to detect and count folder rows.
	 */
	public static String TAG_FOLDER = "folder";
	private String TABLE_NAME_BOOKMARKS = "bookmarks";
	private String JSON_KEY_FOLDER = "folder_array";
	
	private HashMap<Integer, Integer> mapIDs = new HashMap<Integer, Integer>();
	
	/**
	 * Set by getPhoneMemCounts to the folder selection it last ran.
	 */
	private String selection_query_count = null;
	private String selection_query_read = null;
	
	public G2BookMark(Context context) {
		super(context);
	}
	
	public G2BookMark getInstance(Context context){
		if(m_pim != null)
			return (G2BookMark)m_pim;
		m_pim = new G2BookMark(context);
		return (G2BookMark)m_pim;
	}

	/**
	 * Counts all rows, then subtracts one when the table has at least one row and a folder column.
	 * getColumnIndex returns -1 for a missing column and getInt(-1) throws, which skips the
	 * decrement. For example, 5 rows with a folder column give 4, and 5 rows without one give 5.
	 * Any failure of the query gives 0.
	 */
	@Override
	public int getCounts() {
		Cursor cursor = null;
		int nCount = 0;
		try{
			cursor = cr.query(uri_bookmark, null, null, null, null);
			if(cursor != null) { 
				nCount = cursor.getCount();
				try{
					if(cursor.moveToFirst()){
						cursor.getInt(cursor.getColumnIndex(TAG_FOLDER));
						nCount--;
					}
					Logger.i(TAG,"the field folder is exist");
				} catch (Exception e){
					Logger.i(TAG,"the field folder is not exist");
				}
				cursor.close();
			}
		} catch(Exception e){
			Logger.e(TAG, "Bookmark Counts Exception.", e);	
			e.printStackTrace();
			nCount = 0;
		} finally {
			if( cursor != null && !cursor.isClosed()){ 
				cursor.close();
			}
		}
		
		Logger.i("[bookmark query]", String.format("bookmark count:%d", nCount));
		return nCount;
	}
	
	/**
	 * Returns true only when the query returns at least one row and one of its columns is named
	 * bookmark, so an empty table gives false even if the column exists. The early return still
	 * passes through finally, which closes the cursor.
	 */
	public boolean hasBookmarkFiled() { 
		boolean bHasBookmark = false;
		Cursor cursor = null; 
	    try {  	
	    	// An empty selection string applies no filter, so every row and column is fetched.
	    	cursor = cr.query(uri_bookmark, null, "", null, null);	 
	    	if (cursor != null) {
	    		if (cursor.getCount() > 0) {
	    			String col[] = cursor.getColumnNames();
	    			while(cursor.moveToNext()) {
	    				for(String colname : col) {
	    					try {
	    						if(colname.equals("bookmark")) { 
	    							bHasBookmark = true; 
	    							Logger.d(TAG, "hasBookmarkFiled: " + bHasBookmark);
	    							return bHasBookmark;
	    						}
	    					} catch (Exception e) {}
	    				} 
	    			} 
	    		}
	    	}
	 	} catch (Exception ex) {
	 		Logger.e(TAG, "hasBookmarkFiled Exception." + ex);
	 	} finally {
	 		if (cursor != null) {
	 			cursor.close();
	 		}
	 	}	    
	    Logger.d(TAG, "hasBookmarkFiled: " + bHasBookmark);
		return bHasBookmark; 
	}
	
	/**
	 * Counts the bookmark rows, logs every column of every row, and then subtracts the rows that
	 * are live folders. For example, 10 matching rows of which 3 are live folders give 7. If the
	 * folder query throws because the provider lacks those columns, the catch keeps the count
	 * already taken.
	 */
	@Override
	public int getPhoneMemCounts() {
        int nCount = 0;
        Cursor crs = null;
        Cursor crs_folder = null;
		try {
			String[] projection = new String[] { BaseColumns._ID };
	        String selection = "";
	        // filter on the bookmark column when the provider has one
	        if (hasBookmarkFiled()) {
	            // When the column exists, only rows with bookmark set to 1 are counted, so entries
	            // flagged 0 are left out.
	            selection = BookmarkColumns.BOOKMARK + "=" + "'1'";
			}

 
            crs = cr.query(uri_bookmark, null, selection, null, null);

            if (crs != null) {
                nCount = crs.getCount();
                
                while (crs.moveToNext()) {
                    Logger.d(TAG, "=====================one bookmark====================");
                    for (String colname : crs.getColumnNames()){
                        // The try around each column lets a value that getString cannot read, such
                        // as a blob, be skipped without ending the dump.
                        try {
                            Logger.d(TAG, colname + " = " + crs.getString(crs.getColumnIndex(colname)));
                        } catch (Exception e) {
                            
                        }
                    }
                    
                }
                
                // Live folders are those with folder = 1 and deleted = 0. They are subtracted
                // because the first query counted folder rows too.
                selection_query_count = TAG_FOLDER + " = 1 and deleted = 0";
                crs_folder = cr.query(uri_bookmark, projection, selection_query_count, null, null);
                if (crs_folder != null) {
                    nCount -= crs_folder.getCount();
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, "getPhoneMemCounts Exception." + e);
        } finally {
            if (crs != null) {
                crs.close();
            }
            if (crs_folder != null) {
                crs_folder.close();
            }
        }

        Logger.i(TAG, "getPhoneMemCounts," + String.format("bookmark count in phonememory:%d", nCount));
        return nCount;
    }
	
	/**
	 * Deletes only rows whose created column holds the constant that every insert here writes,
	 * leaving other bookmarks untouched. Returns 0 if the call completes and 1 if it throws.
	 */
	@Override
	public int DeleteAll() {
		int nRet = 1;
		try{ 
			SqliteWrapper.delete(cr, BOOKMARKS_URI, BookmarkColumns.CREATED + "=1287111783159", null);

			nRet = 0;
		} catch(Exception e){
			Logger.e(TAG, "DeleteBookmarks Exception.", e);
		}		
		return nRet;
	}

	/**
	 * Returns 0 after an insert, 20019 when the provider returns no URI, and 1 on any exception.
	 * Items with field 10000 instead return whatever code addNewItemFromAndroid gives.
	 */
	@Override
	public int addnewItem(Item itemData, boolean bCover) {
		int nRet = 1;
		try{
			// Items carrying JSON field 10000 return whatever addNewItemFromAndroid
			// returns.
			if(itemData != null && itemData.m_objFieldArray.containsKey(10000)){
				return addNewItemFromAndroid(itemData, bCover);
			}
			
			ContentValues val = new ContentValues();
			// Every field key is visited, but only key 1 (title) and key 2 (url) are copied, each
			// from the first Field of its list. Empty lists are skipped and other keys are
			// ignored.
			Enumeration<Integer> enumFields = itemData.m_objFieldArray.keys();
			Integer objKey = null;
			ArrayList<Field> arrList = null;
			while( enumFields.hasMoreElements() ){ 
				objKey =  enumFields.nextElement();
				arrList = itemData.m_objFieldArray.get(objKey);
				if(arrList.size() == 0)
					continue;
				
				if(objKey == 1){
					val.put(BookmarkColumns.TITLE, arrList.get(0).m_strBuffer);  
				} else if(objKey == 2){ 
					val.put(BookmarkColumns.URL, arrList.get(0).m_strBuffer);  
				}
			} 
			
			// This constant is what lets DeleteAll find the rows inserted here.
			val.put(BookmarkColumns.CREATED, Long.valueOf(1287111783159L));
			
			Uri uri=null;
			uri = cr.insert(uri_bookmark, val); 
			if(null != uri){
				nRet = 0; 
				WrittenUri.add(uri);
			} else{
				Logger.e(TAG, "INSERT ENVETN FAILED!");	
				nRet = 20019;
			} 
			
			Logger.i(TAG, "addnewItem,nRet:" + nRet);
		} catch(Exception e){
			Logger.e(TAG, "INSERT ENVETN Exception!", e);
		}
		
		return nRet;
	}
	
	
	/**
	 * Parses the first Field under key 10000 as a JSON object and passes it to
	 * doBookmarksDatabase. Malformed JSON ends in the catch and returns 1, and a null list returns
	 * 0.
	 */
	public int addNewItemFromAndroid(Item itemData,
			boolean bCover) {
		int nRet = 1;
		if(itemData == null){
			return nRet;
		}
		
		try{			
			ArrayList<Field> arrList = itemData
					.m_objFieldArray
					.get(10000);
			if(arrList != null){
				Field objField = arrList.get(0);
				String strContent = objField.m_strBuffer;
		    	JSONObject jsonObjItem = new JSONObject(strContent);
		    	nRet = doBookmarksDatabase(jsonObjItem);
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
	 * use for bookmarks in phone memory
	 * @param jsonobj
	 * @return
	 */
	//now no use	
	private int doFolderDatabase(JSONObject jsonobj) {
		int nReturn = 20019;
		try {
			JSONArray jsonFoldArry = jsonobj.getJSONArray(JSON_KEY_FOLDER);
			nReturn = 0;
			int parent = -1;
			for (int i = 0; i < jsonFoldArry.length(); i++) {
				String strtitle  = null; 
				int folder = -1;
				int id = -1;
				ContentValues value = new ContentValues();
				value.put(BookmarkColumns.CREATED, Long.valueOf(1287111783159L));
				value.put(TAG_FOLDER, 1);
				JSONObject jefolder = jsonFoldArry.getJSONObject(i);
				if (jefolder.has(TAG_ID)) {
					id = (Integer)jefolder.get(TAG_ID);
				} 
				
				if (jefolder.has(TAG_FOLDER)) {
					folder = (Integer)jefolder.get(TAG_FOLDER);
				} 
				
				if (folder != 1) {
					Logger.e(TAG, "doFolderDatabase,folder's value is not 1");
				} else {
					if (jefolder.has(BookmarkColumns.TITLE)){
						strtitle = (String) jefolder.get(BookmarkColumns.TITLE);	
						value.put(BookmarkColumns.TITLE, strtitle);
					}
					//parent maybe folder,so create it first
					if (jefolder.has(TAG_PARENT)) {
						parent = (Integer)jefolder.get(TAG_PARENT);
						parent = mapIDs.get(Integer.valueOf(parent));
						value.put(TAG_PARENT, parent);
						parent = addParentToDatabase(value);
						mapIDs.put(Integer.valueOf(id), Integer.valueOf(parent));
					} else {
						parent = getRootFolderId();
						mapIDs.put(Integer.valueOf(id), Integer.valueOf(parent));
					}
				} 
			}
		} catch (Exception e) {
			Logger.e(TAG, "doFolderDatabase,Exception");
			e.printStackTrace();
			nReturn = 20019;
		}
		return nReturn;
	}
	
	//only for bookmark if its parent id is 1
	private int getRootFolderId() {
		int nFolderId = -1;
		try{
			String strSelect = 
					TAG_DELETED + "=0 and " 
					+ TAG_FOLDER + "=1 and " 
					+ TAG_PARENT + " is null and " 
					+ TAG_ACCOUNT_NAME + " is null and " 
					+ TAG_ACCOUNT_TYPE + " is null";
			String strProjection[] = {TAG_ID};
			String strSortOder = TAG_ID;
			Cursor cursor = cr.query(uri_bookmark, strProjection, strSelect, null, strSortOder);
			if(cursor != null){
				if(cursor.moveToFirst()){
					nFolderId = cursor.getInt(0);
				}
				cursor.close();
			} 
		} catch(Exception ex){
			Logger.e(TAG, "getRootFolderId,Exception");
			ex.printStackTrace();
		}
		return nFolderId;
	}
	
	/**
	 * Builds one row from the optional title, url and favicon keys plus the created constant.
	 * Returns 0 on insert, 20019 if no URI comes back, and 1 on an exception, for example a
	 * non-string value failing the String cast.
	 */
	private int doBookmarksDatabase(JSONObject jsonobj) {
		int nRet = 20019;
		try {  
			ContentValues val = new ContentValues(); 
			String strTitle = null;
			String strUrl = null;
			String strFavicon = null;
			byte[] image = null;
			

			val.put(BookmarkColumns.CREATED, Long.valueOf(1287111783159L));
			if(jsonobj.has("title")){
				strTitle = (String) jsonobj.get("title");
				val.put(BookmarkColumns.TITLE, strTitle);
			}
			if(jsonobj.has("url")){
				strUrl = (String) jsonobj.get("url");
				val.put(BookmarkColumns.URL, strUrl);
			}
			// The favicon arrives as Base64 text and is stored as a blob only when decoding yields
			// at least one byte. Invalid Base64 makes decode throw, which returns 1.
			if(jsonobj.has("favicon")){ 
				strFavicon = (String) jsonobj.get("favicon");
				image = Base64.decode(strFavicon, Base64.DEFAULT);
				if(image != null && image.length > 0){
					val.put(BookmarkColumns.FAVICON, image);
				}
			} 

			Uri bmUri = cr.insert(uri_bookmark, val);
			if(null != bmUri){
				WrittenUri.add(bmUri);
				nRet = 0;				
				return nRet; 	
			} else{
				Logger.e(TAG, "doBookmarksDatabase,Insert BookMark FAILED!");		
				nRet = 20019;						
			}
		} catch (Exception Ex) {
			Logger.e(TAG, "doBookmarksDatabase,Exception");
			Ex.printStackTrace();
			nRet = 1;
		}

		return nRet; 	
	}	

	private int addParentToDatabase(ContentValues value) {
		int nReturn = 0;
		try {
			Uri bmUri = cr.insert(uri_bookmark, value);
			String strId = bmUri.getLastPathSegment();
			nReturn = Integer.valueOf(strId).intValue();
		} catch (Exception e) {
			Logger.e(TAG, "addParentToDatabase,Exception");
			e.printStackTrace();
			 nReturn = 1;
		}
		return nReturn;
	}
	
	
	/**
	 * Each call builds a new reader, which UnInitRead and ReadItem then use, so InitRead must come
	 * first.
	 */
	@Override
	public int InitRead() {
		rdBookmark = new FDBookMarkRead(context);
		return rdBookmark.InitRead();
	}

	@Override
	public int UnInitRead() {
		return rdBookmark.UnInitRead();
	}

	@Override
	public int ReadItem(JSONObject jsonobj) {
		return rdBookmark.ReadItem(jsonobj);
	}
}
