/*
 * Opens a file-tracking database under whichever name the caller passes; DBHelper opens it as
 * file.db and file2.db, and both get the same two tables, file entries and file transfer status,
 * from one static list.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FilesConnection extends AbstractDatabaseHelper {
    public static final String DB_FILE = "file.db";
    public static final  String DB_FILE2= "file2.db";

    private static List<Table> tables = new ArrayList<>();

    static {
        tables.add(new FilesTable());
        tables.add(new FilesTransferStatusTable());
    }

    public FilesConnection(Context context,String dbName) {
        super(context, dbName);
    }

    @Override
    protected List<Table> tables() {
        return tables;
    }
}
