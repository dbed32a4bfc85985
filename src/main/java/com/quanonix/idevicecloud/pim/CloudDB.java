/*
 * Base class for the pim readers; it owns a read-only SQLite connection and one shared query
 * cursor. A subclass sets sDBFileName and calls OpenDataBase from its Init. It then either loads
 * rows itself or calls QuerySql, after which GetCount, MoveNext and the subclass's ReadItem work
 * on cur. UnInit closes cur and the connection, and CloseDataBase is harmless when either is
 * already null.
 */
package com.quanonix.idevicecloud.pim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.quanonix.adtres.Logger;

import java.io.File;

public class CloudDB implements ICloudDatabase
{
    private static String TAG = "CloudDB";

    String sDBFileName = "";
    SQLiteDatabase mSQLiteDatabase = null; //DB's object
    /**
     * Replaced by each QuerySql and closed by CloseDataBase.
     */
    Cursor cur = null; //cursor of the current query

    @Override
    public boolean OpenDataBase(String DBName)
    {
        File dbFile = new File(DBName);
        if (dbFile.exists())
        {
            try
            {
                // Opens read-only and without the LOCALIZED collator; any open failure returns
                // false.
                mSQLiteDatabase = SQLiteDatabase.openDatabase(DBName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        } else
        {
            Logger.e(TAG, "OpenDataBase not exist:" + DBName);
            return false;
        }
    }

    @Override
    public String ReadItem()
    {
        return "";
    }

    boolean CloseDataBase()
    {
        if (cur != null)
        {
            cur.close();
            cur = null;
        }
        if (mSQLiteDatabase != null)
        {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
        return true;
    }

    public boolean QuerySql(String sql, String[] args)
    {
        boolean ret = false;
        // Rejects the call when no database is open or the SQL is null or empty.
        if ((mSQLiteDatabase == null) || TextUtils.isEmpty(sql))
        {
            Logger.e(TAG, "mSQLiteDatabase is NULL or SQL= " + sql);

            return false;
        }

        // The previous cursor is closed first, so at most one cursor is held here at a time.
        if (cur != null)
        {
            cur.close();
            cur = null;
        }

        try
        {
            cur = mSQLiteDatabase.rawQuery(sql, args);
            Logger.d(TAG, "Data base count:" + cur.getCount());
            // Leaves the cursor on the first row, so ReadItem can read it before any MoveNext.
            // With zero rows ret is still true and GetCount returns 0.
            cur.moveToFirst();
            ret = true;
        } catch (SQLiteDatabaseCorruptException e)
        {
            e.printStackTrace();
            // Corruption propagates so the subclass's Init can close the database.
            throw e;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns a separate cursor that cur does not track, so CloseDataBase never closes it and the
     * caller owns it; returns null on any failure.
     */
    public Cursor QuerySqlDetail(String sql, String[] args)
    {
        Cursor cursor;
        if ((mSQLiteDatabase == null) || TextUtils.isEmpty(sql))
        {
            Logger.e(TAG, "mSQLiteDatabase is NULL or SQL= " + sql);

            return null;
        }

        try
        {
            cursor = mSQLiteDatabase.rawQuery(sql, args);
            cursor.moveToFirst();
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return cursor;
    }

    @Override
    public int GetCount()
    {
        // Returns 0 before any successful QuerySql and after UnInit.
        return cur == null ? 0 : cur.getCount();
    }

    @Override
    public boolean MoveNext()
    {
        if (cur == null)
        {
            return false;
        } else
        {
            return cur.moveToNext();
        }
    }

    @Override
    public void UnInit()
    {
        CloseDataBase();
    }

    @Override
    public boolean Init()
    {
        // The base Init opens nothing and reports failure.
        return false;
    }
}
