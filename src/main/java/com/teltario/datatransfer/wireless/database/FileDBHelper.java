/*
 * Keeps five SQLite databases, one per file category (image, music, video, app, other), as
 * process-wide static handles. Every write, query, delete and transaction call is routed to one of
 * them by an int type code. init must run before any routing call, because each routing method
 * dereferences the handle for the chosen type, and close drops the handles so that a later init
 * reopens them. Batched writes go through beginTransaction, setTransactionSuccessful and
 * endTransaction with the same type code. Exceptions are printed and swallowed, so callers get a
 * normal return, or a null cursor, instead of an error.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.datatransfer.wireless.config.Logger;

public class FileDBHelper {
	private static final String TAG = "FileDBHelper";
	
	/**
	 * The routing methods match only the codes 0 to 4; any other value does nothing, and the query
	 * methods return null for it. These fields are public and non-final, so reassigning one
	 * changes which database a code selects.
	 */
	public static int DB_TYPE_IMAGE = 0;
	public static int DB_TYPE_MUSIC = 1;
	public static int DB_TYPE_VIDEO = 2;
	public static int DB_TYPE_APP = 3;
	public static int DB_TYPE_OTHER = 4;
	
	/**
	 * Writable handles opened by init; they are null before init and after close.
	 */
	private static SQLiteDatabase dbImage;
	private static SQLiteDatabase dbMusic;
    private static SQLiteDatabase dbVideo;
    private static SQLiteDatabase dbApp;
    private static SQLiteDatabase dbOther;

    // For database connection
    private static FilesConnection imageConnection;
    /**
     * A null connection is how init tells that a category is not open yet; close resets it to null
     * so the next init reopens that file.
     */
    private static FilesConnection musicConnection;
    private static FilesConnection videoConnection;
    private static FilesConnection appConnection;
    private static FilesConnection otherConnection;
    
    /**
     * All state and methods are static, so instances are never needed.
     */
    private FileDBHelper(Context context){}
    
	/**
	 * Opens a category only while its connection is null, so repeated calls reuse the handles
	 * already open; calling init twice opens image.db once.
	 */
	public static void init(Context context){
		if(imageConnection == null){
			imageConnection = new FilesConnection(context, "image.db");
			dbImage = imageConnection.getWritableDatabase();
		}
		if(musicConnection == null){
			musicConnection = new FilesConnection(context, "music.db");
			dbMusic = musicConnection.getWritableDatabase();
		}
		if(videoConnection == null){
			videoConnection = new FilesConnection(context, "video.db");
			dbVideo = videoConnection.getWritableDatabase();
		}
		if(appConnection == null){
			appConnection = new FilesConnection(context, "app.db");
			dbApp = appConnection.getWritableDatabase();
		}
		if(otherConnection == null){
			otherConnection = new FilesConnection(context, "other.db");
			dbOther = otherConnection.getWritableDatabase();
		}
	}
	
	/**
	 * Must be paired with endTransaction on the same type code, with setTransactionSuccessful in
	 * between if the work should be committed rather than rolled back.
	 */
	public static void beginTransaction(int dbType) {
        try {
            if (dbType == DB_TYPE_IMAGE) {
                dbImage.beginTransaction();
            } else if (dbType == DB_TYPE_MUSIC) {
                dbMusic.beginTransaction();
            } else if (dbType == DB_TYPE_VIDEO) {
                dbVideo.beginTransaction();
            } else if (dbType == DB_TYPE_APP) {
                dbApp.beginTransaction();
            } else if (dbType == DB_TYPE_OTHER) {
                dbOther.beginTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTransactionSuccessful(int dbType) {
        try {
            if (dbType == DB_TYPE_IMAGE) {
                dbImage.setTransactionSuccessful();
            } else if (dbType == DB_TYPE_MUSIC) {
                dbMusic.setTransactionSuccessful();
            } else if (dbType == DB_TYPE_VIDEO) {
                dbVideo.setTransactionSuccessful();
            } else if (dbType == DB_TYPE_APP) {
                dbApp.setTransactionSuccessful();
            } else if (dbType == DB_TYPE_OTHER) {
                dbOther.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits only if setTransactionSuccessful was called on this database since beginTransaction;
     * otherwise the transaction's writes are rolled back.
     */
    public static void endTransaction(int dbType) {
        try {
            if (dbType == DB_TYPE_IMAGE) {
                dbImage.endTransaction();
            } else if (dbType == DB_TYPE_MUSIC) {
                dbMusic.endTransaction();
            } else if (dbType == DB_TYPE_VIDEO) {
                dbVideo.endTransaction();
            } else if (dbType == DB_TYPE_APP) {
                dbApp.endTransaction();
            } else if (dbType == DB_TYPE_OTHER) {
                dbOther.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Closes each open database and clears both its handle and its connection, so a later init
	 * opens fresh ones.
	 */
	public static void close(){
		if(dbImage != null){
			dbImage.close();
			imageConnection = null;
			dbImage = null;
		}
		if(dbMusic != null){
			dbMusic.close();
			musicConnection = null;
			dbMusic = null;
		}
		if(dbVideo != null){
			dbVideo.close();
			videoConnection = null;
			dbVideo = null;
		}
		if(dbApp != null){
			dbApp.close();
			appConnection = null;
			dbApp = null;
		}
		if(dbOther != null){
			dbOther.close();
			otherConnection = null;
			dbOther = null;
		}
	}
	
	/**
	 * Converts the JSON text with FilesTable.jsonToContentValues and inserts it into
	 * FilesTable.TNAME. CONFLICT_REPLACE makes a row that clashes on a unique constraint replace
	 * the existing row instead of failing. An empty conversion result skips the insert.
	 */
	public static void addOneFile(String msg, int dbType){
		try{
			ContentValues cValues = FilesTable.jsonToContentValues(msg);
	        if(cValues.size() > 0){
	        	if(dbType == DB_TYPE_IMAGE){
	            	dbImage.insertWithOnConflict(FilesTable.TNAME, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
				}
				else if(dbType == DB_TYPE_MUSIC){
					dbMusic.insertWithOnConflict(FilesTable.TNAME, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
				}
				else if(dbType == DB_TYPE_VIDEO){
					dbVideo.insertWithOnConflict(FilesTable.TNAME, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
				}
				else if(dbType == DB_TYPE_APP){
					dbApp.insertWithOnConflict(FilesTable.TNAME, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
				}
				else if(dbType == DB_TYPE_OTHER){
					dbOther.insertWithOnConflict(FilesTable.TNAME, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);
				}
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	 * Overwrites every row whose FILE_PATH equals old_path with the converted values. The path is
	 * bound as a selection argument, so quotes in it need no escaping. An empty conversion result
	 * skips the update.
	 */
	public static void updateFiles(String msg, String  old_path, int dbType){
		try{
			ContentValues cValues = FilesTable.jsonToContentValues(msg);
	        if(cValues.size() > 0){
	        	String whereClause = FilesTable.FILE_PATH + "=?";
	        	String[] args = { old_path };
	        	if(dbType == DB_TYPE_IMAGE){
	        		dbImage.update(FilesTable.TNAME, cValues, whereClause, args);
				}
				else if(dbType == DB_TYPE_MUSIC){
					dbMusic.update(FilesTable.TNAME, cValues, whereClause, args);
				}
				else if(dbType == DB_TYPE_VIDEO){
					dbVideo.update(FilesTable.TNAME, cValues, whereClause, args);
				}
				else if(dbType == DB_TYPE_APP){
					dbApp.update(FilesTable.TNAME, cValues, whereClause, args);
				}
				else if(dbType == DB_TYPE_OTHER){
					dbOther.update(FilesTable.TNAME, cValues, whereClause, args);
				}
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	/**
	 * Passes all arguments unchanged to SQLiteDatabase.query on the chosen database. The result is
	 * null for an unknown type or on failure, so callers must null-check it and close the cursor.
	 */
	public static Cursor query (String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, 
            String having, String orderBy, int dbType){
	    	Cursor cursor = null;
			try{
				if(dbType == DB_TYPE_IMAGE)
				cursor = dbImage.query (table, columns, selection,
	        	        selectionArgs, groupBy, 
	        	        having, orderBy);
				else if(dbType == DB_TYPE_MUSIC){
					cursor = dbMusic.query (table, columns, selection,
		        	        selectionArgs, groupBy, 
		        	        having, orderBy);
				}
				else if(dbType == DB_TYPE_VIDEO){
					cursor = dbVideo.query (table, columns, selection,
		        	        selectionArgs, groupBy, 
		        	        having, orderBy);
				}
				else if(dbType == DB_TYPE_APP){
					cursor = dbApp.query (table, columns, selection,
		        	        selectionArgs, groupBy, 
		        	        having, orderBy);
				}
				else if(dbType == DB_TYPE_OTHER){
					cursor = dbOther.query (table, columns, selection,
		        	        selectionArgs, groupBy, 
		        	        having, orderBy);
				}
	        }catch(Exception e){
	        	e.printStackTrace();
	        }	    	
			return cursor;
		}
	
	/**
	 * Runs caller-written SQL with bound arguments on the chosen database; returns null for an
	 * unknown type or on failure.
	 */
	public static Cursor rawQueryFilesDB(String sql,String [] selectionArgs, int dbType){	    	
		Cursor cursor= null;
		try{
			if(dbType == DB_TYPE_IMAGE)
			cursor = dbImage.rawQuery(sql, selectionArgs);
			else if(dbType == DB_TYPE_MUSIC) {
                cursor = dbMusic.rawQuery(sql, selectionArgs);
            }
            else if(dbType == DB_TYPE_VIDEO) {
                cursor = dbVideo.rawQuery(sql, selectionArgs);
            }
            else if(dbType == DB_TYPE_APP) {
                cursor = dbApp.rawQuery(sql, selectionArgs);
            }
            else if(dbType == DB_TYPE_OTHER) {
                cursor = dbOther.rawQuery(sql, selectionArgs);
            }
		}catch(Exception e){
            e.printStackTrace();
        }
		return cursor;
	}

	/**
	 * Empties the table but keeps its definition. The table name is concatenated into the SQL, so
	 * it must be a known table name and not outside input.
	 */
	public static void deleteTable(String table, int dbType) {
        try {
            Logger.d(TAG, "deleteTable Start..." + table);
            String sql_part;
            sql_part = "delete from " + table;
            if (dbType == DB_TYPE_IMAGE) {
                dbImage.execSQL(sql_part);
            } else if (dbType == DB_TYPE_MUSIC) {
                dbMusic.execSQL(sql_part);
            } else if (dbType == DB_TYPE_VIDEO) {
                dbVideo.execSQL(sql_part);
            } else if (dbType == DB_TYPE_APP) {
                dbApp.execSQL(sql_part);
            } else if (dbType == DB_TYPE_OTHER) {
                dbOther.execSQL(sql_part);
            }
            Logger.d(TAG, "deleteTable end..." + table);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
