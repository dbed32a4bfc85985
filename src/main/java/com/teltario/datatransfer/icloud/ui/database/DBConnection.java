/*
 * Defines the user.db database and hands its only table, a UserTable, to the base helper through
 * tables(); the static list is filled once when the class loads and is shared by every instance.
 */
package com.teltario.datatransfer.icloud.ui.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DBConnection extends AbstractDatabaseHelper {
    private static List<Table> tables = new ArrayList<Table>();
    public static final String DB_NAME = "user.db";

    static {
        //user
        tables.add(new UserTable());
    }

    public DBConnection(Context context) {
        super(context, DB_NAME);
    }

    @Override
    protected List<Table> tables() {
        return tables;
    }

}
