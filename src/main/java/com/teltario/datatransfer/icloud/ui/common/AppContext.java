package com.teltario.datatransfer.icloud.ui.common;

import com.quanonix.idevicecloud.icloud.iCloudManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the iCloud screens, the service and the notification for one transfer.
 */
public class AppContext {

    /** The system property that points the app at another iCloud web address. */
    public static final String ICLOUD_URL_PROPERTY = "icloud.url";
    public static final String DEFAULT_ICLOUD_URL = "https://www.icloud.com/";

    public static String iCloudUrl = configuredUrl();

    /** 0 contacts, 1 calendar, 2 key value, 3 CloudKit database origins, 4 cookie, 5 clientId, 6 dsid. */
    public static final Map<Integer, String> mMapConnectInfo = Collections.synchronizedMap(new HashMap<Integer, String>());

    public static iCloudManager cloudManager = null;

    public static boolean isLaunchFromOOBE = false;
    public static int OOBE_TYPE = 0;
    public static int workingMode = 0;
    public static int latestResultCode = -1;
    public static int appTheme = 0;
    public static int estimatedTimeMinutes = 0;
    public static double speedOfTransferFile = 0;

    public static Map<Integer, ModuleInfo> moduleInfoMap = new HashMap<Integer, ModuleInfo>();
    public static String serialNumber = "";

    public static boolean canBeSwipeOff = false;
    public static boolean isNeedPlayNotificationSoundForTransferDone = false;
    public static boolean hasLogin = false;
    public static boolean isFilesChecked = false;

    private static int sWorkingStatus = 0;
    private static boolean sSKU_WW = false;
    private static boolean sSKU_CN = false;
    private static boolean sNetWorkTimeoutFail = false;

    private static String configuredUrl() {
        return System.getProperty(ICLOUD_URL_PROPERTY, DEFAULT_ICLOUD_URL);
    }

    public static synchronized int getWorkingStatus() {
        return sWorkingStatus;
    }

    public static synchronized void setWorkingStatus(int status) {
        sWorkingStatus = status;
    }

    public static Map<Integer, ModuleInfo> selectedModuleMap() {
        Map<Integer, ModuleInfo> selected = new HashMap<Integer, ModuleInfo>();
        for (ModuleInfo moduleInfo : moduleInfoMap.values()) {
            if (moduleInfo.isChoose()) {
                selected.put(moduleInfo.getModuleType(), moduleInfo);
            }
        }
        return selected;
    }

    public static boolean isSKU_WW() {
        return sSKU_WW;
    }

    public static void setSKU_WW(boolean isWW) {
        sSKU_WW = isWW;
    }

    public static boolean isSKU_CN() {
        return sSKU_CN;
    }

    public static void setSKU_CN(boolean isCN) {
        sSKU_CN = isCN;
    }

    public static void setNetWorkTimeoutFail(boolean fail) {
        sNetWorkTimeoutFail = fail;
    }

    public static boolean istNetWorkTimeoutFail() {
        return sNetWorkTimeoutFail;
    }

    /** Ends the session: the web address goes back to its configured value. */
    public static void clear() {
        iCloudUrl = configuredUrl();
        synchronized (mMapConnectInfo) {
            mMapConnectInfo.clear();
        }
        cloudManager = null;
        moduleInfoMap.clear();
        serialNumber = "";
        setWorkingStatus(0);
        workingMode = 0;
        estimatedTimeMinutes = 0;
        hasLogin = false;
        isFilesChecked = false;
        canBeSwipeOff = false;
        isNeedPlayNotificationSoundForTransferDone = false;
        sNetWorkTimeoutFail = false;
    }
}
