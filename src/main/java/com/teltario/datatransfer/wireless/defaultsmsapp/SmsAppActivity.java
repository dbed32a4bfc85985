/*
 * Shows nothing: on creation, if this app holds the default SMS role, it asks for the role to go
 * back to the package recorded as the original, then finishes at once. setActivityEnabled switches
 * this activity component on or off in the package manager.
 */
package com.teltario.datatransfer.wireless.defaultsmsapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SmsAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Utils.hasKitKat())
        {
            if(Utils.isDefaultSmsApp(getApplicationContext()))
            {
                String originalDefaultSmsPackage = Utils.getOriginalSmsAppPackage(getApplicationContext());
                Utils.setDefaultSmsApp(getApplicationContext(), originalDefaultSmsPackage);
            }
        }
        finish();
    }

    public static void setActivityEnabled(Context context, boolean enabled) {
        ComponentName activity = new ComponentName(context, SmsAppActivity.class);
        int enabledState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the app's running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(activity,
                enabledState,
                PackageManager.DONT_KILL_APP);
    }
}
