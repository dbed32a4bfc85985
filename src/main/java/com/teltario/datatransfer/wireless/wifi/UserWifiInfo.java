/*
 * Holds a snapshot of the user's Wi-Fi state, meaning whether Wi-Fi was enabled, the SSID, the
 * network id and a saved access point configuration, so it can be restored later. reset returns
 * every field to its default.
 */
package com.teltario.datatransfer.wireless.wifi;

import android.net.wifi.WifiConfiguration;

import com.quanonix.adtres.Logger;

public class UserWifiInfo {

    private static final String TAG = "UserWifiInfo";
    private boolean isWifiEnable = false;
    private String ssid = null;
    /**
     * -1 means no network id has been recorded.
     */
    private int netWorkID = -1;
    private boolean needRestoreUserWifi = false;

    private WifiConfiguration systemAPConfig = null;

    public void reset() {
        Logger.d(TAG, "reset");
        isWifiEnable = false;
        ssid = null;
        netWorkID = -1;
        needRestoreUserWifi = false;
        systemAPConfig = null;
    }

    public boolean isNeedRestoreUserWifi() {
        return needRestoreUserWifi;
    }

    public boolean isBeforeWifiEnabled() {
        Logger.d(TAG, "isBeforeWifiEnabled: "+isWifiEnable);
        return isWifiEnable;
    }

    public void setBeforeWifiEnable(boolean enable) {
        Logger.d(TAG, "setBeforeWifiEnable: "+enable);
        // Recording the prior Wi-Fi state is the only thing that sets the restore flag, and only
        // reset clears it again.
        needRestoreUserWifi = true;
        this.isWifiEnable = enable;
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public int getNetWorkID() {
        Logger.d(TAG, "getNetWorkID: "+netWorkID);
        return netWorkID;
    }

    public void setNetWorkID(int networkID) {
        Logger.d(TAG, "setNetWorkID: "+networkID);
        this.netWorkID = networkID;
    }

    public WifiConfiguration getSystemAPConfig() {
        return systemAPConfig;
    }

    public void setSystemAPConfig(WifiConfiguration config) {
        this.systemAPConfig = config;
    }

}
