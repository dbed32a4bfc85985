/*
 * Supplies the fixed table list for the content database. A static list, built once when the class
 * loads, holds a ContentTable, an AppsTable and a ZenUIAppsTable, and the base helper reads it
 * through tables() to create or upgrade each of them.
 */
package com.teltario.datatransfer.wireless.database.Content;

import com.teltario.datatransfer.wireless.database.AppsTable;
import com.teltario.datatransfer.wireless.database.DatabaseContext;
import com.teltario.datatransfer.wireless.database.Table;

import java.util.ArrayList;
import java.util.List;

public class ContentDBConnection extends ContentDatabaseHelper {

    private static List<Table> tables = new ArrayList<>();

    static {
        tables.add(new ContentTable());
        tables.add(new AppsTable());
        tables.add(new ZenUIAppsTable());
    }

    public ContentDBConnection(DatabaseContext context, String name) {
        super(context, name);
    }

    @Override
    protected List<Table> tables() {
        return tables;
    }
}
