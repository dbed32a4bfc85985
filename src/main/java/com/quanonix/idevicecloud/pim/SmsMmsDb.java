/*
 * Reads text-only messages from a SQLite message database and hands them out one at a time as JSON
 * strings with numeric keys. Init opens the file and runs a single QuerySql, which leaves the
 * shared cursor on the first row. Callers then alternate ReadItem, which serialises the current
 * row without moving, and MoveNext until MoveNext returns false. UnInit closes the cursor and the
 * database.
 */
package com.quanonix.idevicecloud.pim;

import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.quanonix.idevicecloud.Utility;

import org.json.JSONObject;

public class SmsMmsDb extends CloudDB
{
    private JSONObject jsonObject_item = null;

    public SmsMmsDb(String DBName)
    {
        sDBFileName = DBName;
    }

    @Override
    public boolean Init()
    {
        boolean ret = false;
        if (OpenDataBase(sDBFileName))
        {
            // Text-only messages joined with the sender/recipient handle
            String SQL = new String("");
            SQL = SQL.concat("SELECT ");
            SQL = SQL.concat(" text, date, is_from_me, is_read, error, ");
            SQL = SQL.concat(" handle.id as address ");
            SQL = SQL.concat("FROM message, handle ");
            // The inner join drops messages that have no matching handle row. Empty messages and
            // messages with attachments are excluded, and results come oldest first.
            SQL = SQL.concat("WHERE handle_id = handle.rowid ");
            SQL = SQL.concat("AND is_empty = 0 ");
            SQL = SQL.concat("AND cache_has_attachments = 0 ");
            SQL = SQL.concat("ORDER BY date");

            try
            {
                ret = QuerySql(SQL, null);
            } catch (SQLiteDatabaseCorruptException e)
            {
                // Closes the database before the corruption exception reaches the caller.
                UnInit();
                throw e;
            }
        }
        return ret;
    }

    @Override
    public void UnInit()
    {
        CloseDataBase();
        jsonObject_item = null;
    }

    @Override
    public String ReadItem()
    {
        String json_string = "";
        try
        {
            // With no query or no rows the result is an empty string; any exception also yields an
            // empty string, because json_string is never set.
            if ((cur == null) || (cur.getCount() == 0))
            {
                return "";
            } else
            {
                jsonObject_item = new JSONObject();
            }

            //1                 int ReadType;                   //message read ?
            //2                 int MessageType;                //sent or received
            //3                 string Recipient;               //recipient
            //5                 string Date;                    //
            //7                 byte[] Message;                 //Message content
            //STATUS 64: Failed to send

            int fromme = cur.getInt(cur.getColumnIndex("is_from_me"));
            //sms type
            int type = 1;
            // is_from_me of 1 gives type 2; every other value gives type 1.
            if (fromme == 1)
                type = 2;
            jsonObject_item.put("2", type);
            //sms Recipient
            String address = cur.getString(cur.getColumnIndex("address"));
            jsonObject_item.put("3", address);

            //sms date
            String date = Utility.iosToAndroidDate(cur.getLong(cur.getColumnIndex("date")));
            jsonObject_item.put("5", date);

            //sms content
            String sms = cur.getString(cur.getColumnIndex("text"));
            // A null text removes key 7 instead of storing null, because org.json drops null
            // values.
            jsonObject_item.put("7", sms);

            int is_read = cur.getInt(cur.getColumnIndex("is_read"));
            //Read status
            jsonObject_item.put("1", is_read);

            int has_error = cur.getInt(cur.getColumnIndex("error"));

            // Mark as failed
            if (has_error != 0)
            {
                // Any non-zero error code becomes STATUS 64 whatever its value; a message without
                // an error gets no STATUS key.
                jsonObject_item.put("STATUS", 64);
            }

            // Example: a received, unread message gives keys 2=1, 3=address, 5=date, 7=text and
            // 1=0.
            json_string = jsonObject_item.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return json_string;
    }
}
