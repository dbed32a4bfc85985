/*
 * Application class that runs the base AdtApplication setup and exposes a static Firebase
 * initializer that ignores its context.
 */
package com.quanonix.asusdatatransfer;

import android.content.Context;

import com.quanonix.adtres.AdtApplication;

public class LauncherApplication extends AdtApplication {

    private static String TAG = "LauncherApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize prefManager in Application
        PrefManager prefManager = new PrefManager(getApplicationContext());
    }

    public static void initFirebase(Context context) {
        AdtApplication.initFirebase();
    }
}
