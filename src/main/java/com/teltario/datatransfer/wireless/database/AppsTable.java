/*
 * Maps installed-app rows between JSON strings and an SQLite table keyed by package name, holding
 * app details, a selection flag, a module id and a transfer status. onCreate and onUpgrade build
 * and migrate the schema. jsonToContentValues turns an incoming JSON object into column values for
 * an insert or update, and listAllValue turns a query cursor back into a JSON array string. The
 * column-name fields double as the JSON keys, so both directions use the same names.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsTable implements Table {
    private static final String TAG = "AppsTable";
    //Table Name
    public static String TNAME = "apps";
    public static String PACKAGE_NAME = "package_name";//主鍵
    public static String APP_INFO = "app_info";
    public static String IS_SELECTED = "is_selected";
    public static String MODULE_ID = "module_id";
    public static String TRANSFER_STATUS="transfer_status";
    /**
     * The module id column is already part of the fresh schema, so a newly created table never
     * needs the ALTER statement below.
     */
    public static final String SQL_CREATE_TABLE =
        "create table if not exists "+TNAME+" (" +
            PACKAGE_NAME+" text primary key,"+APP_INFO+" text,"+IS_SELECTED+" bit, "+
            MODULE_ID+" integer,"+TRANSFER_STATUS+" text"+")";

    /**
     * Used only when migrating a database created at schema version 1.
     */
    public static final String SQL_ADD_MODULE_ID =
        "alter table "+TNAME+" add " + MODULE_ID + " integer";

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.d(TAG,"OnCreate");
        database.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(TAG,"onUpgrade oldVer:" + oldVersion + " newVer: " + newVersion);

        // Only an upgrade that starts at version 1 adds the column: going from 1 to 3 runs the
        // ALTER once, while going from 2 to 3 runs nothing.
        if (newVersion >= 2 && oldVersion == 1) {
            database.execSQL(SQL_ADD_MODULE_ID);
        }
    }

    /**
     * Keys that are missing or JSON null are skipped, so the result holds only the fields present;
     * malformed JSON yields an empty set, which the DBHelper callers treat as nothing to write.
     */
    public static ContentValues jsonToContentValues(String strTransfer){
        ContentValues values = new ContentValues();
        try {
            JSONObject jsonTransfer = new JSONObject(strTransfer);

            if (!jsonTransfer.isNull(PACKAGE_NAME))
                values.put(PACKAGE_NAME, jsonTransfer.getString(PACKAGE_NAME));
            if (!jsonTransfer.isNull(APP_INFO))
                values.put(APP_INFO, jsonTransfer.getString(APP_INFO));
            if (!jsonTransfer.isNull(TRANSFER_STATUS))
                values.put(TRANSFER_STATUS, jsonTransfer.getString(TRANSFER_STATUS));
            if (!jsonTransfer.isNull(MODULE_ID))
                values.put(MODULE_ID, jsonTransfer.getInt(MODULE_ID));
            // A numeric selection flag counts as true when non-zero, so 2 becomes true and 0
            // false; any other value goes through getBoolean, which accepts a boolean or the
            // strings "true" and "false".
            if (!jsonTransfer.isNull(IS_SELECTED))
                values.put(IS_SELECTED, jsonTransfer.get(IS_SELECTED) instanceof Number
                        ? jsonTransfer.getInt(IS_SELECTED) != 0 : jsonTransfer.getBoolean(IS_SELECTED));

        } catch (JSONException e) {
            // A type mismatch on a later key stops parsing, but values already put stay in the
            // returned set, so the result can be partial.
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Reads every remaining row from the cursor's current position; a null cursor gives "[]". The
     * cursor is left open for the caller to close.
     */
    public static String listAllValue(Cursor cursor){
        JSONArray recordArray = new JSONArray();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject record = new JSONObject();
                    record.put(PACKAGE_NAME, cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                    record.put(APP_INFO, cursor.getString(cursor.getColumnIndex(APP_INFO)));
                    record.put(TRANSFER_STATUS, cursor.getString(cursor.getColumnIndex(TRANSFER_STATUS)));
                    record.put(MODULE_ID, cursor.getInt(cursor.getColumnIndex(MODULE_ID)));
                    // The selection flag goes out as the stored integer rather than a boolean;
                    // jsonToContentValues accepts either form on the way back in.
                    record.put(IS_SELECTED, cursor.getInt(cursor.getColumnIndex(IS_SELECTED)));
                    recordArray.put(record);
                }
            }
        }
        catch(Exception e){
            // A missing column or other failure ends the loop, and the rows collected before it
            // are still returned.
            e.printStackTrace();
        }
        return recordArray.toString();
    }
}
