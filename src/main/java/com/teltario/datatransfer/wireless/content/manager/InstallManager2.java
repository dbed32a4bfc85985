/*
 * Installs transferred APKs, including their split APKs, through PackageInstaller sessions one app
 * at a time, then restores each app's backed-up data one package at a time, reporting progress to
 * the task handler as JSON messages. Each stage is a producer/consumer pipeline. Callers fill a
 * waiting list, a dispatcher thread moves its head into a single-slot active list when that list
 * is empty, and a worker thread processes the slot and then blocks. The slot is freed by
 * continueNextApp or continueNextAppData once the install-result receiver or the app-data listener
 * reports completion. Call init before start, and call stop to end the four threads and unregister
 * the receiver. Install states and restore states are kept both in memory and through DBUtil.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataManagerImpl;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataRestoreProcessor;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ExtraData;
import com.teltario.datatransfer.wireless.bean.SplitApk;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.receiver.InstallStatusReceiver;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.galmezo.service.DMIMsgParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallManager2 {
    /**
     * Outcome of one install. installStatus is "INSTALLED" or "INSTALL_FAIL", statusCode is a
     * PackageInstaller status, and statusText is the installer's message, which
     * statusCodeToErrorCode inspects.
     */
    static class InstallResult {
        /**
         * Shared instances for results that carry no detail. The failure code -1 matches no case
         * in statusCodeToErrorCode, so the default branch gives it error code 1.
         */
        private static final InstallResult success = new InstallResult("INSTALLED", 0, "");
        private static final InstallResult failure = new InstallResult("INSTALL_FAIL", -1, "");

        private String installStatus;
        private int statusCode;
        private String statusText;

        public InstallResult(String installStatus, int statusCode, String statusText) {
            this.installStatus = installStatus;
            this.statusCode = statusCode;
            this.statusText = statusText;
        }

        public static InstallResult success() {
            return success;
        }
        public static InstallResult failure() {
            return failure;
        }
        public static InstallResult failure(int statusCode, String statusText) {
            return new InstallResult("INSTALL_FAIL", statusCode, statusText);
        }

        @Override
        public String toString() {
            return "InstallResult{" +
                    "installStatus='" + installStatus + '\'' +
                    ", statusCode=" + statusCode +
                    ", statusText='" + statusText + '\'' +
                    '}';
        }
    }
    private static final String TAG = "InstallManager2";
    /**
     * Bundle key under which sendMessage stores the module type of each message.
     */
    public static final String TASK_MOD_ID = "task_mod";
    public static final int INSTALL_REPLACE_EXISTING = 2;
    private Context mContext = null;
    private AppManager mAppManager = null;
    private PackageInstaller mPackageInstaller = null;
    private InstallStatusReceiver mInstallStatusReceiver = null;
    /**
     * Checked once in the constructor. When false, installAPK records the app but never queues it,
     * and onAPKInstalled sends no status to the UI.
     */
    private boolean mHasPermissionToAutoInstall = false;
    private Installer mInstaller = new Installer();
    private InstallDispatcher mInstallDispatcher = new InstallDispatcher();
    private AppDataDispatcher mAppDataDispatcher = new AppDataDispatcher();
    private Restorer mRestorer = new Restorer();
    /**
     * FIFO of apps waiting to install. The list object is also the monitor that the
     * InstallDispatcher waits on.
     */
    private List<AppInfo> mWaitingToInstallList = Collections.synchronizedList(new LinkedList<AppInfo>());
    /**
     * Holds at most one app, because the dispatcher adds only when it is empty. While non-empty it
     * marks an install as in progress, and the Installer thread waits on it.
     */
    private List<AppInfo> mInstallingList = Collections.synchronizedList(new LinkedList<AppInfo>());
    /**
     * Plain HashMap keyed by package name. A later put for the same package replaces the earlier
     * AppInfo.
     */
    private Map<String, AppInfo> mAppInfoMap = new HashMap<>();
    private Map<String, String> mInstallStatusMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Set when a failed install maps to error code 1. Cleared only by init.
     */
    private boolean mHasInstallFailedOther = false;
    /**
     * Packages whose data restore was requested before their APK reached "INSTALLED".
     * onAPKInstalled moves such a package into the restore queue on success.
     */
    private List<String> mAppDataForNoInstalledAPKList = Collections.synchronizedList(new LinkedList<String>());
    private List<String> mWaitingToRestoreList = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Restore counterpart of mInstallingList: at most one package, and the Restorer waits on it.
     */
    private List<String> mRestoringList = Collections.synchronizedList(new LinkedList<String>());
    private Map<String, String> mRestoreStatusMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Maps a PackageInstaller session id to the package it installs. The result callback resolves
     * the package through this map instead of using the name in the broadcast. Entries are not
     * removed here.
     */
    private final Map<Integer, String> mSessionIdPkgNameMap = Collections.synchronizedMap(new HashMap<Integer, String>());
    public static final String ACTION_LAUNCHER_RESTORE = "com.teltario.datatransfer.LAUNCHER_RESTORED";
    public static final String ACTION_CLOCK_RESTORE = "com.teltario.datatransfer.CLOCK_RESTORED";
    public static final String ACTION_WEATHER_RESTORE = "com.teltario.datatransfer.WEATHER_RESTORED";

    /**
     * The INSTALL_PACKAGES permission check runs once here, so its result holds for the life of
     * this instance.
     */
    public InstallManager2(Context context) {
        mContext = context;
        mAppManager = new AppManager(mContext);
        mHasPermissionToAutoInstall = Util.checkPermission(mContext, "android.permission.INSTALL_PACKAGES");
        mPackageInstaller = mContext.getPackageManager().getPackageInstaller();
    }

    public boolean hasInstallFailedOther() {
        return mHasInstallFailedOther;
    }

    /**
     * Resets the failure flag and all queues, maps and statuses. It also registers the
     * install-result receiver and the app-data listener, so it must run before installs are
     * committed or restores are started.
     */
    public void init() {
        mHasInstallFailedOther = false;
        registerInstallResultCallback();
        initAppDataRestoreCallback();

        mWaitingToInstallList.clear();
        mInstallingList.clear();
        mWaitingToRestoreList.clear();
        mRestoringList.clear();

        mAppInfoMap.clear();

        mInstallStatusMap.clear();
        mRestoreStatusMap.clear();

        try {
            mWaitingToInstallList.notifyAll();
            mInstallingList.notifyAll();
            mWaitingToRestoreList.notifyAll();
            mRestoringList.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears each queue and starts its consumer thread. Anything queued before this call is
     * discarded, so work is queued after start. A Thread can only be started once, so a stopped
     * instance cannot be started again.
     */
    public void start() {
        Logger.d(TAG, "start");
        mWaitingToInstallList.clear();
        mInstallDispatcher.start();
        mInstallingList.clear();
        mInstaller.start();
        mWaitingToRestoreList.clear();
        mAppDataDispatcher.start();
        mRestoringList.clear();
        mRestorer.start();
    }

    /**
     * stopWork only sets a flag, which the loops read between iterations. The interrupt is needed
     * because each thread is normally blocked in wait(). The resulting InterruptedException is
     * caught, and the loop then sees the flag and exits.
     */
    public void stop() {
        Logger.d(TAG, "stop");
        mInstallDispatcher.stopWork();
        mInstallDispatcher.interrupt();
        mInstaller.stopWork();
        mInstaller.interrupt();
        mAppDataDispatcher.stopWork();
        mAppDataDispatcher.interrupt();
        mRestorer.stopWork();
        mRestorer.interrupt();

        unRegisterInstallResultCallback();
    }

    /**
     * Records the app and marks it "WAITING". The waiting list's monitor is held while adding and
     * notifying so the dispatcher cannot miss the wakeup.
     */
    public void installAPK(final AppInfo appInfo) {
        Logger.i(TAG, String.format("installAPK: %s", appInfo.getPackageName()));

        mAppInfoMap.put(appInfo.getPackageName(), appInfo);

        mInstallStatusMap.put(appInfo.getPackageName(), "WAITING");
        if (mHasPermissionToAutoInstall) {
            synchronized (mWaitingToInstallList) {
                mWaitingToInstallList.add(appInfo);
                mWaitingToInstallList.notifyAll();
            }
        }
    }

    /**
     * Central completion path for one install. It deletes the copied APK files, stores the final
     * status in memory and in the database, and then either releases a deferred data restore or
     * classifies the failure. The finally block frees the install slot even if a step throws, as
     * long as needContinueNextApp is true.
     */
    private void onAPKInstalled(final String packageName, final InstallResult installResult, final boolean needContinueNextApp) {
        int errorCode = 0;
        if ("INSTALL_FAIL".equals(installResult.installStatus)) {
            Logger.d(TAG, "onAPKInstalled: " + packageName + " " + installResult + " " + needContinueNextApp);
        }
        try {
            // A missing AppInfo makes deleteSourceAPKs throw internally. That exception is caught
            // there, so the status update below still runs.
            deleteSourceAPKs(mAppInfoMap.get(packageName));
            mInstallStatusMap.put(packageName, installResult.installStatus);
            DBUtil.updateAppInstallStatus(packageName, installResult.installStatus);
            if (installResult.installStatus.equals("INSTALLED")) {
                if (mAppDataForNoInstalledAPKList.contains(packageName)) {
                    mAppDataForNoInstalledAPKList.remove(packageName);
                    addToWaitingRestoreList(packageName);
                }
            } else {
                // For example, STATUS_FAILURE_CONFLICT gives error code 4 and leaves
                // mHasInstallFailedOther unchanged. A generic STATUS_FAILURE gives 1 and sets the
                // flag.
                errorCode = statusCodeToErrorCode(installResult.statusCode, installResult.statusText);
                if (errorCode == 1) mHasInstallFailedOther = true;
                // The backed-up data for a package that failed to install is removed, so no
                // restore is attempted from it.
                Util.deleteDir(new File(AppContext.appDataManager.getBackupPath(), packageName));
            }
            if (mHasPermissionToAutoInstall) {
                sendInstallStatusToUI(packageName, installResult.installStatus, errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "onAPKInstalled Exception: " + e.toString() + ", will handle next apk");
        } finally {
            // The callback passes false when a late success arrives for a package already marked
            // failed. By then the slot belongs to a different install and must not be cleared.
            if (needContinueNextApp) {
                continueNextApp();
            }
        }
    }

    /**
     * Maps a PackageInstaller status to the error code sent to the UI: 0 for success, 4 for
     * invalid, conflicting or incompatible packages, and 1 otherwise. An aborted install whose
     * text contains "INSTALL_FAILED_VERIFICATION_FAILURE" also gives 4, while an aborted install
     * with any other text gives 1.
     */
    private int statusCodeToErrorCode(int statusCode, String statusText) {
        int errorCode = 0;
        switch (statusCode) {
            case PackageInstaller.STATUS_SUCCESS:
                break;
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                errorCode = statusText.contains("INSTALL_FAILED_VERIFICATION_FAILURE") ? 4 : 1;
                break;
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                errorCode = 4;
                break;
            default:
                errorCode = 1;
                break;
        }
        return errorCode;
    }

    /**
     * Removes the base APK and, for each split, a file named "<package>_split_<split file
     * name>ins" in the base APK's directory. Any exception, including a null AppInfo, is caught
     * and printed.
     */
    private void deleteSourceAPKs(AppInfo appInfo) {
        try {
            Util.deleteFile(appInfo.getPath());
            final String parentDir = new File(appInfo.getPath()).getParent();
            for (SplitApk splitInfo : appInfo.getSplitApkArray()) {
                final String splitLocalPath = parentDir + "/" +
                        appInfo.getPackageName() + "_split_" + (new File(splitInfo.getSplitPath()).getName()) + "ins";
                Util.deleteFile(splitLocalPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the slot before notifying matters. The woken Installer then blocks in its outer
     * loop until a new entry arrives, and the dispatcher, woken next, finds the slot empty and
     * moves the next app in.
     */
    private void continueNextApp() {
        Logger.i(TAG, "continueNextApp");
        synchronized (mInstallingList) {
            mInstallingList.clear();
            mInstallingList.notifyAll();
        }
        synchronized (mWaitingToInstallList) {
            mWaitingToInstallList.notifyAll();
        }
    }

    /**
     * Runs the completion on its own thread. The Installer thread that calls it then continues to
     * its wait in doInstall, where the notifyAll from continueNextApp wakes it.
     */
    private void threadCallOnAPKInstalled(final String packageName, final InstallResult installResult, final boolean needContinueNextApp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onAPKInstalled(packageName, installResult, needContinueNextApp);
            }
        }).start();
    }

    /**
     * Consumer of the install slot. It installs the slot's single entry and then blocks until that
     * install completes.
     */
    class Installer extends Thread {
        private boolean stop = false;

        public Installer() {}

        public void stopWork() {
            stop = true;
        }

        @Override
        public void run() {
            AppInfo installingInfo;
            while (!stop) {
                try {
                    synchronized (mInstallingList) {
                        while (mInstallingList.isEmpty()) {
                            mInstallingList.wait();
                        }
                        // The entry is read, not removed. It stays in the list as the "busy"
                        // marker until continueNextApp clears it.
                        installingInfo = mInstallingList.get(0);
                    }
                    doInstall(installingInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "Installer Exception:  " + e.toString());
                }
            }
            Logger.d(TAG, "Installer exit");
        }

        /**
         * Chooses one outcome per app. A missing file fails. A 32-bit APK set fails as
         * incompatible (error code 4) on a device without 32-bit ABI support. An installed app
         * whose device version code is higher is counted as installed without reinstalling.
         * Everything else goes to a session install. The method then waits for the completion
         * signal.
         */
        private void doInstall(final AppInfo appInfo) {
            File apkFile = new File(appInfo.getPath());
            if (apkFile.exists()) {
                mInstallStatusMap.put(appInfo.getPackageName(), "INSTALLING");
                sendInstallStatusToUI(appInfo.getPackageName(), "INSTALLING", 0);
                List<String> apkPathList = getApkList(appInfo);

                if (!Utilities.isSupportAbi32(mContext) && Util.isApkFile32bit(apkPathList)) {
                    Logger.d(TAG, appInfo.getPackageName() + " is 32bit App, ignore!");
                    threadCallOnAPKInstalled(appInfo.getPackageName(), InstallResult.failure(PackageInstaller.STATUS_FAILURE_INCOMPATIBLE, ""), true);
                } else if (mAppManager.isApkInstalled(appInfo.getPackageName())) {
                    int targetDeviceVersionCode = mAppManager.getVersionCode(appInfo.getPackageName());
                    Logger.i(TAG, String.format("compare version code[%s] %s : %d", appInfo.getPackageName(), appInfo.getVersionCode(), targetDeviceVersionCode));
                    // Equal versions are reinstalled. For example, incoming "130" against device
                    // 130 reinstalls, while incoming "120" against device 130 skips. A non-numeric
                    // version string throws NumberFormatException, which is caught in run.
                    if (Integer.parseInt(appInfo.getVersionCode()) >= targetDeviceVersionCode) {
                        appInfo.setSystemApp(mAppManager.isSystemApp(appInfo.getPackageName()));
                        appInfo.setBeforeInstalledOnDevice(true);
                        installPackage(INSTALL_REPLACE_EXISTING, appInfo.getPackageName(), apkPathList);
                    } else {
                        Logger.d(TAG, appInfo.getPath() + ": not need to install, because the latest version has installed on the Target Device");
                        threadCallOnAPKInstalled(appInfo.getPackageName(), InstallResult.success(), true);
                    }
                } else {
                    installPackage(0, appInfo.getPackageName(), apkPathList);
                }
            } else {
                Logger.d(TAG, appInfo.getPath() + " not exists!");
                threadCallOnAPKInstalled(appInfo.getPackageName(), InstallResult.failure(), true);
            }

            // Blocks until continueNextApp, a dispatcher notifyAll on this list, or an interrupt
            // from stop wakes it. The run loop then re-reads the slot.
            try {
                synchronized (mInstallingList) {
                    mInstallingList.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the head of the waiting list into the install slot, one app at a time.
     */
    class InstallDispatcher extends Thread {
        private boolean stop = false;
        public InstallDispatcher() {}
        public void stopWork() {
            stop = true;
        }
        @Override
        public void run() {
            while (!stop) {
                try {
                    synchronized (mWaitingToInstallList) {
                        while (mWaitingToInstallList.isEmpty()) {
                            mWaitingToInstallList.wait();
                        }
                        // The installing-list lock is taken inside the waiting-list lock. No
                        // method here nests these two locks in the opposite order: continueNextApp
                        // takes them one after the other.
                        boolean isInstalling = false;
                        synchronized (mInstallingList) {
                            isInstalling = mInstallingList.size() > 0;
                        }
                        // While an install is running, the dispatcher waits once more. It is woken
                        // either by a new arrival or by continueNextApp, so the slot is checked
                        // again below before anything moves.
                        if (isInstalling) {
                            mWaitingToInstallList.wait();
                        }
                    }
                    synchronized (mInstallingList) {
                        if (mInstallingList.size() == 0) {
                            // Runs outside the waiting-list block, but the synchronized list locks
                            // itself for remove. Only this thread removes from that list, so it is
                            // non-empty here.
                            AppInfo appInfo = mWaitingToInstallList.remove(0);
                            mInstallingList.add(appInfo);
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

    /**
     * Restore counterpart of InstallDispatcher: it moves one package from the waiting-restore list
     * into the empty restore slot.
     */
    class AppDataDispatcher extends Thread {
        private boolean stop = false;
        public AppDataDispatcher() {}
        public void stopWork() {
            stop = true;
        }
        @Override
        public void run() {
            while (!stop) {
                try {
                    synchronized (mWaitingToRestoreList) {
                        while (mWaitingToRestoreList.isEmpty()) {
                            mWaitingToRestoreList.wait();
                        }
                        boolean isRestoring = false;
                        synchronized (mRestoringList) {
                            isRestoring = mRestoringList.size() > 0;
                        }
                        // A wakeup from a new arrival while a restore runs moves nothing, because
                        // the slot check below fails and the loop starts over.
                        if (isRestoring) {
                            mWaitingToRestoreList.wait();
                        }
                    }
                    synchronized (mRestoringList) {
                        if (mRestoringList.size() == 0) {
                            String packageName = mWaitingToRestoreList.remove(0);
                            mRestoringList.add(packageName);
                            mRestoringList.notifyAll();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "AppDataDispatcher Exception:  " + e.toString());
                }
            }
            Logger.d(TAG, "AppDataDispatcher exit");
        }
    }

    /**
     * Consumer of the restore slot. It starts one package's data restore and blocks until the
     * listener reports that it finished.
     */
    class Restorer extends Thread {
        private boolean stop = false;

        public Restorer() {}

        public void stopWork() {
            stop = true;
        }

        @Override
        public void run() {
            String packageName;
            while (!stop) {
                try {
                    synchronized (mRestoringList) {
                        while (mRestoringList.isEmpty()) {
                            mRestoringList.wait();
                        }
                        packageName = mRestoringList.get(0);
                    }
                    doRestore(packageName);
                } catch (Exception e) {
                    Logger.e(TAG, "Restorer Exception:  " + e.toString());
                }
            }
            Logger.d(TAG, "Restorer exit");
        }

        /**
         * Announces the start, marks the package "RESTORING" in memory and in the database, and
         * asks the app-data manager to restore it. It then waits until onAppDataRestored calls
         * continueNextAppData.
         */
        private void doRestore(final String packageName) {
            Logger.i(TAG, "doRestore: " + packageName);
            sendMessageStartRestoreAppData(packageName);
            mRestoreStatusMap.put(packageName, "RESTORING");
            DBUtil.updateAppDataRestoreStatus(packageName, "RESTORING");
            Logger.d(TAG, String.format("[%s] RestoreAppData START...", packageName));
            AppContext.appDataManager.restorePackageData(packageName);
            try {
                synchronized (mRestoringList) {
                    mRestoringList.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Modules accepted by isZenUIAppModule are queued for restore at once. Other packages are
     * queued only if their install status is "INSTALLED"; otherwise they are deferred until
     * onAPKInstalled. A package with no status gives String.valueOf(null), which is "null", so it
     * is deferred.
     */
    public void restoreAppData(int moduleType, final String packageName) {
        Logger.i(TAG, String.format("restoreAppData: %d, %s", moduleType, packageName));
        if (Util.isZenUIAppModule(moduleType)) {
            addToWaitingRestoreList(packageName);
        } else {
            if (String.valueOf(mInstallStatusMap.get(packageName)).equals("INSTALLED")) {
                addToWaitingRestoreList(packageName);
            } else {
                mAppDataForNoInstalledAPKList.add(packageName);
            }
        }
    }

    /**
     * Duplicates are not filtered, so the same package can be queued and restored twice. The
     * status is set under the list lock, before the dispatcher can see the entry.
     */
    private void addToWaitingRestoreList(final String packageName) {
        Logger.i(TAG, String.format("addToWaitingRestoreList: %s", packageName));
        synchronized (mWaitingToRestoreList) {
            mWaitingToRestoreList.add(packageName);
            mRestoreStatusMap.put(packageName, "WAITING");
            mWaitingToRestoreList.notifyAll();
        }
    }

    /**
     * Only events with package action 3 are handled. A timeout (status 2) rebinds the service,
     * tries to reset the transport, and is then finalized as a failure. Progress events (status
     * -1) are forwarded with a total size. Statuses 0 and 1 end the restore through
     * onAppDataRestored.
     */
    private void initAppDataRestoreCallback() {
        Logger.d(TAG, "initAppDataRestoreCallback");

        AppContext.appDataManager.setAppDataInfoListener(new AppDataInfoListener() {
            @Override
            public void appDataInfoChanged(final AppDataInfo info) {
                Logger.i(TAG, "appDataInfoChanged => " + info.toString());
                // action 3: restore
                if (info.getPackageAction() == 3) {
                    // status: -1 transferring, 0 success, 1 failure, 2 cancel timeout
                    int status = info.getPackageStatus();
                    switch (status) {
                        case 2:
                            Logger.d(TAG, "STATUS_CANCEL_TIMEOUT !!!");
                            AppContext.appDataManager.reBindAppDataService();
                            if (!AppContext.appDataManager.resetTransport2()) {
                                Logger.d(TAG, "resetTransport2 failed");
                                // If the transport cannot be reset, the shared cancel flag in
                                // AppDataManagerImpl is set.
                                AppDataManagerImpl.isCancelRestore = true;
                            }
                            // Rewriting the timeout as 1 makes the check below finalize it like a
                            // failure, which frees the restore slot.
                            status = 1;
                            break;
                        case 0:
                            Logger.d(TAG, String.format("[%s] RestoreAppData Finish [SUCCESS]", info.getPackageName()));
                            // Success notifies the matching app by broadcast, except for packages
                            // containing the launcher name tested here.
                            if (!info.getPackageName().contains("com.teltario.launcher")) {
                                sendBroadcastToZenUIApp(info.getPackageName());
                            }
                            break;
                        case 1:
                            Logger.d(TAG, String.format("[%s] RestoreAppData Finish [FAILURE]", info.getPackageName()));
                            break;
                        case -1:
                            AppInfo appInfo = mAppInfoMap.get(info.getPackageName());
                            long packageSize = info.getPackageSize();
                            if (appInfo != null) {
                                // The data size recorded in AppInfo, when present, replaces the
                                // size reported in the event as the progress total.
                                packageSize = appInfo.getAppDataSize();
                            }
                            Logger.i(TAG, String.format("[%s] Restoring... [%d/%d]", info.getPackageName(), info.getTransferredSize(), packageSize));
                            sendRestoreStatusToTask(-1, info.getPackageName(), info.getTransferredSize(), packageSize);
                            break;
                    }
                    if (status == 0 || status == 1) {
                        onAppDataRestored(status, info.getPackageName());
                    }
                }
            }
        });
    }

    /**
     * Records "SUCCESS" or "FAILURE" in memory and in the database. On success with extra data, it
     * runs the extra-data move. It then reports the result, also sends a task status for module
     * packages, and finally frees the restore slot so the next package can start.
     */
    private void onAppDataRestored(final int status, final String packageName) {
        mRestoreStatusMap.put(packageName, status == 0 ? "SUCCESS" : "FAILURE");
        DBUtil.updateAppDataRestoreStatus(packageName, status == 0 ? "SUCCESS" : "FAILURE");
        if (status == 0) {
            AppInfo appInfo = mAppInfoMap.get(packageName);
            if (appInfo != null && appInfo.getExtraDataList().size() > 0) {
                setProcessorForExtraData(appInfo);
                doAfterAppDataRestore(appInfo);
            }
        }
        sendRestoreStatusToTask(status, packageName, 0, 0);
        if (Util.isZenUIAppModule(Util.getZenUIAppModuleType(packageName))) {
            sendMessage(Const.HANDLER_MSG.MSG_SET_ZEN_UI_APP_TASK_STATUS.ordinal(), Util.getZenUIAppModuleType(packageName), status, null);
        }
        continueNextAppData();
    }

    /**
     * Does nothing when no processor is attached. setProcessorForExtraData attaches one just
     * before this call.
     */
    private void doAfterAppDataRestore(final AppInfo appInfo) {
        if (appInfo.getAppDataRestoreProcessor() != null) {
            appInfo.getAppDataRestoreProcessor().postProcessAfterAppDataRestore(appInfo);
        }
    }

    /**
     * Attaches a processor whose after-restore step moves extra data files out of this app's own
     * external folder, Restore/Applications/<package>/ExtraData/After/, to their final locations
     * on external storage. The before-restore step does nothing.
     */
    private void setProcessorForExtraData(final AppInfo appInfo) {
        appInfo.setAppDataRestoreProcessor(new AppDataRestoreProcessor() {
            @Override
            public void postProcessBeforeAppDataRestore(AppInfo appInfo) {

            }

            @Override
            public void postProcessAfterAppDataRestore(AppInfo appInfo) {
                // Each entry is resolved by its restore time. For "after app data" entries, the
                // relative path is taken under that folder and under the external storage root.
                // For "before app data" entries, only the one package named here on SDK levels
                // above Q (API 29) is handled, with targets under Android/media/<package>/. Every
                // other entry is skipped.
                File sourceParentDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppContext.getContext().getPackageName() + "/Restore/Applications/" + appInfo.getPackageName() + "/ExtraData/After/");
                for (ExtraData extraData : appInfo.getExtraDataList()) {
                    if (extraData.getSize() > 0) {
                        File source = null;
                        File target = null;
                        File targetBaseDir = null;
                        Logger.d(TAG, String.format("extraData: %s", extraData.toJSON().toString()));
                        if (extraData.getRestoreTime() == ExtraData.RESTORE_TIME_AFTER_APP_DATA) { //external data folder with relative path
                            Logger.d(TAG, "extraData.getRestoreTime() == ExtraData.RESTORE_TIME_AFTER_APP_DATA");
                            source = new File(sourceParentDir, extraData.getRelativePath());
                            target = new File(Environment.getExternalStorageDirectory(), extraData.getRelativePath());
                            targetBaseDir = Environment.getExternalStorageDirectory();
                        } else if (extraData.getRestoreTime() == ExtraData.RESTORE_TIME_BEFORE_APP_DATA) {
                            if (appInfo.getPackageName().equals("com.whatsapp") && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                Logger.d(TAG, "extraData.getRestoreTime() == ExtraData.RESTORE_TIME_BEFORE_APP_DATA && appInfo.getPackageName().equals(\"com.whatsapp\") && Build.VERSION.SDK_INT > 29");
                                source = new File(sourceParentDir, extraData.getRelativePath());
                                target = new File(Environment.getExternalStorageDirectory(), new File("/Android/media/com.whatsapp/", extraData.getRelativePath()).getPath());
                                targetBaseDir = new File(Environment.getExternalStorageDirectory(), "/Android/media/com.whatsapp/");
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        // Both paths must stay inside their base directories. For example, a
                        // relative path such as "../../x" resolves outside the base and the entry
                        // is skipped.
                        if (!isInsideDir(sourceParentDir, source) || !isInsideDir(targetBaseDir, target)) {
                            Logger.w(TAG, String.format("extraData path outside of base dir, ignore: %s", extraData.getRelativePath()));
                            continue;
                        }
                        boolean renameResult = false;
                        try {
                            Util.createDir(target.getPath());
                            Logger.d(TAG, String.format("%s renameTo %s start...", source.getPath(), target.getPath()));
                            // A rename moves the whole entry in one step. If it fails or throws,
                            // the contents are copied instead.
                            renameResult = source.renameTo(target);
                            Logger.d(TAG, String.format("renameResult: %s", renameResult));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!renameResult) {
                            try {
                                // The ".nomedia" marker is recreated in the target first. It is
                                // created separately from the recursive copy of the source's
                                // children below.
                                if (new File(source.getPath(), ".nomedia").exists()) {
                                    final File dest = new File(target.getPath(), ".nomedia");
                                    try {
                                        Util.createNewFile(dest);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // listFiles returns null for a plain file or an unreadable path,
                                // and then nothing is copied.
                                File[] files = source.listFiles();
                                if (files != null) {
                                    Logger.d(TAG, String.format("extraDataDir %s, listFiles size: %d", source, files.length));
                                    for (File file : files) {
                                        Util.recurCopy(file.getPath(), target.getPath());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The source folder is deleted whether or not each move or copy succeeded.
                Util.deleteDir(sourceParentDir);
            }
        });
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
     * so a sibling with the same prefix does not match: base "/a/b" accepts "/a/b/c" but not
     * "/a/bc". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same slot-release order as continueNextApp: clear, wake the Restorer, then wake the
     * dispatcher to move the next package.
     */
    private void continueNextAppData() {
        Logger.i(TAG, "continueNextAppData");
        synchronized (mRestoringList) {
            mRestoringList.clear();
            mRestoringList.notifyAll();
        }
        synchronized (mWaitingToRestoreList) {
            mWaitingToRestoreList.notifyAll();
        }
    }

    /**
     * Returns 0 for "SUCCESS", 1 for "FAILURE" or for a package with no recorded status, and -1
     * while a restore is waiting or running. It locks the synchronized map itself so the read uses
     * the same mutex as the map's own methods.
     */
    public int inquireAppDataRestoreStatus(final String packageName) {
        synchronized (mRestoreStatusMap) {
            String status = mRestoreStatusMap.get(packageName);
            if (status == null) status = "FAILURE";
            if (status.equals("SUCCESS")) {
                return 0;
            } else if (status.equals("FAILURE")) {
                return 1;
            } else {
                /* "WAITING" or "RESTORING" */
                return -1;
            }
        }
    }

    /**
     * Rebuilds state from the apps DBUtil reports as transferred. Apps still "WAITING" or
     * "INSTALLING" are requeued if auto-install is allowed. Among "INSTALLED" apps whose data
     * still awaits restore, the last one in query order is kept as the predecessor and handled
     * before the rest.
     */
    public void installAndRestoreUnCompletedApp() {
        try {
            List<AppInfo> _3thAppList = DBUtil.query3thTransferDoneApp();
            AppInfo predecessorAppInfoForAppDataRestore = null;
            for (AppInfo appInfo : _3thAppList) {
                mAppInfoMap.put(appInfo.getPackageName(), appInfo);
                mInstallStatusMap.put(appInfo.getPackageName(), appInfo.getInstallStatus());
                // Restore status is loaded only for apps that have a data path.
                if (!appInfo.getAppDataPath().isEmpty()) {
                    mRestoreStatusMap.put(appInfo.getPackageName(), appInfo.getAppDataRestoreStatus());
                }
                if (appInfo.getInstallStatus().equals("WAITING") || appInfo.getInstallStatus().equals("INSTALLING")) {
                    if (mHasPermissionToAutoInstall) {
                        mWaitingToInstallList.add(appInfo);
                    }
                } else if (appInfo.getInstallStatus().equals("INSTALLED")) {
                    if (appInfo.isAllowBackupAppData() && !appInfo.getAppDataPath().isEmpty() && appInfo.isAppDataWaitingRestoreOrRestoring()) {
                        predecessorAppInfoForAppDataRestore = appInfo;
                    }
                }
            }
            if (predecessorAppInfoForAppDataRestore != null) {
                if (!mHasPermissionToAutoInstall) {
                    // Without install permission, the predecessor is completed directly as a
                    // success, which also frees the install slot.
                    onAPKInstalled(predecessorAppInfoForAppDataRestore.getPackageName(), InstallResult.success(), true);
                } else {
                    // With permission, it goes to the head of the queue, so doInstall handles it
                    // first, either reinstalling or skipping by version code.
                    mWaitingToInstallList.add(0, predecessorAppInfoForAppDataRestore);
                    synchronized (mWaitingToInstallList) {
                        mWaitingToInstallList.notifyAll();
                    }
                }
            } else if (mHasPermissionToAutoInstall) {
                synchronized (mWaitingToInstallList) {
                    mWaitingToInstallList.notifyAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "installAndRestoreForUnCompletedApp Exception: " + e.toString());
        }
    }

    /**
     * Status -1 becomes a progress message, and 0 or 1 becomes a finish message. Any other status
     * sends nothing.
     */
    private void sendRestoreStatusToTask(int status, String pkgName, long transferred, long packageSize) {
        switch(status)
        {
            case -1 :
                sendMessageRestoreAppDataProgress(pkgName, transferred, packageSize);
                break;
            case 1 :
            case 0:
                sendMessageFinishRestoreAppData(pkgName, status == 0);
                break;
        }
    }

    /**
     * The module type derived from the package name is passed as arg1, with the package name in
     * the JSON payload.
     */
    private void sendMessageStartRestoreAppData(String pkgName)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", pkgName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DMIMsgParam para = new DMIMsgParam();
        para.strData = json.toString();
        sendMessage(Const.HANDLER_MSG.MSG_START_RESTORE_APPDATA.ordinal(), Util.getModuleTypeByPkgName(pkgName), 0, para);
    }

    private void sendMessageFinishRestoreAppData(String pkgName, boolean success)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", pkgName);
            json.put("result", String.valueOf(success));
            // A failed restore carries error code 4 only while isGoogleBackupIsRunning reports
            // true.
            if (!success && AppContext.appDataManager.isGoogleBackupIsRunning()) {
                json.put("error_code", 4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DMIMsgParam para = new DMIMsgParam();
        para.strData = json.toString();
        sendMessage(Const.HANDLER_MSG.MSG_RESTORE_APPDATA_FINISH.ordinal(), Util.getModuleTypeByPkgName(pkgName), 0, para);
    }

    private void sendMessageRestoreAppDataProgress(String pkgName, long transferred, long packageSize)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", pkgName);
            json.put("transferred", transferred);
            json.put("total_size", packageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DMIMsgParam para = new DMIMsgParam();
        para.strData = json.toString();
        sendMessage(Const.HANDLER_MSG.MSG_RESTORE_APPDATA_PROGRESS.ordinal(), Util.getModuleTypeByPkgName(pkgName), 0, para);
    }

    /**
     * The message is dropped silently when the task manager has no handler. The module type
     * travels both as arg1 and in the bundle under TASK_MOD_ID, and errorCode as arg2.
     */
    private void sendMessage(int what, int appType, int errorCode, Object data) {
        if (AppContext.dataComModule.getTaskManager().getMsgHandler() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(TASK_MOD_ID, appType);
            Message msg = AppContext.dataComModule.getTaskManager().getMsgHandler().obtainMessage(what,
                    appType, errorCode, data);
            msg.setData(bundle);
            AppContext.dataComModule.getTaskManager().getMsgHandler().sendMessage(msg);
        }
    }

    /**
     * Picks a broadcast action by substring match on the package name. A package matching none of
     * the names leaves the action empty, and nothing is sent. Setting the package limits delivery
     * to that app.
     */
    public void sendBroadcastToZenUIApp(final String packageName) {
        String action = "";
        if (packageName.contains("com.teltario.launcher")) {
            action= ACTION_LAUNCHER_RESTORE;
        } else if (packageName.contains("com.teltario.deskclock")) {
            action = ACTION_CLOCK_RESTORE;
        } else if (packageName.contains("com.teltario.weathertime") || packageName.contains("com.tencent.rog.weathertime")) {
            action = ACTION_WEATHER_RESTORE;
        }
        if (!action.isEmpty()) {
            Logger.d(TAG, String.format("sendBroadcast to %s, action: %s", packageName, action));
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Installs the receiver callback that finishes each session install. A session id not in
     * mSessionIdPkgNameMap is ignored. A failure is counted as success if the package turns out to
     * be installed anyway. A result for a package not yet in a final state completes it and
     * advances the queue. A late success for an "INSTALL_FAIL" package is recorded without
     * advancing. Anything reported for an "INSTALLED" package is ignored.
     */
    private void registerInstallResultCallback() {
        mInstallStatusReceiver = new InstallStatusReceiver(mContext);
        mInstallStatusReceiver.setInstallStatusListener(new InstallStatusReceiver.InstallStatusListener() {
            @Override
            public void onInstallFinished(int sessionId, String packageName, int packageInstallerStatus, final String otherMessage) {
                Logger.i(TAG, "onInstallFinished: " + sessionId + " | " + packageName + " | " + packageInstallerStatus + " | " + otherMessage);
                // The package name is replaced by the one recorded when the session was created.
                packageName = mSessionIdPkgNameMap.get(sessionId);
                Logger.i(TAG, "onInstallFinished, get pkgName from mSessionIdPkgNameMap: " + sessionId + "=>" + packageName);
                if (StringUtils.isEmpty(packageName)) {
                    return;
                }
                boolean isSuccess = false;
                if (packageInstallerStatus == PackageInstaller.STATUS_SUCCESS) {
                    isSuccess = true;
                }
                if (packageInstallerStatus != PackageInstaller.STATUS_SUCCESS) {
                    if (mAppManager.isApkInstalled(packageName)) {
                        Logger.i(TAG, "onInstallFinished: " + packageName + " was installed by other");
                        isSuccess = true;
                    }
                }
                String preInstallState = mInstallStatusMap.get(packageName);
                Logger.i(TAG, "onInstallFinished: " + sessionId + " | " + packageName + " | " + isSuccess + " | "+preInstallState);
                if (!"INSTALLED".equals(preInstallState) && !"INSTALL_FAIL".equals(preInstallState)) {
                    onAPKInstalled(packageName, isSuccess? InstallResult.success() : InstallResult.failure(packageInstallerStatus, otherMessage), true);
                } else {
                    // preInstallState is non-null here, because this branch is reached only when
                    // it equals "INSTALLED" or "INSTALL_FAIL".
                    if (preInstallState.equals("INSTALL_FAIL") && isSuccess) {
                        onAPKInstalled(packageName, InstallResult.success(), false);
                    }
                }
            }
        });
        mInstallStatusReceiver.register();
    }

    /**
     * Exceptions from unregistering, for example when called twice, are printed and ignored.
     */
    private void unRegisterInstallResultCallback() {
        try {
            if (mInstallStatusReceiver != null) mInstallStatusReceiver.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void installPackage(int installMode, final String packageName, List<String> apkList) {
        installPackageByPackageInstaller(packageName, apkList);
    }

    /**
     * Lists the base APK first, then each split as its file name plus ".apkins" in the base APK's
     * directory. For example, base /x/app.apk with split /s/config.apk gives /x/config.apk.apkins.
     */
    private List<String> getApkList(final AppInfo appInfo) {
        List<String> apkLocalPathList = new ArrayList<>();
        apkLocalPathList.add(appInfo.getPath());
        String splitDirPath = new File(appInfo.getPath()).getParent();
        for (SplitApk splitApk : appInfo.getSplitApkArray()) {
            final String splitLocalPath = splitDirPath + "/" + new File(splitApk.getSplitPath()).getName() + ".apkins";
            Logger.i(TAG, "add splitLocalPath: " + splitLocalPath);
            apkLocalPathList.add(splitLocalPath);
        }
        return apkLocalPathList;
    }

    /**
     * A JSONException is rethrown as RuntimeException. In onAPKInstalled this is caught by its own
     * handler. The error code travels in the JSON, while the message's arg2 stays 0.
     */
    private void sendInstallStatusToUI(String packageName, String installStatus, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            json.put("install_status", installStatus);
            json.put("error_code", errorCode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        DMIMsgParam para = new DMIMsgParam();
        para.strData = json.toString();
        sendMessage(Const.HANDLER_MSG.MSG_APK_INSTALL_STATUS.ordinal(), Util.getModuleTypeByPkgName(packageName), 0, para);
    }

    /**
     * Creates a full-install session for the package, writes every APK into it, and commits it
     * with a broadcast PendingIntent back to this app. Any exception reports a failure on a new
     * thread, which also frees the install slot.
     */
    private void installPackageByPackageInstaller(final String packageName, List<String> apkPathList) {
        Logger.i(TAG, "installPackageByPackageInstaller: " + packageName + ", apkPathList.size: " + apkPathList.size());
        PackageInstaller.Session session;
        PackageInstaller.SessionParams params;
        int sessionId;
        try {
            params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);

            sessionId = mPackageInstaller.createSession(params);

            session = mPackageInstaller.openSession(sessionId);
            writeApkToSession(session, apkPathList);

            Intent statusIntent = new Intent("com.quanonix.datatransfer.INSTALL_STATUS");
            statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            statusIntent.setPackage(mContext.getPackageName());
            // From API 31 a PendingIntent must declare its mutability. It is mutable here so the
            // installer can add its status extras to the broadcast.
            int permissionFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                permissionFlag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Using the session id as the request code gives each session its own PendingIntent,
            // so FLAG_UPDATE_CURRENT does not overwrite another pending install's intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, sessionId, statusIntent, permissionFlag);
            // Recorded before commit, so the session can be resolved when its result broadcast
            // arrives.
            final String oldValue = mSessionIdPkgNameMap.put(sessionId, packageName);
            Logger.i(TAG, String.format("mSessionIdPkgNameMap put <%d, %s> return %s", sessionId, packageName, oldValue));

            session.commit(pendingIntent.getIntentSender());
            Logger.d(TAG, String.format("install request sent : %d | %s  [installing...]", sessionId, packageName));

            // Closing releases only this handle. The commit has already been handed to the
            // installer.
            session.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("installPackageByPackageInstaller Exception: ", e.toString());
            threadCallOnAPKInstalled(packageName, InstallResult.failure(), true);
        }
    }

    /**
     * Streams each existing file into the session in 4096-byte chunks, naming the entry after the
     * file plus ".apk" and giving -1 as an unknown length. A missing file or a failed copy is
     * logged and skipped, and the commit then proceeds with whatever was written.
     */
    private void writeApkToSession(PackageInstaller.Session session, final List<String> apkPathList) {
        for (String apkLocalPath : apkPathList) {
            File apkFile = new File(apkLocalPath);
            if (apkFile.exists()) {
                try (FileInputStream in = new FileInputStream(apkFile);
                     OutputStream out = session.openWrite(apkFile.getName() + ".apk", 0, -1)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    session.fsync(out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.w(TAG, apkLocalPath + "not exists!");
            }
        }
    }

    /**
     * Requests removal of the package through PackageInstaller.uninstall, logging any exception.
     */
    private void uninstallPackageByPackageInstaller(final String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInstaller packageInstaller = pm.getPackageInstaller();
            final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            int sessionId = packageInstaller.createSession(params);
            Intent statusIntent = new Intent(Intent.ACTION_MAIN);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, sessionId, statusIntent, 0);
            packageInstaller.uninstall(packageName, pendingIntent.getIntentSender());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("uninstallPackageByPackageInstaller Exception: ", e.toString());
        }
    }

    /**
     * Queues the restore whatever the package's install status.
     */
    public void manualRestoreAppData(String packageName) {
        Logger.d(TAG, "manualRestoreAppData: " + packageName);
        addToWaitingRestoreList(packageName);
    }

    /**
     * Always reports "INSTALLED" with error code 0 for the package, without querying the device.
     */
    public void isInstalled(String packageName) {
        sendInstallStatusToUI(packageName, "INSTALLED", 0);
    }
}
