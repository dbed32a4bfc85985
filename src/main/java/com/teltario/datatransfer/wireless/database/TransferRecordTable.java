/*
 * Keeps records of transfer sessions in the SQLite table "transfer_record", one row per source
 * serial number. Each row holds the target serial, result, completion and last-scan times, exit
 * code, connection mode and a resume flag. jsonToContentValues parses a JSON object into
 * ContentValues for writing, and listAllValue serialises query rows into a JSON array string.
 * onCreate builds the current schema, and onUpgrade adds the resume flag column only to tables
 * from before schema version 4.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferRecordTable implements Table {

    private static final String TAG = "TransferRecordTable";

    public static String TNAME = "transfer_record";

    public static String SOURCE_SERIAL_NO = "source_serial_no";
    public static String TARGET_SERIAL_NO = "target_serial_no";
    public static String TRANSFER_RESULT = "transfer_result";
    /**
     * The column name and JSON key for this constant are "complete_time".
     */
    public static String EXIT_TIME = "complete_time";
    public static String LAST_SCAN_TIME = "last_scan_files_db_time";
    public static String EXIT_CODE      = "exit_code";
    public static String CONNECTION_MODE = "connection_mode";
    public static String IS_NEED_RESUME_TRANSFER = "is_need_resume_transfer";

    /**
     * source_serial_no is a text primary key, so a second record for the same source conflicts
     * with the first. The resume flag is declared bit, which SQLite gives numeric affinity.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TNAME + " (" +
            SOURCE_SERIAL_NO + " text primary key," +
            TARGET_SERIAL_NO + " text, " +
            TRANSFER_RESULT + " text, " +
            EXIT_TIME + " text, " +
            LAST_SCAN_TIME + " text, " +
            CONNECTION_MODE + " text, " +
            EXIT_CODE + " integer, " +
            IS_NEED_RESUME_TRANSFER + " bit)";

    public static final String SQL_ADD_IS_NEED_RESUME_TRANSFER = "alter table " + TNAME + " add " + IS_NEED_RESUME_TRANSFER + " bit";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "OnCreate");
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.d(TAG, "onUpgrade oldVer:" + oldVersion + " newVer: " + newVersion);
        // Adds the resume column only when moving from version 3 or lower to 4 or higher. So 3 to
        // 4, or 2 to 5, adds it, while 4 to 5 skips it; fresh tables already have it from
        // SQL_CREATE_TABLE.
        if(newVersion >= 4 && oldVersion <= 3)
            sqLiteDatabase.execSQL(SQL_ADD_IS_NEED_RESUME_TRANSFER);
    }

    /**
     * Every field is optional, and missing or null keys are skipped. The resume flag is read with
     * getString, so a JSON true is stored as the text "true". A JSONException returns only the
     * values put before it.
     */
    public static ContentValues jsonToContentValues(String json) {
        ContentValues values = new ContentValues();
        try {
            JSONObject jobj = new JSONObject(json);
            if(!jobj.isNull(SOURCE_SERIAL_NO))
                values.put(SOURCE_SERIAL_NO, jobj.getString(SOURCE_SERIAL_NO));
            if(!jobj.isNull(TARGET_SERIAL_NO))
                values.put(TARGET_SERIAL_NO, jobj.getString(TARGET_SERIAL_NO));
            if(!jobj.isNull(TRANSFER_RESULT))
                values.put(TRANSFER_RESULT, jobj.getString(TRANSFER_RESULT));
            if(!jobj.isNull(EXIT_TIME))
                values.put(EXIT_TIME, jobj.getString(EXIT_TIME));
            if(!jobj.isNull(LAST_SCAN_TIME))
                values.put(LAST_SCAN_TIME, jobj.getString(LAST_SCAN_TIME));
            if(!jobj.isNull(EXIT_CODE))
                values.put(EXIT_CODE, jobj.getInt(EXIT_CODE));
            if(!jobj.isNull(CONNECTION_MODE))
                values.put(CONNECTION_MODE, jobj.getString(CONNECTION_MODE));
            if(!jobj.isNull(IS_NEED_RESUME_TRANSFER))
                values.put(IS_NEED_RESUME_TRANSFER, jobj.getString(IS_NEED_RESUME_TRANSFER));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Every column, exit_code included, is read with getString, so a stored exit code of 5 appears
     * in the JSON as "5". Null columns drop their keys, since JSONObject.put removes a key given
     * null. A null cursor gives "[]", and an exception stops reading but keeps the rows already
     * added.
     */
    public static String listAllValue(Cursor c) {
        JSONArray jarr = new JSONArray();
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    JSONObject jobj = new JSONObject();
                    jobj.put(SOURCE_SERIAL_NO, c.getString(c.getColumnIndex(SOURCE_SERIAL_NO)));
                    jobj.put(TARGET_SERIAL_NO, c.getString(c.getColumnIndex(TARGET_SERIAL_NO)));
                    jobj.put(EXIT_TIME, c.getString(c.getColumnIndex(EXIT_TIME)));
                    jobj.put(TRANSFER_RESULT, c.getString(c.getColumnIndex(TRANSFER_RESULT)));
                    jobj.put(LAST_SCAN_TIME, c.getString(c.getColumnIndex(LAST_SCAN_TIME)));
                    jobj.put(EXIT_CODE, c.getString(c.getColumnIndex(EXIT_CODE)));
                    jobj.put(CONNECTION_MODE, c.getString(c.getColumnIndex(CONNECTION_MODE)));
                    jobj.put(IS_NEED_RESUME_TRANSFER, c.getString(c.getColumnIndex(IS_NEED_RESUME_TRANSFER)));
                    jarr.put(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jarr.toString();
    }
}
