/*
 * Wraps one writable SQLite handle on the content database for inserts, updates, queries and
 * deletes. The constructor opens the database at once through ContentDBConnection, using a
 * DatabaseContext built from the given path, so missing tables are created on that first open.
 * close() releases both the handle and the open helper and nulls them; the transaction methods
 * check for that null handle, while the data methods rely on their catch blocks. Writes either use
 * insertWithOnConflict with the replace rule or update rows keyed by package name, and most
 * methods swallow their exceptions.
 */
package com.teltario.datatransfer.wireless.database.Content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import com.teltario.datatransfer.wireless.database.AppsTable;
import com.teltario.datatransfer.wireless.database.DatabaseContext;
import com.quanonix.adtres.Logger;

public class ContentDBHelper {
    private final static String TAG = "ContactDBHelper";

    private SQLiteDatabase db = null;

    private ContentDBConnection dbConnection = null;

    /**
     * Opening the writable database here runs onCreate for every listed table on first use, so
     * opening failures surface in the constructor rather than on the first write.
     */
    public ContentDBHelper(Context context, String dbpath, String dbName) {
        DatabaseContext dbContext = new DatabaseContext(context, dbpath);
        dbConnection = new ContentDBConnection(dbContext, dbName);
        db = dbConnection.getWritableDatabase();
    }

    /**
     * The handle is closed before the helper, and both fields are nulled so that a second close()
     * does nothing.
     */
    public void close() {
        if (db != null) {
            db.close();
            dbConnection.close();
            dbConnection = null;
            db = null;
        }
    }

    /**
     * Callers pair beginTransaction with endTransaction and call setTransactionSuccessful in
     * between; without that call the batch is rolled back when it ends.
     */
    public void beginTransaction() {
        if (db != null)
            db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        if (db != null)
            db.setTransactionSuccessful();
    }

    public void endTransaction() {
        if (db != null)
            db.endTransaction();
    }

    /**
     * Both columns are put even when null, so the size check always passes here. No id is
     * supplied, so SQLite assigns a fresh row id and each call adds a new row.
     */
    public void addOneContent(String info, String photo) {
        try {
            ContentValues values = new ContentValues();
            values.put(ContentTable.INFO, info);
            values.put(ContentTable.PHOTO, photo);
            if (values.size() > 0) {
                db.insertWithOnConflict(ContentTable.TNAME, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the converter returns empty values, the size check skips the insert.
     */
    public void addOneApp(String jsonData) {
        try {
            ContentValues values = AppsTable.jsonToContentValues(jsonData);
            if (values.size() > 0) {
                db.insertWithOnConflict(AppsTable.TNAME, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes every row whose package name equals pkg, which is bound as a selection argument;
     * when no row matches, nothing is inserted.
     */
    public void updateApps(String jsonData, String pkg) {
        try {
            ContentValues values = AppsTable.jsonToContentValues(jsonData);
            if (values.size() > 0) {
                String where = AppsTable.PACKAGE_NAME + "=?";
                String[] clause = {
                        pkg
                };
                db.update(AppsTable.TNAME, values, where, clause);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * module_id is the primary key, so a row with an existing module_id replaces the stored one
     * and a row without it gets a new id. Malformed JSON yields empty values, and then nothing is
     * written.
     */
    public void addOneZenUIApp(String jsonData) {
        try {
            ContentValues values = ZenUIAppsTable.jsonToContentValues(jsonData);
            if (values.size() > 0) {
                db.insertWithOnConflict(ZenUIAppsTable.TNAME, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the columns present in the JSON are changed, on every row with the given package name.
     */
    public void updateZenUIApps(String jsonData, String pkg) {
        try {
            ContentValues values = ZenUIAppsTable.jsonToContentValues(jsonData);
            if (values.size() > 0) {
                String where =  ZenUIAppsTable.PACKAGE_NAME + "=?";
                String[] clause = {
                        pkg
                };
                db.update(ZenUIAppsTable.TNAME, values, where, clause);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every column and row of the named table, or null if the query throws; the caller
     * must close the cursor.
     */
    public Cursor query(String tablename) {
        Cursor cursor = null;
        try {
            cursor = db.query(tablename, null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor queryFile(String table, String[] columns, String selection
            , String[] selectArgs, String groups, String having, String orderby) {
        Cursor cursor = null;
        try {
            // While the writable database is open, getReadableDatabase hands back that same
            // connection.
            SQLiteDatabase sqLiteDatabase = dbConnection.getReadableDatabase();
            cursor = sqLiteDatabase.query(table, columns, selection , selectArgs,
                    groups, having, orderby);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Removes all rows but keeps the table and its schema. The name is concatenated into the SQL,
     * and any error, such as a missing table, is silently dropped.
     */
    public void deleteTable(String tablename) {
        try {
            Logger.d(TAG, "deleteTable Start..." + tablename);
            String sql = "delete from " + tablename;
            db.execSQL(sql);
            Logger.d(TAG, "deleteTable end..." + tablename);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the table definition along with its rows; errors are silently dropped.
     */
    public void dropTable(String tablename) {
        try {
            String sql = "DROP TABLE " + tablename;
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes through the Context's database API rather than through this helper, whose handle
     * stays open.
     */
    public void DropDatabase(Context context, String dbpath) {
        try {
            context.deleteDatabase(dbpath);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the handle, then deletes the database file; not wrapped in a try, so an error
     * reaches the caller.
     */
    public void delDB(String dbName) {
        // The path must be read before close() nulls the handle.
        String path = db.getPath();
        close();
        SQLiteDatabase.deleteDatabase(new File(path));
    }
}
