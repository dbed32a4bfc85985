/*
 * Static access point for the user database. init opens one DBConnection and keeps its writable
 * SQLiteDatabase in static fields that every other method uses, and close releases both so a later
 * init opens a fresh connection. User rows are written with replace-on-conflict inserts, and the
 * delete and drop helpers build their SQL straight from the table name they are given. Most
 * methods catch exceptions and print or ignore them rather than pass them up.
 */
package com.teltario.datatransfer.icloud.ui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.List;

public class DBHelper {
    private static final String TAG = "DBHelper";
    private static DBConnection dbConnection;
    private static SQLiteDatabase db;

    private DBHelper(Context context) {
        dbConnection = new DBConnection(context);
        db = dbConnection.getWritableDatabase();
    }

    public static void init(Context context) {
        // Does nothing if a connection is already open, so repeated calls keep the first Context.
        if (dbConnection == null) {
            dbConnection = new DBConnection(context);
            db = dbConnection.getWritableDatabase();
        }
    }

    public static void close() {
        if (db != null) {
            db.close();
            dbConnection = null;
            db = null;
        }
    }

    public static void addOneUser(String user_name, String password, int remember) {
        try {
            ContentValues mValues = new ContentValues();
            mValues.put(UserTable.USER_NAME, user_name);
            mValues.put(UserTable.PASSWORD, password);
            mValues.put(UserTable.LAST_REMEMBER, remember);
            int resultLength = mValues.size();
            if (resultLength > 0) {
                // user_name is the primary key, so adding an existing name replaces its whole row,
                // password and remember value included, instead of failing.
                db.insertWithOnConflict(UserTable.TNAME, null, mValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void updateRememberFalse() {
        try {
            Logger.d(TAG, "updateRememberFalse start");
            String updateSQL = String.format("update %s set %s=0", UserTable.TNAME, UserTable.LAST_REMEMBER);
            db.execSQL(updateSQL);
            Logger.d(TAG, "updateRememberFalse end...");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void delete(String table, String[] whereArgs) {

    }

    /**
     * Returns a cursor over every row and column of the table, or null if the query throws; the
     * caller owns a returned cursor and must close it.
     */
    public static Cursor query(String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static List query(String table, String[] columns, String selection, String orderBy) {
        return null;
    }

    public static void update(ContentValues values, String table, String[] whereArgs) {
    }

    public static void deleteTable(String tname) {
        try {
            Logger.d(TAG, "deleteTable Start..." + tname);
            // Removes every row but keeps the table, unlike dropTable, which removes the table
            // itself.
            String sql = "delete from " + tname;
            db.execSQL(sql);
            Logger.d(TAG, "deleteTable end..." + tname);
        } catch (Exception e) {
        }
    }

    public static void deleteAllTable() {
        try {
            String sql = "delete from " + UserTable.TNAME;
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public static void dropTable(String tname) {

        try {
            String sql = "DROP TABLE " + tname;
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public static void DropDatabase(Context ctx, String dbName) {
        try {
            ctx.deleteDatabase(dbName);
        } catch (Exception e) {
        }
    }

    public static void delDB(String tname) {
        // The path is read from db before close runs, because close sets db to null; the named
        // file is resolved in the same folder as the open database.
        File dbToDelete = new File(new File(db.getPath()).getParentFile(), tname);
        close();
        SQLiteDatabase.deleteDatabase(dbToDelete);
    }
}
