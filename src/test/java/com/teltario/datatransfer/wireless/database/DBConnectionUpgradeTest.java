package com.teltario.datatransfer.wireless.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DBConnectionUpgradeTest {

    /**
     * A main database from before resume transfer (schema 3) gets the resume flag on its next
     * open, and its transfer records stay.
     */
    @Test
    public void schema3DatabaseGainsResumeFlagAndKeepsRecords() {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath(DBConnection.DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table transfer_record (source_serial_no text primary key, target_serial_no text,"
                + " transfer_result text, complete_time text, last_scan_files_db_time text,"
                + " connection_mode text, exit_code integer)");
        old.execSQL("insert into transfer_record (source_serial_no, transfer_result) values ('SRC-1', 'DONE_FAIL')");
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new DBConnection(context).getWritableDatabase();

        assertEquals(4, db.getVersion());
        ContentValues values = new ContentValues();
        values.put(TransferRecordTable.IS_NEED_RESUME_TRANSFER, 1);
        assertEquals(1, db.update(TransferRecordTable.TNAME, values,
                TransferRecordTable.SOURCE_SERIAL_NO + " = ?", new String[] {"SRC-1"}));
        try (Cursor cursor = db.query(TransferRecordTable.TNAME, null, null, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("DONE_FAIL", cursor.getString(cursor.getColumnIndex(TransferRecordTable.TRANSFER_RESULT)));
        }
        db.close();
    }
}
