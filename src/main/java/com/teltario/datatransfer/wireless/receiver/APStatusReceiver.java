/*
 * Listens for the system broadcast that reports hotspot (soft access point) state changes and
 * turns its integer state extra into onEnabled or onDisabled callbacks. A caller builds it with a
 * Context, sets the listener, then calls register; unregister removes it from the same application
 * context.
 */
package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanonix.adtres.Logger;

public class APStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "APStatusReceiver";
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    /**
     * These codes are matched against the broadcast's wifi_state extra; -1 is the fallback when
     * the extra is absent, so it never matches enabled or disabled.
     */
    public static int WIFI_AP_STATE_UNKNONW = -1;
    public static int WIFI_AP_STATE_DISABLING = 10;
    public static int WIFI_AP_STATE_DISABLED = 11;
    public static int WIFI_AP_STATE_ENABLING = 12;
    public static int WIFI_AP_STATE_ENABLED = 13;
    public static int WIFI_AP_STATE_FAILED = 14;

    private Context mContext = null;
    private OnAPStatusChangeListener mOnAPStatusChangeListener = null;

    public APStatusReceiver(Context context) {
        mContext = context;
    }

    public interface OnAPStatusChangeListener {
        void onEnabled();
        void onDisabled();
    }

    public void setOnAPStatusChangeListener(OnAPStatusChangeListener listener) {
        mOnAPStatusChangeListener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        try {
            // Registration goes on the application context rather than the given one, so it is not
            // tied to an activity's lifetime, and unregister must use the same application
            // context.
            mContext.getApplicationContext().registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.e(TAG, "register exception: " + e.toString());
        }
    }

    public void unregister() {
        try {
            mContext.getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_UNKNONW);
        Logger.d(TAG, "onReceive " + state);
        // Only ENABLED (13) and DISABLED (11) reach the listener; states 10, 12 and 14 are logged
        // and dropped. The listener is called without a null check, so set it before register.
        if (state == WIFI_AP_STATE_ENABLED) {
            mOnAPStatusChangeListener.onEnabled();
        } else if (state == WIFI_AP_STATE_DISABLED) {
            mOnAPStatusChangeListener.onDisabled();
        }
    }
}
