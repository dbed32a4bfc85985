package com.galmezo.pim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

/**
 * Static helpers that turn a SQLiteException from a ContentResolver call into a sentinel return
 * value. Other exceptions still propagate to the caller.
 */
public final class SqliteWrapper {
    private static final String TAG = "SqliteWrapper";

    private SqliteWrapper() {
    }

    // Catch the SQLiteException when we do query some message.
    // In some case, if the sqlite has some problem, it will throw SQLiteException.
    public static Cursor query(ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Callers must check for null, which covers both an SQLiteException and a provider that
        // returns no cursor.
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Catch a SQLiteException when query: " + e.getMessage(), e.getCause());
            return null;
        }
    }

    /**
     * Catch the SQLiteException when we insert data to database Pair with the
     * query, print the exception information but ignore the operation now.
     */
    public static Uri insert(ContentResolver resolver, Uri url,
            ContentValues values) {
        // A null return means either an SQLiteException or a provider that declined the insert.
        try {
            return resolver.insert(url, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Catch a SQLiteException when insert: " + e.getMessage(), e.getCause());
            return null;
        }
    }

    /**
     * Catch the SQLiteException when we delete data to database Pair with the
     * query, print the exception information but ignore the operation now.
     */
    public static int delete(ContentResolver resolver, Uri url,
            String where, String[] selectionArgs) {
        // -1 tells a failure apart from 0 rows deleted.
        try {
            return resolver.delete(url, where, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Catch a SQLiteException when delete: " + e.getMessage(), e.getCause());
            return -1;
        }
    }

    /**
     * Catch the SQLiteException when we update data to database Pair with the
     * query, print the exception information but ignore the operation now.
     */
    public static int update(ContentResolver resolver, Uri url,
            ContentValues values, String where, String[] selectionArgs) {
        // -1 tells a failure apart from 0 rows updated.
        try {
            return resolver.update(url, values, where, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Catch a SQLiteException when update: " + e.getMessage(), e.getCause());
            return -1;
        }
    }

    /**
     * Catch the SQLiteException when we do requery. If it happens, print the
     * error log and return false.
     */
    public static boolean requery(Context context, Cursor cursor) {
        // false covers both a caught SQLiteException and a requery that itself reports failure.
        try {
            return cursor.requery();
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Catch a SQLiteException when requery: " + e.getMessage(), e.getCause());
        }
        return false;
    }
}
