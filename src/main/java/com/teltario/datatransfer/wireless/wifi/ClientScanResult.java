package com.teltario.datatransfer.wireless.wifi;

/**
 * One hotspot client read from the ARP table: its IP, MAC, network device and whether it
 * answered.
 */
public class ClientScanResult {
    public final String ipAddr;
    public final String hwAddr;
    public final String device;
    public final boolean isReachable;

    public ClientScanResult(String ipAddr, String hwAddr, String device, boolean isReachable) {
        this.ipAddr = ipAddr;
        this.hwAddr = hwAddr;
        this.device = device;
        this.isReachable = isReachable;
    }
}
