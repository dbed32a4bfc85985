/*
 * Runs per-app data size queries, backups and restores by exchanging Messenger messages with a
 * bound service, and reports each package's outcome to an AppDataManager callback. Each caller
 * request is stored per package in package2AppData. The first request sends a transport-init
 * message, and backup or restore requests also wait for a change-file-destination step before
 * their per-package messages go out. Replies arrive on a Handler running on a TaskLooper thread,
 * which moves each package through its steps and fills in status, size, name or progress. Two
 * phase strings, guarded by lockObject, track init and change-file progress, while background
 * threads fail or cancel any phase or package that sees no reply or progress within 300 seconds.
 */
package com.teltario.datatransfer.wireless.appdata.Impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.appdata.AppData;
import com.teltario.datatransfer.wireless.appdata.AppDataManager;
import com.teltario.datatransfer.wireless.config.BlackListConfig;
import com.teltario.datatransfer.wireless.task.TaskLooper;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance holds its own binding, request map and phase state, while the looper that runs
 * reply handling is shared through the static mLooper.
 */
public class AppDataImpl implements AppData {

    private static final String TAG = "Appdata";

    /**
     * Static, so every instance shares one TaskLooper; preInit creates it only while it is still
     * null.
     */
    private static TaskLooper mLooper;
    /**
     * Messenger to the remote service, set in onServiceConnected and cleared on disconnect, rebind
     * and unbind. Command methods poll until it is non-null before sending.
     */
    private Messenger mMesseneger = null;
    /**
     * Attached as replyTo on each outgoing message so the service's answers reach
     * mIncomimgHandler.
     */
    private Messenger mReplyMessenger;
    private Handler mIncomimgHandler = null;


    private ServiceConnection mConnection;
    private Context mContext;

    /**
     * Intent action of the transfer service; bindService and rebindService pair it with the
     * package "com.android.settings".
     */
    private final static String INTENT_TRANSFER_SERVICE = "com.teltario.TransferData";

    /**
     * -1 means not known yet. It is set from the MSG_GET_API_VERSION reply and compared against 3
     * (restore cancel in timeoutChecker) and 8 (the extraction-rule flag in
     * isSkipdataExtractionRules).
     */
    private int mVersion;
    /**
     * -100 is the "no reading" value: getDeviceTemperature resets to it, waits for any larger
     * value and restores it on timeout.
     */
    private float mTemperature;
    /**
     * Rewritten by every incoming reply, whatever its type: true only when that reply's arg1 is
     * -2003.
     */
    private boolean mIsGoogleBackupIsRunning;
    /**
     * Result of the last bind attempt. Most public operations return early while it is false, and
     * unbindService only unbinds while it is true.
     */
    private boolean mIsSupportBackup;

    /**
     * Values of the two phase fields mInitStatus and mChangeFile. They are compared with equals,
     * so only the distinct text matters.
     */
    private static final String INIT_NOT_START = "not start";
    private static final String INIT_DOING = "doing";
    private static final String INIT_DONE = "done";
    private static final String INIT_FAIL = "fail";

    /**
     * Codes used both as the what of outgoing requests and as the what of replies that the
     * handler's switch dispatches on.
     */
    private final static int MSG_INIT_TRANSPORT = 1;
    private final static int MSG_CHANGE_FILE_DESTINATION = 2;
    private final static int MSG_BACKUP_PACKAGE = 3;
    private final static int MSG_FULL_BACKUP_PACKAGE = 4;
    private final static int MSG_FINISH_BACKUP_PACKAGE = 5;
    private final static int MSG_RESTORE_PACKAGE = 6;
    private final static int MSG_FINISH_RESTORE = 7;
    private final static int MSG_RESET_BACKUPMANAGER = 8;
    private final static int MSG_MOVE_TO_EXTERNAL = 9;
    private final static int MSG_MOVE_TO_INTERNAL = 10;
    private final static int MSG_GET_BACKUP_SIZE = 11;
    private final static int MSG_GET_API_VERSION = 12;
    private final static int MSG_BACKUP_PROGRESS = 13;
    private final static int MSG_RESTORE_PROGRESS = 14;
    private static final int MSG_GET_APP_NAME = 15;
    private static final int MSG_GET_APP_DESCRIPTION = 16;
    private static final int MSG_CANCEL_RESTORE = 17;
    private static final int MSG_GET_DEVICE_TEMPERATURE = 19;
    private static final int MSG_SET_WIFI_ENABLED = 20;
    private static final int MSG_SET_WIFI_SCAN_ENABLED = 21;

    /**
     * In seconds; every wait in this class (init, change-file, per package, version and
     * temperature queries, restore cancel) gives up after this long.
     */
    private final int APPDATA_TIMEOUT = 300;
    /**
     * Init phase: NOT_START until the first request, DOING while MSG_INIT_TRANSPORT is
     * outstanding, then DONE or FAIL. It is read and written under lockObject in startAction,
     * doTransferAfterInit and initTimeoutChecker.
     */
    private String mInitStatus = INIT_NOT_START;
    /**
     * Change-file phase with the same four values. Only backup (action 2) and restore (action 3)
     * depend on it.
     */
    private String mChangeFile = INIT_NOT_START;
    /**
     * Base directory taken from the callback in changeFileMessage; each backup or restore later
     * gets mBackupPath + "/" + its package name.
     */
    private String mBackupPath = "";
    /**
     * Guards the two phase strings so that a late reply and its timeout thread cannot both act on
     * the same phase at once.
     */
    private Object lockObject = new Object();

    private AppDataManager adCallBack;
    /**
     * One pending request per package name. It is synchronized because caller threads, the looper
     * thread and the timeout threads all read and write it.
     */
    private Map<String, AppDataInfo> package2AppData;

    /**
     * Every field starts in its unknown state. A bind is attempted only when app data is enabled
     * in AppContext, the device model is not blacklisted and the app holds INSTALL_PACKAGES;
     * otherwise mIsSupportBackup stays false and later requests fail or return early.
     */
    public AppDataImpl(Context context, AppDataManager appDataCallback) {
        this.mVersion = -1;
        mTemperature = -100;
        mIsGoogleBackupIsRunning = false;
        mIsSupportBackup = false;
        // Runs before mContext is assigned, but mConnection is still null here, so the unbind
        // branch that would use the context is skipped.
        mConnection = getServiceConnection();
        this.mContext = context;
        this.adCallBack = appDataCallback;
        package2AppData = Collections.synchronizedMap(new HashMap<String, AppDataInfo>());
        mVersion = -1;
        if (AppContext.isAppDataEnabled() && !BlackListConfig.isBlackAppDataDevice(Build.MODEL) && Util.checkPermission(context, "android.permission.INSTALL_PACKAGES")) {
            bindService();
        }
    }

    /**
     * Starts a thread running the shared mLooper and polls in 100 ms steps until its Looper
     * exists, because the Handler below cannot be built without it. Each call starts a new thread
     * for the same TaskLooper.
     */
    private void preInit() {
        Logger.d(TAG, "preInit");
        if(mLooper == null)
            mLooper = new TaskLooper();
        new Thread(mLooper, "AppDataImpl").start();
        while(mLooper.getLooper() == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Every reply from the service is handled here on the looper thread, one at a time, while
        // caller and timeout threads run alongside and touch the same entries.
        mIncomimgHandler = new Handler(mLooper.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Evaluated before the switch for every reply, so any later reply whose arg1 is
                // not -2003 clears the flag again.
                if(msg.arg1 == -2003)
                    mIsGoogleBackupIsRunning = true;
                else
                    mIsGoogleBackupIsRunning = false;
                // arg1 carries the service status, and every branch that tests it treats 0 as
                // success. Package-specific replies name their package under "pkgName".
                switch (msg.what) {
                    case MSG_INIT_TRANSPORT:
                        Logger.d(TAG, " init Transport status: " + msg.arg1);
                        doTransferAfterInit(msg.arg1);
                        break;
                    case MSG_CHANGE_FILE_DESTINATION:
                        Logger.d(TAG, " MSG_CHANGE_FILE_DESTINATION: " + msg.arg1);
                        doTransferAfterChangeFile(msg.arg1);
                        break;
                    case MSG_BACKUP_PACKAGE:
                        Logger.d(TAG, "MSG_BACKUP_PACKAGE, status: " + msg.arg1);
                        String pkgName = msg.getData().getString("pkgName");
                        // isFinish is false here: a success only logs, because the package still
                        // has later steps, while a non-zero status fails it at once.
                        checkResult(msg.arg1, pkgName, false);
                        break;
                    case MSG_FULL_BACKUP_PACKAGE:
                        Logger.d(TAG, "MSG_FULL_BACKUP_PACKAGE, status: " + msg.arg1);
                        pkgName = msg.getData().getString("pkgName");
                        agentBackup(msg.arg1, pkgName);
                        break;
                    case MSG_FINISH_BACKUP_PACKAGE:
                        Logger.d(TAG, " backup package finish, status: " + msg.arg1);
                        pkgName = msg.getData().getString("pkgName");
                        // On success this asks the service to move the backup out; the package
                        // completes only with the MSG_MOVE_TO_EXTERNAL reply.
                        doMoveToExternal(msg.arg1,pkgName);
                        break;
                    case MSG_RESTORE_PACKAGE:
                        Logger.d(TAG, " restore started, status:" + msg.arg1);
                        pkgName = msg.getData().getString("pkgName");
                        checkResult(msg.arg1, pkgName, false);
                        break;
                    case MSG_FINISH_RESTORE:
                        pkgName = msg.getData().getString("pkgName");
                        Logger.d(TAG, " restore finished, status:" + msg.arg1+"pkgName:"+pkgName);
                        checkResult(msg.arg1, pkgName, true);
                        break;
                    case MSG_MOVE_TO_EXTERNAL:
                        Logger.i(TAG, " MSG_MOVE_TO_EXTERNAL, status:" + msg.arg1);
                        pkgName = msg.getData().getString("pkgName");
                        // A missing "finish" key counts as finished. A finish=false reply is
                        // interim and only restarts the package's timeout window.
                        if (msg.getData().getBoolean("finish", true)) {
                            Logger.d(TAG, " MSG_MOVE_TO_EXTERNAL, finish: true");
                            checkResult(msg.arg1, pkgName, true);
                        } else {
                            Logger.d(TAG, " MSG_MOVE_TO_EXTERNAL, finish: false");
                            resetTimeout(pkgName);
                        }
                        break;
                    case MSG_MOVE_TO_INTERNAL:
                        Logger.i(TAG, " MSG_MOVE_TO_INTERNAL, status:" + msg.arg1);
                        pkgName = msg.getData().getString("pkgName");
                        if (msg.getData().getBoolean("finish", true)) {
                            Logger.d(TAG, " MSG_MOVE_TO_INTERNAL, finish: true");
                            // Once the data is moved in, doRestore sends MSG_RESTORE_PACKAGE, and
                            // success is reported only with MSG_FINISH_RESTORE.
                            doRestore(msg.arg1,pkgName);
                        } else {
                            Logger.d(TAG, " MSG_MOVE_TO_INTERNAL, finish: false");
                            resetTimeout(pkgName);
                        }
                        break;
                    case MSG_GET_BACKUP_SIZE:
                        Logger.i(TAG, "Get backup data size" + msg.toString());
                        // A missing "dataByte" reads as 0, which the size timeout in
                        // timeoutChecker treats as no usable size.
                        long size = msg.getData().getLong("dataByte");
                        pkgName = msg.getData().getString("pkgName");
                        Logger.i(TAG, "pkgName:" + pkgName);
                        getSizeFinish(size,pkgName);
                        break;
                    case MSG_GET_API_VERSION:
                        // Written on the looper thread while queryAPIVersion polls it from the
                        // caller's thread.
                        mVersion = msg.getData().getInt("version");
                        Logger.d(TAG, "Version:" + String.valueOf(mVersion));
                        break;
                    case MSG_BACKUP_PROGRESS:
                        pkgName = msg.getData().getString("pkgName");
                        long dataByte = msg.getData().getLong("bytesExpected");
                        long transferredSize = msg.getData().getLong("bytesTransferred");
                        getTransferProgress(dataByte,transferredSize,pkgName);
                        break;
                    case MSG_RESTORE_PROGRESS:
                        pkgName = msg.getData().getString("pkgName");
                        transferredSize = msg.getData().getLong("bytesTransferred");
                        // Restore progress carries no expected total, so 0 is passed;
                        // getTransferProgress stores only the transferred count and the time
                        // either way.
                        getTransferProgress(0,transferredSize,pkgName);
                        break;
                    case MSG_GET_APP_NAME:
                        Logger.i(TAG, "Get app name" + msg.toString());
                        String appName = msg.getData().getString("data");
                        pkgName = msg.getData().getString("pkgName");
                        Logger.i(TAG, "pkgName:" + pkgName);
                        getAppNameFinish(appName,pkgName);
                        break;
                    case MSG_GET_APP_DESCRIPTION:
                        Logger.i(TAG, "Get app description" + msg.toString());
                        String appDesc = msg.getData().getString("data");
                        pkgName = msg.getData().getString("pkgName");
                        Logger.i(TAG, "pkgName:" + pkgName);
                        getAppDescFinish(appDesc,pkgName);
                        break;
                    case MSG_GET_DEVICE_TEMPERATURE:
                        // Any reading above -100 ends the polling loop in getDeviceTemperature.
                        mTemperature = msg.getData().getFloat("device_temperature");
                        Logger.d(TAG, "temperature:" + String.valueOf(mTemperature));
                        break;
                }
            }
        };
    }

    @Override
    public boolean bindService() {
        // A bind is attempted only on SDK levels above 25; earlier releases get false. Each call
        // gets a fresh connection from getServiceConnection, which first drops the previous
        // binding. mMesseneger is filled only later by onServiceConnected, which is why the
        // command methods poll for it.
        mIsSupportBackup = false;
        mMesseneger = null;
        try {
            Intent i = new Intent(INTENT_TRANSFER_SERVICE);
            i.setPackage("com.android.settings");
            if(Build.VERSION.SDK_INT > 25) {
                mIsSupportBackup = mContext.bindService(i, getServiceConnection(), Context.BIND_AUTO_CREATE);
                Logger.d(TAG, "bindService() return: " + mIsSupportBackup);
                if(mIsSupportBackup) {
                    preInit();
                    // mIncomimgHandler exists only after preInit, so the reply Messenger must be
                    // created after that call.
                    mReplyMessenger = new Messenger(mIncomimgHandler);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "bindService() Exception: " + e.toString());
        }
        return mIsSupportBackup;
    }

    @Override
    public void rebindService() {
        // Blocks the caller for 5 seconds between unbinding and binding again. Pending requests
        // are dropped without any callback, and the service is started explicitly before the new
        // bind.
        Logger.d(TAG, " rebindService ");
        mMesseneger = null;
        package2AppData.clear();
        mContext.unbindService(mConnection);
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(INTENT_TRANSFER_SERVICE);
        i.setPackage("com.android.settings");
        mContext.startService(i);
        bindService();
    }

    @Override
    public void unbindService() {
        // Pending requests are discarded without callbacks. Exceptions from unbinding are caught,
        // so a second call is harmless.
        Logger.d(TAG, " unbindService ");
        mMesseneger = null;
        try {
            if(mIsSupportBackup) {
                package2AppData.clear();
                mContext.unbindService(mConnection);
                mIsSupportBackup = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int queryAPIVersion() {
        // A cached version of 0 or above returns at once. Otherwise it waits up to 20 × 500 ms =
        // 10 s for the connection, sends one request, then polls every 100 ms for up to
        // APPDATA_TIMEOUT seconds. It returns -1 when unsupported, when no connection came up, or
        // when no reply arrived.
        Logger.d(TAG, " queryAPIVersion ");
        if(mVersion >= 0)
            return mVersion;
        if(!isDeviceSupportBackup()){
            mVersion = -1;
            return mVersion;
        }
        Message msg = Message.obtain();
        msg.what = MSG_GET_API_VERSION;
        int retry = 20;
        while (retry > 0) {
            try {
                if (mMesseneger != null) {
                    Logger.d(TAG, " get version ");
                    commandRemoteMSG(msg);
                    // The reply deadline counts from the send. Subtracting 300 s from now and
                    // comparing with this start ends the loop once more than 300 s have passed.
                    // For example, sent at t=0 s, at t=300.1 s the shifted time is 0.1 s, later
                    // than 0, so it stops.
                    Calendar timeout = Calendar.getInstance();
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        Calendar currentTime = Calendar.getInstance();
                        currentTime.add(Calendar.SECOND, (0 - APPDATA_TIMEOUT));
                        if (mVersion > 0)
                            break;
                        if (currentTime.compareTo(timeout) > 0) {
                            Logger.d(TAG, "queryAPIVersion timeout");
                            break;
                        }
                    } while (true);
                    // Only one request is ever sent; the retry count covers only the wait for
                    // mMesseneger.
                    break;
                }
                Thread.sleep(500);
                retry--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
        return mVersion;
    }
    @Override
    public void setWifiStatus(Boolean enableWifi) {
        // Sends once without waiting for a reply. The command is dropped silently when backup is
        // unsupported or the connection does not appear within 10 s.
        Logger.d(TAG, " setWifiStatus :" + enableWifi);
        if(!isDeviceSupportBackup())
            return;
        Message msg = Message.obtain();
        int retry = 20;
        msg.what = MSG_SET_WIFI_ENABLED;
        Bundle bundle = new Bundle();
        bundle.putBoolean("enabled", enableWifi);
        msg.setData(bundle);
        while (retry > 0) {
            try {
                if (mMesseneger != null) {
                    Logger.d(TAG, " setWifiStatus ");
                    commandRemoteMSG(msg);
                    break;
                }
                Thread.sleep(500);
                retry--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
    }
    @Override
    public void setWifiScanStatus(Boolean enabled) {
        // Same one-shot pattern as setWifiStatus, using MSG_SET_WIFI_SCAN_ENABLED with the flag
        // under "enabled".
        Logger.d(TAG, " setWifiScanStatus :" + enabled);
        if(!isDeviceSupportBackup())
            return;
        Message msg = Message.obtain();
        int retry = 20;
        msg.what = MSG_SET_WIFI_SCAN_ENABLED;
        Bundle bundle = new Bundle();
        bundle.putBoolean("enabled", enabled);
        msg.setData(bundle);
        while (retry > 0) {
            try {
                if (mMesseneger != null) {
                    Logger.d(TAG, " setWifiStatus ");
                    commandRemoteMSG(msg);
                    break;
                }
                Thread.sleep(500);
                retry--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
    }

    @Override
    public float getDeviceTemperature() {
        Logger.d(TAG, " getDeviceTemperature");
        // Resetting first ensures an earlier reading is not mistaken for this request's answer;
        // the loop below waits for any value above -100.
        mTemperature = -100;
        if(!isDeviceSupportBackup())
            return mTemperature;
        Message msg = Message.obtain();
        msg.what = MSG_GET_DEVICE_TEMPERATURE;
        int retry = 20;
        while (retry > 0) {
            try {
                if (mMesseneger != null) {
                    commandRemoteMSG(msg);
                    Calendar timeout = Calendar.getInstance();
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        Calendar currentTime = Calendar.getInstance();
                        currentTime.add(Calendar.SECOND, (0 - APPDATA_TIMEOUT));
                        if (mTemperature > -100)
                            break;
                        if (currentTime.compareTo(timeout) > 0) {
                            Logger.d(TAG, "getDeviceTemperature timeout");
                            mTemperature = -100;
                            break;
                        }
                    } while (true);
                    break;
                }
                Thread.sleep(500);
                retry--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
        return mTemperature;
    }

    @Override
    public boolean isDeviceSupportBackup() {
        Logger.d(TAG, "mIsSupportBackup: " + mIsSupportBackup);
        return mIsSupportBackup;
    }

    @Override
    public boolean isGoogleBackupIsRunning() {
        Logger.d(TAG, "isGoogleBackupIsRunning: " + mIsGoogleBackupIsRunning);
        return mIsGoogleBackupIsRunning;
    }

    @Override
    public boolean isPackageAllowBackup(String pkgName) {
        // The checks apply in order. A force-stopped app returns false, then one without
        // FLAG_ALLOW_BACKUP. Next, an app with a backupAgentName but without FLAG_FULL_BACKUP_ONLY
        // returns false. An app that is not stopped, allows backup and has no agent returns true.
        // An unknown package returns false through the catch.
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            boolean hasagent = (applicationInfo.backupAgentName != null);
            boolean fullBackupOnly = hasagent && ((applicationInfo.flags & ApplicationInfo.FLAG_FULL_BACKUP_ONLY) != 0);

            if((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                Logger.d(TAG, "App is force stopped: " + pkgName);
                return false;
            } else if ((applicationInfo.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) == 0){
                Logger.d(TAG, "App doesn’t allow backup: " + pkgName);
                return false;
            } else if(hasagent && !fullBackupOnly) {
                Logger.d(TAG, "has agent and fullBackupOnly=false");
                return false;
            } else {
                Logger.d(TAG, "App Can be backup: " + pkgName);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void finishTransfer() {
        // Resets both phases so the next request starts again with init. Once the connection is
        // there it sends MSG_RESET_BACKUPMANAGER, then drops pending requests without callbacks.
        // When backup is unsupported it returns right after the phase reset and leaves the map as
        // it is.
        Logger.d(TAG, "finishTransfer start");
        mInitStatus = INIT_NOT_START;
        mChangeFile = INIT_NOT_START;
        if(!isDeviceSupportBackup())
            return;
        Message msg = Message.obtain();
        msg.what = MSG_RESET_BACKUPMANAGER;
        int retry = 20;
        while (retry > 0) {
            try {
                if (mMesseneger != null) {
                    Logger.d(TAG, " finishTransfer ");
                    // Counterpart of initMessage, which sets this flag to true.
                    AppContext.isTransportInit = false;
                    commandRemoteMSG(msg);
                    mInitStatus = INIT_NOT_START;
                    mChangeFile = INIT_NOT_START;
                    break;
                }
                Thread.sleep(500);
                retry--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
        package2AppData.clear();
        Logger.d(TAG, "finishTransfer end");
    }

    @Override
    public boolean resetTransfer() {
        // Sends the same reset message as finishTransfer but keeps package2AppData. It returns
        // true only if the message was handed to the messenger within the 10 s wait. Kept entries
        // are walked again when the next request restarts init, because doTransferAfterInit
        // iterates the whole map.
        Logger.d(TAG, "resetTransfer start");
        mInitStatus = INIT_NOT_START;
        mChangeFile = INIT_NOT_START;
        if(!isDeviceSupportBackup())
            return false;
        boolean result = false;
        Message msg = Message.obtain();
        msg.what = MSG_RESET_BACKUPMANAGER;
        int retry = 20;
        while (retry > 0) {
            try {
                if (mMesseneger != null) {
                    Logger.d(TAG, " resetTransfer ");
                    AppContext.isTransportInit = false;
                    commandRemoteMSG(msg);
                    mInitStatus = INIT_NOT_START;
                    mChangeFile = INIT_NOT_START;
                    result = true;
                    break;
                }
                Thread.sleep(500);
                retry--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
        Logger.d(TAG, "resetTransfer end");
        return result;
    }

    private int sendMessage(int msgID, String key, String id){
        // Wraps one string under key in a Bundle and hands it to commandRemoteMSG, which relies on
        // the connection being up. The return value is always 0.
        Message msg = Message.obtain();
        msg.what = msgID;
        Bundle data = new Bundle();
        data.putString(key,id);
        // The skip flag is added only to full-backup and restore requests, and only when
        // isSkipdataExtractionRules agrees.
        if((msgID == MSG_FULL_BACKUP_PACKAGE ||msgID == MSG_RESTORE_PACKAGE) && isSkipdataExtractionRules(id)) {
            data.putBoolean("skip_dataExtractionRules", true);
        }
        msg.setData(data);
        commandRemoteMSG(msg);
        return 0;
    }

    private boolean isSkipdataExtractionRules(String pkgName) {
        // True only when the service reported API version 8 or above and the package is on
        // BlackListConfig's skip list; while mVersion is still -1 this is always false.
        if(mVersion >= 8 && BlackListConfig.isInAppSkipList(pkgName))
            return  true;
        return false;
    }

    @Override
    public void getAppNameAndDesc(String pkgName) {
        // Action 4. One reply is counted up front because this action sends no size request, so
        // its name and description replies alone reach the count of 3 that getAppNameFinish and
        // getAppDescFinish wait for.
        Logger.d(TAG, "getAppNameandDesc: " + pkgName);
        AppDataInfo appDataInfo = new AppDataInfo();
        appDataInfo.clear();
        appDataInfo.addMessageCount();
        appDataInfo.setPackageName(pkgName);
        appDataInfo.setPackageAction(4);
        startAction(appDataInfo);
    }

    @Override
    public void getOnaPackageSize(String pkgName, boolean isZenUI) {
        // Action 1. With isZenUI set the entry completes only after its size, name and description
        // replies; otherwise the size reply alone completes it.
        Logger.d(TAG, "getOnePackageSize: " + pkgName);
        AppDataInfo appDataInfo = new AppDataInfo();
        appDataInfo.clear();
        appDataInfo.setZenUI(isZenUI);
        appDataInfo.setPackageName(pkgName);
        appDataInfo.setPackageAction(1);
        startAction(appDataInfo);
    }

    @Override
    public void backupPackageData(String pkgName) {
        // Action 2. Both the init and change-file phases must succeed before
        // MSG_FULL_BACKUP_PACKAGE goes out.
        Logger.d(TAG, "backupPackageData: " + pkgName);
        AppDataInfo appDataInfo = new AppDataInfo();
        appDataInfo.clear();
        appDataInfo.setPackageName(pkgName);
        appDataInfo.setPackageAction(2);
        startAction(appDataInfo);
    }

    private void initTimeoutChecker(){
        // Polls once a second under lockObject and ends as soon as the init phase leaves DOING.
        // After 300 s still in DOING it marks FAIL and fails every pending request through
        // initError. FAIL then stays until a reset, so startAction fails later requests at once.
        Logger.d(TAG, "Init message start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The window starts when this thread runs, before initMessage's wait of up to 10 s
                // for the connection, so that wait counts against the 300 s.
                Calendar initStartTime = Calendar.getInstance();
                boolean exit = true;
                while (exit) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "Init message");
                    synchronized (lockObject) {
                        Calendar currentTime = Calendar.getInstance();
                        currentTime.add(Calendar.SECOND, (0-APPDATA_TIMEOUT));
                        if(mInitStatus.equals(INIT_DOING)) {
                            if(currentTime.compareTo(initStartTime) > 0) {
                                mInitStatus = INIT_FAIL;
                                initError();
                                Logger.d(TAG, "Init message timeout");
                            } else {
                                continue;
                            }
                        }
                        exit = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Like init, a change-file timeout marks the phase failed and reports the pending packages;
     * later requests also see the failure.
     */
    private void chaneFileTimeoutChecker(){
        // Mirrors initTimeoutChecker for mChangeFile. It is started only after the destination
        // message has been sent.
        Logger.d(TAG, "chaneFileTimeoutChecker start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar startTime = Calendar.getInstance();
                boolean exit = true;
                while (exit) {
                    try {
                        Thread.sleep(1*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (lockObject) {
                        Calendar currentTime = Calendar.getInstance();
                        currentTime.add(Calendar.SECOND, (0 - APPDATA_TIMEOUT));
                        if (mChangeFile.equals(INIT_DOING)) {
                            if(currentTime.compareTo(startTime) > 0) {
                                Logger.d(TAG, "Change file message timeout");
                                mChangeFile = INIT_FAIL;
                                changeFileError();
                            } else {
                                continue;
                            }
                        }
                        exit = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Per-package watchdog that polls once a second and ends quietly when the entry is removed or
     * its status leaves -1. Size and name/description requests get 300 s from the thread start.
     * Backup and restore get 300 s from the entry's last progress time, which getTransferProgress
     * and resetTimeout move forward.
     */
    private void timeoutChecker(final int nMessage, final String pkgName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar lastChangeTime = Calendar.getInstance();
                Logger.i(TAG, "timeoutChecker :" + pkgName);
                boolean exit = true;
                while (exit) {
                    try {
                        Thread.sleep(1*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Calendar currentTime = Calendar.getInstance();
                    AppDataInfo appDataInfo = getAppDataInfo(pkgName);
                    if(appDataInfo != null) {
                        if(appDataInfo.getPackageStatus() != -1) {
                            exit = false;
                        } else {
                            currentTime.add(Calendar.SECOND, (0 - APPDATA_TIMEOUT));
                            if(appDataInfo.getPackageStatus() != -1) {
                                exit = false;
                                Logger.d(TAG, "exit timeoutChecker success:" + pkgName);
                                break;
                            }
                            synchronized(appDataInfo.object) {
                                // For example, a backup whose last progress reply arrived at t=250
                                // s times out at t=550 s rather than t=300 s.
                                if(nMessage != MSG_GET_BACKUP_SIZE)
                                    lastChangeTime = appDataInfo.getLastProgressTime();
                                if (appDataInfo.getPackageStatus() == -1) {
                                    if (currentTime.compareTo(lastChangeTime) > 0) {
                                        exit = false;
                                        // On timeout, a size-type request that received a positive
                                        // size ends as status 0 even if its name or description
                                        // never came. A restore on service API 3 or above is asked
                                        // to cancel and then watched further. Anything else ends
                                        // as status 1.
                                        if(nMessage == MSG_GET_BACKUP_SIZE && appDataInfo.getPackageSize() > 0) {
                                            appDataInfo.setPackageStatus(0);
                                        } else if(nMessage == MSG_RESTORE_PACKAGE && mVersion >= 3){
                                            sendMessage(MSG_CANCEL_RESTORE, "pkgName", pkgName);
                                            // exit stays true so that the second loop below runs.
                                            exit = true;
                                        } else {
                                            appDataInfo.setPackageStatus(1);
                                        }
                                        if(exit) {
                                            Logger.d(TAG, "timeoutChecker wait cancel" + pkgName);
                                            break;
                                        } else {
                                            returnAppDataInfo(appDataInfo);
                                            Logger.d(TAG, "exit timeoutChecker fail:" + pkgName);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        exit = false;
                    }
                }
                // a cancel was requested; wait for the restore to stop
                Calendar restoreStartTime = Calendar.getInstance();
                while (exit) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Calendar currentTime = Calendar.getInstance();
                    AppDataInfo appDataInfo = getAppDataInfo(pkgName);
                    if(appDataInfo != null) {
                        synchronized(appDataInfo.object) {
                            if (appDataInfo.getPackageStatus() == -1) {
                                currentTime.add(Calendar.SECOND, (0 - APPDATA_TIMEOUT));
                                // If the restore still has no result 300 s after the cancel, the
                                // package ends as status 2 and is reported. Any status change or
                                // removal before then ends the wait without a callback from here.
                                if (currentTime.compareTo(restoreStartTime) > 0) {
                                    exit = false;
                                    appDataInfo.setPackageStatus(2);
                                    returnAppDataInfo(appDataInfo);
                                    Logger.d(TAG, "restore cancel timeoutChecker:" + pkgName);
                                    break;
                                }
                            } else {
                                exit = false;
                                break;
                            }
                        }
                    } else {
                        exit = false;
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Both branches leave the new entry under its package name. A repeat request for a package
     * therefore replaces the earlier one, and any watchdog still running for that name now watches
     * the new entry.
     */
    private void addAppDataInfo(AppDataInfo info) {
        if(getAppDataInfo(info.getPackageName()) != null) {
            package2AppData.replace(info.getPackageName(),info);
        } else {
            package2AppData.put(info.getPackageName(), info);
        }
    }

    /**
     * Routes a request by init phase under lockObject. NOT_START stores it and starts init. DOING
     * only stores it for doTransferAfterInit to pick up. DONE goes on to checkChangeFile, and FAIL
     * stores it and reports status 1 at once.
     */
    private void startAction(AppDataInfo appDataInfo) {
        synchronized (lockObject) {
            if (mInitStatus.equals(INIT_NOT_START)) {
                mInitStatus = INIT_DOING;
                addAppDataInfo(appDataInfo);
                // initMessage runs while lockObject is held, so its wait of up to 10 s for the
                // connection also holds back other startAction callers and any reply handling that
                // needs the lock.
                initMessage();
            } else if (mInitStatus.equals(INIT_DONE)) {
                checkChangeFile(appDataInfo);
            } else if (mInitStatus.equals(INIT_FAIL)) {
                appDataInfo.setPackageStatus(1);
                addAppDataInfo(appDataInfo);
                returnAppDataInfo(appDataInfo);
            } else {
                addAppDataInfo(appDataInfo);
            }
        }
    }

    /**
     * Actions 1 and 4 need no destination and are sent right away. Backup and restore follow the
     * change-file phase: NOT_START starts it, DOING leaves the stored entry for
     * doTransferAfterChangeFile, FAIL reports status 1, and DONE sends at once.
     */
    private void checkChangeFile(AppDataInfo appDataInfo){
        if(appDataInfo.getPackageAction() == 1) {
            addAppDataInfo(appDataInfo);
            doGetAppDataSize(appDataInfo);
        } else if(appDataInfo.getPackageAction() == 4) {
            addAppDataInfo(appDataInfo);
            doGetZenUIInfo(appDataInfo);
        } else {
            addAppDataInfo(appDataInfo);
            if (mChangeFile.equals(INIT_NOT_START)) {
                mChangeFile = INIT_DOING;
                changeFileMessage();
            } else if (mChangeFile.equals(INIT_FAIL)) {
                appDataInfo.setPackageStatus(1);
                returnAppDataInfo(appDataInfo);
            } else if (mChangeFile.equals(INIT_DONE)) {
                // For example, base path "B" and package "p" give "B/p".
                appDataInfo.setBackupPath(mBackupPath + "/" + appDataInfo.getPackageName());
                doTransfer(appDataInfo);
            }
        }
    }

    /**
     * Handles the finish-backup reply. -1002 sets status 3 and any other non-zero status sets 1,
     * and both are reported. Status 0 sends MSG_MOVE_TO_EXTERNAL, and the result comes with that
     * reply. Replies for untracked packages are ignored.
     */
    public void doMoveToExternal(int nStatus, String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if (appDataInfo != null) {
            if (nStatus != 0) {
                switch (nStatus) {
                    case -1002:
                         appDataInfo.setPackageStatus(3);
                        break;
                    default:
                        appDataInfo.setPackageStatus(1);
                        break;
                }
                returnAppDataInfo(appDataInfo);
            } else {
                sendMessage(MSG_MOVE_TO_EXTERNAL, "pkgName",pkgName);
            }
        }
    }

    /**
     * The file check only logs whether the backup file exists and is non-empty. The move request
     * is sent either way, and the service's status then decides the outcome in doRestore.
     */
    public void doMoveToInternal(String pkgName){
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if (appDataInfo != null) {
            try {
                File appDataFile = new File(appDataInfo.getBackupPath());
                if (appDataFile.exists() && appDataFile.length() > 0) {
                    Logger.i(TAG, appDataInfo.getBackupPath() + " is exist");
                } else {
                    Logger.d(TAG, appDataInfo.getBackupPath() + " is not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendMessage(MSG_MOVE_TO_INTERNAL, "pkgName",pkgName);
        }
    }

    @Override
    public void restorePackageData(String pkgName){
        // Action 3. After init and change-file it moves the data in, then restores, and it
        // succeeds only on MSG_FINISH_RESTORE.
        Logger.d(TAG, "restorePackageData: " + pkgName);
        AppDataInfo appDataInfo = new AppDataInfo();
        appDataInfo.clear();
        appDataInfo.setPackageName(pkgName);
        appDataInfo.setPackageAction(3);
        startAction(appDataInfo);
    }

    private void returnAppDataInfo (AppDataInfo appDataInfo) {
        // Every result and progress update leaves through here, from caller, looper and watchdog
        // threads alike, so the callback can run on any of them.
        adCallBack.setAppDataInfo(appDataInfo);
    }

    private void initError() {
        // Reports every pending stored request as failed, whatever its action.
        Collection c = package2AppData.keySet();
        Iterator it = c.iterator();
        while (it.hasNext()) {
            AppDataInfo appDataInfo = getAppDataInfo((String) it.next());
            if (appDataInfo.getPackageStatus() != -1)
                continue;
            appDataInfo.setPackageStatus(1);
            returnAppDataInfo(appDataInfo);
        }
    }

    private void changeFileError() {
        // Skips size requests (action 1) and entries no longer pending; every other pending entry
        // is reported as status 1.
        Collection c = package2AppData.keySet();
        Iterator it = c.iterator();
        while (it.hasNext()) {
            AppDataInfo appDataInfo = getAppDataInfo((String) it.next());
            if(appDataInfo.getPackageAction() == 1 || appDataInfo.getPackageStatus() != -1)
                continue;
            appDataInfo.setPackageStatus(1);
            returnAppDataInfo(appDataInfo);
        }
    }

    private AppDataInfo getAppDataInfo(String pkgName) {
        // Returns null for untracked names; every caller then ignores the reply or stops watching.
        AppDataInfo appDataInfo = null;
        if(package2AppData != null && package2AppData.containsKey(pkgName)) {
            appDataInfo = package2AppData.get(pkgName);
        }
        return appDataInfo;
    }

    /**
     * Status 0 means the full backup has started, and nothing is sent until
     * MSG_FINISH_BACKUP_PACKAGE. Any other status falls back to a MSG_BACKUP_PACKAGE request for
     * the same package.
     */
    private void agentBackup(int nStatus, String pkgName){
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            if(nStatus != 0) {
                sendMessage(MSG_BACKUP_PACKAGE, "pkgName", appDataInfo.getPackageName());
            }
        }
    }

    /**
     * Ignores replies for entries already failed (status 1). It stores the size and counts the
     * reply. A plain size request completes at once; a ZenUI one completes only when whichever of
     * its three replies arrives last brings the count to 3.
     */
    private void getSizeFinish(long size,String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            synchronized(appDataInfo.object) {
                if (appDataInfo.getPackageStatus() != 1) {
                    appDataInfo.setPackageSize(size);
                    appDataInfo.addMessageCount();
                    if (appDataInfo.isZenUI() && appDataInfo.getMessageCount() < 3) {
                        // still waiting for the app name and description
                    } else {
                        appDataInfo.setPackageStatus(0);
                        returnAppDataInfo(appDataInfo);
                    }
                }
            }
        }
    }

    /**
     * Locking appDataInfo.object keeps the count update and status change atomic against
     * timeoutChecker, which reads and sets the status under the same lock. The entry completes
     * once the count reaches 3.
     */
    private void getAppNameFinish(String appName, String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            synchronized(appDataInfo.object) {
                if (appDataInfo.getPackageStatus() != 1) {
                    appDataInfo.setAppName(appName);
                    appDataInfo.addMessageCount();
                    if (appDataInfo.getMessageCount() < 3) {
                        // still waiting for the other replies
                    } else {
                        appDataInfo.setPackageStatus(0);
                        returnAppDataInfo(appDataInfo);
                    }
                }
            }
        }
    }

    /**
     * Mirrors getAppNameFinish for the description. Whichever reply brings the count to 3 sets
     * status 0 and reports the entry.
     */
    private void getAppDescFinish(String appDesc, String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            synchronized(appDataInfo.object) {
                if (appDataInfo.getPackageStatus() != 1) {
                    appDataInfo.setAppDesc(appDesc);
                    appDataInfo.addMessageCount();
                    if (appDataInfo.getMessageCount() < 3) {
                        // still waiting for the other replies
                    } else {
                        appDataInfo.setPackageStatus(0);
                        returnAppDataInfo(appDataInfo);
                    }
                }
            }
        }
    }

    /**
     * Acts only while the entry is pending. Each call records the current time as the last
     * progress, which pushes the watchdog deadline back, and reports the transferred count through
     * the callback.
     */
    private void getTransferProgress(long size, long now, String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            synchronized(appDataInfo.object) {
                if (appDataInfo.getPackageStatus() == -1) {
                    appDataInfo.setLastProgressTime(Calendar.getInstance());
                    appDataInfo.setTransferredSize(now);
                    returnAppDataInfo(appDataInfo);
                }
            }
        }
    }

    /**
     * Same deadline refresh as getTransferProgress but without a callback, used for interim move
     * replies.
     */
    private void resetTimeout(String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            synchronized(appDataInfo.object) {
                if (appDataInfo.getPackageStatus() == -1) {
                    appDataInfo.setLastProgressTime(Calendar.getInstance());
                }
            }
        }
    }

    /**
     * A non-zero status always fails and reports the entry. Zero reports success only on a
     * finishing reply and only if the entry was not already failed, for instance by its watchdog.
     * Zero on an intermediate reply only logs.
     */
    private void checkResult(int nStatus, String pkgName, boolean isFinish){
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo != null){
            if(nStatus == 0){
                if(isFinish && appDataInfo.getPackageStatus() != 1){
                    appDataInfo.setPackageStatus(0);
                    returnAppDataInfo(appDataInfo);
                } else {
                    Logger.d(TAG, "checkResult status error");
                }
            } else {
                appDataInfo.setPackageStatus(1);
                returnAppDataInfo(appDataInfo);
            }
        } else {
            Logger.d(TAG, "checkResult appDataInfo == null");
        }
    }

    /**
     * A success reply that arrives after initTimeoutChecker set FAIL is treated as a failure. On
     * success every stored entry is processed: size and name/description requests go out now, and
     * backup and restore wait for the change-file phase, which is started only once.
     */
    private void doTransferAfterInit(int nStatus) {
        synchronized (lockObject) {
            if (nStatus == 0 && !mInitStatus.equals(INIT_FAIL)) {
                mInitStatus = INIT_DONE;
                Collection c = package2AppData.keySet();
                boolean haveOtherAction = false;
                Iterator it = c.iterator();
                while (it.hasNext()) {
                    AppDataInfo appDataInfo = getAppDataInfo((String) it.next());
                    if (appDataInfo.getPackageAction() == 1) {
                        doGetAppDataSize(appDataInfo);
                    } else if (appDataInfo.getPackageAction() == 4) {
                        doGetZenUIInfo(appDataInfo);
                    } else {
                        if (!haveOtherAction)
                            haveOtherAction = true;
                    }
                }
                if (haveOtherAction) {
                    if (mChangeFile.equals(INIT_NOT_START)) {
                        mChangeFile = INIT_DOING;
                        changeFileMessage();
                    }
                }
            } else {
                // Reports every pending request as failed. Later startAction calls fail at once
                // until finishTransfer or resetTransfer puts the phase back to NOT_START.
                mInitStatus = INIT_FAIL;
                initError();
            }
        }
    }

    private void doTransferAfterChangeFile(int nStatus){
        synchronized (lockObject) {
            // On success every pending stored entry is passed to doTransfer, but doTransfer only
            // acts on actions 2 and 3.
            if (nStatus == 0 && !mChangeFile.equals(INIT_FAIL)) {
                mChangeFile = INIT_DONE;
                Collection c = package2AppData.keySet();
                Iterator it = c.iterator();
                while (it.hasNext()) {
                    AppDataInfo appDataInfo = getAppDataInfo((String) it.next());
                    if (appDataInfo.getPackageStatus() != -1)
                        continue;
                    appDataInfo.setBackupPath(mBackupPath + "/" + appDataInfo.getPackageName());
                    doTransfer(appDataInfo);
                }
            } else {
                // Reached on a failed status and also on a success reply that arrives after
                // chaneFileTimeoutChecker set FAIL.
                mChangeFile = INIT_FAIL;
                changeFileError();
            }
        }
    }
    /**
     * The watchdog starts before the requests, so its fixed 300 s window covers every reply. ZenUI
     * entries also ask for the name and description, which are answered separately.
     */
    private void doGetAppDataSize(AppDataInfo appDataInfo) {
        timeoutChecker(MSG_GET_BACKUP_SIZE,appDataInfo.getPackageName());
        sendMessage(MSG_GET_BACKUP_SIZE,"pkgName",appDataInfo.getPackageName());
        if(appDataInfo.isZenUI()) {
            sendMessage(MSG_GET_APP_NAME, "pkgName",appDataInfo.getPackageName());
            sendMessage(MSG_GET_APP_DESCRIPTION, "pkgName", appDataInfo.getPackageName());
        }

    }

    /**
     * Uses the size-type watchdog: a fixed 300 s window from the start. On timeout a positive
     * stored size counts as success, otherwise status 1.
     */
    private void doGetZenUIInfo(AppDataInfo appDataInfo) {
        timeoutChecker(MSG_GET_BACKUP_SIZE,appDataInfo.getPackageName());
        sendMessage(MSG_GET_APP_NAME, "pkgName",appDataInfo.getPackageName());
        sendMessage(MSG_GET_APP_DESCRIPTION, "pkgName",appDataInfo.getPackageName());
    }

    /**
     * Only actions 2 and 3 send anything. Backup starts with MSG_FULL_BACKUP_PACKAGE and restore
     * starts by moving data in; each gets a progress-based watchdog first.
     */
    private void doTransfer(AppDataInfo appDataInfo) {
        if(appDataInfo.getPackageAction() == 2) {
            timeoutChecker(MSG_BACKUP_PACKAGE,appDataInfo.getPackageName());
            sendMessage(MSG_FULL_BACKUP_PACKAGE,"pkgName",appDataInfo.getPackageName());
        } else if (appDataInfo.getPackageAction() == 3) {
            timeoutChecker(MSG_RESTORE_PACKAGE,appDataInfo.getPackageName());
            doMoveToInternal(appDataInfo.getPackageName());
        }

    }

    /**
     * Non-zero status from the move-in fails and reports the entry; zero sends the restore request
     * itself.
     */
    private void doRestore(int nStatus,String pkgName) {
        AppDataInfo appDataInfo = getAppDataInfo(pkgName);
        if(appDataInfo!= null){
            if(nStatus != 0) {
                appDataInfo.setPackageStatus(1);
                returnAppDataInfo(appDataInfo);
            } else {
                sendMessage(MSG_RESTORE_PACKAGE,"pkgName",pkgName);
            }
        }
    }

    /**
     * The path is read from the callback at this moment and reused for every package in this
     * phase. The watchdog starts after the send.
     */
    private void changeFileMessage() {
        mBackupPath = this.adCallBack.getBackupPath();
        sendMessage(MSG_CHANGE_FILE_DESTINATION,"path",mBackupPath);
        chaneFileTimeoutChecker();
    }

    /**
     * The flag is set before the support check. Without a supported binding, pending requests fail
     * at once through initError and no watchdog is started.
     */
    private void initMessage() {
        Message msg = Message.obtain();
        msg.what = MSG_INIT_TRANSPORT;
        AppContext.isTransportInit = true;
        if(!isDeviceSupportBackup()) {
            initError();
        } else {
            initTimeoutChecker();
            int retry = 20; // 500 *20 = 10s
            while (retry > 0) {
                try {
                    if (mMesseneger != null) {
                        commandRemoteMSG(msg);
                        break;
                    }
                    Thread.sleep(500);
                    retry--;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * replyTo routes the service's answer to mIncomimgHandler. A RemoteException is only logged,
     * leaving the request to its watchdog. mMesseneger must be non-null here.
     */
    private void commandRemoteMSG(Message msg) {
        msg.replyTo = mReplyMessenger;
        try {
            mMesseneger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the previous binding before creating a new connection object, so mConnection always
     * refers to the latest one. Exceptions from unbinding a connection that was never bound are
     * caught.
     */
    private ServiceConnection getServiceConnection() {
        try {
            if(mConnection != null) {
                mContext.unbindService(mConnection);
                mConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                Logger.d(TAG, className + " onServiceConnected");
                // Command methods waiting for mMesseneger proceed once this is set.
                mMesseneger = new Messenger(service);
            }

            public void onServiceDisconnected(ComponentName className) {
                Logger.d(TAG, className + " onServiceDisconnected");
                mMesseneger = null;
                // Only the change-file phase is reset here, so the next backup or restore sends
                // the destination again. bindService rebinds at once, which also replaces this
                // connection object.
                mChangeFile = INIT_NOT_START;
                bindService();
            }
        };
        return mConnection;
     }
}
