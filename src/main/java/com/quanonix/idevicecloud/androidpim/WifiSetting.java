/*
 * Holds one Wi-Fi network as SSID, security mode and password, plus static helpers that move
 * networks from a property list onto the device. parseWiFiFromPList reads the list's "List of
 * known networks" array into WifiSetting objects, deriving the mode from the isWPA and WEP flags
 * and choosing a password by mode alone. addWifiSettingToDevice then takes one such object,
 * switches Wi-Fi on if needed, skips SSIDs already configured, builds a WifiConfiguration for
 * OPEN, WEP or PSK, and adds and saves it through WifiManager.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiSetting {
    private String WiFi_SSID;
    /**
     * Read as "OPEN", "WEP" or anything else, compared after upper-casing; every other value is
     * configured as WPA PSK.
     */
    private String WiFi_Security;
    private String WiFi_Password;
    private static String TAG = "WifiSetting";

    public WifiSetting(String ssid,String security, String password){
        this.WiFi_SSID =ssid;
        this.WiFi_Security =security;
        this.WiFi_Password =password;
    }

    public String getSSID(){
        return this.WiFi_SSID;
    }

    public String getSecurity(){
        return this.WiFi_Security;
    }

    public String getPassword(){
        return this.WiFi_Password;
    }

    /**
     * Returns true when the SSID already exists or the new network is added and saved; false on a
     * null item, no WifiManager, Wi-Fi that stays off, or a failed add or save. May block the
     * calling thread for about 30 seconds while Wi-Fi turns on.
     */
    public static boolean addWifiSettingToDevice(Context context, WifiSetting wifiItem) {
        if (wifiItem == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Logger.e(TAG, "getSystemService fail");
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            // Up to 30 attempts one second apart; an interrupt is printed and the loop carries on.
            int count = 30;
            while (count > 0) {
                if (wifiManager.isWifiEnabled()) {
                    break;
                }
                wifiManager.setWifiEnabled(true);
                count--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!wifiManager.isWifiEnabled()) {
                Logger.w(TAG, "set wifi on fail");
                return false;
            }
        }
        String ssid = wifiItem.getSSID();
        // Upper-casing lets "wep" or "open" match the comparisons below.
        String security = wifiItem.getSecurity().toUpperCase();
        Logger.i(TAG, "addWifiSettingToDevice ssid:" + ssid+",security:"+security);
        String password = wifiItem.getPassword();

        {
            // Nothing to add if a configuration for this SSID already exists
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            int configsSize = configs.size();
            for (int index = 0; index < configsSize; index++) {
                // Configured SSIDs are stored in double quotes, so Home is compared as "\"Home\"";
                // a match on SSID alone ends the method, even if security or password differ.
                if (Utility.stringEquals(configs.get(index).SSID, "\"" + ssid + "\"")) {
                    int ExistingNetId = configs.get(index).networkId;
                    Logger.d(TAG, "Found Existing network ssid :"+configs.get(index).SSID+", ExistingNetId ="+ExistingNetId);
                    Logger.i(TAG, "Wi-Fi setting already exists");
                    return true;
                }
            }
        }

        // Make new network configuration
        WifiConfiguration config = new WifiConfiguration();
        // Open networks use KeyMgmt.NONE and set no key.
        if (Utility.stringEquals(security, "OPEN")) {
            config.SSID = "\"" + ssid + "\"";
            config.hiddenSSID = false;  //通常网络都会广播SSID
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            /* KeyMgmt */
            config.allowedKeyManagement.set(KeyMgmt.NONE);   //开放网络
            /* PairwiseCiphers */
            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            /* Protocols */
            config.allowedProtocols.set(Protocol.RSN);
            config.allowedProtocols.set(Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        } else if (Utility.stringEquals(security, "WEP")) {
            config.SSID = "\"" + ssid + "\"";
            int passwordLen = password.length();
            // By the well-known WEP convention, 5 or 13 characters is an ASCII key and must be
            // quoted; any other length is passed unquoted as a hex key.
            if ((passwordLen != 5) && (passwordLen != 13)) {
                config.wepKeys[0] = password;
            } else {
                config.wepKeys[0] = "\"" + password + "\"";
            }
            // Index 0 makes the key in wepKeys[0] the one used to transmit.
            config.wepTxKeyIndex = 0;  //wepKeys和wepTxKeyIndex是联合起来使用的。
            config.hiddenSSID = false;

            /* AuthAlgorithms */
            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            /* Group Ciphers */
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            /* KeyMgmt */
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            /* PairwiseCiphers */
            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            /* Protocols */
            config.allowedProtocols.set(Protocol.RSN);
            config.allowedProtocols.set(Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {//WPA or WPA/WPA2 PSK
            // Quoting the pre-shared key marks it as an ASCII passphrase rather than a raw hex
            // key.
            config.SSID = "\"" + ssid + "\"";
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = false;
            /* Group Ciphers */
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            /*KeyMgmt*/  //这块选择与密码类型匹配的
            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            /* PairwiseCiphers */
            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            /* Protocols */
            config.allowedProtocols.set(Protocol.RSN);
            config.allowedProtocols.set(Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        // addNetwork returns -1 when the configuration is rejected.
        int newNetworkId = wifiManager.addNetwork(config);
        if (newNetworkId == -1) {
            Logger.e(TAG, "addNetwork fail");
            return false;
        }
        // saveConfiguration persists the added network; its result becomes the return value.
        boolean isSaved = wifiManager.saveConfiguration();
        if(!isSaved) {
            Logger.w(TAG, "save wifi configure================> fail");
            return false;
        }
        return isSaved;
    }

    /**
     * Returns every entry parsed before any exception, so a bad entry ends the list early and a
     * missing or unreadable file yields an empty list.
     */
    static public  ArrayList<WifiSetting> parseWiFiFromPList(String plistFilePath){
        //创建一个list集合，
        ArrayList<WifiSetting> plistData = new ArrayList<WifiSetting>();

        JSONObject sourcePlist=new JSONObject();

        try{

            File plistFile = new File(plistFilePath);

            NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(plistFile);
            // The root must be a dictionary holding this key with an array of network
            // dictionaries; otherwise the cast or lookup throws and is caught below.
            NSArray wifiList = (NSArray)rootDict.objectForKey("List of known networks");
            NSObject [] wifiArrayList = wifiList.getArray();
            String ssidString="";
            String securityModeString = "";
            String passwordString="";
            NSDictionary Info=null;
            for (int i=0; i<wifiArrayList.length; i++){
                Info = (NSDictionary) wifiArrayList[i];
                // An entry without SSID_STR throws here, which stops parsing of all remaining
                // entries.
                ssidString = Info.objectForKey("SSID_STR").toString();
                securityModeString = getNetworkSecurityMode(Info);
                passwordString = getNetworkPasswrd(securityModeString);
                WifiSetting wifiItem = new WifiSetting(ssidString,securityModeString,passwordString);
                plistData.add(wifiItem);
            }

        }catch(Exception e){

            Logger.e(TAG,"parseWiFiFromPList e"+e.toString());
        }
        return plistData;

    }

    /**
     * isWPA equal to "1" takes precedence over WEP equal to "true", case-insensitively; with
     * neither flag the mode is OPEN.
     */
    static private String getNetworkSecurityMode(NSDictionary wifiDict){
        //The array conditons is WAP/WAP2(isWPA=1)--> WEP(WEP=true) ->OPEN
        String security = "OPEN";
        if(wifiDict.containsKey("isWPA")&& wifiDict.objectForKey("isWPA")!=null && Utility.stringEqualsIgnoreCase(wifiDict.objectForKey("isWPA").toString(), "1")){
            security = "WPA";
        }else if(wifiDict.containsKey("WEP")&& wifiDict.objectForKey("WEP")!=null && Utility.stringEqualsIgnoreCase(wifiDict.objectForKey("WEP").toString(), "true")) {
            security = "WEP";
        }
        return security;
    }

    /**
     * The password depends only on the mode: WEP and WPA each get one fixed value and OPEN gets an
     * empty string.
     */
    static private String getNetworkPasswrd(String security){

        String password = "";
        if(Utility.stringEqualsIgnoreCase(security, "WEP")){
            password = "1234567890";
        }else if(Utility.stringEqualsIgnoreCase(security, "WPA")){
            password = "placeholderPassword";
        }
        return password;
    }

}
