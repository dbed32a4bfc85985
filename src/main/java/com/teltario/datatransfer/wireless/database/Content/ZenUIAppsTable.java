/*
 * Describes the zenuiapps table and converts its rows to and from JSON. jsonToContentValues turns
 * one JSON object into insert or update values keyed by column name. listAllValue walks a cursor
 * over the table and writes each row back into a JSON array string using the same keys, so its
 * items can be fed to the converter. Creation runs the table's SQL, and upgrade does nothing.
 */
package com.teltario.datatransfer.wireless.database.Content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.datatransfer.wireless.database.Table;
import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenUIAppsTable implements Table {

    public static String TNAME = "zenuiapps";
    public static String MODULE_ID = "module_id";
    public static String PACKAGE_NAME = "package_name";
    public static String APP_INFO = "app_info";
    public static String TRANSFER_STATUS = "transfer_status";
    public static String IS_SELECTED = "is_selected";

    private final static String TAG = "ZenUIAppsTable";
    /**
     * is_selected is declared bit, which gives it numeric affinity in SQLite, so boolean values
     * are stored as 1 or 0.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TNAME + " ("
            + MODULE_ID + " integer primary key," + PACKAGE_NAME + " text,"
            + APP_INFO + " text," + IS_SELECTED + " bit, " +
            TRANSFER_STATUS + " text)";

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.d(TAG, "OnCreate");
        database.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Keys that are absent or JSON null are left out, so an update changes only the supplied
     * columns. is_selected accepts a number or a boolean: 2 stores true and 0 stores false. A
     * parse error partway through keeps the values gathered so far, and unparseable input gives
     * empty values.
     */
    public static ContentValues jsonToContentValues(String jsstring) {
        ContentValues values = new ContentValues();
        try {
            JSONObject json = new JSONObject(jsstring);
            if (!json.isNull(MODULE_ID))
                values.put(MODULE_ID, json.getInt(MODULE_ID));
            if (!json.isNull(PACKAGE_NAME))
                values.put(PACKAGE_NAME, json.getString(PACKAGE_NAME));
            if (!json.isNull(APP_INFO))
                values.put(APP_INFO, json.getString(APP_INFO));
            if (!json.isNull(TRANSFER_STATUS))
                values.put(TRANSFER_STATUS, json.getString(TRANSFER_STATUS));
            if (!json.isNull(IS_SELECTED))
                values.put(IS_SELECTED, json.get(IS_SELECTED) instanceof Number
                        ? json.getInt(IS_SELECTED) != 0 : json.getBoolean(IS_SELECTED));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * A null cursor yields "[]". Rows are read from the cursor's current position to the end, and
     * the cursor is not closed here. is_selected comes back as the int 1 or 0, and an error midway
     * returns the rows collected so far.
     */
    public static String listAllValue(Cursor cursor) {
        JSONArray sms = new JSONArray();
        if (cursor == null)
            return sms.toString();
        try {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put(MODULE_ID, cursor.getInt(cursor.getColumnIndex(MODULE_ID)));
                json.put(PACKAGE_NAME, cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                json.put(APP_INFO, cursor.getString(cursor.getColumnIndex(APP_INFO)));
                json.put(TRANSFER_STATUS, cursor.getString(cursor.getColumnIndex(TRANSFER_STATUS)));
                json.put(IS_SELECTED, cursor.getInt(cursor.getColumnIndex(IS_SELECTED)));
                sms.put(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms.toString();
    }
}
