/*
 * Schema hooks each table class implements to create and upgrade its table.
 */
package com.teltario.datatransfer.wireless.database;

import android.database.sqlite.SQLiteDatabase;

public interface Table {
    public void onCreate(SQLiteDatabase db);
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
