/*
 * Turns Wi-Fi network-state broadcasts into connect and disconnect callbacks on a single listener.
 * The owner constructs it with a context, sets the listener before calling register, and later
 * calls unRegister. mConnected remembers the last reported state, so repeated CONNECTED broadcasts
 * produce one onConnected call, while every non-connected state reports onDisconnected. register
 * and unRegister both clear mConnected, so the first CONNECTED after registering is always
 * reported.
 */
package com.quanonix.idevicecloud.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;

public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStatusReceiver";
    private Context mContext;
    /**
     * True only between a reported CONNECTED state and the next non-connected report.
     */
    private boolean mConnected = false;
    private OnNetworkChangeListener mOnNetworkChangeListener = null;
    public interface OnNetworkChangeListener {
        void onConnected ();
        void onDisconnected ();
    }
    public NetworkStatusReceiver(Context context) {
        mContext = context;
    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener){
        mOnNetworkChangeListener = onNetworkChangeListener;
    }

    public void register() {
        Logger.d (TAG, "register");
        mConnected = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        try {
            // A registration failure is logged and swallowed, so the caller gets no signal that
            // callbacks will not arrive.
            mContext.registerReceiver(this, intentFilter);

        } catch (Exception e) {
            Logger.e(TAG, "register exception: " + e.toString());
        }
    }

    public void unRegister() {
        Logger.d (TAG, "unRegister");
        mConnected = false;
        try {
            // The empty catch absorbs the exception thrown when the receiver is not registered, so
            // unRegister can be called more than once.
            mContext.unregisterReceiver(this);

        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive: " + intent.toString());
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A broadcast without the NetworkInfo extra is ignored and leaves mConnected
            // unchanged.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                Logger.d(TAG, "networkInfo.getState(): " +state.toString());
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Logger.d(TAG, "isConnected: " +isConnected);
                if (isConnected) {
                    // Example: the states CONNECTING, CONNECTED, CONNECTED yield onDisconnected
                    // once, then onConnected once, then only the "already connected" log.
                    if (!mConnected) {
                        mConnected = true;
                        mOnNetworkChangeListener.onConnected();
                        Logger.d(TAG, String.format("wifi connected!"));
                    } else {
                        Logger.d(TAG, String.format("wifi already connected!"));
                    }
                } else {
                    // Any other state, such as CONNECTING or DISCONNECTED, counts as disconnected
                    // and fires onDisconnected every time, with no deduplication.
                    mConnected = false;
                    mOnNetworkChangeListener.onDisconnected();
                }
            }
        }else if (Utility.stringEquals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            // For connectivity broadcasts only a lost connection is reported; a regained one is
            // left to the Wi-Fi branch.
            if (!Utility.is_network_connected(context)) {
                mConnected = false;
                mOnNetworkChangeListener.onDisconnected ();
            }
        }
    }
}
