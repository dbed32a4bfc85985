/*
 * Reacts to a broadcast whose action matches a fixed notification-clicked string, ignoring case,
 * by passing the package from Utils.getOriginalSmsAppPackage to Utils.setDefaultSmsApp, but only
 * when Utils.hasKitKat and Utils.isDefaultSmsApp both return true.
 */
package com.teltario.datatransfer.wireless.defaultsmsapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.quanonix.adtres.Logger;

/**
 * SMS notification clicked Receiver
 *
 */
public class SmsNotificationClickedReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationClicedRecevier";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(TAG , "receive action: " + action);

        // An intent with no action is ignored, which keeps equalsIgnoreCase from running on null.
        if(action == null)
            return;

        if(action.equalsIgnoreCase("com.futureidal.SMS.NOTIFICATION_CLICKED")) {
            if(Utils.hasKitKat() && Utils.isDefaultSmsApp(context))
                Utils.setDefaultSmsApp(context, Utils.getOriginalSmsAppPackage(context));
        }
    }
}
