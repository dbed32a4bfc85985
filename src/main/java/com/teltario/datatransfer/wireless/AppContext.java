/*
 * Process-wide static state for a wireless data transfer session: the working mode and status, the
 * remote device and access point details, the module and app caches, and flags for what the user
 * selected. init stores the Context and prepares the app data manager. initForNewConnection and
 * initForNewTransfer reset parts of the state between sessions, and unInit restores nearly
 * everything to its starting value. Status changes feed the NotificationCenter, and
 * selectedModuleMap turns the cached modules into the set that is actually sent.
 */
package com.teltario.datatransfer.wireless;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataManagerImpl;
import com.teltario.datatransfer.wireless.bean.APConnectionInfo;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.DeviceInfo;
import com.teltario.datatransfer.wireless.bean.MediaFileListResultWrapper;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.NetworkCallbackWrapper;
import com.teltario.datatransfer.wireless.config.BlackListConfig;
import com.teltario.datatransfer.wireless.defaultsmsapp.SmsAppActivity;
import com.teltario.datatransfer.wireless.service.DataComModule;
import com.teltario.datatransfer.wireless.service.NotificationCenter;
import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppContext {
    private static final String TAG = "AppContext";

    /**
     * Set by init; getContext returns null until then.
     */
    private static Context mContext;
    private static NotificationCenter notificationCenter;

    public static DataComModule dataComModule;

    /**
     * Free-form status strings such as UNKNOWN, CRATING_AP and DONE_STOP; only DONE_STOP triggers
     * an action, in setWorkingStatus(String, Context).
     */
    private static String workingStatus = "UNKNOWN";
    private static int transferringStatus;
    /**
     * 1 means target mode and 2 means source mode, per isTargetMode and isSourceMode; unInit
     * resets it to 0, which is neither.
     */
    public static int workingMode;
    /**
     * Holds the ordinal of a Const.ResultCode value, not the enum itself.
     */
    public static int latestResultCode = Const.ResultCode.UNKNOWN.ordinal();

    public static DeviceInfo remoteDeviceInfo = new DeviceInfo();

    public static APConnectionInfo apConnectionInfo = new APConnectionInfo();

    // Default value is true;
    public static boolean isWholeStorageSelected = true;
    /**
     * Outside target mode, selectedModuleMap leaves out files sub-page modules and system settings
     * modules while these are false, unless a transfer is being resumed.
     */
    public static boolean isFilesChecked = true;
    public static boolean isSystemSettingsChecked = true;

    public static boolean isLaunchFromOOBE = false;
    public static int OOBE_TYPE;
    public static boolean isRunningInBackground = false;
    public static boolean isTestingFileTransferSpeed = false;

    public static int appTheme;

    public static int appSortRule = 0;

    public static Map<String, TunnelApp> tunnelAppMap = new HashMap<>();
    public static Map<Integer, ModuleInfo> moduleInfoMap = new HashMap<>();
    /**
     * Cleared only by unInit, so task order survives initForNewConnection.
     */
    public static Map<String, Integer> taskOrderMap = new HashMap<>();

    public static Map<String, AppInfo> zenUIAppInfoMap = new HashMap<>();
    public static Map<String, AppDataInfo> zenUIAppDataInfoMap = new HashMap<>();

    public static boolean isNeedShowHeadsUpNotification = true;

    public static boolean isNeedShowRemovableNotification = true;

    public static boolean isNeedDisableAP = false;

    public static long estimatedTimeMinutes = 0;

    public static String resultDataForKitkat = "";

    // File speed in MB/s: TaskManager measures it while files are sent; until then 3.5 is assumed.
    public static double speedOfTransferFile = 3.5;

    public static PowerManager.WakeLock wakeLock = null;
    public static AppDataManagerImpl appDataManager = null;

    public static boolean isResumeTransfer = false;
    public static boolean isTransportInit = false;
    public static boolean isOOBEBackground = false;

    /**
     * Holds the registered network callback so that unregisterNetworkCallback can remove it later.
     */
    public static NetworkCallbackWrapper networkCallbackWrapper = new NetworkCallbackWrapper();
    public static MediaFileListResultWrapper mediaFileListResultWrapper = new MediaFileListResultWrapper();

    public static Context getContext() {
        return mContext;
    }

    /**
     * Set by needRestoreWifi and needRestoreWifiScan, and consumed once by restoreWifiForTarget.
     */
    private static boolean mNeedRestoreWifi = false;
    private static boolean mNeedRestoreWifiScan = false;

    public static void init(Context context) {
        Logger.d(TAG, "init");
        mContext = context;

        // Reads workingMode, so setWorkingMode must already have run for a target device to start
        // in the CRATING_AP status.
        if (AppContext.isTargetMode()) {
            setWorkingStatus("CRATING_AP");
        } else {
            setWorkingStatus("UNKNOWN");
        }

        // The first call creates the manager; later calls reuse it and only rebind its service,
        // and the rebind is skipped on models on the app data blacklist.
        if (appDataManager == null) {
            appDataManager = new AppDataManagerImpl(context);
        } else {
            if (!BlackListConfig.isBlackAppDataDevice(Build.MODEL)) {
                appDataManager.bindAppDataService();
            }
        }

        // queryAPIVersion runs on a new thread so that init returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!BlackListConfig.isBlackAppDataDevice(Build.MODEL)) {
                    appDataManager.queryAPIVersion();
                }
            }
        }).start();
    }

    public static void unInit(Context context) {
        Logger.d(TAG, "unInit");
        // setTransferringStatus refreshes the notification, so the NotificationCenter must be set
        // before unInit runs.
        setWorkingMode(0);
        setWorkingStatus("UNKNOWN");
        setTransferringStatus(0);
        resultDataForKitkat = "";

        appSortRule = 0;
        latestResultCode = Const.ResultCode.UNKNOWN.ordinal();
        estimatedTimeMinutes = 0;
        speedOfTransferFile = 3.5;
        isLaunchFromOOBE = false;
        isRunningInBackground = false;
        isTestingFileTransferSpeed = false;
        isWholeStorageSelected = false;
        isFilesChecked = true;
        isSystemSettingsChecked = true;
        isNeedShowHeadsUpNotification = true;
        isNeedShowRemovableNotification = true;
        isNeedDisableAP = false;
        isResumeTransfer = false;
        isTransportInit = false;
        isOOBEBackground = false;

        // Clear the app info/icon cache
        tunnelAppMap.clear();
        moduleInfoMap.clear();
        taskOrderMap.clear();

        zenUIAppInfoMap.clear();
        zenUIAppDataInfoMap.clear();

        // New instances are assigned rather than reset, so code still holding the old objects
        // keeps their previous contents.
        remoteDeviceInfo = new DeviceInfo();
        apConnectionInfo = new APConnectionInfo();

        unregisterNetworkCallback(context);
        // Also disables the SMS app activity component for the given Context.
        SmsAppActivity.setActivityEnabled(context, false);
    }

    public static void initForNewConnection() {
        Logger.d(TAG, "initForNewConnection");

        // Resets only the per-connection choices and caches; workingMode, workingStatus,
        // apConnectionInfo and taskOrderMap are kept.
        AppContext.isTestingFileTransferSpeed = false;
        AppContext.isWholeStorageSelected = false;
        AppContext.isFilesChecked = true;
        AppContext.isSystemSettingsChecked = true;
        remoteDeviceInfo = new DeviceInfo();
        appSortRule = 0;

        // Clear the app info/icon cache
        tunnelAppMap.clear();
        moduleInfoMap.clear();

        zenUIAppInfoMap.clear();
        zenUIAppDataInfoMap.clear();
    }

    /**
     * Re-initializes state for a new transfer.
     */
    public static void initForNewTransfer() {
        Logger.d(TAG, "initForNewTransfer");

        AppContext.isNeedShowHeadsUpNotification = true;
        AppContext.isNeedShowRemovableNotification = true;
        // Clears the restore cancel flag so that a cancel from a previous transfer does not carry
        // over.
        AppDataManagerImpl.isCancelRestore = false;
    }

    public static boolean isLightTheme() {
        // Theme value 0 is light; any other value counts as not light.
        return appTheme == 0;
    }

    public static void setNotificationCenter(NotificationCenter notificationCenter) {
        AppContext.notificationCenter = notificationCenter;
    }

    public static NotificationCenter getNotificationCenter() {
        return notificationCenter;
    }

    public static void setWorkingMode(int workingMode) {
        Logger.d(TAG, "setWorkingMode: [" + workingMode + "]");
        AppContext.workingMode = workingMode;
    }

    public static int getWorkingMode() {
        // Logs on every read, not only when the value changes.
        Logger.d(TAG, "getWorkingMode: [" + workingMode + "]");
        return workingMode;
    }

    public static boolean isSourceMode() {
        return workingMode == 2;
    }

    public static boolean isTargetMode() {
        return workingMode == 1;
    }

    public static void setWorkingStatus(String workingStatus) {
        AppContext.workingStatus = workingStatus;
    }

    public static void setWorkingStatus(String workingStatus, Context context) {
        AppContext.workingStatus = workingStatus;

        // Compares the field just assigned, so reaching DONE_STOP in target mode turns the access
        // point off through APManager.
        synchronized (workingStatus) {
            if (AppContext.workingStatus.equals("DONE_STOP")) {
                if (AppContext.isTargetMode()) {
                    APManager.disableAP(context);
                }
            }
        }
    }

    public static String getWorkingStatus() {
        return workingStatus;
    }

    public static int getTransferringStatus() {
        return transferringStatus;
    }

    public static void setTransferringStatus(int transferringStatus) {
        AppContext.transferringStatus = transferringStatus;
        // Every change redraws the notification with the current working status string, so
        // notificationCenter must be set first.
        notificationCenter.updateNotification(getWorkingStatus());
    }

    /**
     * Builds a new map of chosen modules keyed by module type. In target mode (1) every chosen
     * module is taken as it is. Otherwise files and system settings modules also depend on their
     * checkbox flags, app modules are trimmed to their chosen apps, and all other chosen modules
     * pass through.
     */
    public static Map<Integer, ModuleInfo> selectedModuleMap() {
        Map<Integer, ModuleInfo> selectedModuleMap = new HashMap<>();
        if (AppContext.workingMode == 1) {
            for (ModuleInfo moduleInfo : moduleInfoMap.values()) {
                if (moduleInfo.isChoose()) {
                    selectedModuleMap.put(moduleInfo.getModuleType(), moduleInfo);
                }
            }
        } else {
            for (ModuleInfo moduleInfo : moduleInfoMap.values()) {
                if (moduleInfo.isChoose()) {
                    if (Util.isFilesSubPageType(moduleInfo.getModuleType())) {
                        if (AppContext.isResumeTransfer || AppContext.isFilesChecked) {
                            selectedModuleMap.put(moduleInfo.getModuleType(), moduleInfo);
                        }
                    } else if (Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                        if (AppContext.isResumeTransfer || AppContext.isSystemSettingsChecked) {
                            selectedModuleMap.put(moduleInfo.getModuleType(), moduleInfo);
                        }
                    } else if (Util.isAppModule(moduleInfo.getModuleType())) {
                        ArrayList<AppInfo> selectedApps = new ArrayList<>();
                        long totalSize = 0;
                        // The sub items of an app module are assumed to be AppInfo; the cast is
                        // unchecked.
                        for (AppInfo appInfo : (ArrayList<AppInfo>) moduleInfo.getSubItemList()) {
                            if (appInfo.isChoose()) {
                                selectedApps.add(appInfo);
                                totalSize += appInfo.getSize();
                            }
                        }
                        // Changes the cached ModuleInfo itself: with apps of 10, 20 and 30 bytes
                        // and the first and last chosen, the list holds 2 apps, the item count is
                        // 2 and the data size is 40, and later calls see only that trimmed list.
                        moduleInfo.setSubItemList(selectedApps);
                        moduleInfo.setItemCount(selectedApps.size());
                        moduleInfo.setDataSize(totalSize);

                        // A chosen app module with no chosen apps is still added, with a count of
                        // 0.
                        selectedModuleMap.put(moduleInfo.getModuleType(), moduleInfo);
                    } else {
                        selectedModuleMap.put(moduleInfo.getModuleType(), moduleInfo);
                    }
                }
            }
        }

        return selectedModuleMap;
    }

    /**
     * synchronized so that two callers cannot reset the transport at once; it acts only after the
     * transport was initialised and a manager exists.
     */
    public static synchronized void resetAppDataTransport() {
        Logger.d(TAG, "resetAppDataTransport");
        if (AppContext.isTransportInit) {
            Logger.d(TAG, "isTransportInit => true");
            if (AppContext.appDataManager != null) {
                Logger.d(TAG, "resetAppDataTransport start");
                AppContext.appDataManager.resetTransport();
                Logger.d(TAG, "resetAppDataTransport end");
            } else {
                Logger.d(TAG, "appDataManager => appDataManager is null");
            }
        } else {
            Logger.d(TAG, "isTransportInit => false");
        }
    }

    /**
     * Always returns true, as do isZenUIAppEnabled and isAppDataEnabled.
     */
    public static boolean isTunnelAppEnabled() {
        Logger.d(TAG, " Const.isEnableTunnel = true");
        return true;
    }

    public static boolean isZenUIAppEnabled() {
        Logger.d(TAG, " Const.isEnableZenUIApp = true");
        return true;
    }

    public static boolean isAppDataEnabled() {
        Logger.d(TAG, " Const.isEnableAppData = true");
        return true;
    }

    public static void unregisterNetworkCallback(Context context) {
        Logger.d(TAG, "unregisterNetworkCallback");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The two steps sit in separate try blocks so the process binding is still cleared when
        // unregistering fails.
        try {
            if (networkCallbackWrapper.netWorkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallbackWrapper.netWorkCallback);
                // Clearing the reference makes a repeated call skip the unregister step.
                networkCallbackWrapper.netWorkCallback = null;
                networkCallbackWrapper.isOnAvailableCalled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Passing null removes any binding of this process's traffic to a specific network.
            connectivityManager.bindProcessToNetwork(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void needRestoreWifi() {
        mNeedRestoreWifi = true;
    }

    public static boolean isNeedRestoreWifi() {
        return mNeedRestoreWifi;
    }

    public static void needRestoreWifiScan() {
        mNeedRestoreWifiScan = true;
    }

    /**
     * Re-enables wifi and wifi scanning through appDataManager only where a flag asked for it,
     * then clears that flag so each restore happens once; appDataManager must already exist.
     */
    public static void restoreWifiForTarget() {
        if (mNeedRestoreWifi) {
            AppContext.appDataManager.setWifiStatus(true);
            mNeedRestoreWifi = false;
        }

        if (mNeedRestoreWifiScan) {
            AppContext.appDataManager.setWifiScanStatus(true);
            mNeedRestoreWifiScan = false;
        }
    }


}
