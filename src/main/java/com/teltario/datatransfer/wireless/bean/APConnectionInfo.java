/*
 * Carries the connection settings for one access-point link: its name, BSSID, password, Wi-Fi
 * network id, bound Network, socket port and security type. It also keeps the name and password
 * entered by the user. All fields are plain mutable properties with no validation.
 */
package com.teltario.datatransfer.wireless.bean;

import android.net.Network;

public class APConnectionInfo {

    private String apName = "";
    private String bssid = "";
    private String passWord = "";
    /**
     * Stays -1 until a network id is assigned through the setter.
     */
    private int wifiInfoNetworkId = -1;
    private Network hotspotNetwork = null;
    /**
     * Port used for the socket connection unless setSocketPort replaces it.
     */
    private int socketPort = 8898;


    /**
     * Default security type code used until setSecurityType is called.
     */
    private int securityType = 19;
    /**
     * Kept separately from apName and passWord; no method here copies values between the two
     * pairs.
     */
    private String userInputAPName = "";
    private String userInputPassWord = "";

    public APConnectionInfo() {
    }

    public Network getHotspotNetwork() {
        return hotspotNetwork;
    }

    public void setHotspotNetwork(Network hotspotNetwork) {
        this.hotspotNetwork = hotspotNetwork;
    }

    public int getWifiInfoNetworkId() {
        return wifiInfoNetworkId;
    }

    public void setWifiInfoNetworkId(int wifiInfoNetworkId) {
        this.wifiInfoNetworkId = wifiInfoNetworkId;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    public String getApName() {
        return apName;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserInputAPName() {
        return userInputAPName;
    }

    public void setUserInputAPName(String userInputAPName) {
        this.userInputAPName = userInputAPName;
    }

    public String getUserInputPassWord() {
        return userInputPassWord;
    }

    public void setUserInputPassWord(String userInputPassWord) {
        this.userInputPassWord = userInputPassWord;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }
}
