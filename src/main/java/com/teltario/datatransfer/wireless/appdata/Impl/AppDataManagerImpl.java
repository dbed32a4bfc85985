/*
 * Acts as the front end for app-data work: it builds an AppDataImpl, hands it this manager, and
 * forwards bind, reset, query, size, backup and restore calls to it. Results come back through
 * setAppDataInfo and are passed on to the registered AppDataInfoListener, if one is set. The API
 * version is cached by queryAPIVersion and read back by getAPIVersion. It also works out the
 * storage directory used for app data, with one subdirectory per working mode, and can delete that
 * tree.
 */
package com.teltario.datatransfer.wireless.appdata.Impl;

import android.content.Context;
import android.os.Environment;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.appdata.AppData;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.AppDataManager;
import com.quanonix.adtres.Logger;

import java.io.File;

public class AppDataManagerImpl implements AppDataManager {

    private final static String TAG = "AppDataManagerImpl";
    public static boolean isCancelRestore;
    private Context mContext = null;
    private AppData mAppData = null;
    private AppDataInfoListener mAppDataInfoListener = null;
    private int mApiVersion = 0;
    public Object listenerLockedMutex = new Object();

    /**
     * Plain flag read and written only through the two accessors below; they do not synchronize on
     * listenerLockedMutex themselves.
     */
    private boolean listenerLocked = false;

    public boolean isListenerLocked(){
        Logger.d(TAG,"listenerLocked: " + listenerLocked);
        return listenerLocked;
    }

    public void setListenerLocked(boolean isLocked){
        Logger.d(TAG,"setListenerLocked: " + isLocked);
        listenerLocked = isLocked;
    }

    public AppDataManagerImpl(Context context) {
        mContext = context;
        // The AppDataImpl receives this instance, which implements AppDataManager, so it can
        // deliver AppDataInfo updates back through setAppDataInfo.
        mAppData = new AppDataImpl(mContext, this);
    }

    public void setAppDataInfoListener(AppDataInfoListener appDataInfoListener) {
        Logger.d(TAG, "setAppDataInfoListener");
        mAppDataInfoListener = appDataInfoListener;
    }

    public void reBindAppDataService() {
        Logger.d(TAG, "reBindAppDataService");
        mAppData.rebindService();
    }

    public void bindAppDataService() {
        Logger.d(TAG, "bindAppDataService");
        mAppData.bindService();
    }

    public void unBindAppDataService() {
        Logger.d(TAG, "unBindAppDataService");
        mAppData.unbindService();
    }

    /**
     * Returns the boolean result of AppData.resetTransfer, whereas resetTransport below calls
     * finishTransfer and returns nothing.
     */
    public boolean resetTransport2() {
        Logger.d(TAG, "resetTransport2");
        return mAppData.resetTransfer();
    }

    public void resetTransport() {
        Logger.d(TAG, "resetTransport");
        mAppData.finishTransfer();
    }

    public int queryAPIVersion() {
        Logger.d(TAG, "queryAPIVersion start...");
        int version = mAppData.queryAPIVersion();
        Logger.d(TAG, "queryAPIVersion = " + version);
        // Caches the version so getAPIVersion can return it without another query.
        mApiVersion = version;
        return version;
    }

    public float querySkinTemper() {
        Logger.d(TAG, "queryAPIVersion start...");
        float temperature = mAppData.getDeviceTemperature();
        Logger.d(TAG, "querySkinTemper = " + temperature);
        return temperature;
    }

    public void setWifiStatus(boolean wifiStatus) {
        Logger.d(TAG, "setWifiStatus start...");
        mAppData.setWifiStatus(wifiStatus);
        Logger.d(TAG, "setWifiStatus end ");
    }

    public void setWifiScanStatus(boolean enableScan) {
        Logger.d(TAG, "setWifiScanStatus start...");
        mAppData.setWifiScanStatus(enableScan);
        Logger.d(TAG, "setWifiScanStatus end ");

    }

    /**
     * Returns 0 until queryAPIVersion has been called at least once.
     */
    public int getAPIVersion() {
        Logger.d(TAG, "getAPIVersion = " + mApiVersion);
        return mApiVersion;
    }

    public void getNameAndDesc(String packageName) {
        mAppData.getAppNameAndDesc(packageName);
    }

    public void getOnePackageSize(String packageName, boolean isZenUI) {
        mAppData.getOnaPackageSize(packageName, isZenUI);
    }

    public void backupPackageData(String packageName) {
        mAppData.backupPackageData(packageName);
    }

    public void restorePackageData(String packageName) {
        mAppData.restorePackageData(packageName);
    }

    public boolean isDeviceSupportBackup() {
        return mAppData.isDeviceSupportBackup();
    }

    public boolean isPackageAllowBackup(String packageName) {
        return mAppData.isPackageAllowBackup(packageName);
    }

    public boolean isGoogleBackupIsRunning() {
        return mAppData.isGoogleBackupIsRunning();
    }

    @Override
    public void setAppDataInfo(AppDataInfo appDataInfo) {

        // A null listener is only logged; the update below is then dropped rather than queued.
        if (mAppDataInfoListener == null) {
            Logger.d(TAG, "mAppDataInfoListener==null");
        }
        if (appDataInfo != null) {
            // Reads the field once into a local, so a listener cleared by another thread between
            // the check and the call cannot cause a null dereference.
            AppDataInfoListener listener = mAppDataInfoListener;
            if (listener != null) {
                listener.appDataInfoChanged(appDataInfo);
            }
        }
    }

    @Override
    public String getBackupPath() {
        String subPath = "";
        // Working mode 2 selects the Backup/ subdirectory, and every other mode selects Restore/.
        if (AppContext.workingMode == 2) {
            subPath = "Backup/";
        } else {
            subPath = "Restore/";
        }
        // Tries Util.getStoragePath with false first, then with true. If both return null, it
        // falls back to the fixed /SDCARD root.
        String path = Util.getStoragePath(mContext, false);
        if (path == null) {
            path = Util.getStoragePath(mContext, true);
        }
        if (path == null) {
            path = "/SDCARD" + String.format("/%s/AppData/", mContext.getPackageName()) + subPath;
        } else {
            // For example, root /storage/emulated/0, package pkg and mode 2 give
            // /storage/emulated/0/pkg/AppData/Backup/.
            path += String.format("/%s/AppData/", mContext.getPackageName()) + subPath;
        }
        // Called on every request, so the returned directory has already been asked to exist
        // before callers write into it.
        Util.createDir(path);
        Logger.d(TAG, "getBackupPath: " + path);
        return path;
    }

    @Override
    public void clearAppdataDir() {
        Logger.d(TAG, "delete app data dir start...");
        // The root comes from the external storage directory, not from Util.getStoragePath. The
        // whole AppData tree under that root is removed, both Backup/ and Restore/.
        String path = Environment.getExternalStorageDirectory().getPath();
        String subPath = String.format("/%s/AppData/", mContext.getPackageName());
        Util.deleteDir(new File(path, subPath));
        Logger.d(TAG, "delete app data dir completed");
    }
}
