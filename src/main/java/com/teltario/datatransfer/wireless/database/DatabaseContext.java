/*
 * Wraps an Android context so that databases are stored in a chosen directory instead of the app's
 * default database folder. getDatabasePath builds the file path under that directory, creating the
 * directory and an empty file when needed, and both openOrCreateDatabase overloads open that file
 * directly. When no directory was given, each method defers to the wrapped context unchanged.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {
    /**
     * Directory for database files; null means the wrapped context's default location is used.
     */
    private String mDBPath;

    public DatabaseContext(Context base, String dbPath) {
        super(base);
        mDBPath = dbPath;
    }

    @Override
    public File getDatabasePath(String name) {
        if (mDBPath == null) {
            return super.getDatabasePath(name);
        }

        // With mDBPath "/data/x" and name "file.db" the path becomes "/data/x/file.db".
        String dbFile = mDBPath + "/" + name;
        File f = new File(mDBPath);
        if (!f.exists()) {
            Util.createDir(mDBPath);
        }

        File result = new File(dbFile);
        boolean createSucceed = false;
        if (!result.exists()) {
            try {
                createSucceed = result.createNewFile();
            } catch (IOException e) {
                Logger.e("DatabaseContext", "failed to create db file!");
                e.printStackTrace();
            }
        } else {
            createSucceed = true;
        }

        // Null comes back when the empty file could not be created, so callers must handle a
        // missing path.
        if (createSucceed)
            return result;
        else
            return null;
    }

    /**
     * In the redirected case the mode and cursor factory are ignored; any failure is printed and
     * null returned.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        if (mDBPath == null) {
            return super.openOrCreateDatabase(name, mode, factory);
        }

        SQLiteDatabase ret = null;
        try {
            File f = getDatabasePath(name);
            ret = SQLiteDatabase.openOrCreateDatabase(f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as the overload above, except that the error handler is also ignored when a directory
     * is set.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        if (mDBPath == null) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }

        SQLiteDatabase ret = null;
        try {
            File f = getDatabasePath(name);
            ret = SQLiteDatabase.openOrCreateDatabase(f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
