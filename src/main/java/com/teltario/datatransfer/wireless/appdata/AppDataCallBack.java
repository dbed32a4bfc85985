/*
 * Defines the four callbacks that report per-package results, each carrying an AppDataInfo
 * snapshot: size, backup, restore, and name/description.
 */
package com.teltario.datatransfer.wireless.appdata;

import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;

public interface AppDataCallBack {

    void setAppDataSizeCallBack(AppDataInfo appDataInfo);

    void backupAppDataCallBack(AppDataInfo appDataInfo);

    void restoreAppDataCallBack(AppDataInfo appDataInfo);

    void setAppNameAndDescCallBack(AppDataInfo appDataInfo);
}
