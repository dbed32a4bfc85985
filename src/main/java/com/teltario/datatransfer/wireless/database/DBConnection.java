/*
 * Opens the main database file, datatransfer.db, and gives the base helper a fixed list of table
 * definitions, transfer records, apps and modules, shared statically by every instance.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DBConnection extends AbstractDatabaseHelper {
    public static final String DB_NAME = "datatransfer.db";

    private static List<Table> tables = new ArrayList<>();

    static {
        tables.add(new TransferRecordTable());
        tables.add(new AppsTable());
        tables.add(new ModulesTable());
    }

    public DBConnection(Context context) {
        super(context, DB_NAME);
    }

    @Override
    protected List<Table> tables() {
        return tables;
    }
}
