package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.quanonix.adtres.Logger;

/**
 * Reports apps installed or removed while it is registered (used while apps are installed by hand
 * on the new device). An update of an installed app counts as installed, not as removed.
 */
public class PackageStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageStatusReceiver";

    private Context mContext = null;
    private OnPackageStatusChangeListener mOnPackageStatusChangeListener = null;

    public PackageStatusReceiver(Context context) {
        mContext = context;
    }

    public interface OnPackageStatusChangeListener {
        void onInstalled(String packageName);
        void onRemoved(String packageName);
    }

    public void setOnPackageStatusChangeListener(OnPackageStatusChangeListener listener) {
        mOnPackageStatusChangeListener = listener;
    }

    public void register() {
        Logger.d(TAG, "register");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        try {
            mContext.getApplicationContext().registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.e(TAG, "register exception: " + e.toString());
        }
    }

    public void unregister() {
        Logger.d(TAG, "unregister");
        try {
            mContext.getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || mOnPackageStatusChangeListener == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        Logger.d(TAG, "onReceive " + intent.getAction() + " " + packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            mOnPackageStatusChangeListener.onInstalled(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            mOnPackageStatusChangeListener.onRemoved(packageName);
        }
    }
}
