/*
 * Wraps single platform calls and constructors that exist only on newer API levels, each tagged
 * @TargetApi so that code built for an older minimum SDK can call them. None of them checks
 * Build.VERSION.SDK_INT, so each caller must confirm the device level first.
 */
package com.teltario.commonres;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.view.WindowManager;

/*
 * Thin wrappers around platform APIs that are newer than the minimum SDK.
 */
public final class AsusResApiHelper {
    public static void noOpFirst() {}

    public static void noOpSecond() {}

    /**
     * Only changes the LayoutParams passed in; the cutout mode reaches the window once the caller
     * writes them back with Window.setAttributes, as AsusResUtils.setCutoutModeToShortEdges does.
     */
    @TargetApi(Build.VERSION_CODES.S)
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, int state) {
        attrs.layoutInDisplayCutoutMode = state;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @TargetApi(Build.VERSION_CODES.S)
    public static Intent registerReceiver(Activity context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    @TargetApi(Build.VERSION_CODES.R)
    public static WifiNetworkSpecifier.Builder newWifiNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
