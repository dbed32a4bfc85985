/*
 * Coordinates one wireless data transfer run: it builds a Task per selected module, starts and
 * retries those tasks, tracks the overall percent and the minutes left, and decides when and how
 * the run has ended. A handler on a looper thread receives task events and either acts on them
 * here or forwards a copy to the UI handler of AppContext.dataComModule. Progress combines a fixed
 * share for each database module with the transferred byte fraction of the file modules. The
 * sender relays that progress to the receiver, which only displays it. On the receiving side it
 * also orders app installs, app data restores and the final launcher and game-widget restores.
 * prepareTask has to run before the tasks start, because it builds the task list and restores the
 * resume state that the other methods read.
 */
package com.teltario.datatransfer.wireless.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.TransferRecord;
import com.teltario.datatransfer.wireless.content.manager.AppStatusManager;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.resumetransfer.ResumeTransferManager;
import com.teltario.datatransfer.wireless.task.appdata.AppDataBackUp;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.galmezo.service.DMIMsgParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one transfer run. The progress, status-check and restore-gate methods are
 * synchronized on this instance, while the list and maps they walk are plain collections.
 */
public class TaskManager {

    private static final String TAG = "TaskManager";
    /**
     * Bundle key under which a message's module id travels to the UI handler; reading it from a
     * message whose bundle lacks it yields 0.
     */
    private static final String TASK_MOD_ID = "task_mod";

    private Context mContext = null;
    /**
     * Static, so every TaskManager shares one TaskLooper object; each construction still starts a
     * new thread that runs it.
     */
    private static TaskLooper mLooper;

    private Handler mMgrHandler = null;
    /**
     * Task status per content type. parseSelectedModuleJSON or the database queries fill it, and
     * prepareTask consumes it when a transfer resumes.
     */
    public Map<Integer, TaskStatus> mTaskStatusMap = new HashMap<>();

    private boolean mHasLaunch = false;
    private boolean mHasGameGenie = false;
    /**
     * Both flags start true and are cleared on the receiver when the app module, type 13, is
     * chosen. MSG_ALL_APPS_INSTALL_STATUS sets them again once it reports an end state.
     * handleAllTaskDone reads them to decide whether the receiver has really finished.
     */
    private boolean mAllAppInstalled = true;
    private boolean mAllAppInstallSuccess = true;
    private AppDataBackUp appDataBackUp = null;
    /**
     * Per-package app data backup state on the sender, as a JSON object with current_status and
     * error_code. createAllTask seeds it, and appDataTransferred and resetFailStatus update it.
     */
    public Map<String, JSONObject> appDataStatusMap = new HashMap<>();

    /**
     * Tasks in creation order. doAllTask, the lookups and every status check walk it from the
     * front, so the first task of a content type wins.
     */
    private List<Task> mTaskList = new ArrayList<>();
    /**
     * Time of the last file-path progress update; it limits those updates to one a second.
     */
    private long mLastUpdateLeftTimeMillis = 0;
    /**
     * mTotalProgress is the percent shown. mLastTotalProgress is the highest value published from
     * the file path, which is how updateTotalProgress keeps the bar from moving backwards.
     */
    private double mTotalProgress = 0;
    private double mLastTotalProgress = 0;
    private long mTotalTransferredSize = 0;
    private long mTotalTransferredAppSize = 0;

    /**
     * Estimated minutes left. The progress updates only ever lower it; retryFailedTask and the
     * receiver's copy from the sender replace it outright.
     */
    private long mLeftTimeMinutes = 0;

    /**
     * Number of items across the chosen file sub-page modules; createAllTask adds to it and does
     * not reset it.
     */
    public int mSubPageFileTotalCount = 0;
    public int mSubPageFileCurCount = 0;

    /**
     * Sum of the sizes of the chosen file modules. -1 means it has not been computed yet, and
     * computeTotalProgress or updateTotalProgress fill it in on first use.
     */
    private long mTotalFileSize = -1;
    // When the first file data of this transfer was reported, and the bytes sent before it.
    private long mFileSendStartMillis = 0;
    private long mFileSendStartSize = 0;

    /**
     * Blocks the calling thread until the looper thread has prepared its looper, so mMgrHandler
     * exists by the time the constructor returns.
     */
    public TaskManager(Context context) {
        mContext = context;
        preInitMsgLooper();
    }

    private void preInitMsgLooper() {
        Logger.d(TAG, "preInitMsgLooper");
        if (mLooper == null) {
            mLooper = new TaskLooper();
        }
        // A thread named for the service runs the looper. handleMessage below executes on it, so
        // every case and everything it calls runs one at a time there.
        Thread thread = new Thread(mLooper, "Queue-" + "DataMoverService");
        thread.start();

        // Polls every 100 ms because the looper is created on the new thread; an interrupt only
        // prints a trace and the wait goes on.
        while (mLooper.getLooper() == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mMgrHandler = new Handler(mLooper.getLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {
                    msg.getData();
                    // msg.what is an ordinal of Const.HANDLER_MSG, so every sender must pass
                    // ordinal(). A value outside the enum throws and ends up in the catch below.
                    switch (Const.HANDLER_MSG.values()[msg.what]) {
                        case MSG_TASK_END_START_NEXT_TASK:
                            Logger.d(TAG, "handleMessage: Start next task if has...");
                            // Resets the app data backup state before the next round, so a retry
                            // starts it fresh.
                            if (appDataBackUp != null) {
                                appDataBackUp.reset();
                            }
                            doAllTask();
                            break;
                        case MSG_CHECK_ALL_TASK_STATUS:
                            Logger.d(TAG, "MSG_CHECK_ALL_TASK_STATUS");
                            checkAllTaskStatus();
                            break;
                        case MSG_SET_ZEN_UI_APP_TASK_STATUS: {
                            setZenUITaskStatus(msg.arg1, msg.arg2);
                            break;
                        }
                        case MSG_APP_DATA_ARRIVED: {
                            String strData = String.valueOf(msg.obj);
                            checkAppDataRestore(strData, msg.arg2);
                            break;
                        }
                        case MSG_ONE_FILE_TRANSFERRED: {
                            // Tells the task whose content type is in arg1 that one file finished.
                            // If no such task exists, the lookup returns null and the exception is
                            // caught and logged below.
                            getTaskById(msg.arg1).oneFileCompleted();
                            break;
                        }
                        // obj carries JSON with package_name and install_status. The task is
                        // updated before the UI is told, so the UI sees the new state. With the
                        // install permission the app was installed by the system and its data is
                        // checked next; without it, manualInstalled treats the app as installed by
                        // hand.
                        case MSG_APK_INSTALL_STATUS: {  // install status
                            String strData = String.valueOf(msg.obj);
                            JSONObject json = new JSONObject(strData);
                            String packageName = json.getString("package_name");
                            String status = json.getString("install_status");

                            getTaskById(msg.arg1).onAppInstalled(packageName, status);
                            sendMessageToUI(msg);
                            if (Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES)) {
                                checkIfHasAppData(packageName, status);
                            } else {
                                manualInstalled(packageName);
                            }
                            break;
                        }
                        case MSG_RESTORE_APPDATA_FINISH: //appdata restore finish
                            // strData is declared in this unbraced case, so its scope is the whole
                            // switch. The later cases assign to it rather than declare it, and
                            // putting braces around this case would stop them compiling.
                            String strData = String.valueOf(msg.obj);
                            try {
                                JSONObject json = new JSONObject(strData);
                                String packageName = json.getString("package_name");
                                boolean result = json.getBoolean("result");

                                // A bad JSON payload skips the task update, but the message still
                                // reaches the UI.
                                getTaskById(msg.arg1).onAppDataRestored(packageName, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sendMessageToUI(msg);
                            break;
                        case MSG_ALL_APPS_INSTALL_STATUS:
                            // INSTALLING only passes through to the UI. Any other value ends the
                            // install phase, and only INSTALLED counts as success. The end-of-run
                            // status and tracking happen here only if every other task has already
                            // finished.
                            strData = String.valueOf(msg.obj);
                            if (!strData.equals("INSTALLING")) {
                                //check if has iap install status finish
                                mAllAppInstalled = true;
                                if (strData.equals("INSTALLED")) {
                                    mAllAppInstallSuccess = true;
                                }
                                if (isAllTaskDone()) {
                                    AppContext.setTransferringStatus(6);
                                    // update notification center's UI
                                    AppContext.getNotificationCenter().updateNotification(AppContext.getWorkingStatus());
                                    // The success event is tracked only when every app installed
                                    // and the run's working status is DONE_SUCCESS; any other
                                    // combination tracks an unfinished transfer.
                                    if (strData.equals("INSTALLED")
                                            && AppContext.getWorkingStatus() == "DONE_SUCCESS") {
                                        trackTransferInfo(true);
                                    } else {
                                        trackTransferInfo(false);
                                    }
                                }
                            }
                            sendMessageToUI(msg);
                            break;
                        // Posted by sendTotalProgressToSelf. The UI is updated first. The sender
                        // then relays the same text to the receiver with a blocking sendRecv, so
                        // this thread waits up to Const.CMD_RECV_TIME_OUT for the reply.
                        case MSG_TOTAL_PROGRESS_AND_LEFT_TIME: {
                            strData = String.valueOf(msg.obj);
                            sendMessageToUI(msg);
                            if (AppContext.isSourceMode()) {
                                sendProgressAndLeftTimeToTarget(strData);
                            }
                            break;
                        }
                        // Every other message, such as the success and error page requests that
                        // handleAllTaskDone posts, is forwarded unchanged to the UI handler.
                        default:
                            sendMessageToUI(msg);
                            break;
                    }
                } catch (Exception e) {
                    // Catching everything keeps one bad message from ending the looper thread; the
                    // failed case is only logged.
                    e.printStackTrace();
                    Logger.e(TAG, "handleMessage Exception: " + e.toString());
                }
            }
        };
    }

    /**
     * Handler of the looper thread; it is set in the constructor, so it is non-null once
     * construction completes.
     */
    public Handler getMsgHandler() {
        return mMgrHandler;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect every check
     * here.
     */
    public List<Task> getTaskList() {
        return mTaskList;
    }

    public double getCurrentTotalPercent() {
        return mTotalProgress;
    }

    public long getLeftTimeMinutes() {
        return mLeftTimeMinutes;
    }

    /**
     * Resets the per-run counters and gives each chosen module its share of the estimated time as
     * a percent. Shares are rounded to two decimals, and a share that rounds to zero becomes 1, so
     * the shares can add up to slightly more than 100. Example: chosen modules with 30 and 90
     * seconds left give preciseSeconds 120 and shares of 25.00 and 75.00.
     */
    private void init(Map<Integer, ModuleInfo> selectedModuleMap) {
        try {
            mTaskList.clear();

            long preciseSeconds = 0;
            mTotalTransferredSize = 0;
            mTotalTransferredAppSize = 0;
            mTotalProgress = 0;
            mLastTotalProgress = 0;
            mTotalFileSize = -1;
            mFileSendStartMillis = 0;

            // Starting the throttle clock now delays the first file-path progress update by up to
            // a second, unless that update is forced.
            mLastUpdateLeftTimeMillis = System.currentTimeMillis();

            // An estimate already held in AppContext, such as one parsed from the sender's module
            // list, is kept; only a value of zero or less is recomputed from the selected modules.
            mLeftTimeMinutes = AppContext.estimatedTimeMinutes;
            if (mLeftTimeMinutes <= 0) {
                AppContext.estimatedTimeMinutes = EstimatedTimeUtil.estimateTimeForSelectedModule(selectedModuleMap);
                mLeftTimeMinutes = AppContext.estimatedTimeMinutes;
            }

            for (ModuleInfo info : selectedModuleMap.values()) {
                if (info.isChoose()) {
                    preciseSeconds += info.getLeftTime();
                }
            }
            Logger.d(TAG, "preciseSeconds: " + preciseSeconds);
            for (ModuleInfo info : selectedModuleMap.values()) {
                if (info.isChoose()) {
                    // The ratio is formatted to two decimals in Locale.ENGLISH, so the decimal
                    // separator is a dot that parseDouble accepts whatever the device locale is.
                    double tmpRes = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", ((float) info.getLeftTime() / preciseSeconds) * 100));
                    if (tmpRes == 0) {
                        tmpRes = 1;
                    }
                    Logger.d(TAG, String.format("[%s] LeftTime:%d AssignPercent: %.2f", info.getModuleName(), info.getLeftTime(), tmpRes));
                    info.setPreAssignPercent(tmpRes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one Task per selected module, in transfer order, and records the flags that later
     * checks rely on. Before the tasks are built, it clears the launcher and game-widget flags and
     * the app data status map, starts a fresh AppDataBackUp, and calls init to reset the counters.
     */
    public void createAllTask(Map<Integer, ModuleInfo> selectedModuleMap, int mode) {
        Logger.d(TAG, "createAllTask : ");
        mHasLaunch = false;
        mHasGameGenie = false;
        appDataStatusMap.clear();
        appDataBackUp = new AppDataBackUp();
        appDataBackUp.start();
        init(selectedModuleMap);

        boolean hasFileSubPageModule = false;
        // The loop runs up to the largest selected content type, so orders from 16 upward reach
        // every remaining type directly.
        int maxModuleType = Util.getMaxContentType(selectedModuleMap);

        for (int order = 0; order <= maxModuleType; ++order) {
            // the first orders are mapped to module types, the rest are module types themselves
            int i;
            if (order < 16) {
                i = Util.getTaskModuleByOrder(order);
                // -1 marks an order that has no module; that order is skipped.
                if (i == -1) {
                    continue;
                }
            } else {
                i = order;
            }
            if (selectedModuleMap.get(i) != null) {
                TaskParam taskParam = new TaskParam();
                taskParam.setContentType(i);
                taskParam.setModuleInfo(selectedModuleMap.get(i));
                taskParam.setWorkType(mode);
                Task task = new Task(taskParam, this);
                // Only chosen file sub-page modules add their item count to the total shown on the
                // file sub-page.
                if (Util.isFilesSubPageType(i) && selectedModuleMap.get(i).isChoose()) {
                    if (!hasFileSubPageModule) {
                        hasFileSubPageModule = true;
                    }
                    mSubPageFileTotalCount += selectedModuleMap.get(i).getItemCount();
                }
                if (AppContext.remoteDeviceInfo.isSupportTaskOrder()) {
                    mTaskList.add(task);
                } else {
                    mTaskList.add(task);
                }

                // On the receiver, a chosen app module (type 13) means installs are still to come,
                // so both install flags start false until MSG_ALL_APPS_INSTALL_STATUS reports the
                // end.
                if (AppContext.isTargetMode() && i == 13) {
                    if (selectedModuleMap.get(i).isChoose()) {
                        mAllAppInstalled = false;
                        mAllAppInstallSuccess = false;
                    }
                }

                // On the sender the app module gets a companion type 15 task that runs
                // AppDataRunnable over the same app list. Its ModuleInfo is rebuilt from the type
                // 13 module's JSON and then given the new type, so both tasks see the same
                // selection of apps.
                if (AppContext.isSourceMode() && i == 13) {
                    if (selectedModuleMap.get(i) != null) {
                        TaskParam appDataTaskParam = new TaskParam();
                        appDataTaskParam.setContentType(15);
                        ModuleInfo appDataModuleInfo = null;
                        appDataModuleInfo = ModuleInfo.fromJSONString(selectedModuleMap.get(i).toJSON(true, true).toString());
                        appDataModuleInfo.setModuleType(15);
                        appDataModuleInfo.setRunnableClassName("AppDataRunnable");
                        appDataTaskParam.setModuleInfo(appDataModuleInfo);
                        appDataTaskParam.setWorkType(mode);
                        Task appDataTask = new Task(appDataTaskParam, this);
                        // When resuming, the companion is added only if the app task itself is
                        // unfinished. It then takes over that task's status and current count, so
                        // it resumes from the same point.
                        if (AppContext.isResumeTransfer) {
                            if (task.getTaskStatus().getStatus().equals("NOT_RUN") || task.getTaskStatus().getStatus().equals("DONE_STOP") || task.getTaskStatus().getStatus().equals("DOING")) {
                                appDataTask.setTaskStatus(task.getTaskStatus().getStatus());
                                appDataTask.getTaskStatus().setCurrentCount(task.getTaskStatus().getCurrentCount());
                                mTaskList.add(appDataTask);
                            }
                        } else {
                            mTaskList.add(appDataTask);
                        }

                        // Every chosen app starts as NOT_RUN with error 0, the state that
                        // appDataTransferred later overwrites; a JSON error skips only that app.
                        ArrayList<AppInfo> appList = (ArrayList<AppInfo>) appDataTaskParam.getModuleInfo().getSubItemList();
                        for (AppInfo appInfo : appList) {
                            if (appInfo.isChoose()) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("current_status", "NOT_RUN");
                                    json.put("error_code", 0);
                                    appDataStatusMap.put(appInfo.getPackageName(), json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                if (Util.isZenUIAppModule(i)) {
                    // check if has ASUS launcher or game genie
                    String pkgName = ((AppInfo) selectedModuleMap.get(i).getSubItemList().get(0)).getPackageName();
                    // Only the first sub-item is inspected, so each of these modules is read as
                    // holding one app, matched by a substring of its package name.
                    if (pkgName.contains("com.teltario.launcher")) {
                        mHasLaunch = true;
                    } else if (pkgName.contains("com.teltario.gamewidget")) {
                        mHasGameGenie = true;
                    }
                }
            }
        }
    }

    /**
     * Lets retryFailedTask and outside callers reopen or close the install phase. Only
     * mAllAppInstalled changes; the success flag is left as it is.
     */
    public void setAllAppInstallStatus(boolean status) {
        mAllAppInstalled = status;
    }

    /**
     * Applies saved statuses to the freshly built tasks. The APP_DATA task reads the status saved
     * under key 13 rather than under its own type. A task with no saved status keeps the status it
     * was created with.
     */
    public void restoreTaskStatus(Map<Integer, TaskStatus> taskStatusMap) {
        TaskStatus taskStatus;
        for (Task task : mTaskList) {
            if (task.getTaskParam().getContentType() == Const.ContentType.APP_DATA) {
                taskStatus = taskStatusMap.get(13);
            } else {
                taskStatus = taskStatusMap.get(task.getTaskParam()
                        .getContentType());
            }
            if (taskStatus != null) {
                // The saved count is added to the file sub-page counter, so running this twice
                // would double it.
                if (Util.isFilesSubPageType(taskStatus.getContentType())) {
                    setSubPageFileCurCount(taskStatus.getCurrentCount());
                }
                // Database modules, the special single-app modules and tunnel app modules that
                // were stopped midway are not restored, so they run again from the start instead
                // of resuming.
                if (taskStatus.getStatus().equals("DONE_STOP")) {
                    if (Util.isBaseDBModule(task.getTaskParam().getContentType())
                            || Util.isZenUIAppModule(task.getTaskParam().getContentType())
                            || Util.isTunnelAppModule(task.getTaskParam().getContentType())) {
                        Logger.d(TAG, String.format("%s is the module that last stopped and will restart", Util.getModuleName(task.getTaskParam().getContentType())));
                        continue;
                    }
                }
                task.restoreTaskStatus(taskStatus);
            }
        }
    }

    /**
     * True if any task is an app module or one of the special single-app modules; the non-sender
     * side uses this when deciding whether to reset app data transport.
     */
    public boolean hasAppDataTask() {
        for (Task task : mTaskList) {
            if (Util.isAppOrZenUIModule(task.getTaskParam().getContentType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * APP_DATA tasks are ignored, so app data failures never make the run fail; an empty list
     * counts as success.
     */
    public boolean isAllTaskSuccess() {
        for (Task task : mTaskList) {
            if (task.getTaskParam().getContentType() == Const.ContentType.APP_DATA) {
                continue;
            }
            if (!task.getTaskStatus().getStatus().equals("DONE_SUCCESS")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once every task has finished. It stores the result in the transfer record, sets the
     * working status, posts the success or error page request, tracks the result on the receiver,
     * updates the notification, and finally resets app data transport unless the receiver still
     * has installs pending.
     */
    private void handleAllTaskDone() {
        Logger.d(TAG, "handleAllTaskDone");

        // Stays DONE_STOP when a stopped run fails, so the notification shows the stop instead of
        // a failure.
        String work_status = "DONE_STOP";
        // On the receiver, finished installs move the transferring status to 6 unless the run was
        // stopped.
        if (AppContext.isTargetMode() && mAllAppInstalled) {
            if (AppContext.getWorkingStatus() != "DONE_STOP") {
                AppContext.setTransferringStatus(6);
            }
        }
        if (isAllTaskSuccess()) {
            Logger.d(TAG, "isAllTaskSuccess => true");
            work_status = "DONE_SUCCESS";

            DBUtil.updateTransferRecord_TransferStatus(0, "DONE_SUCCESS");

            // While installs are still running on the receiver, the transferring status becomes 5
            // instead, and the final tracking waits for MSG_ALL_APPS_INSTALL_STATUS.
            if (AppContext.isTargetMode() && !mAllAppInstalled) {
                AppContext.setTransferringStatus(5);
            }
            AppContext.setWorkingStatus("DONE_SUCCESS", mContext);
            Message.obtain(mMgrHandler, Const.HANDLER_MSG.MSG_SHOW_SUCCESS_PAGE.ordinal(), null).sendToTarget();

            if (AppContext.isTargetMode() && mAllAppInstalled) {
                if (mAllAppInstallSuccess) {
                    trackTransferInfo(true);
                } else {
                    trackTransferInfo(false);
                }
            }

        } else {
            Logger.d(TAG, "isAllTaskSuccess => false");

            DBUtil.updateTransferRecord_TransferStatus(0, "DONE_FAIL");
            // A stopped run keeps its DONE_STOP working status; only other failures are reported
            // as DONE_FAIL.
            if (AppContext.getWorkingStatus() != "DONE_STOP") {
                AppContext.setWorkingStatus("DONE_FAIL");
                work_status = "DONE_FAIL";
            }

            if (AppContext.isTargetMode()) {
                trackTransferInfo(false);
            }

            Message.obtain(mMgrHandler, Const.HANDLER_MSG.MSG_SHOW_ERROR_PAGE.ordinal(), null).sendToTarget();
            if (AppContext.isTargetMode()) {
                hasAppDataTask();
            }
        }

        // Outside a foreground service no notification is updated; the heads-up flag is cleared
        // instead.
        if (AppContext.dataComModule.get_service_handler().isForegroundService()) {
            AppContext.dataComModule.get_service_handler().updateNotification(work_status);
        } else {
            AppContext.isNeedShowHeadsUpNotification = false;
        }

        // The receiver always tells the launcher that its data was restored, but resets app data
        // transport only once every app is installed. Other sides reset it when they are the
        // sender or have no app task.
        if (AppContext.isTargetMode()) {
            sendZenUIRestoredBroadcastToLauncher();
            if (mAllAppInstalled) {
                AppContext.resetAppDataTransport();
            }
        } else if (AppContext.isSourceMode() || !hasAppDataTask()) {
            AppContext.resetAppDataTransport();
        }
    }

    /**
     * Returns the first task of the given content type that is still NOT_RUN, DONE_STOP or DOING.
     * It returns null when every such task has finished or none exists.
     */
    public Task getNextNotRunningTaskById(int id) {
        Logger.d(TAG, "getNextNotRunningTaskById: " + id);
        Task retTask = null;
        for (Task item : mTaskList) {
            if (item.getTaskStatus().getStatus().equals("NOT_RUN") ||
                    item.getTaskStatus().getStatus().equals("DONE_STOP") ||
                    item.getTaskStatus().getStatus().equals("DOING")) {
                if (item.getTaskParam().getContentType() == id) {
                    retTask = item;
                    break;
                }
            }
        }
        Logger.d(TAG, "getNextNotRunningTaskById return: "
                + ((retTask == null) ? "null task" : retTask.getTaskParam()
                .getContentType()));
        return retTask;
    }

    /**
     * Linear search for the first task with that content type, finished or not, returning null if
     * there is none. Callers that chain a call on the result, such as the type 13 lookups below,
     * need that task to exist.
     */
    public Task getTaskById(int id) {
        Task retTask = null;
        for (Task item : mTaskList) {
            if (item.getTaskParam().getContentType() == id) {
                retTask = item;
                break;
            }
        }
        Logger.i(TAG, "getTaskById return: "
                + ((retTask == null) ? "null task" : retTask.getTaskParam()
                .getContentType()));
        return retTask;
    }

    /**
     * Sets the working status and the notification to DOING, then starts each unfinished task in
     * list order, including DOING ones. STORAGE_DATA tasks are never started here. An exception
     * from one start ends the loop, so the later tasks wait for the next call.
     */
    public void doAllTask() {
        Logger.d(TAG, "doAllTask");
        try {
            AppContext.setWorkingStatus("DOING");

            AppContext.dataComModule.get_service_handler().updateNotification("DOING");
            for (Task item : mTaskList) {
                if (item.getTaskStatus().getStatus().equals("NOT_RUN") ||
                        item.getTaskStatus().getStatus().equals("DONE_STOP") ||
                        item.getTaskStatus().getStatus().equals("DOING")) {
                    if (item.getTaskParam().getContentType() == Const.ContentType.STORAGE_DATA) {
                        continue;
                    }
                    Logger.d(TAG, String.format("Task[%s] start, current status is [%s]", Util.getModuleName(item.getTaskParam().getContentType()), item.getTaskStatus().getStatus()));
                    item.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "out doAllTask");
    }

    /**
     * Starts only the first unfinished task of content type id, after pointing it at apkPath. With
     * id -1, or with no such task, the call only sets the status to DOING.
     */
    public void startNewTask(int id, String apkPath) {
        Logger.d(TAG, "doNewTask");
        try {
            AppContext.setWorkingStatus("DOING");

            AppContext.dataComModule.get_service_handler()
                    .updateNotification("DOING");
            if (id != -1) {
                Task task = getNextNotRunningTaskById(id);
                if (task != null) {
                    task.getTaskParam().setFilePath(apkPath);
                    Logger.d(TAG, String.format("Task[%s] start, current status is [%s]", Util.getModuleName(task.getTaskParam().getContentType()), task.getTaskStatus().getStatus()));
                    task.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens failed tasks for another round and recomputes the time left. On the sender it then
     * posts MSG_TASK_END_START_NEXT_TASK, so doAllTask runs on the looper thread.
     */
    public void retryFailedTask() {


        AppContext.setWorkingStatus("DOING");
        boolean has3thAppFailedTask = false;
        for (Task task : mTaskList) {
            // A failed database or tunnel app module whose data already reached the other side is
            // not retried.
            if (task.getTaskStatus().getStatus().equals("DONE_FAIL") &&
                    !((Util.isBaseDBModule(task.getTaskStatus().getContentType()) ||
                            Util.isTunnelAppModule(task.getTaskStatus().getContentType())) &&
                                    task.getTaskStatus().isTransferred())) {
                // Retrying the app module on the receiver reopens the install phase and clears the
                // per-app statuses. APP_DATA tasks are handled in the next loop, so they are reset
                // only when the app module is retried.
                if (task.getTaskStatus().getContentType() == Const.ContentType.APPLICATION) {
                    if (AppContext.isTargetMode()) {
                        setAllAppInstallStatus(false);
                        task.getTaskStatus().getAppStatusManager().resetStatus();
                    }
                    has3thAppFailedTask = true;
                } else if (task.getTaskStatus().getContentType() == Const.ContentType.APP_DATA) {
                    continue;
                }
                task.setTaskStatus("NOT_RUN");
                task.bStop = false;

            }
        }
        long leftTime = 0;
        // Example: two reopened modules with 120 and 480 seconds left give 600 seconds, which
        // Util.secondsToMinutes turns into the new estimate.
        for (Task task : mTaskList) {
            if (task.getTaskStatus().getContentType() == Const.ContentType.APP_DATA) {
                if (has3thAppFailedTask) {
                    task.setTaskStatus("NOT_RUN");
                }
            }
            if (task.getTaskStatus().getStatus().equals("NOT_RUN")) {
                leftTime += task.getTaskParam().getModuleInfo().getLeftTime();
            }
        }
        mLeftTimeMinutes = Util.secondsToMinutes(leftTime);
        // Zeroing the published maximum lets the next update show a lower percent than the one
        // reached before the failure.
        mLastTotalProgress = 0;
        if (AppContext.isSourceMode()) {
            // Failed app data entries go back to NOT_RUN before the tasks restart.
            resetFailStatus();
            Message.obtain(mMgrHandler, Const.HANDLER_MSG.MSG_TASK_END_START_NEXT_TASK.ordinal(), null).sendToTarget();
        }

        TransferStatus.resetAppStatus();


    }

    /**
     * Reads AppContext.moduleInfoMap rather than the task list and sums the data sizes of chosen
     * modules that are not database modules; zero means the run has no file data.
     */
    private long getFileModuleTotalSize() {
        long totalSize = 0;
        for (ModuleInfo item : AppContext.moduleInfoMap.values()) {
            if (item.isChoose() && !Util.isBaseDBModule(item.getModuleType())) {
                totalSize += item.getDataSize();
            }
        }
        return totalSize;
    }

    /**
     * Counts 5 points for each finished database task, whether it succeeded or failed; this
     * matches getOneDBModulePreProgress only when the run has file data.
     */
    private double getTransferredDBModuleProgress() {
        double lastProgress = 0;
        for (Task task : mTaskList) {
            if (Util.isBaseDBModule(task.getTaskParam().getContentType())) {
                if (task.getTaskStatus().getStatus().equals("DONE_SUCCESS") ||
                        task.getTaskStatus().getStatus().equals("DONE_FAIL")) {
                    lastProgress += 5;
                }
            }
        }
        return lastProgress;
    }

    /**
     * Share of the bar for one database module: 5 when there is file data, otherwise 100 split
     * evenly and rounded to two decimals. Example: 3 database modules and no file data give 33.33
     * each; with no database modules the share is 0.
     */
    private double getOneDBModulePreProgress() {
        int moduleCount = 0;
        for (Task task : mTaskList) {
            if (Util.isBaseDBModule(task.getTaskParam().getContentType())) {
                moduleCount++;
            }
        }
        if (getFileModuleTotalSize() > 0) {
            if (moduleCount > 0) {
                return 5;
            }
        } else {
            if (moduleCount > 0) {
                return Double.valueOf(String.format(Locale.ENGLISH, "%.2f", 100 / (double) moduleCount));
            }
        }
        return 0;
    }

    /**
     * Total reserved for database modules: 5 each when there is file data, otherwise the whole
     * 100. Example: 4 database modules with file data reserve 20, leaving 80 for file bytes.
     */
    private int getAllDBModulePreTotalProgress() {
        int moduleCount = 0;
        for (Task task : mTaskList) {
            if (Util.isBaseDBModule(task.getTaskParam().getContentType())) {
                moduleCount++;
            }
        }
        if (getFileModuleTotalSize() > 0) {
            if (moduleCount > 0) {
                return moduleCount * 5;
            }
        } else {
            if (moduleCount > 0) {
                return 100;
            }
        }
        return 0;
    }

    /**
     * Also saved to a cache file so a resumed transfer can start from this size. A sender reports
     * each chunk as it starts sending it, so the bytes reported before this one were sent since
     * the first report: over a second or more they give the file speed in MB/s, which replaces the
     * assumed one when it is at least one byte a second.
     */
    public synchronized void addTotalTransferredSize(long size) {
        Logger.i(TAG, String.format("addTotalTransferredSize: %d", size));
        long now = System.currentTimeMillis();
        if (mFileSendStartMillis == 0) {
            mFileSendStartMillis = now;
            mFileSendStartSize = mTotalTransferredSize;
        } else if (now - mFileSendStartMillis >= 1000) {
            // Speed comes from the bytes counted before this call, since this chunk is only
            // starting; calls within the first second change nothing but the total. Example:
            // 10485760 bytes over 5000 ms give 2097152 bytes a second, stored as 2.0 MB/s.
            long bytesPerSecond = (mTotalTransferredSize - mFileSendStartSize) * 1000 / (now - mFileSendStartMillis);
            if (bytesPerSecond > 0) {
                AppContext.speedOfTransferFile = bytesPerSecond / 1024.0 / 1024.0;
            }
        }
        mTotalTransferredSize += size;
        // Written on every call, so an interrupted run can pick up the total again in prepareTask.
        Util.saveValueToCacheFile(mContext, "transferred_size.temp", "transferred_size", String.valueOf(mTotalTransferredSize));
    }

    /**
     * Keeps the app part of the total separately, so prepareTask can subtract it from the restored
     * total when resuming.
     */
    public synchronized void addTotalTransferredAppSize(long size) {
        Logger.i(TAG, String.format("addTotalTransferredAppSize: %d", size));
        mTotalTransferredAppSize += size;
        Util.saveValueToCacheFile(mContext, "transferred_app_size.temp", "transferred_size", String.valueOf(mTotalTransferredAppSize));
    }

    /**
     * Rebuilds progress after the sender resumes. It adds one database share for each database
     * module whose stored status is finished, then the file share for the restored bytes. Because
     * it adds to mTotalProgress, it relies on init having zeroed it. Example: with file data, two
     * finished database modules and one unfinished, 100 MB restored of 400 MB gives 10 + 0.25 × 85
     * = 31.25.
     */
    private void computeTotalProgress(Map<Integer, ModuleInfo> selectedModuleMap) {
        double dbModuleProgress = getOneDBModulePreProgress();
        for (ModuleInfo item : selectedModuleMap.values()) {
            if (Util.isBaseDBModule(item.getModuleType())) {
                String dbStatus = DBUtil.queryTaskStatus(item.getModuleType());
                if (dbStatus.equals("DONE_SUCCESS") || dbStatus.equals("DONE_FAIL")) {
                    mTotalProgress += dbModuleProgress;
                    if (mTotalProgress > 100) {
                        mTotalProgress = 100;
                    }
                    mLastTotalProgress = mTotalProgress;
                }
            }
        }
        if (mTotalFileSize == -1) {
            mTotalFileSize = getFileModuleTotalSize();
        }
        if (mTotalFileSize > 0) {
            double dbAllPercent = (100 - getAllDBModulePreTotalProgress());
            // The byte fraction scales the part of the bar not reserved for database modules, and
            // the cap covers a restored size larger than the total.
            double tmpProgress = (double) mTotalTransferredSize / (double) mTotalFileSize * dbAllPercent;
            if (tmpProgress > 100) {
                tmpProgress = 100;
            }
            tmpProgress = Double.valueOf(String.format(Locale.ENGLISH, "%.2f", tmpProgress));
            mTotalProgress += tmpProgress;
            mLastTotalProgress = mTotalProgress;
            // Bytes left divided by the file speed in bytes per second, as whole seconds.
            long leftTime = Util.secondsToMinutes((mTotalFileSize - mTotalTransferredSize) / (long) (AppContext.speedOfTransferFile * 1024 * 1024));
            // The estimate only ever falls, and a result of zero minutes is shown as 1, so the
            // display does not read zero before the end.
            if (leftTime < mLeftTimeMinutes) {
                mLeftTimeMinutes = leftTime;
                if (leftTime == 0) {
                    mLeftTimeMinutes = 1;
                }
            }
        }
        sendTotalProgressToSelf();
    }

    /**
     * Database modules add their fixed share on each call, so this must be called once per
     * finished database module. File modules recompute the whole percent from the finished
     * database tasks and the byte fraction, at most once a second unless immediately is true. The
     * result is published only when it rises, and the notification is refreshed while the status
     * is DOING.
     */
    public synchronized void updateTotalProgress(int moduleType, boolean immediately) {
        if (mTotalFileSize == -1) {
            mTotalFileSize = getFileModuleTotalSize();
        }
        double totalProgress;
        if (Util.isBaseDBModule(moduleType)) {
            mTotalProgress += getOneDBModulePreProgress();
            if (mTotalProgress > 100) {
                mTotalProgress = 100;
            }
            mLastTotalProgress = mTotalProgress;
            sendTotalProgressToSelf();
        } else {
            long now = System.currentTimeMillis();
            if (immediately || now - mLastUpdateLeftTimeMillis >= 1000) {
                mLastUpdateLeftTimeMillis = now;
                // compute progress
                double lastProgress = getTransferredDBModuleProgress();
                double dbAllPercent = (100 - getAllDBModulePreTotalProgress());
                double tmpProgress = (double) mTotalTransferredSize / (double) mTotalFileSize * dbAllPercent;
                // Example: 50 MB of 200 MB, with 10 reserved for two database modules of which one
                // has finished, gives 0.25 × 90 + 5 = 27.5.
                totalProgress = lastProgress + tmpProgress;
                if (totalProgress > 100) {
                    totalProgress = 100;
                }
                totalProgress = Double.valueOf(String.format(Locale.ENGLISH, "%.2f", totalProgress));
                long leftTime = Util.secondsToMinutes((mTotalFileSize - mTotalTransferredSize) / (long) (AppContext.speedOfTransferFile * 1024 * 1024));
                if (leftTime < mLeftTimeMinutes) {
                    mLeftTimeMinutes = leftTime;
                    if (leftTime == 0) {
                        mLeftTimeMinutes = 1;
                    }
                }

                // A value that is not higher than the last published one changes nothing, not even
                // the notification; the left time above is updated either way.
                if (totalProgress > mLastTotalProgress) {
                    mTotalProgress = totalProgress;
                    mLastTotalProgress = totalProgress;
                    if (AppContext.getWorkingStatus().equals("DOING")) {
                        AppContext.dataComModule.get_service_handler().updateNotification("DOING");
                    }
                    sendTotalProgressToSelf();
                }
            }
        }
    }

    /**
     * Builds the status snapshot that the cache file and the other side read: transfer_status plus
     * one entry per task, with counts and sizes as strings. App modules also get an install
     * summary and the list of transferred apps, leaving out the special single-app packages.
     */
    public JSONObject getTransferTaskStatus() {

        JSONObject jsonNotForManualResume = new JSONObject();
        try {
            jsonNotForManualResume.put("transfer_status", getTransferStatus());
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArray2;
            for (Task task : mTaskList) {
                JSONObject json = new JSONObject();
                json.put("content_type",
                        String.valueOf(task.getTaskStatus().getContentType()));
                json.put("task_status", task.getTaskStatus().getStatus());
                json.put("total_count",
                        String.valueOf(task.getTaskStatus().getTotalCount()));
                json.put("total_size",
                        String.valueOf(task.getTaskStatus().getTotalSize()));
                json.put("current_count",
                        String.valueOf(task.getTaskStatus().getCurrentCount()));
                json.put("current_size",
                        String.valueOf(task.getTaskStatus().getCurrentSize()));
                json.put("is_transferred",
                        String.valueOf(task.getTaskStatus().isTransferred()));
                json.put("result", String.valueOf(task.getTaskStatus().getResult()));
                if (Util.isAppModule(task.getTaskParam().getContentType())) {
                    List<AppInfo> applist = DBUtil.query3thTransferDoneApp();
                    Map<String, AppInfo> notTransferedMap = new HashMap<>();
                    for (AppInfo info : applist) {
                        notTransferedMap.put(info.getPackageName(), info);
                    }
                    // The summary stays INSTALLING until every selected app is recorded as
                    // transferred.
                    if (!isAllAppTransferred(notTransferedMap)) {
                        json.put("all_apps_install_status", "INSTALLING");
                    } else {
                        // After that, any app still INSTALLING or WAITING keeps the summary at
                        // INSTALLING, then any INSTALL_FAIL gives INSTALL_FAIL, and otherwise it
                        // is INSTALLED. Example: statuses INSTALLED, INSTALL_FAIL and WAITING give
                        // INSTALLING.
                        String apps_date_status = "INSTALLING";
                        int failCount = 0;
                        int installingCount = 0;
                        for (AppInfo info : applist) {
                            String retStatus = getTaskById(13).getTaskStatus().getAppStatusManager().getAppStatus(info.getPackageName());
                            Logger.d(TAG, String.format("App %s status: %s", info.getPackageName(), retStatus));
                            if (retStatus.equals("INSTALLING") || retStatus.equals("WAITING")) {
                                installingCount++;
                            } else if (retStatus.equals("INSTALL_FAIL")) {
                                failCount++;
                            }
                        }
                        if (installingCount > 0) {
                            apps_date_status = "INSTALLING";
                        } else {
                            if (failCount > 0) {
                                apps_date_status = "INSTALL_FAIL";
                            } else {
                                apps_date_status = "INSTALLED";
                            }
                        }
                        json.put("all_apps_install_status", apps_date_status);
                    }
                    if (Util.isAppModule(task.getTaskParam().getContentType())) {
                        jsonArray2 = new JSONArray();
                        for (AppInfo appInfo : applist) {
                            if (!Util.isZenUIApp(appInfo.getPackageName())) {
                                jsonArray2.put(appInfo.toJSON());
                            }
                        }
                        json.put("sub_item", jsonArray2);
                    }

                }
                jsonArray.put(json);
            }
            jsonNotForManualResume.put("task_status", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i(TAG, "getTransferTaskStatus: " + jsonNotForManualResume.toString());

        return jsonNotForManualResume;

    }

    /**
     * Sums counts and sizes over the file sub-page tasks. A task whose current size is still 0
     * contributes its temporary transferred size instead, so a file in progress is still counted.
     */
    public String getStorageTransferStatus() {
        int count = 0;
        long size = 0;
        for (Task task : mTaskList) {
            if (Util.isFilesSubPageType(task.getTaskStatus().getContentType())) {
                count += task.getTaskStatus().getCurrentCount();
                size += task.getTaskStatus().getCurrentSize();
                if (task.getTaskStatus().getCurrentSize() == 0) {
                    size += task.getTaskStatus().getTempTransferredSize();
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("all_specified_data_transferred_count", count);
            json.put("all_specified_data_transferred_size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns DOING until every non-APP_DATA task has finished. After that it returns
     * DONE_SUCCESS, DONE_STOP if the working status is DONE_STOP, or otherwise DONE_FAIL.
     */
    public String getTransferStatus() {
        String retStatus = "DOING";
        if (isAllTaskDone()) {
            if (isAllTaskSuccess()) {
                retStatus = "DONE_SUCCESS";
            } else {
                if (AppContext.getWorkingStatus().equals("DONE_STOP")) {
                    retStatus = "DONE_STOP";
                } else {
                    retStatus = "DONE_FAIL";
                }
            }
        }
        Logger.i(TAG, "getTransferStatus return: " + retStatus);
        return retStatus;
    }

    /**
     * Finishes the first task of the given module with result. On the receiver with the install
     * permission, the launcher module also reports the overall app install status, falling back to
     * INSTALLED when there is no app task.
     */
    public void setZenUITaskStatus(int module, int result) {
        for (Task task : mTaskList) {
            if (task.getTaskParam().getContentType() == module) {
                task.sendMessageDoneWithResult(result);
                if (AppContext.isTargetMode()) {
                    if (Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES)) {
                        if (((AppInfo) task.getTaskParam().getModuleInfo().getSubItemList().get(0)).getPackageName().contains("com.teltario.launcher")) {
                            Task appTask = getTaskById(13);
                            task.sendAllAppsInstallStatus(appTask != null ? appTask.getTaskStatus().getAppStatusManager().allAppStatus() : "INSTALLED");
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Reached through MSG_CHECK_ALL_TASK_STATUS. When everything is done, the sender first tells
     * the receiver and, on full success, stops app data backup and sends the disable-AP command
     * before the shared end handling. Otherwise the receiver may start the pending game-widget or
     * launcher restore, checking the game widget first.
     */
    synchronized public void checkAllTaskStatus() {
        Logger.d(TAG, "checkAllTaskStatus");
        if (isAllTaskDone()) {
            if (AppContext.isSourceMode()) {
                allTransferDone();
                if (isAllTaskSuccess()) {
                    if (appDataBackUp != null) {
                        appDataBackUp.stop();
                    }
                    notifyTargetDisableAP();
                }
            }
            handleAllTaskDone();
        } else {
            if (AppContext.isTargetMode()) {
                if (hasGameGenie()) {
                    checkGameGenierestore();
                } else if (hasLaunch()) {
                    checkLaunchRestore();
                }
            }
        }
    }

    /**
     * Sends the end-of-transfer request and waits up to Const.CMD_RECV_TIME_OUT for the reply. The
     * reply is only logged, and a failure does not hold up the end handling that follows.
     */
    public void allTransferDone() {
        Logger.d(TAG, "allTransferDone");
        JSONObject json = new JSONObject();

        try {
            TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_ALL_END_TRANSFER_REQUEST,
                    "done".getBytes());

            TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmdSend, Const.CMD_RECV_TIME_OUT);
            if (cmdRecv != null && cmdRecv.mCommand == Const.ProtocolCmd.CMD_ALL_END_TRANSFER_RESPONSE) {
                Logger.d(TAG, "allTransferDone success");
            } else {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE, return");
                Logger.d(TAG, "allTransferDone error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The command is sent without waiting for a reply.
     */
    public void notifyTargetDisableAP() {
        Logger.d(TAG, "notifyTargetDisableAP");
        JSONObject json = new JSONObject();

        try {
            TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_DISABLE_AP,
                    "done".getBytes());

            AppContext.dataComModule.sendCommand(cmdSend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the progress JSON text to the receiver and waits for the matching response; a missing
     * or wrong reply is only logged.
     */
    public void sendProgressAndLeftTimeToTarget(String progress) {
        Logger.i(TAG, "SendProgressAndLeftTimeToTarget");
        JSONObject json = new JSONObject();

        try {
            TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_PROGRESS_AND_LEFTTIME_REQUEST,
                    progress.getBytes());

            TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmdSend, Const.CMD_RECV_TIME_OUT);
            if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_PROGRESS_AND_LEFTTIME_RESPONSE) {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE, return");
                Logger.d(TAG, "SendProgressAndLeftTimeToTarget error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the transferring status to at least 5 without lowering a higher value, then tells the
     * UI.
     */
    public void sendMessageAllTransferDone() {
        try {
            Logger.d(TAG, "MSG_ALL_TRANSFER_DONE");
            if (AppContext.getTransferringStatus() < 5) {
                AppContext.setTransferringStatus(5);
            }
            sendMessageToUI(Const.HANDLER_MSG.MSG_ALL_TRANSFER_DONE.ordinal(),
                    0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a snapshot from which the transfer screen can be rebuilt: status, percent, minutes
     * left, and the task snapshot from getTransferTaskStatus.
     */
    public void saveTransferStatusToCacheFile() {
        JSONObject json = new JSONObject();
        try {
            json.put("activityName", "TransmissionActivity");
            json.put("status", getTransferStatus());
            json.put("total_percent", mTotalProgress);
            json.put("left_time", mLeftTimeMinutes);
            json.put("extraData", getTransferTaskStatus());
            Util.saveValueToCacheFile(mContext, "transferStatus.temp",
                    "status_transfer", json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a finished snapshot for resuming app data restore: percent 100, no time left, and the
     * result of the first transfer record whose target serial is this device. Without such a
     * record, getString of status throws and nothing is saved. The MSG_ACTIVITY_STATUS message is
     * sent either way.
     */
    public void saveTaskStatusForResumeAppData(Map<Integer, TaskStatus> taskStatusMap) {
        Logger.d(TAG, "saveTaskStatusForResumeAppData");
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("activityName", "TransmissionActivity");
                List<TransferRecord> list = DBUtil.queryTransferRecord();
                for (TransferRecord record : list) {
                    if (record.getTargetSerialNo().equals(Util.getSerialNo(mContext))) {
                        json.put("status", record.getTransferResult());
                        break;
                    }
                }
                json.put("total_percent", 100);
                json.put("left_time", 0);
                JSONObject currentStatus = getTransferTaskStatusForResumeAppRestore(json.getString("status"), taskStatusMap);
                json.put("extraData", currentStatus);
                Util.saveValueToCacheFile(mContext, "transferStatus.temp", "status_transfer", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "saveTaskStatusForResumeAppData Exception " + e.toString());
        }

        DMIMsgParam obj = new DMIMsgParam();
        obj.strData = "";
        AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_ACTIVITY_STATUS.ordinal(), obj);
    }

    /**
     * Like getTransferTaskStatus, but built from the module map and the given statuses rather than
     * from live tasks. Modules without a status are skipped, content_type is stored as a number,
     * and the app install summary is always INSTALLING.
     */
    private JSONObject getTransferTaskStatusForResumeAppRestore(String status, Map<Integer, TaskStatus> taskStatusMap) {
        JSONObject jsonNotForManualResume = new JSONObject();
        try {
            jsonNotForManualResume.put("transfer_status", status);
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArray2;
            for (ModuleInfo info : AppContext.moduleInfoMap.values()) {
                TaskStatus task = taskStatusMap.get(info.getModuleType());
                if (task == null) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("content_type", task.getContentType());
                json.put("task_status", task.getStatus());
                json.put("total_count", String.valueOf(task.getTotalCount()));
                json.put("total_size", String.valueOf(task.getTotalSize()));
                json.put("current_count", String.valueOf(task.getCurrentCount()));
                json.put("current_size", String.valueOf(task.getCurrentSize()));
                if (Util.isAppModule(task.getContentType())) {
                    json.put("all_apps_install_status", "INSTALLING");
                    if (Util.isAppModule(task.getContentType())) {
                        List<AppInfo> applist = DBUtil.query3thTransferDoneApp();
                        jsonArray2 = new JSONArray();
                        for (AppInfo appInfo : applist) {
                            if (!Util.isZenUIApp(appInfo.getPackageName())) {
                                jsonArray2.put(appInfo.toJSON());
                            }
                        }
                        json.put("sub_item", jsonArray2);
                    }

                }
                jsonArray.put(json);
            }
            jsonNotForManualResume.put("task_status", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getTransferTaskStatus: " + jsonNotForManualResume.toString());

        return jsonNotForManualResume;
    }

    /**
     * True when every task other than APP_DATA is DONE_SUCCESS or DONE_FAIL. DONE_STOP and DOING
     * count as unfinished, and an empty list counts as done. The loop never stops early, so every
     * task gets logged.
     */
    private boolean isAllTaskDone() {

        boolean isAllTaskDone = true;
        for (Task task : mTaskList) {
            Logger.i(TAG, "isAllTaskDone => " + task.getTaskStatus().toJSONObject().toString());
            // the app data task is skipped in this check
            if (task.getTaskStatus().getContentType() == Const.ContentType.APP_DATA)
                continue;
            if (!task.getTaskStatus().getStatus().equals("DONE_SUCCESS")
                    && !task.getTaskStatus().getStatus()
                    .equals("DONE_FAIL")) {
                isAllTaskDone = false;

            }
        }
        if (isAllTaskDone) {
            Logger.d(TAG, "isAllTaskDone => " + isAllTaskDone);
        }
        return isAllTaskDone;
    }

    /**
     * Starts the game-widget data restore only when every other task except launcher tasks has
     * finished and, with the install permission, all apps have completed. If the game-widget task
     * has already finished itself, the launcher check runs next instead.
     */
    synchronized public void checkGameGenierestore() {

        boolean isOnlyGameGenieNotDone = true;
        Task gameGenie = null;
        for (Task task : mTaskList) {
            if (task.getTaskParam().getContentType() == Const.ContentType.APP_DATA) {
                continue;
            }
            if (task.isGameGenie()) {
                gameGenie = task;
            } else if (task.isLaunch()) {
                continue;
            } else if (task.getTaskStatus().getStatus().equals("DONE_SUCCESS") || task.getTaskStatus().getStatus().equals("DONE_FAIL")) {
                if ((task.getTaskParam().getContentType() == Const.ContentType.APPLICATION) && (Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES))) {
                    if (!task.getTaskStatus().getAppStatusManager().isAllAppCompleted()) {
                        isOnlyGameGenieNotDone = false;
                        break;
                    }
                }
                continue;
            } else {
                isOnlyGameGenieNotDone = false;
                break;
            }
        }
        // The task is marked DOING before the restore request, so a later check no longer sees
        // NOT_RUN and does not send the request twice.
        if (isOnlyGameGenieNotDone && gameGenie != null && (gameGenie.getTaskStatus().getStatus().equals("DONE_SUCCESS") || gameGenie.getTaskStatus().getStatus().equals("DONE_FAIL"))) {
            checkLaunchRestore();
        } else if (isOnlyGameGenieNotDone && gameGenie != null && gameGenie.getTaskStatus().isAppDataArrived() && gameGenie.getTaskStatus().getStatus().equals("NOT_RUN")) {
            Logger.d(TAG, "Restore Game Genie");
            gameGenie.setTaskStatus("DOING");
            ModuleInfo appModuleInfo = gameGenie.getTaskParam().getModuleInfo();
            AppInfo appInfo = (AppInfo) appModuleInfo.getSubItemList().get(0);
            AppContext.dataComModule.getInstallManager().restoreAppData(gameGenie.getTaskParam().getContentType(), appInfo.getPackageName());
        }
    }

    /**
     * Same gate for the launcher. Here the game-widget task is not skipped, so the launcher also
     * waits for it. In addition, the launcher's own data must have arrived and its task must still
     * be NOT_RUN.
     */
    synchronized public void checkLaunchRestore() {

        boolean isOnlyLaunchNotDone = true;
        Task launch = null;
        for (Task task : mTaskList) {
            if (task.getTaskParam().getContentType() == Const.ContentType.APP_DATA) {
                continue;
            }
            if (task.isLaunch()) {
                launch = task;
            } else if (task.getTaskStatus().getStatus().equals("DONE_SUCCESS") || task.getTaskStatus().getStatus().equals("DONE_FAIL")) {
                if ((task.getTaskParam().getContentType() == Const.ContentType.APPLICATION) && (Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES))) {
                    if (!task.getTaskStatus().getAppStatusManager().isAllAppCompleted()) {
                        isOnlyLaunchNotDone = false;
                        break;
                    }
                }
                continue;
            } else {
                isOnlyLaunchNotDone = false;
                break;
            }
        }
        if (isOnlyLaunchNotDone) {
            Logger.d(TAG, "isOnlyLaunchNotDone => " + isOnlyLaunchNotDone);
        }
        if (isOnlyLaunchNotDone && launch != null && launch.getTaskStatus().isAppDataArrived() && launch.getTaskStatus().getStatus().equals("NOT_RUN")) {
            Logger.d(TAG, "Restore Launcher");
            launch.setTaskStatus("DOING");
            ModuleInfo appModuleInfo = launch.getTaskParam().getModuleInfo();
            AppInfo appInfo = (AppInfo) appModuleInfo.getSubItemList().get(0);
            AppContext.dataComModule.getInstallManager().restoreAppData(launch.getTaskParam().getContentType(), appInfo.getPackageName());
        }
    }

    /**
     * Posts to the looper thread with an empty bundle, and does nothing when the handler is
     * missing.
     */
    private void sendMessageToSelf(int message, int task_mod, int arg2,
                                   Object obj) {


        if (getMsgHandler() != null) {
            Bundle bundle = new Bundle();

            Message msg = getMsgHandler().obtainMessage(message, task_mod,
                    arg2, obj);
            msg.setData(bundle);
            getMsgHandler().sendMessage(msg);
        }

    }

    /**
     * A new message is built because the one being handled is still being dispatched by its looper
     * and cannot be sent again. Only what, arg1, arg2, obj and the task_mod value, which is 0 when
     * absent, carry over.
     */
    private void sendMessageToUI(Message msg) {
        Bundle bundle = new Bundle();

        int task_mod = msg.getData().getInt(TASK_MOD_ID);
        bundle.putInt(TASK_MOD_ID, task_mod);

        Message newMsg = AppContext.dataComModule.get_ui_handler()
                .obtainMessage(msg.what, msg.arg1,
                        msg.arg2, msg.obj);
        newMsg.setData(bundle);
        AppContext.dataComModule.get_ui_handler().sendMessage(newMsg);
    }

    /**
     * task_mod goes both into arg1 and into the bundle, so the UI can read it from either place.
     */
    private void sendMessageToUI(int message, int task_mod, int arg2,
                                 Object obj) {

        Bundle bundle = new Bundle();
        bundle.putInt(TASK_MOD_ID, task_mod);

        Message msg = AppContext.dataComModule.get_ui_handler()
                .obtainMessage(message, task_mod, arg2, obj);
        msg.setData(bundle);
        AppContext.dataComModule.get_ui_handler().sendMessage(msg);
    }

    /**
     * Routes progress through the looper thread, where MSG_TOTAL_PROGRESS_AND_LEFT_TIME updates
     * the UI and, on the sender, forwards it to the receiver. obj is a DMIMsgParam whose strData
     * holds the JSON.
     */
    private void sendTotalProgressToSelf() {
        try {
            JSONObject json = new JSONObject();
            json.put("total_progress", mTotalProgress);
            json.put("left_time", mLeftTimeMinutes);
            DMIMsgParam obj = new DMIMsgParam();
            obj.strData = json.toString();
            Logger.i(TAG, "sendProgressToSelf: " + json.toString());
            sendMessageToSelf(Const.HANDLER_MSG.MSG_TOTAL_PROGRESS_AND_LEFT_TIME.ordinal(), 0, 0, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receiver side: takes the sender's total_progress and left_time as its own values, then
     * updates the UI and, while the status is DOING, the notification. A parse error stops at the
     * first bad field, so total_progress may already have been replaced.
     */
    public void sendMessageProgressAndLeftTimeForTarget(String progress) {
        try {
            JSONObject json = new JSONObject(progress);
            mTotalProgress = json.getDouble("total_progress");
            mLeftTimeMinutes = json.getInt("left_time");
            DMIMsgParam obj = new DMIMsgParam();
            obj.strData = progress;
            Logger.i(TAG, "notifyUIUpdateProgressAndTimeForTarget: " + progress);
            sendMessageToUI(Const.HANDLER_MSG.MSG_TOTAL_PROGRESS_AND_LEFT_TIME.ordinal(), 0, 0, obj);
            if (AppContext.getWorkingStatus().equals("DOING")) {
                AppContext.dataComModule.get_service_handler().updateNotification("DOING");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null map returns true without a query. Otherwise the result comes from the database: false
     * when the count of transfer-done apps differs from the item count of module 13, and true when
     * that module is absent or the query fails.
     */
    public boolean isAllAppTransferred(Map<String, AppInfo> map) {

        boolean ret = true;
        if (map == null) {
            return ret;
        }
        for (Map.Entry<String, AppInfo> entry : map.entrySet()) {
            String key = entry.getKey();

        }
        try {
            List<AppInfo> appList = DBUtil.query3thTransferDoneApp();
            Logger.i(TAG, "TransferDoneApp count: " + appList.size());
            ModuleInfo appModuleInfo = AppContext.moduleInfoMap.get(13);
            if (appModuleInfo != null) {
                Logger.i(TAG, "appModuleInfo.getItemCount(): " + appModuleInfo.getItemCount());
                if (appList.size() != appModuleInfo.getItemCount()) {
                    Logger.i(TAG, "3thApp was not transferred");
                    ret = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret) {
            Logger.d(TAG, "isAllAppTransferred : " + ret);
        }
        return ret;
    }

    /**
     * Sets up a new or resumed run. It resets AppContext and the install manager, then builds the
     * tasks from the full module map in working mode 1 or from the selection otherwise. For a
     * resume it restores progress or app records; on a fresh run it zeroes the app size cache.
     */
    public void prepareTask() {
        Logger.d(TAG, "prepareTask: ");
        AppContext.initForNewTransfer();
        AppContext.dataComModule.getInstallManager().init();
        Map<Integer, ModuleInfo> map = null;
        if (AppContext.workingMode == 1) {
            map = AppContext.moduleInfoMap;
        } else {
            map = AppContext.selectedModuleMap();
        }

        createAllTask(map, AppContext.workingMode);

        // On a resumed run with file data, the sender restores the byte total from the cache file.
        if (AppContext.isSourceMode()) {
            AppContext.setTransferringStatus(1);
            if (AppContext.isResumeTransfer) {
                DBHelper.updateFilesTransferStatus();
                if (getFileModuleTotalSize() > 0) {
                    String trans_file_size = Util.getValueFromCacheFile(mContext, "transferred_size.temp", "transferred_size");
                    Logger.d(TAG, "Util.getValueFromCacheFile(mContext,  Const.CacheFileName.TRANSFERRED_SIZE_FILE,  Const.CacheFileKey.TRANSFERRED_SIZE) = " + trans_file_size);
                    if (!trans_file_size.isEmpty()) {
                        mTotalTransferredSize = Long.parseLong(trans_file_size);

                        Logger.d(TAG, "query3thTransferredApp mTotalTransferredSize before" + mTotalTransferredSize);

                        String trans_file_app_size = Util.getValueFromCacheFile(mContext, "transferred_app_size.temp", "transferred_size");
                        if (!trans_file_app_size.isEmpty()) {
                            long trans_file_app_size_long = Long.parseLong(trans_file_app_size);
                            if (trans_file_app_size_long > 0) {
                                // The app bytes counted on the earlier attempt are taken out of
                                // the total, and their cache is zeroed. Example: cached totals of
                                // 500 MB overall and 120 MB of app data leave 380 MB.
                                mTotalTransferredSize -= trans_file_app_size_long;
                                Util.saveValueToCacheFile(mContext, "transferred_app_size.temp", "transferred_size", String.valueOf(0));
                            }
                        }
                        Logger.d(TAG, "query3thTransferredApp mTotalTransferredSize after" + mTotalTransferredSize);

                        ResumeTransferManager.resetResumeApps();
                        Util.saveValueToCacheFile(mContext, "transferred_size.temp", "transferred_size", String.valueOf(mTotalTransferredSize));
                    }
                }
                // Runs even when no size was cached, so finished database modules still count.
                computeTotalProgress(map);
            }
        } else {
            AppContext.setTransferringStatus(3);
            if (AppContext.isResumeTransfer) {
                // On a resumed receiver, the apps listed under apps are removed from the app
                // table; a JSON error stops the removal at that entry.
                JSONObject json = ResumeTransferManager.getResumeModulesInfoOnTarget(mContext);
                if (json.has("apps")) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = json.getJSONArray("apps");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            DBUtil.deleteAppsInfo(jsonArray.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A fresh receiver empties the app table, then seeds one row per special
                // single-app module from its first sub-item, using that module's saved status or
                // NOT_RUN.
                DBUtil.deleteAppsTable();
                for (ModuleInfo moduleInfo : AppContext.moduleInfoMap.values()) {
                    if (Util.isZenUIAppModule(moduleInfo.getModuleType())) {
                        if (moduleInfo.getSubItemList().size() > 0) {
                            AppInfo appInfo = (AppInfo) moduleInfo.getSubItemList().get(0);
                            String status = "NOT_RUN";
                            if (mTaskStatusMap.size() > 0 && (mTaskStatusMap.get(moduleInfo.getModuleType()) != null)) {
                                status = mTaskStatusMap.get(moduleInfo.getModuleType()).getStatus();
                            }
                            DBUtil.addOrUpdateAppInfo(moduleInfo.getModuleType(), appInfo, status);
                        }
                    }
                }

            }
        }
        if (AppContext.isResumeTransfer) {
            restoreTaskStatus(mTaskStatusMap);
        } else {
            // reset the app data's transfered size
            Util.saveValueToCacheFile(mContext, "transferred_app_size.temp", "transferred_size", String.valueOf(0));
        }
        Logger.d(TAG, "out prepareTask : ");
    }

    /**
     * Loads modules and statuses from the database and drops every module that has not finished,
     * except the application module. It then announces that the module map is built and saves the
     * resume snapshot.
     */
    public void resumeTransferStatusForAppData() {
        Logger.d(TAG, "resumeTransferStatusForAppData");
        DBUtil.queryTransferredModulesAndTaskStatus(mContext, AppContext.moduleInfoMap, mTaskStatusMap);
        for (TaskStatus taskStatus : mTaskStatusMap.values()) {
            Logger.d(TAG, Util.getModuleName(taskStatus.getContentType()) + " : " + taskStatus.getStatus());
            if (!taskStatus.getStatus().equals("DONE_SUCCESS")
                    && !taskStatus.getStatus().equals("DONE_FAIL") && taskStatus.getContentType() != Const.ContentType.APPLICATION) {
                AppContext.moduleInfoMap.remove(Integer.valueOf(taskStatus.getContentType()));
            }
        }
        AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_BUILD_MODULE_INFO_MAP_DONE.ordinal(), null);
        saveTaskStatusForResumeAppData(mTaskStatusMap);
    }

    /**
     * Replaces the module map and statuses with those from the sender's JSON. A fresh transfer
     * also rewrites the modules table, while a resume keeps the stored one.
     */
    public void buildModuleInfoMap(String strData) {
        parseSelectedModuleJSON(strData, AppContext.moduleInfoMap, mTaskStatusMap);
        if (!AppContext.isResumeTransfer) {
            DBUtil.deleteModulesTable();
            for (ModuleInfo moduleInfo : AppContext.moduleInfoMap.values()) {
                DBUtil.addModuleToDB(moduleInfo, true, true);
            }
        }

    }

    /**
     * Clears both maps, the task order and the resume flag before parsing, so absent keys mean a
     * fresh transfer with no saved statuses. It reads module_list, then the optional
     * estimated_time, task_status_list, is_resume_transfer, and task_order, an object mapping id
     * to order. The first error stops parsing and keeps whatever was read so far.
     */
    private void parseSelectedModuleJSON(String strJSON, Map<Integer, ModuleInfo> moduleMap, Map<Integer, TaskStatus> taskStatusMap) {
        Logger.d(TAG, "parseJSONStr2ModuleInfo() " + strJSON);
        moduleMap.clear();
        taskStatusMap.clear();
        AppContext.isResumeTransfer = false;
        AppContext.taskOrderMap.clear();
        try {
            JSONObject json = new JSONObject(strJSON);
            JSONArray jsonArray = (JSONArray) json.get("module_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                ModuleInfo item = ModuleInfo.fromJSONString(((JSONObject) jsonArray.get(i)).toString());
                moduleMap.put(item.getModuleType(), item);
            }
            if (!json.isNull("estimated_time")) {
                AppContext.estimatedTimeMinutes = Long.valueOf(json.getString("estimated_time"));
            }
            if (!json.isNull("task_status_list")) {
                JSONArray jsonArray_2 = (JSONArray) json.get("task_status_list");
                for (int i = 0; i < jsonArray_2.length(); ++i) {
                    TaskStatus taskItem = TaskStatus.parseJSONString(((JSONObject) jsonArray_2.get(i)).toString());
                    taskStatusMap.put(taskItem.getContentType(), taskItem);
                }
            }
            if (!json.isNull("is_resume_transfer")) {
                AppContext.isResumeTransfer = json.getBoolean("is_resume_transfer");
            }
            if (!json.isNull("task_order")) {
                JSONObject json2 = json.getJSONObject("task_order");
                Iterator iterator = json2.keys();
                while (iterator.hasNext()) {
                    String id = (String) iterator.next();
                    int order = json2.getInt(id);
                    AppContext.taskOrderMap.put(id, order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the given map and mTaskStatusMap, then fills both from the database.
     */
    public void queryTransferredModulesAndTaskStatus(Map<Integer, ModuleInfo> moduleMap) {
        moduleMap.clear();
        mTaskStatusMap.clear();
        DBUtil.queryTransferredModulesAndTaskStatus(mContext, moduleMap, mTaskStatusMap);
    }
    /**
     * For each special single-app module whose first app's package name contains the launcher
     * string, restarts that app.
     */
    public void sendZenUIRestoredBroadcastToLauncher() {
        Logger.d(TAG, "sendZenUIRestoredBroadcastToLauncher");
        for (ModuleInfo item : AppContext.moduleInfoMap.values()) {
            if (Util.isZenUIAppModule(item.getModuleType())) {
                AppInfo app = (AppInfo) item.getSubItemList().get(0);
                if (app != null && app.getPackageName().contains("com.teltario.launcher")) {
                    reStartAsusLauncherforDataTransfer(app.getPackageName());
                }
            }
        }
    }

    /**
     * Opens the LAUNCHER_RESTORED activity if one resolves; otherwise it falls back to a broadcast
     * to the app through the install manager.
     */
    private void reStartAsusLauncherforDataTransfer(String packageName) {

        Logger.d(TAG, "reStartAsusLauncherforDataTransfer");
        Intent intent = new Intent("com.teltario.datatransfer.LAUNCHER_RESTORED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(268439552);
        if (isActivityCallable(intent)) {
            Logger.d(TAG, String.format("mContext.startActivity(%s)", intent.toString()));
            mContext.startActivity(intent);
        } else {
            AppContext.dataComModule.getInstallManager().sendBroadcastToZenUIApp(packageName);
        }
    }

    /**
     * MATCH_DEFAULT_ONLY matches the DEFAULT category added to the intent, so this check agrees
     * with what startActivity would resolve.
     */
    private boolean isActivityCallable(Intent intent) {
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Handles installs done without the install permission: the app is marked INSTALLED whatever
     * status was reported. Apps with data are restored once the data has arrived; until then,
     * MSG_APP_DATA_ARRIVED takes care of it. Apps without data get a posted restore result of
     * true, so they count as done.
     */
    public void manualInstalled(String packageName) {
        AppStatusManager appStatus = getTaskById(13).getTaskStatus().getAppStatusManager();

        if (appStatus != null) {
            getTaskById(13).onAppInstalled(packageName, "INSTALLED");
            if (appStatus.hasAppData(packageName)) {
                if (appStatus.isAppDataArrived(packageName)) {
                    AppContext.dataComModule.restoreAppData(packageName);
                } else {
                    Logger.d(TAG, "app data not arrived");
                }
            } else {
                // result is stored as the string true, which org.json's getBoolean in the handler
                // accepts as true.
                JSONObject json = new JSONObject();
                try {
                    json.put("package_name", packageName);
                    json.put("result", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DMIMsgParam object = new DMIMsgParam();
                object.strData = json.toString();
                Message.obtain(mMgrHandler, Const.HANDLER_MSG.MSG_RESTORE_APPDATA_FINISH.ordinal(), 13, 0, object).sendToTarget();
            }
        }
    }

    /**
     * With the install permission, an INSTALLED app without data is finished at once through a
     * posted restore result. An app with data, or any other status, triggers nothing here.
     */
    public void checkIfHasAppData(String packageName, String status) {
        Logger.i(TAG, "checkIfHasAppData " + packageName + " installStatus " + status);
        AppStatusManager appStatus = getTaskById(13).getTaskStatus().getAppStatusManager();
        if (appStatus != null) {
            if (status.equals("INSTALLED")) {
                if (!appStatus.hasAppData(packageName)) {
                    Logger.d(TAG, "checkIfHasAppData " + packageName + " NoAppdata");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("package_name", packageName);
                        json.put("result", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DMIMsgParam object = new DMIMsgParam();
                    object.strData = json.toString();
                    Message.obtain(mMgrHandler, Const.HANDLER_MSG.MSG_RESTORE_APPDATA_FINISH.ordinal(), 13, 0, object).sendToTarget();
                } else {
                    Logger.d(TAG, "checkIfHasAppData " + packageName + " hasAppdata");
                }
            }
        } else {
            if (status.equals("INSTALLED")) {

                Logger.d(TAG, "appStatusManager is NULL");
            }
        }

    }

    /**
     * Handles arrived app data for an app that the status manager already marks as installed.
     * installStatus 0 starts the restore; any other value finishes the app with result true and no
     * restore. Data for an app not yet installed is ignored here.
     */
    public void checkAppDataRestore(String packageName, int installStatus) {
        AppStatusManager appStatus = getTaskById(13).getTaskStatus().getAppStatusManager();
        if (appStatus != null) {
            if (appStatus.isAppInstalled(packageName)) {
                if (installStatus == 0) {
                    AppContext.dataComModule.restoreAppData(packageName);
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("package_name", packageName);
                        json.put("result", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DMIMsgParam object = new DMIMsgParam();
                    object.strData = json.toString();
                    Message.obtain(mMgrHandler, Const.HANDLER_MSG.MSG_RESTORE_APPDATA_FINISH.ordinal(), 13, 0, object).sendToTarget();
                }
            }
        }
    }

    /**
     * Stops every task, then tears down the transfer channel; the task list itself is kept.
     */
    public void stopTask() {
        Logger.d(TAG, "stopTask");
        for (Task task : mTaskList) {
            task.stop();
        }

        AppContext.dataComModule.getTransferManager().unInitTransfer();
    }

    /**
     * Adds to the count rather than setting it.
     */
    synchronized public void setSubPageFileCurCount(int value) {
        Logger.d(TAG, "setSubPageFileCurCount" + value);
        mSubPageFileCurCount += value;
    }

    public boolean hasLaunch() {
        return mHasLaunch;
    }

    public boolean hasGameGenie() {
        return mHasGameGenie;
    }

    /**
     * package_name must have an entry seeded in createAllTask; for an unknown package the lookup
     * returns null and the resulting exception is only printed.
     */
    public void appDataTransferred(String package_name, String status,
                                   int error_code) {
        JSONObject json = appDataStatusMap.get(package_name);
        try {
            json.put("current_status", status);
            json.put("error_code", error_code);
            Logger.i(TAG, package_name + " appdata backup DONE result "
                    + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares app data for a retry. DONE_FAIL entries go back to NOT_RUN with error 0. Any other
     * entry whose package is missing from the app transfer list in the database also goes back to
     * NOT_RUN, but keeps its error code.
     */
    public void resetFailStatus() {
        List<AppInfo> appList = DBUtil.query3thAppTransferList();

        for (Map.Entry<String, JSONObject> entry : appDataStatusMap.entrySet()) {
            String key = entry.getKey();
            JSONObject value = entry.getValue();
            JSONObject json;
            try {
                json = value;
                if (json.getString("current_status").equals("DONE_FAIL")) {
                    json.put("current_status", "NOT_RUN");
                    json.put("error_code", 0);
                } else {
                    boolean isFound = false;
                    for (int i = 0; i < appList.size(); i++) {
                        if (appList.get(i).getPackageName().equals(key)) {
                            isFound = true;
                        }
                    }
                    if (!isFound) {
                        json.put("current_status", "NOT_RUN");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Records one set of transfer result events, using the O_ prefixed names when launched from
     * OOBE. Success records both device models and a finished count; failure records only an
     * unfinished count.
     */
    public void trackTransferInfo(boolean successful) {
        if (successful) {
            if (AppContext.isLaunchFromOOBE) {
                AdtApplication.trackActionEvent("Evt_TransferInfo", "O_Transferred_New_Model", Build.MANUFACTURER + " " + Build.MODEL);
                AdtApplication.trackActionEvent("Evt_TransferInfo", "O_Transferred_Old_Model", AppContext.remoteDeviceInfo.getManufacturer() + " " + AppContext.remoteDeviceInfo.getModel());
                AdtApplication.trackActionEvent("Evt_TransferInfo", "O_Finished_Device", "1");
            } else {
                AdtApplication.trackActionEvent("Evt_TransferInfo", "Transferred_New_Model", Build.MANUFACTURER + " " + Build.MODEL);
                AdtApplication.trackActionEvent("Evt_TransferInfo", "Transferred_Old_Model", AppContext.remoteDeviceInfo.getManufacturer() + " " + AppContext.remoteDeviceInfo.getModel());
                AdtApplication.trackActionEvent("Evt_TransferInfo", "Finished_Device", "1");
            }
        } else {
            if (AppContext.isLaunchFromOOBE) {
                AdtApplication.trackActionEvent("Evt_TransferInfo", "O_Unfinished_Device", "1");
            } else {
                AdtApplication.trackActionEvent("Evt_TransferInfo", "Unfinished_Device", "1");
            }
        }
    }

    /**
     * Returns the stored object itself, so a caller's changes alter the shared status.
     */
    public JSONObject getAppDataStatus(String packageName) {
        return appDataStatusMap.get(packageName);
    }

    /**
     * Null until createAllTask first runs.
     */
    public AppDataBackUp getAppDataBackUp() {
        return appDataBackUp;
    }


}
