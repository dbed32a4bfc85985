/*
 * Relays SMS-restore progress broadcasts to the task registered under id 3 in the shared task
 * manager. A DONE status forwards the integer result, and CONTINUE forwards the percent string.
 * Any other status or action is ignored.
 */
package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.datatransfer.wireless.AppContext;
import com.quanonix.adtres.Logger;

public class LocalbackupMsgReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalbackupMsgReceiver";

    private final String RESTORE_SMS_PROGRESS_ACTION = "com.teltario.datatransfer.RESTORE_SMS_PROGRESS";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, String.format("onReceive getAction: %s", intent.getAction()));
        if (RESTORE_SMS_PROGRESS_ACTION.equals(intent.getAction())) {
            final String status = intent.getStringExtra("status");
            if (status.equals("DONE")) {
                // A missing result extra yields 0.
                int result = intent.getIntExtra("result", 0);

                AppContext.dataComModule.getTaskManager().getTaskById(3).sendMessageDoneWithResult(result);
            } else if (status.equals("CONTINUE")) {
                // The percent is passed on as text and is not parsed here.
                String percent = intent.getStringExtra("percent");

                AppContext.dataComModule.getTaskManager().getTaskById(3).sendMessageCountPercent(percent);
            }
        }
    }
}
