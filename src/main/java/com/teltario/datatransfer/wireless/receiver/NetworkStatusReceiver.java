/*
 * Watches the Wi-Fi network state broadcast and reports connects and disconnects for the network
 * whose SSID contains the access-point name held in AppContext.apConnectionInfo. mConnected
 * deduplicates repeated CONNECTED broadcasts so onConnected fires once per connection; register,
 * unRegister and every non-connected state clear it. On API 29 and later neither callback fires
 * unless Util.isSystemApp reports this package as a system app; the log says a network callback
 * handles the connected event then.
 */
package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.Logger;

public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Suffixed per instance in the constructor so that several receivers can be told apart in
     * logs; the tag "sender" gives "NetworkStatusReceiver----sender".
     */
    private String TAG = "NetworkStatusReceiver-";
    private Context mContext = null;
    private boolean mConnected = false;
    private OnNetworkChangeListener mOnNetworkChangeListener = null;

    public interface OnNetworkChangeListener {
        void onConnected();
        void onDisconnected();
    }

    public NetworkStatusReceiver(Context context, String tag) {
        mContext = context;
        TAG = TAG + "---" + tag;
    }


    public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
        mOnNetworkChangeListener = listener;
    }

    public void register() {
        Logger.d(TAG, "register");
        // NETWORK_STATE_CHANGED_ACTION is sticky, so registering can deliver the current state at
        // once; clearing the flag lets that delivery count as a new connection.
        mConnected = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        try {
            mContext.registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.e(TAG, "register exception: " + e.toString());
        }
    }

    public void unRegister() {
        Logger.d(TAG, "unRegister");
        mConnected = false;
        try {
            mContext.unregisterReceiver(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive: " + intent.toString());
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                Logger.d(TAG, "networkInfo.getState(): " + state.toString());
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Logger.d(TAG, "isConnected: " + isConnected);

                if (isConnected) {
                    String ssid = WifiController.getSSID(mContext);
                    Logger.d(TAG, "ssid: " + ssid);
                    // A connection to any other network is ignored and leaves mConnected
                    // unchanged.
                    if (ssid.contains(AppContext.apConnectionInfo.getApName())) {
                        if (!mConnected) {
                            mConnected = true;
                            if (Build.VERSION.SDK_INT >= 29 && !Util.isSystemApp(mContext, mContext.getPackageName())) {
                                Logger.d(TAG, "WifiConnector-NetworkCallback will handle connected event");
                            } else {
                                mOnNetworkChangeListener.onConnected();
                            }
                        } else {
                            Logger.d(TAG, String.format("%s already connected!", ssid));
                        }
                    }
                } else {
                    // Any state other than CONNECTED, including CONNECTING, counts as a disconnect
                    // and resets the flag even when the callback is skipped below.
                    mConnected = false;
                    if (Build.VERSION.SDK_INT >= 29 && !Util.isSystemApp(mContext, mContext.getPackageName())) {
                        return;
                    }
                    mOnNetworkChangeListener.onDisconnected();
                }
            }
        }
    }
}
