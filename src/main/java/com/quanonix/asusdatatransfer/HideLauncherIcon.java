/*
 * On any broadcast it receives, whatever the action, logs and calls
 * Utilities.enableLauncherInAllApps with true for the receiving context.
 */
package com.quanonix.asusdatatransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HideLauncherIcon extends BroadcastReceiver {
    private static final String LOGTAG = "HideLauncherIcon";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(LOGTAG, "Enable launcher in all apps");
        Utilities.enableLauncherInAllApps(context, true);
    }
}
