/*
 * Defines the user table, keyed by user name with a remember flag and a password, and creates it
 * when the database is first built; upgrades leave it unchanged.
 */
package com.teltario.datatransfer.icloud.ui.database;

import android.database.sqlite.SQLiteDatabase;

import com.quanonix.adtres.Logger;

public class UserTable implements Table {
    private static final String TAG = "UserTable";

    public static String TNAME = "user";
    public static String USER_NAME = "user_name";
    public static String LAST_REMEMBER = "remember";
    public static String PASSWORD = "password";

    /**
     * Built once at class load from the name fields above, giving one text primary key, an integer
     * column and a text column; later changes to those fields don't alter this statement.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists "
                                                  + TNAME
                                                  + " ("
                                                  + USER_NAME + " text primary key,"
                                                  + LAST_REMEMBER + "  integer, "  //  true/false
                                                  + PASSWORD + " text"
                                                  + ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i(TAG, "OnCreate");
        db.execSQL(SQL_CREATE_TABLE);
    }

    //while increase the value of database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

    }
}
