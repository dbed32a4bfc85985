/*
 * Runs received apps through install and app-data restore on Android, one app at a time. Callers
 * register apps with addAppInfo, restoreZenUIAppDataOnly or installAndRestoreForUnCompletedApp,
 * and those apps go onto a waiting list. The InstallDispatcher thread moves one entry at a time
 * onto the installing list, and the Installer thread writes that app's APKs into a
 * PackageInstaller session. The session callback, or a direct call for already installed or
 * data-only apps, reaches onAPKInstalled, which either starts a restore through
 * AppContext.appDataManager or finishes the app; when a restore is started, the restore listener
 * finishes the app later. Once the threads run, continueNextApp is what empties the installing
 * list and wakes both threads, while per-package states live in shared maps mirrored to DBUtil and
 * progress goes out as Handler messages.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataManagerImpl;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.SplitApk;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.quanonix.adtres.Logger;
import com.galmezo.service.DMIMsgParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallManager {

    private static final String TAG = "InstallManager";

    private Context mContext = null;
    private AppManager mAppManager = null;
    private Handler mMsgHandler = null;
    /**
     * Whether INSTALL_PACKAGES is granted, read once in the constructor. When false, addAppInfo
     * queues nothing, WAITING and INSTALLING entries are left out of the overall status count, and
     * onInstallCompleted neither reports per-app status nor advances the queue.
     */
    private boolean mHasPermissionToAutoInstall = false;

    private PackageInstaller mPackageInstaller = null;
    private PackageInstaller.SessionCallback mSessionCallback = null;

    /**
     * Both worker threads are created with the instance, so startInstallThread can run only once
     * per InstallManager, because Thread.start throws IllegalThreadStateException on a second
     * call.
     */
    private Installer mInstaller = new Installer();
    private InstallDispatcher mInstallDispatcher = new InstallDispatcher();

    /**
     * Apps queued for handling, in order. The InstallDispatcher waits on this list's monitor and
     * takes entries from index 0, and producers wake it with notifyAll under that monitor.
     */
    private List<AppInfo> mWaitingToInstallList = Collections.synchronizedList(new LinkedList<AppInfo>());
    /**
     * Holds at most the one app being installed. The Installer reads index 0 without removing it,
     * so the entry stays until continueNextApp clears the list, and while the list is non-empty
     * the dispatcher moves nothing else in.
     */
    private List<AppInfo> mInstallingList = Collections.synchronizedList(new LinkedList<AppInfo>());
    /**
     * Every AppInfo known to this manager, keyed by package name. The restore listener,
     * onAPKInstalled and the task manager's all-transferred check look apps up here, and a later
     * registration of the same package replaces the earlier object.
     */
    private Map<String, AppInfo> mAppInfoMap = new HashMap<>();

    /**
     * Install state per package; the shown code writes WAITING, INSTALLING, INSTALLED or
     * INSTALL_FAIL, and getAllAppsInstallAndRestoreStatus folds these into one overall value.
     */
    private Map<String, String> mInstallStatusMap = Collections.synchronizedMap(new HashMap<String, String>());   // <packageName, status>

    /**
     * Restore state for packages that carry app data: WAITING, RESTORING, SUCCESS or FAILURE.
     * Packages without an app data path get no entry, which inquireAppDataRestoreStatus reports as
     * failure.
     */
    private Map<String, String> mRestoreStatusMap = Collections.synchronizedMap(new HashMap<String, String>());   // <packageName, status>

    /**
     * Filled before any APK bytes are written, so onFinished can turn a finished session id back
     * into the package it installs; ids missing from both maps are ignored.
     */
    private Map<Integer, String> mSessionId_InstallPackageNameMap = Collections.synchronizedMap(new HashMap<Integer, String>());   // <sessionId, packageName>
    private Map<Integer, String> mSessionId_UnInstallPackageNameMap = Collections.synchronizedMap(new HashMap<Integer, String>());   // <sessionId, packageName>

    /**
     * Return code that MyPackageInstallObserver treats as success. INSTALL_REPLACE_EXISTING is
     * passed to installPackage, which only logs it.
     */
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_REPLACE_EXISTING = 2;

    public static final String ACTION_LAUNCHER_RESTORE = "com.teltario.datatransfer.LAUNCHER_RESTORED";

    public static final String ACTION_CLOCK_RESTORE = "com.teltario.datatransfer.CLOCK_RESTORED";

    public static final String ACTION_WEATHER_RESTORE = "com.teltario.datatransfer.WEATHER_RESTORED";

    public static final String PACKAGE_ASUS_LAUNCHER = "com.teltario.launcher";
    public static final String PACKAGE_ASUS_CLOCK = "com.teltario.deskclock";

    public static final String PACKAGE_ASUS_WEATHER = "com.teltario.weathertime";
    public static final String PACKAGE_TENCENT_ROG_WEATHER = "com.tencent.rog.weathertime";

    /**
     * Bundle key under which sendMessage repeats each message's arg1.
     */
    public static final String TASK_MOD_ID = "task_mod";

    /**
     * The permission check and the restore listener are set up first. Then the PackageInstaller is
     * fetched and the session callback is registered on mMsgHandler, so session results arrive on
     * that handler's thread. The callback stays registered until stopInstallThread.
     */
    public InstallManager(Context mContext, Handler mMsgHandler) {
        this.mContext = mContext;
        this.mMsgHandler = mMsgHandler;
        this.mAppManager = new AppManager(this.mContext);
        this.mHasPermissionToAutoInstall = Util.checkPermission(this.mContext, "android.permission.INSTALL_PACKAGES");
        this.initAppDataRestoreCallback();
        this.mPackageInstaller = this.mContext.getPackageManager().getPackageInstaller();
        this.registerSessionCallback();
    }

    /**
     * The waiting list is cleared before the dispatcher starts and the installing list before the
     * Installer starts, so each thread begins from an empty list and blocks in wait until work is
     * queued.
     */
    public void startInstallThread() {
        Logger.d(TAG, "startInstallThread");
        this.mWaitingToInstallList.clear();
        this.mInstallDispatcher.start();
        this.mInstallingList.clear();
        this.mInstaller.start();
    }

    /**
     * Each thread gets its stop flag set before interrupt, so the InterruptedException that ends
     * its wait is caught inside its loop, and the loop then sees the flag and exits. The session
     * callback is unregistered last.
     */
    public void stopInstallThread() {
        Logger.d(TAG, "stopInstallThread");
        this.mInstallDispatcher.stopWork();
        this.mInstallDispatcher.interrupt();
        this.mInstaller.stopWork();
        this.mInstaller.interrupt();
        this.unRegisterSessionCallback();
    }

    /**
     * Registers a received app and marks it WAITING; a non-empty app data path also puts it
     * WAITING in the restore map. Only with install permission is it queued for the worker
     * threads. Without permission it stays in the maps until something else, such as
     * manualRestoreAppData, drives it to completion. Any exception, for example a null data path,
     * is logged and swallowed.
     */
    public void addAppInfo(AppInfo appInfo) {
        Logger.d(TAG, String.format("addAPPInfo: %s", appInfo.getPackageName()));
        try {
            String packageName = appInfo.getPackageName();

            this.mAppInfoMap.put(packageName, appInfo);

            this.mInstallStatusMap.put(packageName, "WAITING");

            if (!appInfo.getAppDataPath().isEmpty()) {
                this.mRestoreStatusMap.put(packageName, "WAITING");
                appInfo.setAppDataRestoreStatus("WAITING");
            }
            
            // wake-up InstallDispatcher thread to install the apk
            if (this.mHasPermissionToAutoInstall) {
                synchronized (this.mWaitingToInstallList) {
                    this.mWaitingToInstallList.add(appInfo);
                    Logger.d(TAG, String.format("addAPPInfo: %s => mWaitingToInstallList.notifyAll()", packageName));
                    this.mWaitingToInstallList.notifyAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "addAPPInfo: Exception: " + e.toString());
        }
    }

    /**
     * Treats the package as freshly installed and runs the same path as a finished session: state
     * INSTALLED, source APKs deleted unless the app is data-only, then a restore if data is
     * present. The package must already be in mAppInfoMap; otherwise onAPKInstalled hits a null
     * AppInfo, logs it and advances the queue.
     */
    public void manualRestoreAppData(String packageName) {
        Logger.d(TAG, "manualRestoreAppData: " + packageName);
        this.onAPKInstalled(packageName, "INSTALLED");
    }

    public String getAllAppsInstallAndRestoreStatus() {
        Logger.d(TAG, "getAllAppsInstallAndRestoreStatus");

        // Install states are folded first. Any WAITING or INSTALLING entry, counted only with
        // install permission, gives INSTALLING; otherwise any INSTALL_FAIL gives INSTALL_FAIL;
        // otherwise the result is INSTALLED. Other values are not counted.
        String status = "INSTALLED";
        int installCount = 0;
        int installFailCount = 0;
        int restoreCount = 0;
        int restoreFailCount = 0;

        synchronized (this.mInstallStatusMap) {
            for (Map.Entry<String, String> entry : this.mInstallStatusMap.entrySet()) {
                String packageName = entry.getKey();
                String _status = entry.getValue();
                Logger.d(TAG, String.format("App install status => %s : %s", packageName, _status));
                if (_status.equals("WAITING") || _status.equals("INSTALLING")) {
                    if (this.mHasPermissionToAutoInstall) {
                        installCount++;
                    }
                } else if (_status.equals("INSTALLED")) {

                } else if (_status.equals("INSTALL_FAIL")) {
                    installFailCount++;
                }
            }
        }

        if (installCount > 0) {
            status = "INSTALLING";
        } else {
            if (installFailCount > 0) {
                status = "INSTALL_FAIL";
            } else {
                status = "INSTALLED";
            }
        }


        // Restore states only matter once every install is settled. Example: install map {a:
        // INSTALLED, b: INSTALLED} with restore map {a: SUCCESS, b: RESTORING} gives INSTALLING,
        // and with b at FAILURE it gives INSTALL_FAIL. An install map holding an INSTALL_FAIL
        // returns INSTALL_FAIL without looking at restores.
        if (status == "INSTALLED") {
            synchronized (this.mRestoreStatusMap) {
                for (Map.Entry<String, String> entry : this.mRestoreStatusMap.entrySet()) {
                    String packageName = entry.getKey();
                    String _status = entry.getValue();
                    Logger.d(TAG, String.format("App data restore status => %s : %s", packageName, _status));
                    if (_status.equals("WAITING") || _status.equals("RESTORING")) {
                        restoreCount++;
                    } else if (_status.equals("SUCCESS")) {

                    } else if (_status.equals("FAILURE")) {
                        restoreFailCount++;
                    }
                }
            }

            if (restoreCount > 0) {
                status = "INSTALLING";
            } else {
                if (installCount == 0) {
                    if (restoreFailCount > 0) {
                        status = "INSTALL_FAIL";
                    } else {
                        status = "INSTALLED";
                    }
                }
            }
        }

        Logger.d(TAG, "getAllAppsInstallAndRestoreStatus return:" + status);
        return status;
    }

    /**
     * Queues a restore of app data without installing anything. With JSON, the AppInfo is used
     * exactly as parsed. Without JSON, a matching module-info entry or a fresh AppInfo gets the
     * package, the data path, sizes from the file length and the data-only flag. Either way the
     * app is marked INSTALLED with restore WAITING and is queued even without install permission,
     * so a data-only AppInfo reaches onAPKInstalled through the Installer with no install.
     */
    public void restoreZenUIAppDataOnly(String packageName, String appDataPath, String appInfoJSON) {
        Logger.d(TAG, String.format("restoreZenUIAppDataOnly: %s, %s, %s", packageName, appDataPath, appInfoJSON));
        try {
            AppInfo appInfo = null;
            if (!appInfoJSON.isEmpty()) {
                appInfo = AppInfo.fromJSONString(appInfoJSON);
            } else {
                appInfo = this.getZenUIAppInfoFromModuleInfoMap(packageName);
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }

                appInfo.setPackageName(packageName);
                appInfo.setAppDataPath(appDataPath);

                // The size fields stay unset when the file is missing; the restore progress total
                // is later read from getAppDataSize.
                if (new File(appDataPath).exists()) {
                    appInfo.setAppDataSize(new File(appDataPath).length());
                    appInfo.setSize(new File(appDataPath).length());
                }

                appInfo.setOnlyRestoreAppData(true);
            }

            if (appInfo != null) {
                this.mAppInfoMap.put(appInfo.getPackageName(), appInfo);
                this.mInstallStatusMap.put(appInfo.getPackageName(), "INSTALLED");
                this.mRestoreStatusMap.put(appInfo.getPackageName(), "WAITING");
                appInfo.setAppDataRestoreStatus("WAITING");
                synchronized (this.mWaitingToInstallList) {
                    this.mWaitingToInstallList.add(appInfo);
                    Logger.d(TAG, String.format("restoreZenUIAppDataOnly: %s => mWaitingToInstallList.notifyAll()", appInfo.getPackageName()));
                    this.mWaitingToInstallList.notifyAll();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "restoreZenUIAppDataOnly Exception: " + e.toString());
        }
    }

    /**
     * Maps the restore state to an int: 0 for SUCCESS; 1 for FAILURE or a package with no entry;
     * -1 for WAITING, RESTORING or any other value, meaning still pending.
     */
    public int inquireAppDataRestoreStatus(String packageName) {
        Logger.d(TAG, "inquireAppDataRestoreStatus: " + packageName);
        synchronized (this.mRestoreStatusMap) {
            String status = this.mRestoreStatusMap.get(packageName);
            if(status == null){
                status = "FAILURE";
            }
            Logger.d(TAG, "inquireRestoreStatus return: " + status);
            if (status.equals("SUCCESS")) {
                return 0;
            } else if (status.equals("FAILURE")) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Rebuilds the queue from the apps that DBUtil.query3thTransferDoneApp returns. Each app is
     * re-registered with its stored install and restore states. Unfinished installs are requeued
     * when permission allows, and installed apps whose data is still waiting or restoring are
     * collected for a restore.
     */
    public void installAndRestoreForUnCompletedApp() {
        Logger.d(TAG, "installAndRestoreForUnCompletedApp");

        try {
            List<AppInfo> appInfos = DBUtil.query3thTransferDoneApp();
            List<AppInfo> waitingRestoreAppInfos = new ArrayList<AppInfo>();

            for (AppInfo appInfo : appInfos) {
                this.mAppInfoMap.put(appInfo.getPackageName(), appInfo);

                this.mInstallStatusMap.put(appInfo.getPackageName(), appInfo.getInstallStatus());
                if (!appInfo.getAppDataPath().isEmpty()) {
                    this.mRestoreStatusMap.put(appInfo.getPackageName(), appInfo.getAppDataRestoreStatus());
                }

                // INSTALLING counts as not done, so an install that was in progress is queued and
                // started again from the beginning.
                if (appInfo.getInstallStatus().equals("WAITING") ||
                        appInfo.getInstallStatus().equals("INSTALLING")) {
                    if (this.mHasPermissionToAutoInstall) {
                        this.mWaitingToInstallList.add(appInfo);
                    }
                } else if (appInfo.getInstallStatus().equals("INSTALLED") && appInfo.isAllowBackupAppData() &&
                        !appInfo.getAppDataPath().isEmpty() && appInfo.isAppDataWaitingRestoreOrRestoring()) {
                    // Every app waiting for restore is kept, in query order.
                    waitingRestoreAppInfos.add(appInfo);
                }
            }

            // Without install permission no worker drives restores, so each collected app goes
            // through onAPKInstalled right here, one after another on the caller's thread. With
            // permission the dispatcher is woken whether or not restores were found, since
            // requeued installs may be waiting.
            if (!waitingRestoreAppInfos.isEmpty()) {
                if (!this.mHasPermissionToAutoInstall) {
                    for (AppInfo waitingRestoreAppInfo : waitingRestoreAppInfos) {
                        this.onAPKInstalled(waitingRestoreAppInfo.getPackageName(), "INSTALLED");
                    }
                } else {
                    Logger.d(TAG, "has waitingRestoreAppInfos for auto install: " + waitingRestoreAppInfos.size());
                    // Put at the head of the waiting list so their restores run before any pending
                    // installs.
                    this.mWaitingToInstallList.addAll(0, waitingRestoreAppInfos);
                    synchronized (this.mWaitingToInstallList) {
                        this.mWaitingToInstallList.notifyAll();
                    }
                }
            } else {
                if (this.mHasPermissionToAutoInstall) {
                    synchronized (this.mWaitingToInstallList) {
                        this.mWaitingToInstallList.notifyAll();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "installAndRestoreForUnCompletedApp Exception: " + e.toString());
        }
    }

    /**
     * Registers the listener through which AppContext.appDataManager reports restore progress and
     * results; events whose action is not 3 are dropped. Results update the AppInfo, the restore
     * map and DBUtil, then go to the task section as messages.
     */
    private void initAppDataRestoreCallback() {
        Logger.d(TAG, "initAppDataRestoreCallback");
        AppContext.appDataManager.setAppDataInfoListener(new AppDataInfoListener() {

            public void appDataInfoChanged(AppDataInfo appDataInfo) {
                Logger.d(TAG, "appDataInfoChanged => " + appDataInfo.toString());
                // 3: restore action
                if (appDataInfo.getPackageAction() == 3) {
                    AppInfo appInfo = mAppInfoMap.get(appDataInfo.getPackageName());
                    switch (appDataInfo.getPackageStatus()) {
                        // On success the state is stored in three places. A restored broadcast
                        // goes to the app, except that the launcher package is skipped at this
                        // call, and a finish message with result true is sent.
                        case 0: // success
                            Logger.d(TAG, String.format("[%s] RestoreAppData Finish [SUCCESS]", appDataInfo.getPackageName()));
                            appInfo.setAppDataRestoreStatus("SUCCESS");
                            mRestoreStatusMap.put(appDataInfo.getPackageName(), "SUCCESS");
                            DBUtil.updateAppDataRestoreStatus(appDataInfo.getPackageName(), "SUCCESS");

                            if (!appDataInfo.getPackageName().contains(InstallManager.PACKAGE_ASUS_LAUNCHER)) {
                                sendBroadcastToZenUIApp(appDataInfo.getPackageName());
                            }

                            sendRestoreStatusToTask(0, appDataInfo.getPackageName(), 0, 0);
                            break;
                        case -1: // in progress
                            // The total comes from the AppInfo's recorded data size. When no
                            // AppInfo is known the transferred size is used, so progress then
                            // reads as complete, for example 500/500.
                            long totalSize = 0;
                            if (appInfo != null) {
                                totalSize = appInfo.getAppDataSize();
                            } else {
                                totalSize = appDataInfo.getTransferredSize();
                            }
                            Logger.d(TAG, String.format("[%s] Restoring... [%d/%d]", appDataInfo.getPackageName(), appDataInfo.getTransferredSize(), totalSize));
                            appInfo.setAppDataRestoreStatus("RESTORING");
                            sendRestoreStatusToTask(-1, appDataInfo.getPackageName(), appDataInfo.getTransferredSize(), totalSize);
                            break;
                        case 1: // failure
                            Logger.d(TAG, String.format("[%s] RestoreAppData Finish [FAILURE]", appDataInfo.getPackageName()));
                            appInfo.setAppDataRestoreStatus("FAILURE");
                            mRestoreStatusMap.put(appDataInfo.getPackageName(), "FAILURE");
                            DBUtil.updateAppDataRestoreStatus(appDataInfo.getPackageName(), "FAILURE");
                            sendRestoreStatusToTask(1, appDataInfo.getPackageName(), 0, 0);
                            break;
                        case 2: // cancelled
                            // A cancel only sets the shared flag. While it stays set,
                            // onAPKInstalled marks each later restore FAILURE without starting it;
                            // the cancelled event itself does not complete the app.
                            AppDataManagerImpl.isCancelRestore = true;
                            break;
                    }


                    // Only the terminal results 0 and 1 complete the app; progress and cancel
                    // events do not advance the queue.
                    if (appDataInfo.getPackageStatus() == 1 || appDataInfo.getPackageStatus() == 0) {
                        onRestoreAppDataCompleted(appDataInfo.getPackageStatus(), appInfo, appDataInfo);
                    }

                }
            }
        });
    }

    /**
     * Reports the finished restore. When the queue is worker-driven or the app was data-only, it
     * also frees the Installer for the next app. Apps whose module type Util.isZenUIAppModule
     * accepts send that type and the result code; other apps ask the task section to recheck all
     * task statuses.
     */
    private void onRestoreAppDataCompleted(int status, AppInfo appInfo, AppDataInfo appDataInfo) {
        Logger.d(TAG, String.format("onRestoreAppDataCompleted: %d, %s, %s", status, appInfo.toString(), appDataInfo.toString()));

        // Send restore appdata status to Task section
        if (Util.isZenUIAppModule(Util.getZenUIAppModuleType(appInfo.getPackageName()))) {
            this.sendMessage(Const.HANDLER_MSG.MSG_SET_ZEN_UI_APP_TASK_STATUS.ordinal(), Util.getZenUIAppModuleType(appInfo.getPackageName()), status, null);
        } else {
            this.sendMessage(Const.HANDLER_MSG.MSG_CHECK_ALL_TASK_STATUS.ordinal(), 0, 0, null);
        }

        checkAllAppsInstallAndRestoreStatus();

        if (this.mHasPermissionToAutoInstall || appInfo.isOnlyRestoreAppData()) {
            Logger.d(TAG, String.format("[%s] restore app data finished, will handle next apk", appDataInfo.getPackageName()));
            this.continueNextApp();
        }
    }

    /**
     * Maps restore codes to messages: 0 and 1 become finish messages with result true or false,
     * and -1 becomes a progress message. Any other code sends nothing.
     */
    private void sendRestoreStatusToTask(int restoreStatus, String packageName, long transferSize, long totalSize) {
        long transferredSize = transferSize;

        switch (restoreStatus) {
            case 0: // success
                sendMessageFinishRestoreAppData(packageName, true);
                break;
            case 1: // failure
                sendMessageFinishRestoreAppData(packageName, false);
                break;
            case -1: // restoring
                sendMessageRestoreAppDataProgress(packageName, transferredSize, totalSize);
                break;
        }

    }

    /**
     * Payload example: {"package_name":"com.x"}, sent with the package's module type as arg1.
     */
    private void sendMessageStartRestoreAppData(String packageName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DMIMsgParam param = new DMIMsgParam();
        param.strData = jsonObject.toString();
        this.sendMessage(Const.HANDLER_MSG.MSG_START_RESTORE_APPDATA.ordinal(), getModuleTypeByPkgName(packageName), 0, param);
    }

    /**
     * The result is sent as the string "true" or "false", not as a JSON boolean.
     */
    private void sendMessageFinishRestoreAppData(String packageName, boolean isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", packageName);
            jsonObject.put("result", String.valueOf(isSuccess));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DMIMsgParam param = new DMIMsgParam();
        param.strData = jsonObject.toString();
        this.sendMessage(Const.HANDLER_MSG.MSG_RESTORE_APPDATA_FINISH.ordinal(), getModuleTypeByPkgName(packageName), 0, param);
    }

    /**
     * Example payload: {"package_name":"com.x","transferred":2048,"total_size":8192}; the values
     * are passed through unchanged.
     */
    private void sendMessageRestoreAppDataProgress(String packageName, long transferred, long total) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", packageName);
            jsonObject.put("transferred", transferred);
            jsonObject.put("total_size", total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DMIMsgParam param = new DMIMsgParam();
        param.strData = jsonObject.toString();
        this.sendMessage(Const.HANDLER_MSG.MSG_RESTORE_APPDATA_PROGRESS.ordinal(), getModuleTypeByPkgName(packageName), 0, param);
    }

    /**
     * Does nothing when there is no handler. arg1 is also copied into the message's Bundle under
     * TASK_MOD_ID, so receivers can read it from either place.
     */
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (this.mMsgHandler != null) {

            Bundle bundle = new Bundle();
            bundle.putInt(TASK_MOD_ID, arg1);

            Message msg = this.mMsgHandler.obtainMessage(what, arg1, arg2, obj);
            msg.setData(bundle);

            this.mMsgHandler.sendMessage(msg);
        }
    }

    /**
     * A package whose type from Util.getZenUIAppModuleType is accepted by Util.isZenUIAppModule
     * keeps that type; every other package gets 13.
     */
    private int getModuleTypeByPkgName(String packageName) {
        int zenUIModuleType = Util.getZenUIAppModuleType(packageName);
        if (!Util.isZenUIAppModule(zenUIModuleType)) {
            // module type of normal apps
            zenUIModuleType = 13;
        }
        return zenUIModuleType;
    }

    /**
     * Removes the received base APK, then each split beside it named package + "_split_" + split
     * file name + "ins". For example, package "com.x" with split "config.apk" gives
     * "com.x_split_config.apkins". Errors are logged and ignored, so a failed delete never stops
     * completion.
     */
    private void deleteSourceAPKs(AppInfo appInfo) {
        try {
            Util.deleteFile(appInfo.getPath());

            String path = new File(appInfo.getPath()).getParent();
            for (SplitApk splitApk : appInfo.getSplitApkArray()) {
                Util.deleteFile(path + "/" + appInfo.getPackageName() + "_split_" + new File(splitApk.getSplitPath()).getName() + "ins");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central completion step for an install. It is reached from the session callback,
     * MyPackageInstallObserver, manualRestoreAppData, the Installer's direct paths and install
     * failures. It records the state in memory and in DBUtil, deletes the source APKs, then either
     * starts a restore that finishes through the restore listener or completes the app now through
     * onInstallCompleted. Result code 0 means success and 1 means failure.
     */
    private void onAPKInstalled(String packageName, String status) {
        Logger.d(TAG, "onAPKInstalled: " + packageName + " " + status);
        try {

            // Taken under the map's lock so this update is ordered with the observer's
            // check-then-act on the same monitor.
            synchronized (this.mInstallStatusMap) {
                this.mInstallStatusMap.put(packageName, status);
            }

            DBUtil.updateAppInstallStatus(packageName, status);

            AppInfo appInfo = this.mAppInfoMap.get(packageName);

            Logger.d(TAG, "onAPKInstalled: " + appInfo.toString());

            // delete source APKs
            if (!appInfo.isOnlyRestoreAppData()) {
                this.deleteSourceAPKs(appInfo);
            }

            // A restore runs only when the install succeeded, backup is allowed, a data path is
            // set and the file exists. A set path with no file counts as a restore failure rather
            // than as no data.
            boolean bRestore = false;
            boolean bClearReceivedBytes = false;

            if (status.equals("INSTALLED")) {
                if (appInfo.isAllowBackupAppData() && !appInfo.getAppDataPath().isEmpty()) {
                    if (new File(appInfo.getAppDataPath()).exists()) {
                        bRestore = true;
                    } else {
                        bClearReceivedBytes = true;
                    }
                }

                if (bRestore) {
                    Logger.w(TAG, String.format("AppDataManagerImpl.isCancelRestore=%s", String.valueOf(AppDataManagerImpl.isCancelRestore)));
                    // A cancel reported earlier by the restore listener leaves
                    // AppDataManagerImpl.isCancelRestore set, and restores then fail here without
                    // doRestore being called.
                    if (!AppDataManagerImpl.isCancelRestore) {
                        Logger.d(TAG, "onAPKInstalled: doRestore: " + packageName);
                        this.doRestore(packageName);
                    } else {
                        Logger.w(TAG, String.format("onAPKInstalled: [%s] RestoreAppData Finish [FAILURE]", packageName));
                        appInfo.setAppDataRestoreStatus("FAILURE");
                        this.mRestoreStatusMap.put(packageName, "FAILURE");
                        DBUtil.updateAppDataRestoreStatus(packageName, "FAILURE");
                        this.sendRestoreStatusToTask(1, packageName, 0, 0);
                        this.onInstallCompleted(packageName, status, 1);
                    }
                } else if (bClearReceivedBytes) {
                    Logger.e(TAG, "onAPKInstalled: " + appInfo.getAppDataPath() + " not exists!");
                    appInfo.setAppDataRestoreStatus("FAILURE");
                    this.mRestoreStatusMap.put(appInfo.getPackageName(), "FAILURE");
                    DBUtil.updateAppDataRestoreStatus(appInfo.getPackageName(), "FAILURE");

                    this.sendRestoreStatusToTask(1, packageName, 0, 0);
                    this.onInstallCompleted(packageName, status, 1);
                } else {
                    Logger.w(TAG, "onAPKInstalled: appInfo.getAppDataPath() is empty, no app data to restore");
                    DBUtil.updateAppDataRestoreStatus(packageName, "NO_DATA_TO_RESTORE");
                    this.onInstallCompleted(packageName, status, (status.equals("INSTALLED")) ? 0 : 1);
                }
            } else {
                // Install failures skip restore entirely and complete with result 1.
                this.onInstallCompleted(packageName, status, 1);
            }
        } catch (Exception e) {
            // A missing AppInfo or any other error still moves the queue on, so the Installer is
            // not left waiting on this app.
            e.printStackTrace();
            Logger.e(TAG, "onAPKInstalled Exception: " + e.toString() + ", will handle next apk");
            this.continueNextApp();

        }
    }

    /**
     * Final step for an app that needs no restore or whose restore could not start. With install
     * permission it sends MSG_APK_INSTALL_STATUS with strData "package;status", for example
     * "com.x;INSTALLED", and afterwards advances the queue. An INSTALLED app also gets a
     * restore-finish message carrying result, and the overall status check runs in every case.
     */
    private void onInstallCompleted(String packageName, String status, int result) {
        Logger.d(TAG, String.format("onInstallCompleted %s, %s, %d", packageName, status, result));

        if (this.mHasPermissionToAutoInstall) {
            DMIMsgParam param = new DMIMsgParam();
            param.strData = packageName + ";" + status;

            this.sendMessage(Const.HANDLER_MSG.MSG_APK_INSTALL_STATUS.ordinal(), 13, 0, param);
        }

        if (status.equals("INSTALLED")) {
            this.sendRestoreStatusToTask(result, packageName, 0, 0);
        }
        this.checkAllAppsInstallAndRestoreStatus();

        if (this.mHasPermissionToAutoInstall) {
            this.continueNextApp();
        }
    }

    /**
     * Releases the current app. Clearing the installing list wakes the Installer from its
     * post-install wait and lets the dispatcher, woken next, move the following app in. The order
     * matters because the dispatcher only moves an app when the installing list is empty.
     */
    private void continueNextApp() {
        Logger.d(TAG, "continueNextApp");
        synchronized (this.mInstallingList) {
            Logger.d(TAG, "continueNextApp => mInstallingList.clear()");
            this.mInstallingList.clear();
            Logger.d(TAG, "continueNextApp => mInstallingList.notifyAll()");
            this.mInstallingList.notifyAll();
        }

        synchronized (this.mWaitingToInstallList) {
            Logger.d(TAG, "continueNextApp => mWaitingToInstallList.notifyAll()");
            this.mWaitingToInstallList.notifyAll();
        }
    }

    /**
     * Runs only once the task manager reports all apps transferred. It sends the overall status;
     * when that status is final (INSTALLED or INSTALL_FAIL), it also triggers the launcher
     * broadcast, resets the app-data transport and updates the notification. An INSTALLING result
     * sends the message only, and errors are logged.
     */
    public void checkAllAppsInstallAndRestoreStatus() {
        try {
            if (AppContext.dataComModule.getTaskManager().isAllAppTransferred(this.mAppInfoMap)) {
                String status = this.getAllAppsInstallAndRestoreStatus();

                DMIMsgParam param = new DMIMsgParam();
                param.strData = status;

                this.sendMessage(Const.HANDLER_MSG.MSG_ALL_APPS_INSTALL_STATUS.ordinal(), 13, 0, param);

                if (status.equals("INSTALLED") || status.equals("INSTALL_FAIL")) {
                    AppContext.dataComModule.getTaskManager().sendZenUIRestoredBroadcastToLauncher();
                    AppContext.resetAppDataTransport();
                    AppContext.getNotificationCenter().updateNotification(status);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "checkAllAppsInstallAndRestoreStatus Exception: " + e.toString());
        }
    }

    /**
     * Searches module infos whose type Util.isZenUIAppModule accepts, taking the first sub-item of
     * each as its AppInfo. It returns the one whose package matches, or null; other module types
     * are skipped unchecked.
     */
    private AppInfo getZenUIAppInfoFromModuleInfoMap(String packageName) {
        AppInfo appInfo = null;
        Iterator iterator = AppContext.moduleInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int type = (Integer) entry.getKey();
            ModuleInfo moduleInfo = (ModuleInfo) entry.getValue();
            if (!Util.isZenUIAppModule(type)) {
                continue;
            }
            appInfo = (AppInfo) moduleInfo.getSubItemList().get(0);

            if (appInfo.getPackageName().equals(packageName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * The start message and the RESTORING state go out before the request, so the task section
     * sees the start before any progress. The result is taken from the listener set in
     * initAppDataRestoreCallback, not from this call.
     */
    private void doRestore(String packageName) {
        Logger.d(TAG, "doRestore: " + packageName);
        this.sendMessageStartRestoreAppData(packageName);
        this.mRestoreStatusMap.put(packageName, "RESTORING");
        DBUtil.updateAppDataRestoreStatus(packageName, "RESTORING");
        Logger.d(TAG, String.format("[%s] RestoreAppData START...", packageName));
        AppContext.appDataManager.restorePackageData(packageName);
    }

    /**
     * Matches by substring, so a package name containing one of the known launcher, clock or
     * weather names gets that action. The intent is limited to the package itself, and unmatched
     * packages get no broadcast.
     */
    public void sendBroadcastToZenUIApp(String packageName) {
        Logger.d(TAG, String.format("sendBroadcastToZenUIApp for %s", packageName));
        String action = "";

        if (packageName.contains(InstallManager.PACKAGE_ASUS_LAUNCHER)) {
            action = InstallManager.ACTION_LAUNCHER_RESTORE;
        } else if (packageName.contains(InstallManager.PACKAGE_ASUS_CLOCK)) {
            action = InstallManager.ACTION_CLOCK_RESTORE;
        } else if (packageName.contains(InstallManager.PACKAGE_ASUS_WEATHER) || packageName.contains(InstallManager.PACKAGE_TENCENT_ROG_WEATHER)) {
            action = InstallManager.ACTION_WEATHER_RESTORE;
        }

        Logger.d(TAG, String.format("sendBroadcast: %s, %s", packageName, action));

        if (!action.isEmpty()) {
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            mContext.sendBroadcast(intent);
        }

    }

    /************************* PackageInstaller session callback **************************/
    private void registerSessionCallback() {
        // Only onFinished acts. A session id found in the install map completes that package with
        // INSTALLED or INSTALL_FAIL, an id in the uninstall map is only logged, and any other id
        // is ignored.
        this.mSessionCallback = new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                Logger.d(TAG, "SessionCallback-onCreated: " + sessionId);
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                Logger.d(TAG, "SessionCallback-onBadgingChanged: " + sessionId);
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                Logger.d(TAG, "SessionCallback-onActiveChanged: " + sessionId + " | " + active);
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                Logger.d(TAG, "SessionCallback-onProgressChanged: " + sessionId + " | " + progress);
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                Logger.d(TAG, "SessionCallback-onFinished: " + sessionId + " | " + success);
                if (mSessionId_InstallPackageNameMap.get(sessionId) != null) {
                    String pkgName = mSessionId_InstallPackageNameMap.get(sessionId);
                    Logger.d(TAG, "SessionCallback-onAPKInstalled: " + sessionId + " | " + pkgName + " | " + success);
                    onAPKInstalled(pkgName, success ? "INSTALLED" : "INSTALL_FAIL");
                } else if (mSessionId_UnInstallPackageNameMap.get(sessionId) != null) {
                    Logger.d(TAG, "SessionCallback-onAPKUninstalled: " + sessionId + " | " + mSessionId_UnInstallPackageNameMap.get(sessionId) + " | " + success);
                }
            }
        };
        // Callbacks are delivered through mMsgHandler, so onAPKInstalled runs on that handler's
        // thread for session results.
        this.mPackageInstaller.registerSessionCallback(this.mSessionCallback, this.mMsgHandler);
    }

    /**
     * Any error is logged and ignored, so stopInstallThread still completes.
     */
    private void unRegisterSessionCallback() {
        try {
            this.mPackageInstaller.unregisterSessionCallback(this.mSessionCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************** Installer **********************/

    class Installer extends Thread {
        /**
         * Set by stopWork and checked only between loop rounds, so a blocked wait ends through
         * interrupt.
         */
        private boolean stop = false;

        public Installer() {
        }

        public void stopWork() {
            this.stop = true;
        }

        /**
         * Blocks until the dispatcher puts an app on the installing list, reads it without
         * removing it, and installs it. doInstall itself waits afterwards until the list is
         * cleared, so apps are handled strictly one at a time.
         */
        public void run() {
            while (!stop) {
                try {
                    AppInfo appInfo = null;

                    synchronized (mInstallingList) {
                        while (mInstallingList.isEmpty()) {
                            Logger.d(TAG, "Installer => mInstallingList.isEmpty(),  mInstallingList.wait()...");
                            mInstallingList.wait();
                        }
                        appInfo = mInstallingList.get(0);
                    }

                    this.doInstall(appInfo);
                } catch (Exception e) {
                    Logger.e(TAG, "Installer Exception:  " + e.toString());
                }
            }
            Logger.d(TAG, "Installer exit");
        }

        /**
         * Chooses how the app reaches onAPKInstalled. Data-only and already INSTALLED apps skip
         * installation, and so does an app whose installed version is equal or newer. Otherwise
         * the APKs go to PackageInstaller, as a replacement when the device holds an older
         * version. Apart from the missing-file return, control ends in the wait on mInstallingList
         * below.
         */
        private void doInstall(final AppInfo appInfo) {
            Logger.d(TAG, "doInstall: " + appInfo);
            if (appInfo == null) {
                continueNextApp();
            }
            if (appInfo.isOnlyRestoreAppData()) {
                // Run on a separate thread so that the continueNextApp it leads to runs apart from
                // this thread rather than ahead of the wait below.
                new Thread(new Runnable() {
                    public void run() {
                        onAPKInstalled(appInfo.getPackageName(), "INSTALLED");
                    }
                }).start();
            } else if (appInfo.getInstallStatus().equals("INSTALLED")) {
                new Thread(new Runnable() {
                    public void run() {
                        onAPKInstalled(appInfo.getPackageName(), "INSTALLED");
                    }
                }).start();
            } else {
                // A missing base APK releases the queue at once without changing the install
                // state.
                if (!new File(appInfo.getPath()).exists()) {
                    Logger.d(TAG, appInfo.getPath() + " not exists!");
                    continueNextApp();
                    return;
                }

                // parse packageName
                String packageName = mAppManager.getPackageName(appInfo.getPath());
                if (StringUtils.isEmpty(packageName)) {
                    Logger.d(TAG, "reset packageName as " + appInfo.getPackageName());
                    packageName = appInfo.getPackageName();
                }

                // The status is keyed by the name parsed from the APK, or by appInfo's package
                // name if the parse failed.
                mInstallStatusMap.put(packageName, "INSTALLING");
                DMIMsgParam param = new DMIMsgParam();
                param.strData = packageName + ";" + "INSTALLING";
                sendMessage(Const.HANDLER_MSG.MSG_APK_INSTALL_STATUS.ordinal(), getModuleTypeByPkgName(packageName), 0, param);

                List<String> list = new ArrayList<String>();
                list.add(appInfo.getPath());
                String path = new File(appInfo.getPath()).getParent();
                for (SplitApk splitApk : appInfo.getSplitApkArray()) {
                    // Split files are expected next to the base APK, named as FileReceiver stores
                    // them: the split's file name with ".apkins" appended. For example, split
                    // "config.arm64.apk" gives "config.arm64.apk.apkins".
                    String apkPath = path + "/" + new File(splitApk.getSplitPath()).getName() + ".apkins";
                    list.add(apkPath);
                }

                // An installed copy is replaced only when the received versionCode is strictly
                // greater. For example, received 12 over installed 11 installs, while 11 over 11
                // just completes as INSTALLED. If the installed version cannot be read, it stays
                // 0.
                if (mAppManager.isApkInstalled(packageName)) {
                    PackageManager mPackageManager = mContext.getPackageManager();
                    int version = 0;
                    try {
                        version = mPackageManager.getPackageInfo(packageName, 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    Logger.d(TAG, String.format("compare version code[%s] %s : %d", packageName, appInfo.getVersionCode(), version));

                    if (Integer.parseInt(appInfo.getVersionCode()) > version) {
                        appInfo.setSystemApp(mAppManager.isSystemApp(packageName));
                        appInfo.setBeforeInstalledOnDevice(true);

                        installPackage(INSTALL_REPLACE_EXISTING, packageName, list);
                    } else {
                        Logger.d(TAG, appInfo.getPath() + ": not need to install, because the latest version has installed on the Target Device");
                        new Thread(new Runnable() {
                            public void run() {
                                onAPKInstalled(appInfo.getPackageName(), "INSTALLED");
                            }
                        }).start();
                    }
                } else {
                    installPackage(0, packageName, list);
                }
            }

            // Parked here until continueNextApp, or the dispatcher handing over the next app,
            // notifies mInstallingList. An interrupt from stopInstallThread also ends the wait.
            try {
                synchronized (mInstallingList) {
                    Logger.d(TAG, "Installer wait to be wakeup by PackageInstallCallBack,  mInstallingList.wait()......");
                    mInstallingList.wait();     // wakeup by PackageInstallCallBack
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /************************** InstallDispatcher **********************/
    class InstallDispatcher extends Thread {
        private boolean stop = false;

        public InstallDispatcher() {

        }

        public void stopWork() {
            this.stop = true;
        }

        /**
         * Moves one app at a time from the waiting list to the installing list. It waits while the
         * waiting list is empty; if an app is still installing, it waits once more for the next
         * notifyAll before rechecking. The move happens only if the installing list is then empty;
         * otherwise the loop starts over.
         */
        public void run() {
            while (!stop) {
                try {
                    synchronized (mWaitingToInstallList) {
                        Integer listSize = mWaitingToInstallList.size();
                        Integer installingSize = mInstallingList.size();

                        Logger.d(TAG, String.format("InstallDispatcher => mWaitingToInstallList.size: %d, mInstallingList.size: %d", listSize, installingSize));

                        while (mWaitingToInstallList.isEmpty()) {
                            Logger.d(TAG, "InstallDispatcher => mWaitingToInstallList.isEmpty(), mWaitingToInstallList.wait()...");
                            mWaitingToInstallList.wait();
                        }

                        boolean badProgressing = false;
                        synchronized (mInstallingList) {
                            if (mInstallingList.size() != 0) {
                                badProgressing = true;
                            }
                        }

                        if (badProgressing) {
                            Logger.d(TAG, "InstallDispatcher => hasApkInstalling, mInstallingList is not empty, mWaitingToInstallList.wait()...");
                            mWaitingToInstallList.wait();
                        }
                    }

                    // Entry 0 goes first: normally the oldest request, or the restores that
                    // installAndRestoreForUnCompletedApp placed at the head. The notifyAll wakes
                    // the Installer's wait in run.
                    synchronized (mInstallingList) {
                        if (mInstallingList.size() == 0) {
                            Logger.d(TAG, "InstallDispatcher => mInstallingList is empty, mInstallingList.notifyAll()");
                            AppInfo appInfo = mWaitingToInstallList.remove(0);
                            Logger.d(TAG, "InstallDispatcher => mInstallingList.add: " + appInfo.toString());
                            mInstallingList.add(appInfo);
                            Logger.d(TAG, "InstallDispatcher => mInstallingList.notifyAll()");
                            mInstallingList.notifyAll();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "InstallDispatcher Exception:  " + e.toString());
                }
            }
            Logger.d(TAG, "InstallDispatcher exit");
        }
    }


    /********************** PackageInstaller **************************/

    private void installPackage(final int installFlag, final String pkname, final List<String> pathAndApks) {
        Logger.d(TAG, "installPackage: " + installFlag + " | " + pkname + " | " + pathAndApks);
        this.installPackageByPackageInstaller(pkname, pathAndApks);
    }

    /**
     * Writes every existing file of the app into one full-install session and commits it. The
     * outcome arrives later through the session callback's onFinished, not as a return value. The
     * session id is mapped to the package before any write, so that lookup succeeds.
     */
    private void installPackageByPackageInstaller(String pkname, List<String> pathAndApks) {
        Logger.d(TAG, "installPackageByPackageInstaller: " + pathAndApks.size() + "=" + pathAndApks.size());

        for (String pathApp : pathAndApks) {
            Logger.d(TAG, "installPackageByPackageInstaller: packagePath = " + pathApp);
        }

        PackageInstaller mPackageInstaller = this.mContext.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams mParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        mParams.setAppPackageName(pkname);

        try {
            int mSessionId = mPackageInstaller.createSession(mParams);
            PackageInstaller.Session session = mPackageInstaller.openSession(mSessionId);
            this.mSessionId_InstallPackageNameMap.put(mSessionId, pkname);
            for (String pathApp : pathAndApks) {
                OutputStream out = null;
                FileInputStream in = null;
                try {
                    File file = new File(pathApp);
                    // A missing file, such as an absent split, is skipped; the remaining files are
                    // still written and committed.
                    if (!file.exists()) {
                        Logger.w(TAG, pathApp + "not exists!");
                        continue;
                    }

                    in = new FileInputStream(file);
                    // Each file is written under its own name plus ".apk"; for example,
                    // "config.arm64.apk.apkins" becomes "config.arm64.apk.apkins.apk". Length -1
                    // leaves the size unstated, and fsync flushes the bytes before commit.
                    out = session.openWrite(file.getName() + ".apk", 0, -1);

                    byte[] buffer = new byte[4096];
                    int count = -1;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }

                    session.fsync(out);
                } catch (Exception e) {
                    // A failed write is logged and the loop moves on, so the commit may go ahead
                    // with fewer files than listed.
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The commit result target is a broadcast of ACTION_MAIN limited to this app, with the
            // session id as request code so that each session gets its own PendingIntent. Results
            // are read from the session callback instead.
            Intent resultIntent = new Intent(Intent.ACTION_MAIN);
            resultIntent.setPackage(this.mContext.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.mContext, mSessionId, resultIntent, 0);
            session.commit(pendingIntent.getIntentSender());

            Logger.d(TAG, String.format("install request sent : %d | %s  [installing...]" , mSessionId, pkname));
            session.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("installPackageByPackageInstaller Exception: ", e.toString());
            // A failure anywhere before commit marks the app INSTALL_FAIL at once, and
            // onAPKInstalled moves the queue on. It runs on a new thread, as in doInstall, so its
            // continueNextApp call does not come before the Installer's wait.
            new Thread(new Runnable() {
                public void run() {
                    onAPKInstalled(pkname, "INSTALL_FAIL");
                }
            }).start();
        }
    }


    /********************** PackageManager **************************/
    private void installPackageByPackageManager(String packageName, String path, IPackageInstallObserver observer, int installFlags) {
        // Calls PackageManager.installPackage(Uri, IPackageInstallObserver, int, String) through
        // reflection, with this app as installer package, and the observer reports the result. If
        // the method cannot be found or invoked, the app is completed as INSTALL_FAIL straight
        // away.
        Logger.d(TAG, "installPackageByPackageManager: " + path + " flags: " + installFlags);
        PackageManager mPackageManager = mContext.getPackageManager();
        try {
            Class<?> packageInstallObserver = Class.forName("android.content.pm.IPackageInstallObserver");

            Method installPackage = mPackageManager.getClass().getMethod("installPackage",
                    Uri.class, packageInstallObserver, int.class, String.class);
            installPackage.invoke(mPackageManager, Uri.fromFile(new File(path)), observer, installFlags, mContext.getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("installPackageByPackageManager Exception: ", e.toString());
            this.onAPKInstalled(packageName, "INSTALL_FAIL");
        }
    }

    /**
     * Install observer for the reflective path. It completes the app only while the stored package
     * is still INSTALLING in mInstallStatusMap, so a late or repeated callback does nothing. A
     * null packageName falls back to the stored name, and a return code of INSTALL_SUCCEEDED means
     * INSTALLED while any other code means INSTALL_FAIL.
     */
    class MyPackageInstallObserver extends IPackageInstallObserver.Stub {

        private Context context;
        private String appName;
        private String pkName;

        public MyPackageInstallObserver(Context context, String appName, String pkName) {
            this.context = context;
            this.appName = appName;
            this.pkName = pkName;
        }

        @Override
        public void packageInstalled(String packageName,
                                     int returnCode) throws RemoteException {
            Logger.d(TAG, "packageInstalled: " + packageName + ", returnCode: " + returnCode);
            if (packageName == null) {
                packageName = this.pkName;
            }
            synchronized (mInstallStatusMap) {
                if(mInstallStatusMap.get(this.pkName).equals("INSTALLING")) {
                    onAPKInstalled(packageName, (returnCode == INSTALL_SUCCEEDED) ? "INSTALLED" : "INSTALL_FAIL");
                }
            }
        }

    }

    /**
     * Delete observer that only logs the package and the return code.
     */
    class MyPackageDeleteObserver extends IPackageDeleteObserver.Stub {

        @Override
        public void packageDeleted(String packageName, int returnCode) {
            Logger.d(TAG, "packageDeleted: " + packageName + ", returnCode: " + returnCode);
        }

    }

    /********************** uninstallPackage **************************/
    private void uninstallPackageByPackageInstaller(String pkName) {
        // Creates a session only to obtain an id, records the id in the uninstall map and uses it
        // as the PendingIntent request code, then asks PackageInstaller to uninstall the package.
        // onFinished only logs ids from that map, and errors are logged.
        Logger.d(TAG, "uninstallPackageByPackageInstaller: " + pkName);
        PackageManager mPackageManager = mContext.getPackageManager();

        try {
            PackageInstaller mPackageInstaller = mPackageManager.getPackageInstaller();
            PackageInstaller.SessionParams mParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            mParams.setAppPackageName(pkName);

            int mSessionId = mPackageInstaller.createSession(mParams);
            mSessionId_UnInstallPackageNameMap.put(mSessionId, pkName);

            Intent intentMain = new Intent(Intent.ACTION_MAIN);
            intentMain.setPackage(mContext.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mSessionId, intentMain, 0);

            mPackageInstaller.uninstall(pkName, pendingIntent.getIntentSender());

        } catch (Exception e) {

            e.printStackTrace();
            Logger.e("uninstallPackageByPackageInstaller Exception: ", e.toString());
        }
    }

}
