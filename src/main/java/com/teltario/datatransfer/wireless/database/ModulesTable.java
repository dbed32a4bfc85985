/*
 * Stores one row per module in the SQLite table "modules", keyed by module_id, with its info text,
 * a selection flag and a transfer status. jsonToContentValues turns a JSON object into
 * ContentValues for writing. listAllValue turns query rows back into a JSON array string. Between
 * them the selection flag is converted from a JSON boolean to a stored 0/1 and back, and onUpgrade
 * changes nothing.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModulesTable implements Table {
    private static final String TAG = "ModulesTable";

    public static String TNAME = "modules";

    public static String MODULE_ID      = "module_id";
    public static String MODULE_INFO    = "module_info";
    public static String IS_SELECTED    = "is_selected";
    public static String TRANSFER_STATUS = "transfer_status";

    /**
     * In SQLite, module_id as an integer primary key becomes the rowid, so each module id has at
     * most one row.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TNAME + " (" +
            MODULE_ID + " integer primary key," +
            MODULE_INFO + " text, " +
            IS_SELECTED + " bit, " +
            TRANSFER_STATUS + " text)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "OnCreate");
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * is_selected is put in as a Boolean, which SQLite stores as 1 or 0, and getBoolean also
     * accepts the strings "true" and "false". Missing or null keys are skipped, and a
     * JSONException returns the values put so far.
     */
    public static ContentValues jsonToContentValues(String json) {
        ContentValues values = new ContentValues();
        try {
            JSONObject jobj = new JSONObject(json);
            if(!jobj.isNull(MODULE_ID))
                values.put(MODULE_ID, jobj.getInt(MODULE_ID));
            if(!jobj.isNull(MODULE_INFO))
                values.put(MODULE_INFO, jobj.getString(MODULE_INFO));
            if(!jobj.isNull(IS_SELECTED))
                values.put(IS_SELECTED, jobj.getBoolean(IS_SELECTED));
            if(!jobj.isNull(TRANSFER_STATUS))
                values.put(TRANSFER_STATUS, jobj.getString(TRANSFER_STATUS));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    public static String listAllValue(Cursor c) {
        JSONArray jarr = new JSONArray();
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    JSONObject jobj = new JSONObject();
                    jobj.put(MODULE_ID, c.getInt(c.getColumnIndex(MODULE_ID)));
                    jobj.put(MODULE_INFO, c.getString(c.getColumnIndex(MODULE_INFO)));
                    // Turns the stored flag back into a JSON boolean, so 1 gives true and 0 gives
                    // false.
                    jobj.put(IS_SELECTED, c.getInt(c.getColumnIndex(IS_SELECTED)) != 0);
                    jobj.put(TRANSFER_STATUS, c.getString(c.getColumnIndex(TRANSFER_STATUS)));
                    jarr.put(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jarr.toString();
    }
}
