/*
 * Contract every table meets: create its schema, and migrate it between database versions.
 */
package com.teltario.datatransfer.icloud.ui.database;

import android.database.sqlite.SQLiteDatabase;

public interface Table {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion);
}
