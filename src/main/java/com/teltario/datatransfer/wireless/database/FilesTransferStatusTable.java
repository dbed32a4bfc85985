/*
 * Keeps per-file transfer status rows in the SQLite table "filestransferstatus", using the same
 * columns and the same JSON mapping as the files table. jsonToContentValues parses one JSON object
 * into ContentValues for writing. listAllValue serialises query rows into a JSON array string
 * using the same column-name constants. The file path is the primary key, so each path has at most
 * one status row, and the schema comes only from onCreate.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesTransferStatusTable implements Table {

    private static final String TAG = "FilesTransferStatuTable";

    public static String TNAME = "filestransferstatus";

    public static String MODULE_ID              = "module_id";
    public static String _ID                    = "_id";
    public static String FILE_PATH              = "_data";
    public static String FILE_SIZE              = "_size";
    public static String MIME_TYPE              = "mime_type";
    public static String MEDIA_TYPE             = "media_type";
    public static String TRANSFER_STATUS        = "transfer_status";
    public static String IS_MODIFIED            = "is_modified";

    /**
     * media_type is present from the start here. "if not exists" means a repeat call leaves an
     * existing table and its rows untouched.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TNAME + " (" +
            MODULE_ID + " integer," +
            _ID + " integer," +
            FILE_PATH + " text primary key," +
            FILE_SIZE + " integer, " +
            MIME_TYPE + " text, " +
            MEDIA_TYPE + " text, " +
            TRANSFER_STATUS + " text, " +
            IS_MODIFIED + " integer)";

    public static final String SQL_ADD_MEDIA_TYPE = "alter table " + TNAME + " add " + MEDIA_TYPE + " text";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "OnCreate");
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Leaves the table as it is for every version change, so its columns are exactly those in
     * SQL_CREATE_TABLE.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Absent or JSON-null keys are left out so they don't overwrite stored columns, except
     * is_modified, which becomes 0 when absent. A JSONException stops parsing and returns only the
     * values put before it; bad JSON or a non-numeric module_id would both cause one.
     */
    public static ContentValues jsonToContentValues(String json) {
        ContentValues values = new ContentValues();
        try {
            JSONObject jobj = new JSONObject(json);
            if(!jobj.isNull(MODULE_ID))
                values.put(MODULE_ID, jobj.getInt(MODULE_ID));
            if(!jobj.isNull(_ID))
                values.put(_ID, jobj.getInt(_ID));
            if(!jobj.isNull(FILE_PATH))
                values.put(FILE_PATH, jobj.getString(FILE_PATH));
            if(!jobj.isNull(FILE_SIZE))
                values.put(FILE_SIZE, jobj.getLong(FILE_SIZE));
            if(!jobj.isNull(MIME_TYPE))
                values.put(MIME_TYPE, jobj.getString(MIME_TYPE));
            if(!jobj.isNull(MEDIA_TYPE))
                values.put(MEDIA_TYPE, jobj.getString(MEDIA_TYPE));
            if(!jobj.isNull(TRANSFER_STATUS))
                values.put(TRANSFER_STATUS, jobj.getString(TRANSFER_STATUS));
            if(!jobj.isNull(IS_MODIFIED))
                values.put(IS_MODIFIED, jobj.getInt(IS_MODIFIED));
            else
                values.put(IS_MODIFIED, 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Builds one JSON object per remaining cursor row and returns the array as text, which is "[]"
     * for a null or empty cursor. A null text column is dropped from its object, because
     * JSONObject.put removes a key when given null. Any exception ends the loop, and rows already
     * added are kept.
     */
    public static String listAllValue(Cursor c) {
        JSONArray jarr = new JSONArray();
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    JSONObject jobj = new JSONObject();
                    jobj.put(MODULE_ID, c.getInt(c.getColumnIndex(MODULE_ID)));
                    jobj.put(_ID, c.getInt(c.getColumnIndex(_ID)));
                    jobj.put(FILE_PATH, c.getString(c.getColumnIndex(FILE_PATH)));
                    jobj.put(FILE_SIZE, c.getInt(c.getColumnIndex(FILE_SIZE)));
                    jobj.put(MIME_TYPE, c.getString(c.getColumnIndex(MIME_TYPE)));
                    jobj.put(MEDIA_TYPE, c.getString(c.getColumnIndex(MEDIA_TYPE)));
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
