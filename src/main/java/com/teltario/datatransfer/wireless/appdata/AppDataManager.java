/*
 * Defines how AppDataInfo updates are received, and how the app-data storage directory is found
 * and cleared.
 */
package com.teltario.datatransfer.wireless.appdata;

import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;

public interface AppDataManager {

    void setAppDataInfo(AppDataInfo appDataInfo);

    String getBackupPath();

    void clearAppdataDir();
}
