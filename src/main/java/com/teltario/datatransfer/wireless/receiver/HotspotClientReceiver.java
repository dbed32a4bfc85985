/*
 * Tracks the clients connected to this device's hotspot through a user-update broadcast and
 * reports when that list has gone empty and stayed empty. onReceive stores each broadcast's
 * user_list in mUserList; the first empty list stamps mTimeOfFirstUserListSizeIsZero and starts a
 * background thread. After one second, that thread reports mUserList only if it is still empty,
 * then clears the timestamp so a later empty list can start a new check. Non-empty lists are
 * stored but never forwarded.
 */
package com.teltario.datatransfer.wireless.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.List;

public class HotspotClientReceiver extends BroadcastReceiver {
    private static final String TAG = "HotspotClientReceiver";
    private final String WIFI_AP_USER_UPDATE_ACTION = "android.net.wifi.WIFI_AP_USER_UPDATE_ACTION";
    private Context mContext = null;
    private OnClientChangeListener mOnClientChangeListener = null;
    /**
     * Zero means no check is pending; a nonzero value is the wall-clock time the list first became
     * empty, and it also keeps a second check thread from starting.
     */
    private long mTimeOfFirstUserListSizeIsZero = 0;
    /**
     * Each broadcast replaces this list outright, so the thread reads whichever list arrived last;
     * the list is also the lock object for onReceive and the check thread.
     */
    private ArrayList mUserList = new ArrayList();

    public interface OnClientChangeListener {
        void onConnectedClientsChanged(List<String> ipList);
    }

    public HotspotClientReceiver(Context context) {
        mContext = context;
    }

    public void setOnOnClientChangeListener(OnClientChangeListener listener) {
        mOnClientChangeListener = listener;
    }

    public void register() {
        Logger.d(TAG, "register");

        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_AP_USER_UPDATE_ACTION);
        try {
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

    /**
     * Waits one second after the client list first becomes empty and reports
     * the change only if the list is still empty by then.
     */
    public void checkIsReallyAPClientDisconnect() {
        Logger.d(TAG, "checkIsReallyAPClientDisconnect thread start");
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms until one second has passed since the timestamp; a stamp at
                // 5000 ms lets the loop exit at the first poll at or after 6000 ms.
                while (System.currentTimeMillis() - mTimeOfFirstUserListSizeIsZero <  1000) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (mUserList) {
                    Logger.d(TAG, "1s time out!, mUserList.size() = " + mUserList.size());
                    if (mUserList.size() == 0) {
                        if (mOnClientChangeListener != null) {
                            mOnClientChangeListener.onConnectedClientsChanged(mUserList);
                        }
                    }
                    // Reset whether or not the listener fired, so the next empty list arms a fresh
                    // check.
                    mTimeOfFirstUserListSizeIsZero = 0;
                }
                Logger.d(TAG, "checkIsReallyAPClientDisconnect thread exit");
            }
        })).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WIFI_AP_USER_UPDATE_ACTION.equals(intent.getAction())) {
            mUserList = intent.getStringArrayListExtra("user_list");
            Logger.e(TAG, "onReceive => user_list size: " + (mUserList == null ? 0 : mUserList.size()));
            if (mUserList != null) {
                synchronized (mUserList) {
                    if (mUserList.size() == 0 && mTimeOfFirstUserListSizeIsZero == 0) {
                        mTimeOfFirstUserListSizeIsZero = System.currentTimeMillis();
                        checkIsReallyAPClientDisconnect();
                    }
                }
            }
        }
    }
}
