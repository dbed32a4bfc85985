/*
 * Starts and stops a Wi-Fi hotspot across Android versions, reports the result to a UI Handler,
 * and reads or writes the hotspot configuration. enableAP chooses a path by API level: a
 * local-only hotspot built from a SoftApConfiguration on 33 and up, a plain local-only hotspot on
 * 26 to 32, reflective startTethering on 25, and reflective setWifiApEnabled below that. On the
 * local-only paths a started hotspot goes through onLocalOnlyHotspotReady, which posts its name
 * and key as JSON to uiHandler, and a failure posts a failure message and calls
 * cancelLocalHotspotRequest. Reservations are kept in static fields so that disableAP can later
 * close the very object the system handed back. disableAP clears uiHandler first, so callbacks
 * that arrive later post nothing.
 */
package com.teltario.datatransfer.wireless.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APManager {
    private static final String TAG = "APManager";

    /**
     * checkAPNameFormat only accepts SSIDs, with quotes stripped, that begin with this prefix.
     */
    public static final String AP_NAME_PREFIX = "AP";
    public static final String AP_NAME_PREFIX_ANDROID_O = "AndroidShare_";
    /**
     * Prefix of every name built by the name-making method below.
     */
    public static final String ASUA_AP_NAME = "ACME_DT_";
    /**
     * Fixed passphrase applied on the API 33+ path with WPA2-PSK security.
     */
    public static final String AP_PASSWORD = "YOUR_AP_PASSWORD";
    /**
     * Matched against the text of an IllegalStateException from startLocalOnlyHotspot; when it
     * matches, the stored reservation is reported again instead of failing.
     */
    private static final String EXCEPTION_ALREADY_ACTIVE_LOH_REQUEST = "Caller already has an active LocalOnlyHotspot request";
    /**
     * Matched against the text of any exception in enableAP; a match sends the location dialog
     * message instead of the generic failure message.
     */
    private static final String LOCATION_DISABLE = "Location mode is not enabled";


    // tethering type passed to ConnectivityManager.startTethering
    public final static int TETHERING_WIFI = 0;

    /**
     * Static because the hotspot callbacks fire after enableAP has returned and read this field at
     * that moment; each enableAP replaces it and disableAP sets it to null, and every post checks
     * for null first.
     */
    public static Handler uiHandler = null;                                                //callback handler declaration (destination handler)
    /**
     * Starts at -1, meaning no reservation is recorded, and is incremented right after each add to
     * the list, so it stays the index of the newest list entry: after the first start it is 0,
     * after the third it is 2.
     */
    public static int startAPTimes = -1;
    /**
     * Filled only on API 26 to 29; entries are added and never removed in this class.
     */
    public static ArrayList<Object> localOnlyHotspotReservationRefList = new ArrayList<>();      //reservations kept for closing on Android 8 ~ 10
    /**
     * Typed as Object and cast back to LocalOnlyHotspotReservation when closing; each onStarted on
     * API 30+ overwrites it with the newest reservation.
     */
    public static Object localOnlyHotspotReservationObject = null;                              //reservation for Android 11 or higher

    /**
     * The random four-character name is only the input to Util.calASCSum together with a fixed
     * suffix; the returned name is the prefix followed by that checksum result, and linkType does
     * not affect it.
     */
    public static String makeAsusAPName(int linkType){
        String name = ASUA_AP_NAME+ Util.getUUID().substring(0, 4);
        name = ASUA_AP_NAME+Util.calASCSum(name + "examplesoft");
        return name;
    }

    /**
     * Returns the SSID from getAPConfig, or an empty string when the reflective read fails or
     * yields no configuration.
     */
    public static String getAPName(Context context) {
        String name = "";
        WifiConfiguration config = getAPConfig(context);
        if (config != null) {
            name = config.SSID;
        }
        Logger.d(TAG, "getAPName return " + name);
        return name;
    }

    /**
     * Same lookup as getAPName but returns the pre-shared key; an empty string means no
     * configuration could be read.
     */
    public static String getPassword(Context context) {
        String password = "";
        WifiConfiguration config = getAPConfig(context);
        if (config == null)
            return password;

        password = config.preSharedKey;
        return password;
    }

    /**
     * Asynchronous on API 26+: the result arrives later through the callbacks and uiHandler, not
     * through a return value. On API 25 and below, only failures are reported, through the catch
     * block at the end.
     */
    public static void enableAP(final Context context, String name,String password, Handler handler) {
        Logger.d(TAG, " enableAP " + name);

        // disableAP sets this back to false.
        AppContext.isNeedDisableAP = true;
        uiHandler = handler;

        final WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        try {
            // API 33 and up: a custom SSID, band and passphrase are passed in a
            // SoftApConfiguration.
            if (Build.VERSION.SDK_INT >= 33){   //API 33
                try{
                    SoftApConfiguration.Builder apConfigBuilder  = new SoftApConfiguration.Builder();

                    // The SSID bytes come from String.getBytes(), so they use the platform default
                    // charset.
                    WifiSsid hotspotSsid = WifiSsid.fromBytes(name.getBytes());
                    apConfigBuilder.setWifiSsid(hotspotSsid);   //apply SSID

                    int[] hotspotBand = {1, 3};      // 2.4GHz, or 2.4GHz / 5GHz
                    // When the app was launched from OOBE, a single band is requested instead of
                    // the pair in hotspotBand.
                    if (AppContext.isLaunchFromOOBE){
                        apConfigBuilder.setBand(1);      // 2.4GHz only
                    }
                    else{
                        apConfigBuilder.setBands(hotspotBand);
                    }

                    // The password argument is not used on this path; the key actually sent to the
                    // UI is read back from the reservation in onLocalOnlyHotspotReady.
                    apConfigBuilder.setPassphrase(AP_PASSWORD, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK);

                    // Only the first entry of hotspotBand is logged, even when a single band was
                    // set.
                    Logger.d(TAG, "setSoftApConfiguration=> "+ hotspotSsid + " | "+hotspotBand[0] );
                    mWifiManager.startLocalOnlyHotspot(apConfigBuilder.build(), null, new WifiManager.LocalOnlyHotspotCallback(){
                        @Override
                        public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                            super.onStarted(reservation);
                            Logger.d(TAG, "LocalOnlyHotspotCallback-onStarted");
                            // On this path SDK_INT is at least 33, so only the single-reservation
                            // branch runs.
                            if (Build.VERSION.SDK_INT > 29) {
                                //Note: Here must use class object within project; since we can not get it outside and must execute closing way on the same object which is generated from calling startLocalOnlyHotspot
                                localOnlyHotspotReservationObject = reservation;
                            }else {
                                // keep every reservation so it can be closed later on Android 8 ~ 10
                                localOnlyHotspotReservationRefList.add(reservation);
                                startAPTimes++;
                                Logger.d(TAG, String.format("startLocalOnlyHotspot (%d) times", startAPTimes));
                            }

                            onLocalOnlyHotspotReady(reservation);
                        }
                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Logger.d(TAG, "LocalOnlyHotspotCallback-onStopped");
                        }
                        @Override
                        public void onFailed(int reason) {
                            super.onFailed(reason);
                            Logger.d(TAG, "LocalOnlyHotspotCallback-onFailed");
                            try{
                                if (uiHandler != null) {
                                    Message.obtain(uiHandler, Const.HANDLER_MSG.MSG_CREATE_AP_FAIL.ordinal(), null).sendToTarget();
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }

                            cancelLocalHotspotRequest(context);
                        }
                    });
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    Logger.w(TAG, ex.toString());
                    if (ex.toString().contains(EXCEPTION_ALREADY_ACTIVE_LOH_REQUEST)) {
                        if (localOnlyHotspotReservationObject != null) {
                            WifiManager.LocalOnlyHotspotReservation reservation = (WifiManager.LocalOnlyHotspotReservation) localOnlyHotspotReservationObject;
                            onLocalOnlyHotspotReady(reservation);
                        }
                    }
                }
            }else if (Build.VERSION.SDK_INT > 25) {
                try {
                    mWifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                        @Override
                        public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                            super.onStarted(reservation);
                            Logger.d(TAG, "LocalOnlyHotspotCallback-onStarted");
                            // API 30 to 32 overwrite the single field; API 26 to 29 append to the
                            // list and advance the counter, so the counter keeps pointing at the
                            // entry just added.
                            if (Build.VERSION.SDK_INT > 29) {
                                //Note: Here must use class object within project; since we can not get it outside and must execute closing way on the same object which is generated from calling startLocalOnlyHotspot
                                localOnlyHotspotReservationObject = reservation;
                            }else {
                                // keep every reservation so it can be closed later on Android 8 ~ 10
                                localOnlyHotspotReservationRefList.add(reservation);
                                startAPTimes++;
                                Logger.d(TAG, String.format("startLocalOnlyHotspot (%d) times", startAPTimes));
                            }

                            onLocalOnlyHotspotReady(reservation);
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Logger.d(TAG, "LocalOnlyHotspotCallback-onStopped");
                        }

                        @Override
                        public void onFailed(int reason) {
                            super.onFailed(reason);
                            Logger.d(TAG, "LocalOnlyHotspotCallback-onFailed");

                            try {
                                if (uiHandler != null) {
                                    Message.obtain(uiHandler, Const.HANDLER_MSG.MSG_CREATE_AP_FAIL.ordinal(), null).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            cancelLocalHotspotRequest(context);
                        }

                    }, null);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    Logger.w(TAG, ex.toString());
                    // localOnlyHotspotReservationObject is only assigned on API 30+, so on API 26
                    // to 29 this recovery reports nothing.
                    if (ex.toString().contains(EXCEPTION_ALREADY_ACTIVE_LOH_REQUEST)) {
                        if (localOnlyHotspotReservationObject != null) {
                            WifiManager.LocalOnlyHotspotReservation reservation = (WifiManager.LocalOnlyHotspotReservation) localOnlyHotspotReservationObject;
                            onLocalOnlyHotspotReady(reservation);
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT > 24) {
                WifiConfiguration config = createWifiConfiguration(name, password);
                setAPConfig(context, config);
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // The method is found by scanning the declared methods for the name with exactly
                // three parameters, and the first match is used. If there is no match,
                // startTethering stays null and invoke throws, which lands in the outer catch as a
                // failure.
                Method[] methods = connMgr.getClass()
                        .getDeclaredMethods();
                Method startTethering = null;
                for (Method method : methods) {
                    if (method.getName().equals("startTethering")
                            && method.getParameterTypes().length == 3) {
                        startTethering = method;
                        break;
                    }
                }
                Logger.d(TAG, "call startTethering");
                // Arguments are the tethering type, showProvisioningUi set to false, and a
                // callback that does nothing (the system refuses a null one), so success is not
                // reported through the handler on this path.
                startTethering.invoke(connMgr, TETHERING_WIFI, false,
                        new ConnectivityManager.OnStartTetheringCallback() { });
            } else {
                // API 24 and below: the AP is switched on with the given configuration. The
                // returned boolean is ignored and success is never posted to the handler.
                WifiConfiguration config = createWifiConfiguration(name, password);
                Logger.d(TAG, "call setWifiApEnabled");
                Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class});
                method.invoke(mWifiManager, config, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uiHandler != null) {
                if (e.toString().contains(LOCATION_DISABLE)) {
                    Message.obtain(uiHandler, Const.HANDLER_MSG.MSG_SHOW_OPEN_GPS_DLG.ordinal(), "FAIL").sendToTarget();
                } else {
                    Message.obtain(uiHandler, Const.HANDLER_MSG.MSG_CREATE_AP_FAIL.ordinal(), null).sendToTarget();
                }
            }

            cancelLocalHotspotRequest(context);
            Logger.e(TAG, "enableAP Exception: " + e);
        }
    }
    /**
     * Reads the SSID and key the system actually applied, from getSoftApConfiguration on API 30+
     * and from the older getWifiConfiguration before that. Both are posted as a JSONObject with
     * the keys "name" and "key". When uiHandler is null, because disableAP has already run, the
     * result is dropped.
     */
    private static void onLocalOnlyHotspotReady(WifiManager.LocalOnlyHotspotReservation reservation){
        String hotspotName = "";
        String password = "";

        if (Build.VERSION.SDK_INT > 29){
            hotspotName = reservation.getSoftApConfiguration().getSsid();
            password = reservation.getSoftApConfiguration().getPassphrase();
            int securityType = reservation.getSoftApConfiguration().getSecurityType();
            Logger.d(TAG, "LocalOnlyHotspotCallback-onStarted::getSoftApConfiguration=> "+ reservation.getSoftApConfiguration().toString() );
            Logger.d(TAG, "LocalOnlyHotspotCallback-onStarted: getSoftApConfiguration=> "+ hotspotName + " | "+ securityType );
        }else{
            hotspotName = reservation.getWifiConfiguration().SSID;
            password = reservation.getWifiConfiguration().preSharedKey;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", hotspotName);
            jsonObject.put("key", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (uiHandler != null) {
            Message.obtain(uiHandler,  Const.HANDLER_MSG.MSG_CREATE_AP_CB_SUCCESS.ordinal(), jsonObject).sendToTarget();
        }
    }

    /**
     * An empty password yields an open network; otherwise WPA and RSN with both TKIP and CCMP
     * ciphers and a PSK. password must not be null, because isEmpty is called on it.
     */
    private static WifiConfiguration createWifiConfiguration(String name, String password){
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = name;
        if (password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = password;
        }
        return config;
    }


    /**
     * Runs on a new thread each call, so it returns at once and gives the caller no result.
     * cancelLocalOnlyHotspotRequest is invoked by reflection, and below API 26 nothing is done.
     * Any failure is only logged.
     */
    public static void cancelLocalHotspotRequest(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "cancelLocalHotspotRequest run()");

                try {
                    if (Build.VERSION.SDK_INT > 25) {
                        WifiManager manager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        try {
                            Method method = manager.getClass()
                                    .getMethod("cancelLocalOnlyHotspotRequest");
                            // 調用cancel-local-only-hotspot-request方法
                            method.invoke(manager);
                        } catch (NoSuchMethodException ex) {
                            ex.printStackTrace();
                            Logger.e(TAG, "cancelLocalOnlyHotspotRequest NoSuchMethodException: " + ex);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.e(TAG, "cancelLocalOnlyHotspotRequest Exception: " + ex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "cancelLocalHotspotRequest Exception: " + e.toString());
                }
            }
        }).start();
    }

    /**
     * The flag and uiHandler are cleared before anything is closed, so callbacks still pending
     * from enableAP stop reaching the UI.
     */
    public static void disableAP(Context context) {
        Logger.d(TAG, "disableAP");

        AppContext.isNeedDisableAP = false;
        uiHandler = null;

        // On API 30+ the stored reservation is closed without first checking isApEnabled. On API
        // 29 and below, nothing is closed unless isApEnabled reports the AP as on.
        if (Build.VERSION.SDK_INT > 29){
            //Android 11 or higher
            closeLocalOnlyHotspotForAndroid11();
        }
        else if (isApEnabled(context)){
            // API 25 also takes the setWifiApEnabled(false) route, even though enableAP started it
            // through startTethering.
            if (Build.VERSION.SDK_INT >= 26){
                //Android 8 ~ Android 10
                closeLocalOnlyHotspot();
            }else {
                //Android 7 or ealier
                disableWifiAp(context);
            }
        }
    }

    /**
     * Reads the current AP configuration by reflection and passes it back with false to switch the
     * AP off. Any exception is printed and ignored.
     */
    private static void disableWifiAp(Context context){
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Logger.d(TAG, "call setWifiApEnabled");

            Method getWifiApConfiguration = wifiManager.getClass().getMethod("getWifiApConfiguration");
            getWifiApConfiguration.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);
            Method setWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabled.invoke(wifiManager, config, false);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * The field is not cleared after close, so it still refers to the closed reservation until the
     * next onStarted replaces it.
     */
    private static void closeLocalOnlyHotspotForAndroid11(){
        //android 11 or higher
        WifiManager.LocalOnlyHotspotReservation reservation = null;
        if( localOnlyHotspotReservationObject == null){
            Logger.w(TAG,"localOnlyHotspotReservationObject is null");
        }else {
            Logger.d(TAG,"call localOnlyHotspotReservationObject.close()");
            reservation = (WifiManager.LocalOnlyHotspotReservation)localOnlyHotspotReservationObject;
            reservation.close();
        }
    }

    /*
     * summary: closes the latest AP reservation on Android 8~10, where CreateAP may have been started several times
     */
    private static void closeLocalOnlyHotspot(){
        Logger.d(TAG,"call localOnlyHotspotReservationRefList close ");

        // -1 means no reservation was recorded. Otherwise the counter is the index of the newest
        // entry: after three starts it is 2, so entry 2 is closed here and entries 0 and 1 are
        // not. Neither the list nor the counter is reset afterwards.
        if( startAPTimes == -1 || localOnlyHotspotReservationRefList.get(startAPTimes) == null){
            return;
        }

        Logger.d(TAG,String.format("call localOnlyHotspotReservationRef(%d).close()", startAPTimes));

        WifiManager.LocalOnlyHotspotReservation localOnlyHotspotReservationRef = (WifiManager.LocalOnlyHotspotReservation)localOnlyHotspotReservationRefList.get(startAPTimes);
        localOnlyHotspotReservationRef.close();
    }

    /**
     * Looks in the saved client networks rather than the AP configuration. Saved SSIDs carry
     * surrounding quotes, so "AP1234" is compared with "\"AP1234\"". The first match is returned,
     * and null is returned when there is no match or the list is null.
     */
    public static WifiConfiguration getAPConfigBySSID(Context context,
                                                      String SSID) {
        Logger.d(TAG, "getAPConfig for " + SSID);

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wm.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                if (network.SSID.equals("\"" + SSID + "\"")) {
                    Logger.i(TAG, String.format("%s is exist and networkID = %s", network.SSID, network.networkId));
                    return network;
                }
            }
        }

        Logger.i(TAG, "getAPConfigBy return null for " + SSID);
        return null;
    }

    /**
     * getDeclaredMethod only finds the method when it is declared on the runtime class of the
     * manager itself. Any reflection failure leaves the result null, which callers treat as "no
     * configuration".
     */
    public static WifiConfiguration getAPConfig(Context context) {
        Logger.d(TAG, "getAPConfig");

        WifiConfiguration configuration = null;
        WifiManager wifimanager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifimanager.getClass().getDeclaredMethod(
                    "getWifiApConfiguration");

            configuration = (WifiConfiguration) method.invoke(wifimanager);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getAPConfig Exception: " + e);
        }
        return configuration;
    }

    /**
     * Returns false when the method cannot be found or invoked; otherwise it returns the method's
     * own boolean result.
     */
    public static boolean setAPConfig(Context context,
                                      WifiConfiguration configuration) {
        boolean ret = false;
        WifiManager wifimanager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifimanager.getClass().getDeclaredMethod(
                    "setWifiApConfiguration", WifiConfiguration.class);

            ret = (Boolean) method.invoke(wifimanager, configuration);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "setAPConfig Exception: " + e.toString());
        }

        Logger.d(TAG, "setAPConfig return " + ret);
        return ret;
    }

    /**
     * First removes any saved client network with the same SSID, without checking the result of
     * removeNetwork. It then builds the same security settings as createWifiConfiguration and
     * delegates to the reflective setter. newPassword must not be null.
     */
    public static boolean setAPConfig(Context context, String newName,
                                      String newPassword) {
        Logger.d(TAG, "setAPConfig " + newName + " " + newPassword);

        boolean result = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiConfiguration apNetwork = getAPConfigBySSID(context, newName);
            if (apNetwork != null) {
                wifiManager.removeNetwork(apNetwork.networkId);
            }

            WifiConfiguration config = new WifiConfiguration();
            config.SSID = newName;
            if (newPassword.isEmpty()) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.preSharedKey = newPassword;

                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            result = APManager.setAPConfig(context, config);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "setAPConfig Exception: " + e);
        }
        Logger.d(TAG, "setAPConfig return " + result);
        return result;
    }

    /**
     * Whether the source is still on the target's hotspot, so a failed send is worth retrying:
     * the hotspot network that WifiConnector bound is still up, or, without one, the Wi-Fi is
     * connected to the hotspot's SSID.
     */
    public static boolean isAPConnected() {
        boolean ret = false;
        try {
            Context context = AppContext.getContext();
            // When a hotspot network was bound, it counts as connected while ConnectivityManager
            // still returns capabilities for it; otherwise the current Wi-Fi SSID must equal the
            // stored AP name.
            Network network = AppContext.apConnectionInfo.getHotspotNetwork();
            if (network != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ret = cm.getNetworkCapabilities(network) != null;
            } else {
                ret = WifiController.isWifiConnected(context)
                        && WifiController.getSSID(context).equals(AppContext.apConnectionInfo.getApName());
            }
        } catch (Exception e) {
            // Any exception, for example no connection info being present yet, leaves the result
            // false.
            Logger.e(TAG, "isAPConnected Exception: " + e.toString());
        }
        Logger.d(TAG, "isAPConnected return " + ret);
        return ret;
    }

    /**
     * Queries the AP state by reflection; any failure is reported as false, which makes disableAP
     * skip closing on API 29 and below.
     */
    public static boolean isApEnabled(Context context) {
        boolean ret = false;
        try {
            WifiManager manager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            ret = (Boolean) method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "isApEnabled Exception: " + e.toString());
        }

        Logger.d(TAG, "isApEnabled return " + ret);
        return ret;
    }

    /**
     * Quotes are stripped, the name must start with the prefix, be longer than six characters, and
     * split on "-" into exactly two parts. The first six characters of the first part and the
     * whole second part go to Util.validateCheckSum. Example: "\"AP1234-xyz\"" becomes
     * "AP1234-xyz" and gives validateCheckSum("AP1234", "xyz").
     */
    public static boolean checkAPNameFormat(String name) {
        Logger.d(TAG, "checkAPNameFormat: " + name);

        boolean ret = false;
        if (StringUtils.isEmpty(name)){
            Logger.d(TAG, name + " is not valid format");
            return ret;
        }

        String apName = name.replace("\"", "");

        try {
            if (apName.startsWith(AP_NAME_PREFIX) && apName.length() > 6) {
                String[] items = apName.split("-");
                if(items.length == 2) {
                    // A first part shorter than six characters, such as in "AP1-234567", makes
                    // substring throw; the catch turns that into false.
                    ret = Util.validateCheckSum(items[0].substring(0, 6), items[1]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, "checkAPNameFormat Exception: " + e.toString());
        }

        if (ret){
            Logger.i(TAG, apName + " is a valid SSID");
        }else {
            Logger.d(TAG, name + " is not valid format");
        }
        return ret;
    }

//-- tethering related

    public static ArrayList<ClientScanResult> getClientList(
            boolean onlyReachables, int reachableTimeout) {
        BufferedReader br = null;
        ArrayList<ClientScanResult> result = new ArrayList<>();
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    String MAC = splitted[3];
                    // Each dot matches any character, so any six two-character groups separated by
                    // colons pass this check.
                    if (MAC.matches("..:..:..:..:..:..")) {
                        boolean isReachable = InetAddress.getByName(
                                splitted[0]).isReachable(reachableTimeout);

                        // With onlyReachables false every matching row is returned, flagged with
                        // its reachability; with true only the rows that answered are returned.
                        if (!onlyReachables || isReachable) {
                            result.add(new ClientScanResult(splitted[0],
                                    splitted[3], splitted[5], isReachable));
                        }

                        if (!isReachable) {
                            Logger.d(TAG, "isReachable == false at line : " + line);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        } finally {
            // Closes the reader whether or not the scan failed.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * Copies the SSID, key and DHCP settings of the configuration into its
     * vendor specific "mWifiApProfile" field, if present.
     */
    public static void setHTCSSID(WifiConfiguration myConfig) {
        try {
            // getDeclaredField throws when WifiConfiguration has no such field, and the catch at
            // the end turns that into doing nothing.
            Field wifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            wifiApProfileField.setAccessible(true);
            Object wifiApProfile = wifiApProfileField.get(myConfig);
            // Each field's accessibility is switched on only for its single read or write and then
            // switched off again.
            wifiApProfileField.setAccessible(false);
            if (wifiApProfile != null) {
                Field secretField = wifiApProfile.getClass().getDeclaredField("SSID");
                secretField.setAccessible(true);
                secretField.set(wifiApProfile, myConfig.SSID);
                secretField.setAccessible(false);

                secretField = wifiApProfile.getClass().getDeclaredField("ipAddress");
                secretField.setAccessible(true);
                // The address, subnet mask and DHCP start address are fixed values and are not
                // taken from the configuration.
                secretField.set(wifiApProfile, "192.168.43.1");
                secretField.setAccessible(false);

                secretField = wifiApProfile.getClass().getDeclaredField("dhcpSubnetMask");
                secretField.setAccessible(true);
                secretField.set(wifiApProfile, "255.255.255.0");
                secretField.setAccessible(false);

                secretField = wifiApProfile.getClass().getDeclaredField("secureType");
                secretField.setAccessible(true);
                // The security type is written as "open" even though the pre-shared key is copied
                // on the next step.
                secretField.set(wifiApProfile, "open");
                secretField.setAccessible(false);

                secretField = wifiApProfile.getClass().getDeclaredField("key");
                secretField.setAccessible(true);
                secretField.set(wifiApProfile, myConfig.preSharedKey);
                secretField.setAccessible(false);

                secretField = wifiApProfile.getClass().getDeclaredField("startingIP");
                secretField.setAccessible(true);
                secretField.set(wifiApProfile, "192.168.43.20");
                secretField.setAccessible(false);

                secretField = wifiApProfile.getClass().getDeclaredField("dhcpEnable");
                secretField.setAccessible(true);
                secretField.set(wifiApProfile, 1);
                secretField.setAccessible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
