/*
 * Defines the operations the app-data side of a transfer offers: binding to a service, finishing
 * or resetting a transfer, querying device state, and per-package name, size, backup and restore
 * requests.
 */
package com.teltario.datatransfer.wireless.appdata;

public interface AppData {
    boolean bindService();

    void finishTransfer();

    boolean resetTransfer();

    void unbindService();

    void rebindService();

    float getDeviceTemperature();

    void setWifiStatus(Boolean status);

    void setWifiScanStatus(Boolean status);

    int queryAPIVersion();

    void getAppNameAndDesc(String packageName);

    void getOnaPackageSize(String packageName, boolean zenUI);

    void backupPackageData(String packageName);

    void restorePackageData(String packageName);

    boolean isDeviceSupportBackup();

    boolean isPackageAllowBackup(String packageName);

    boolean isGoogleBackupIsRunning();
}
