/*
 * Stand-in for the phone's local-backup app, to which the transfer app hands received messages
 * when it lacks the permissions to restore them itself (broadcast
 * com.teltario.localbckup.RESTORE_FROM_DT with restore_dir and db_name). Not part of the product:
 * it restores nothing; it counts the messages in the database it is given (table "content", one
 * JSON message a row) and answers as that app
 * does, with com.teltario.datatransfer.RESTORE_SMS_PROGRESS: "CONTINUE" with the percent
 * ("n/total"), then "DONE" with result 0, or 1 when the database can't be read.
 * Register it as a receiver for the request action, e.g. in a test:
 *   context.registerReceiver(new LocalBackupStandIn(), new IntentFilter(LocalBackupStandIn.ACTION_RESTORE));
 */
package com.quanonix.stubs.localbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class LocalBackupStandIn extends BroadcastReceiver {
    public static final String ACTION_RESTORE = "com.teltario.localbckup.RESTORE_FROM_DT";
    public static final String ACTION_PROGRESS = "com.teltario.datatransfer.RESTORE_SMS_PROGRESS";

    @Override
    public void onReceive(Context context, Intent intent) {
        File db = new File(intent.getStringExtra("restore_dir"), intent.getStringExtra("db_name"));
        int result = 0;
        int count = 0;
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
             Cursor rows = database.rawQuery("SELECT count(*) FROM content", null)) {
            rows.moveToFirst();
            count = rows.getInt(0);
        } catch (RuntimeException e) {
            result = 1;
        }
        if (result == 0) {
            context.sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(context.getPackageName())
                    .putExtra("status", "CONTINUE").putExtra("percent", count + "/" + count));
        }
        context.sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(context.getPackageName())
                .putExtra("status", "DONE").putExtra("result", result));
    }
}
