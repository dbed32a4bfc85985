/*
 * Listens to two Wi-Fi state broadcasts, the standard one and VICE_WIFI_STATE_CHANGED_ACTION for a
 * second Wi-Fi, and forwards each broadcast's wifi_state integer to the matching listener method.
 * Broadcasts without that extra are only logged.
 */
package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.quanonix.adtres.Logger;

public class WifiStatusReceiver extends BroadcastReceiver {
    private String TAG = "WifiStatusReceiver";
    public static final String VICE_WIFI_STATE_CHANGED_ACTION = "asus.net.vicewifi.WIFI_STATE_CHANGED";
    public static final String WIFI_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";
    private Context mContext = null;
    private OnWifiChangeListener mOnWifiChangeListener = null;

    public interface OnWifiChangeListener {
        void onWifiStateChange(int state);
        void onViceWifiStateChange(int state);
    }

    public WifiStatusReceiver(Context context) {
        mContext = context;
    }

    public void setOnWifiChangeListener(OnWifiChangeListener listener) {
        mOnWifiChangeListener = listener;
    }

    public void register() {
        Logger.d(TAG, "register");

        IntentFilter filter = new IntentFilter();
        filter.addAction(VICE_WIFI_STATE_CHANGED_ACTION);
        // Both actions share one filter and one onReceive; an intent carries a single action, so
        // at most one of the two branches below runs per broadcast.
        filter.addAction(WIFI_STATE_CHANGED_ACTION);
        try {
            // Registered on the given context, so unRegister must use the same one; the exception
            // from unregistering a receiver that is not registered is swallowed there.
            mContext.registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.e(TAG, "register exception: " + e.toString());
        }
    }

    public void unRegister() {
        Logger.d(TAG, "unRegister");
        try {
            mContext.unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive: " + intent.toString());

        if (VICE_WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The hasExtra check keeps the UNKNOWN default from being forwarded as if it were a
            // reported state.
            if (intent.hasExtra("wifi_state")) {
                int viceWifiState = intent.getIntExtra("wifi_state",
                        WifiManager.WIFI_STATE_UNKNOWN);
                Logger.d(TAG, "viceWifiState: " + viceWifiState);
                mOnWifiChangeListener.onViceWifiStateChange(viceWifiState);
            } else {
                Logger.d(TAG, "no viceWifiState: ");
            }
        }

        if (WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // On the standard action this extra is WifiManager.EXTRA_WIFI_STATE, so its values are
            // WifiManager's WIFI_STATE_* constants, such as 3 for enabled.
            if (intent.hasExtra("wifi_state")) {
                int mainWifiState = intent.getIntExtra("wifi_state",
                        WifiManager.WIFI_STATE_UNKNOWN);
                Logger.d(TAG, "mainWifiState: " + mainWifiState);
                // The listener is called without a null check, so setOnWifiChangeListener must run
                // before register.
                mOnWifiChangeListener.onWifiStateChange(mainWifiState);
            } else {
                Logger.d(TAG, "no mainWifiState: ");
            }
        }
    }
}
