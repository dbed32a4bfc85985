/*
 * Defines the content table, with an integer row id and text info and photo columns, and creates
 * it when the database is first made. Its upgrade does nothing, so a version bump leaves this
 * table's schema unchanged.
 */
package com.teltario.datatransfer.wireless.database.Content;

import android.database.sqlite.SQLiteDatabase;

import com.teltario.datatransfer.wireless.database.Table;
import com.quanonix.adtres.Logger;

public class ContentTable implements Table {
    public static String TNAME = "content";
    public static String ID = "id";
    public static String INFO = "info";
    public static String PHOTO = "photo";

    private final static String TAG = "ContactTable";

    /**
     * The "if not exists" clause makes running the creation again harmless.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TNAME + " ("
            + ID + " integer primary key," + INFO + "  text, " + PHOTO + " text)";

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.d(TAG, "OnCreate");
        database.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
