/*
 * Receives package-installer session results delivered through an app-defined status broadcast. It
 * passes the session id, package name, status code and message to a listener. The caller registers
 * it on the given context and unregisters it from that same context.
 */
package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;

import com.quanonix.adtres.Logger;

public class InstallStatusReceiver extends BroadcastReceiver {
    public static final String TAG = "InstallStatusReceiver";
    private final static String INSTALL_STATUS_ACTION = "com.quanonix.datatransfer.INSTALL_STATUS";
    private InstallStatusListener installStatusListener = null;
    private Context mContext;

    public InstallStatusReceiver(Context ctx) {
        mContext = ctx;
    }
    public interface InstallStatusListener {
        void onInstallFinished(int sessionId, String packageName, int status, String message);
    }

    public void setInstallStatusListener(InstallStatusListener listener) {
        installStatusListener = listener;
    }
    public void register() {
        Logger.d(TAG, "register");
        IntentFilter filter = new IntentFilter();
        filter.addAction(INSTALL_STATUS_ACTION);
        try {
            // API 33 and later require an export flag for receivers registered at runtime;
            // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from being delivered here.
            if (Build.VERSION.SDK_INT >= 33){
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter);
            }
        } catch (Exception e) {
            Logger.e(TAG, "registerAPkInstallBroadcastReceiver " + e);
        }
    }

    public void unregister() {
        Logger.d(TAG, "unregister");
        try {
            mContext.unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (INSTALL_STATUS_ACTION.equals(intent.getAction())) {
            // Each field is read from the extras with the standard PackageInstaller keys; a
            // missing int comes back as 0 and a missing string as null.
            int sessionId = extras.getInt(PackageInstaller.EXTRA_SESSION_ID);
            String packageName = extras.getString(PackageInstaller.EXTRA_PACKAGE_NAME);
            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            // Without a listener the result is simply dropped, because nothing else records it.
            if (installStatusListener != null) {
                installStatusListener.onInstallFinished(sessionId, packageName, status, message);
            }
        }
    }
}
