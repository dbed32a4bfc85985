package com.teltario.datatransfer.wireless.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Creates and upgrades each table in list order; subclasses supply the list.
 */
public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {
    public static final int VERSION = 4;

    private final List<Table> tableList;

    public AbstractDatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
        // Calls an overridable method during construction, so tables() must not rely on subclass
        // instance fields.
        tableList = tables();
    }

    protected abstract List<Table> tables();

    @Override
    public final void onCreate(SQLiteDatabase db) {
        for (Table table : tableList) {
            table.onCreate(db);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Table table : tableList) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
