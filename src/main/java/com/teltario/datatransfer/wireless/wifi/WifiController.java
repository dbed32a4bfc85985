package com.teltario.datatransfer.wireless.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.quanonix.adtres.Logger;

import java.net.Inet4Address;
import java.net.NetworkInterface;

/**
 * The phone's own Wi-Fi (station) side: its state, SSID and MAC, turning it on, putting the
 * user's Wi-Fi back after the transfer, and the address of the hotspot that the source joined.
 */
public class WifiController {
    private static final String TAG = "WifiController";

    /**
     * The user's Wi-Fi state before the transfer changed it, for restoreWifiStatus.
     */
    public static UserWifiInfo sUserWifiInfo = new UserWifiInfo();

    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * What WifiInfo reports to an app that may not read the real address.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";
    private static final long TURN_ON_WIFI_TIMEOUT_MS = 10000;

    /**
     * Last MAC address read, kept for when the address can no longer be read (Wi-Fi off).
     */
    private static String sMacAddress = "";

    /**
     * SSID of the hotspot network WifiConnector bound the process to; read while
     * AppContext.apConnectionInfo still holds that network.
     */
    static String sHotspotSsid = null;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getWifiInfo(Context context) {
        return getWifiManager(context).getConnectionInfo();
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without quotes; "" when there is none or it may not
     * be read. While the process is bound to the joined hotspot, that hotspot's SSID: the
     * connection info may then describe another Wi-Fi the phone keeps alongside.
     */
    public static String getSSID(Context context) {
        if (sHotspotSsid != null && AppContext.apConnectionInfo.getHotspotNetwork() != null) {
            return sHotspotSsid;
        }
        String ssid = "";
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null && wifiInfo.getSSID() != null && !UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID();
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        Logger.d(TAG, "getSSID return " + ssid);
        return ssid;
    }

    /**
     * Whether location is on; Wi-Fi scans and SSIDs need it.
     */
    public static boolean isGpsTurnOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The Wi-Fi MAC address in lower case ("" if it cannot be read). The last one read is kept and
     * returned while the address cannot be read.
     */
    public static String getAddressMAC(Context context) {
        String mac = null;
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }
            if (mac == null || HIDDEN_MAC.equals(mac)) {
                mac = null;
                NetworkInterface wlan = NetworkInterface.getByName("wlan0");
                byte[] address = wlan == null ? null : wlan.getHardwareAddress();
                if (address != null && address.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : address) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format("%02x", b));
                    }
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAddressMAC Exception: " + e.toString());
        }
        if (mac != null && !mac.isEmpty()) {
            sMacAddress = mac.toLowerCase();
        }
        Logger.d(TAG, "getAddressMAC return " + sMacAddress);
        return sMacAddress;
    }

    /**
     * Turns Wi-Fi on and reports MSG_TURN_ON_WIFI_SUCCESS to the handler once it is on, or
     * MSG_TURN_ON_WIFI_FAIL when the system refuses or it is not on within 10 seconds.
     */
    public static void turnOnWifi(Context context, final Handler handler) {
        final WifiManager wifiManager = getWifiManager(context);
        if (wifiManager.isWifiEnabled()) {
            sendMessage(handler, Const.HANDLER_MSG.MSG_TURN_ON_WIFI_SUCCESS);
            return;
        }
        boolean accepted = false;
        try {
            accepted = wifiManager.setWifiEnabled(true);
        } catch (Exception e) {
            Logger.e(TAG, "turnOnWifi Exception: " + e.toString());
        }
        Logger.d(TAG, "turnOnWifi setWifiEnabled(true) return " + accepted);
        if (!accepted) {
            sendMessage(handler, Const.HANDLER_MSG.MSG_TURN_ON_WIFI_FAIL);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - beginTime < TURN_ON_WIFI_TIMEOUT_MS) {
                    if (wifiManager.isWifiEnabled()) {
                        sendMessage(handler, Const.HANDLER_MSG.MSG_TURN_ON_WIFI_SUCCESS);
                        return;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                sendMessage(handler, Const.HANDLER_MSG.MSG_TURN_ON_WIFI_FAIL);
            }
        }).start();
    }

    private static void sendMessage(Handler handler, Const.HANDLER_MSG msg) {
        if (handler != null) {
            handler.obtainMessage(msg.ordinal()).sendToTarget();
        }
    }

    /**
     * Puts back what sUserWifiInfo recorded: Wi-Fi off again if it was off, else the user's own
     * network if one was recorded. Does nothing when nothing was recorded.
     */
    public static void restoreWifiStatus(Context context) {
        Logger.d(TAG, "restoreWifiStatus");
        if (!sUserWifiInfo.isNeedRestoreUserWifi()) {
            return;
        }
        try {
            WifiManager wifiManager = getWifiManager(context);
            if (!sUserWifiInfo.isBeforeWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else if (sUserWifiInfo.getNetWorkID() != -1) {
                wifiManager.enableNetwork(sUserWifiInfo.getNetWorkID(), true);
                wifiManager.reconnect();
            }
        } catch (Exception e) {
            Logger.e(TAG, "restoreWifiStatus Exception: " + e.toString());
        }
        sUserWifiInfo.reset();
    }

    /**
     * The address of the target's hotspot (its DHCP server and gateway) on the network the source
     * joined; "0.0.0.0" when unknown. The joined hotspot network's link properties are used when
     * WifiConnector bound one, else the Wi-Fi's DHCP information.
     */
    public static String getHotspotIpAddress(Context context) {
        String ip = null;
        try {
            Network network = AppContext.apConnectionInfo.getHotspotNetwork();
            if (network != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if (linkProperties != null) {
                    if (Build.VERSION.SDK_INT >= 30 && linkProperties.getDhcpServerAddress() != null) {
                        ip = linkProperties.getDhcpServerAddress().getHostAddress();
                    }
                    for (RouteInfo route : linkProperties.getRoutes()) {
                        if (ip == null && route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
                            ip = route.getGateway().getHostAddress();
                        }
                    }
                }
            }
            if (ip == null) {
                DhcpInfo dhcpInfo = getWifiManager(context).getDhcpInfo();
                if (dhcpInfo != null) {
                    int address = dhcpInfo.gateway != 0 ? dhcpInfo.gateway : dhcpInfo.serverAddress;
                    ip = intToIp(address);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getHotspotIpAddress Exception: " + e.toString());
        }
        if (ip == null) {
            ip = "0.0.0.0";
        }
        Logger.d(TAG, "getHotspotIpAddress return " + ip);
        return ip;
    }

    /**
     * DhcpInfo holds IPv4 addresses with the first octet in the lowest byte.
     */
    private static String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
                + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }
}
