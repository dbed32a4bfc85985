/*
 * Reads non-deleted bookmark rows from a read-only SQLite database and keeps each as a JSON string
 * in recordList. Init opens the file through CloudDB, then buildRecordList walks every matching
 * row and writes each selected column into a JSONObject. A corruption error propagates from
 * buildRecordList to Init, which closes the database before rethrowing; any other failure makes
 * Init return false. ReadItem returns an empty string, so callers read recordList directly, and
 * GetCount reports only rows whose type is 0.
 */
package com.quanonix.idevicecloud.pim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookMarkDB extends CloudDB
{
    private static String TAG = "BookMarkDB";
    /**
     * Holds one JSON string per selected row, in query order: higher type values first, then
     * ascending id.
     */
    public List<String> recordList = new ArrayList<String>();
    private int bookMarkCount = 0;

    public BookMarkDB(String DBName)
    {
        recordList.clear();
        sDBFileName = DBName;
    }

    private boolean buildRecordList()
    {
        boolean ret = false;
        try
        {
            // Rows with a null parent are excluded along with deleted ones.
            String SQL = "SELECT id, parent, type, title, url, icon, deleted FROM bookmarks WHERE deleted = 0 AND parent is not null ORDER BY type desc, id";
            Cursor cursor = mSQLiteDatabase.rawQuery(SQL, null);
            if (cursor.moveToFirst())
            {
                String[] tableName = cursor.getColumnNames();
                do
                {
                    Object value = null;
                    JSONObject jsonItem = new JSONObject();
                    // Column names come from the cursor, so each selected column becomes a key;
                    // any unrecognised name maps to null.
                    for (String aTableName : tableName)
                    {
                        int index = cursor.getColumnIndex(aTableName);

                        if (Utility.stringEquals(aTableName, "type"))
                        {
                            Integer type = cursor.getInt(index);
                            value = type;
                            if (type == 0) {
                                bookMarkCount++;
                            }
                        } else if (Utility.stringEquals(aTableName, "title"))
                        {
                            value = cursor.getString(index);
                        } else if (Utility.stringEquals(aTableName, "url"))
                        {
                            value = cursor.getString(index);
                        } else if (Utility.stringEquals(aTableName, "id"))
                        {
                            value = cursor.getInt(index);
                        } else if (Utility.stringEquals(aTableName, "icon"))
                        {
                            byte[] icon_value = cursor.getBlob(index);
                            if (icon_value != null && icon_value.length > 0)
                            {
                                // Base64.DEFAULT inserts line breaks into the text, and the JSON
                                // string escapes them.
                                String photo = Base64.encodeToString(icon_value, Base64.DEFAULT);
                                value = photo;
                            } else
                            {
                                value = null;
                            }
                        } else if (Utility.stringEquals(aTableName, "parent"))
                        {
                            if (!cursor.isNull(index))
                            {
                                value = cursor.getInt(index);
                            } else
                            {
                                value = "-1";
                            }
                        } else if (Utility.stringEquals(aTableName, "deleted"))
                        {
                            value = cursor.getInt(index);
                        } else
                        {
                            value = null;
                        }
                        // org.json's put removes the key when the value is null, so a row without
                        // an icon blob has no icon member rather than a JSON null.
                        jsonItem.put(aTableName, value);
                    }
                    if (jsonItem.length() > 0)
                    {
                        recordList.add(jsonItem.toString());
                    }
                } while (cursor.moveToNext());
            }
            Logger.i(TAG, "buildRecordList Success");
            cursor.close();
            ret = true;
        } catch (SQLiteDatabaseCorruptException e)
        {
            e.printStackTrace();
            // Corruption is rethrown so Init can close the database. Any other exception is logged
            // and leaves ret false, while the rows read so far stay in recordList.
            throw e;
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(TAG, "buildRecordList err:" + e.toString());
        }

        return ret;
    }

    @Override
    public boolean Init()
    {
        boolean ret = false;
        if (OpenDataBase(sDBFileName))
        {
            try
            {
                ret = buildRecordList();
            } catch (SQLiteDatabaseCorruptException e)
            {
                // Closes the database before the exception reaches the caller.
                UnInit();
                throw e;
            }
        }
        return ret;
    }

    @Override
    public void UnInit()
    {
        super.UnInit();
    }

    @Override
    public String ReadItem()
    {
        // Records are not served one at a time; callers use recordList.
        return "";
    }

    @Override
    public int GetCount()
    {
        // Rows of types other than 0 are in recordList but not in this count.
        return bookMarkCount;
    }

}
