/*
 * Keeps one AppStatusInfo per app package and moves each through status strings as its transfer,
 * install and restore progress. Every lookup walks the list in order and acts on the first entry
 * whose package name equals the argument, so a later entry with the same package is never reached.
 * Setters given an unknown package do nothing. Queries on an unknown package return false, or
 * "INSTALLING" in getAppStatus. allAppStatus and isAllAppCompleted summarize the whole list from
 * each entry's isCompleted and isSuccess.
 */
package com.teltario.datatransfer.wireless.content.manager;

import com.teltario.datatransfer.wireless.bean.AppStatusInfo;
import com.quanonix.adtres.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Used to save apk installation status */
public class AppStatusManager {
    public static final String TAG = "AppStatusManager";

    /**
     * The list copies on write, so a loop here iterates a stable snapshot while another thread
     * adds an entry.
     */
    private List<AppStatusInfo> mAppStatusInfoList =
            new CopyOnWriteArrayList<AppStatusInfo>();

    /**
     * Only the first matching entry is consulted, and its isInstalled value is returned.
     */
    public boolean isAppInstalled(String pkgName) {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(pkgName)) {
                if (appStatusInfo.isInstalled()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Result 0 marks the entry TRANSFERRED; any other value marks it TRANSFER_FAIL.
     */
    public void setAppTransferStatus(String appPkgName, int result) {
        Logger.i(TAG, "setAppTransferStatus:" + appPkgName + " " + result);
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(appPkgName)) {
                if (result == 0) {
                    appStatusInfo.setAppStatus("TRANSFERRED");
                } else {
                    appStatusInfo.setAppStatus("TRANSFER_FAIL");
                }
                break;
            }
        }
    }

    /**
     * Any installStatus other than INSTALLED or INSTALL_FAIL leaves the matched entry's status
     * unchanged.
     */
    public void setAppInstallStatus(String appPkgName, String installStatus) {
        Logger.i(TAG, "setAppInstallStatus:" + appPkgName + " " + installStatus);
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(appPkgName)) {
                if (installStatus.equals("INSTALLED")) {
                    appStatusInfo.setAppStatus("INSTALLED");
                } else if (installStatus.equals("INSTALL_FAIL")) {
                    appStatusInfo.setAppStatus("INSTALL_FAIL");
                }
                break;
            }
        }
    }

    public void setAppStatusToInstalling(String appPkgName) {
        Logger.i(TAG, "setAppInstalling:" + appPkgName);
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(appPkgName)) {
                appStatusInfo.setAppStatus("INSTALLING");
                break;
            }
        }
    }

    /**
     * true gives RESTORED and false gives RESTORE_FAIL on the first matching entry.
     */
    public void setAppRestoreStatus(String appPkgName, boolean result) {
        Logger.i(TAG, "setAppRestoreStatus:" + appPkgName + " " + ((result) ? "true" : "false"));
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(appPkgName)) {
                if (result) {
                    appStatusInfo.setAppStatus("RESTORED");
                } else {
                    appStatusInfo.setAppStatus("RESTORE_FAIL");
                }
                break;
            }
        }
    }

    /**
     * Nothing checks for duplicates: adding a package twice keeps both entries, and lookups reach
     * only the first.
     */
    public void add(AppStatusInfo appStatusInfo) {
        mAppStatusInfoList.add(appStatusInfo);
    }

    /**
     * An empty list counts as all completed and gives true.
     */
    public boolean isAllAppCompleted() {
        Logger.i(TAG, "check isAllAppCompleted");

        boolean result = true;

        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (!appStatusInfo.isCompleted()) {
                result = false;
                break;
            }
        }

        Logger.i(TAG, "isAllAppCompleted:return" + (result ? "true" : "false"));

        return result;
    }

    /**
     * Starts at INSTALLED. The first entry that is not completed gives INSTALLING and ends the
     * scan, while a completed entry without success gives INSTALL_FAIL and the scan continues.
     * Example: [completed ok, completed failed, not completed] yields INSTALLING. The first two
     * alone yield INSTALL_FAIL, and an empty list yields INSTALLED.
     */
    public String allAppStatus() {
        Logger.i(TAG, "check allAppStatus");

        String result = "INSTALLED";

        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            Logger.d(TAG, appStatusInfo.getPackageName() + ":" + appStatusInfo.getAppStatus());
            if (!appStatusInfo.isCompleted()) {
                result = "INSTALLING";
                break;
            } else {
                if (!appStatusInfo.isSuccess()) {
                    result = "INSTALL_FAIL";
                }
            }
        }

        Logger.i(TAG, "allAppStatus:return" + result);

        return result;
    }

    /**
     * For the first matching entry, isSuccess is checked before isCompleted: success gives
     * INSTALLED, completion without success gives INSTALL_FAIL, and anything else keeps
     * INSTALLING.
     */
    public String getAppStatus(String packageName) {
        Logger.i(TAG, "check getAppStatus" + packageName);

        String result = "INSTALLING";

        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)){
                if (appStatusInfo.isSuccess()) {
                    result = "INSTALLED";
                    break;
                }else if (appStatusInfo.isCompleted()){
                    result = "INSTALL_FAIL";
                    break;
                }
                break;
            }
        }

        Logger.i(TAG, "getAppStatus:return" + result);

        return result;
    }

    /**
     * True when the first matching entry is completed or installing. Any other state, or no match,
     * gives false.
     */
    public boolean isAddInstallList(String packageName) {
        Logger.i(TAG, "check getAppStatus" + packageName);

        boolean result = false;

        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)){
                if (appStatusInfo.isCompleted()) {
                    result = true;
                    break;
                }else if (appStatusInfo.isInstalling()){
                    result = true;
                    break;
                }
                break;
            }
        }

        Logger.i(TAG, "isCompleted:return" + result);

        return result;
    }


    /**
     * Only this method takes the instance lock, so it is serialized just against other calls to
     * itself.
     */
    public synchronized void setAppDataArrived(String packageName) {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)) {
                appStatusInfo.setAppDataArrived(true);
                break;
            }
        }
    }

    /**
     * Returns the arrival flag of the first matching entry, or false when none matches.
     */
    public boolean isAppDataArrived(String packageName) {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)) {
                return appStatusInfo.isAppDataArrived();
            }
        }
        return false;
    }

    /**
     * Clears hasAppData on the first matching entry; setHasAppData sets it back.
     */
    public void hasNoAppData(String packageName) {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)) {
                Logger.i(TAG, "hasNoAppData found " + packageName);
                appStatusInfo.setHasAppData(false);
                break;
            }
        }
    }

    public void setHasAppData(String packageName) {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)) {
                Logger.i(TAG, "setHasAppData found " + packageName);
                appStatusInfo.setHasAppData(true);
                break;
            }
        }
    }

    public boolean hasAppData(String packageName) {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.getPackageName().equals(packageName)) {
                Logger.i(TAG, "hasAppData found " + packageName);
                return appStatusInfo.hasAppData();
            }
        }
        return false;
    }

    /**
     * Sets hasAppData back to true on every entry whose isNeedReset holds. The return value is
     * false in every case.
     */
    public boolean resetStatus() {
        for (AppStatusInfo appStatusInfo : mAppStatusInfoList) {
            if (appStatusInfo.isNeedReset()) {
                appStatusInfo.setHasAppData(true);
            }
        }

        return false;
    }
}
