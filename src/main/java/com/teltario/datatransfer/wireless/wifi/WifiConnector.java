package com.teltario.datatransfer.wireless.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.util.List;

/**
 * Source side: joins the target's hotspot and binds the process to it, so the sockets to the
 * target go over the hotspot even though it has no internet.
 *
 * From API 29 an app that is not a system app asks for the hotspot with a WifiNetworkSpecifier;
 * its NetworkCallback then reports to the handler: MSG_NETWORK_CONNECTED once the process is bound
 * to the hotspot, MSG_CONNECT_AP_FAIL when the system (or the user) turns the request down and
 * MSG_NETWORK_DISCONNECTED when the hotspot is lost. Below API 29, or as a system app, it adds and
 * enables a WifiConfiguration and NetworkStatusReceiver reports the connection; the callback only
 * binds the process then. Either way the callback stays in AppContext.networkCallbackWrapper until
 * AppContext.unregisterNetworkCallback, and while the process is bound WifiController.getSSID
 * reports the hotspot's SSID.
 */
public class WifiConnector {
    private static final String TAG = "WifiConnector";

    private final Context mContext;
    private Handler mHandler = null;

    public WifiConnector(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Joins the hotspot; handler gets the messages. securityType is the hotspot's
     * SoftApConfiguration security type: WPA3-SAE (3) uses SAE with the specifier, any other value
     * a WPA2 passphrase (an empty password an open network).
     */
    public void connect(String ssid, String password, String bssid, int securityType, Handler handler) {
        Logger.d(TAG, String.format("connect [%s] [%s] [%d]", ssid, bssid, securityType));
        mHandler = handler;
        // A request from an earlier attempt is released first, so only one stays registered.
        AppContext.unregisterNetworkCallback(mContext);
        AppContext.apConnectionInfo.setHotspotNetwork(null);
        WifiController.sHotspotSsid = null;

        boolean useSpecifier = Build.VERSION.SDK_INT >= 29 && !Util.isSystemApp(mContext, mContext.getPackageName());
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (useSpecifier) {
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            if (!StringUtils.isEmpty(password)) {
                if (Build.VERSION.SDK_INT >= 30 && securityType == SoftApConfiguration.SECURITY_TYPE_WPA3_SAE) {
                    specifierBuilder.setWpa3Passphrase(password);
                } else {
                    specifierBuilder.setWpa2Passphrase(password);
                }
            }
            if (isMacAddress(bssid)) {
                specifierBuilder.setBssid(MacAddress.fromString(bssid));
            }
            requestBuilder.setNetworkSpecifier(specifierBuilder.build());
        } else if (!enableNetwork(ssid, password, bssid)) {
            sendMessage(Const.HANDLER_MSG.MSG_CONNECT_AP_FAIL);
            return;
        }

        HotspotNetworkCallback callback = new HotspotNetworkCallback(ssid, useSpecifier);
        AppContext.networkCallbackWrapper.netWorkCallback = callback;
        AppContext.networkCallbackWrapper.isOnAvailableCalled = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.requestNetwork(requestBuilder.build(), callback);
    }

    /**
     * The pre-API-29 way: adds (or reuses) the hotspot's configuration and switches to it. The
     * user's own network is recorded first, for WifiController.restoreWifiStatus.
     */
    private boolean enableNetwork(String ssid, String password, String bssid) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo current = wifiManager.getConnectionInfo();
        if (current != null && current.getNetworkId() != -1
                && !WifiController.sUserWifiInfo.isNeedRestoreUserWifi()
                && !ssid.equals(WifiController.getSSID(mContext))) {
            WifiController.sUserWifiInfo.setSSID(WifiController.getSSID(mContext));
            WifiController.sUserWifiInfo.setNetWorkID(current.getNetworkId());
            WifiController.sUserWifiInfo.setBeforeWifiEnable(true);
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (isMacAddress(bssid)) {
            config.BSSID = bssid;
        }
        if (StringUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            // Adding fails when the app may not change a configuration saved before; that one is
            // used as it is.
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration saved : configs) {
                    if (config.SSID.equals(saved.SSID)) {
                        networkId = saved.networkId;
                    }
                }
            }
        }
        Logger.d(TAG, "enableNetwork networkId: " + networkId);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return false;
        }
        wifiManager.reconnect();
        return true;
    }

    private static boolean isMacAddress(String text) {
        return text != null && text.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }

    private void sendMessage(Const.HANDLER_MSG msg) {
        if (mHandler != null) {
            mHandler.obtainMessage(msg.ordinal()).sendToTarget();
        }
    }

    private class HotspotNetworkCallback extends ConnectivityManager.NetworkCallback {
        private final String mSsid;
        private final boolean mReportToHandler;

        HotspotNetworkCallback(String ssid, boolean reportToHandler) {
            mSsid = ssid;
            mReportToHandler = reportToHandler;
        }

        @Override
        public void onAvailable(Network network) {
            Logger.d(TAG, "onAvailable: " + network);
            // Without a specifier any Wi-Fi answers the request, the user's own one too until the
            // phone has switched; only the hotspot is bound.
            if (!mReportToHandler && !mSsid.equals(WifiController.getSSID(mContext))) {
                Logger.d(TAG, "onAvailable: not the hotspot yet");
                return;
            }
            WifiController.sHotspotSsid = mSsid;
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.bindProcessToNetwork(network);
            AppContext.apConnectionInfo.setHotspotNetwork(network);
            AppContext.networkCallbackWrapper.netWorkId = network.toString();
            AppContext.networkCallbackWrapper.isOnAvailableCalled = true;
            if (mReportToHandler) {
                sendMessage(Const.HANDLER_MSG.MSG_NETWORK_CONNECTED);
            }
        }

        @Override
        public void onUnavailable() {
            Logger.d(TAG, "onUnavailable");
            if (mReportToHandler) {
                sendMessage(Const.HANDLER_MSG.MSG_CONNECT_AP_FAIL);
            }
        }

        @Override
        public void onLost(Network network) {
            Logger.d(TAG, "onLost: " + network);
            if (!network.equals(AppContext.apConnectionInfo.getHotspotNetwork())) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.bindProcessToNetwork(null);
            AppContext.apConnectionInfo.setHotspotNetwork(null);
            if (mReportToHandler) {
                sendMessage(Const.HANDLER_MSG.MSG_NETWORK_DISCONNECTED);
            }
        }
    }
}
