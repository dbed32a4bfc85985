/*
 * Runs one transfer module and reports its progress. The constructor copies the module's
 * parameters and fills a status with counts, sizes and, for applications, one entry per chosen
 * app. start() loads a runnable class by name from the runnable package, builds it with this task
 * and runs it on its own thread. The sendMessage* and on* callbacks update the shared TaskStatus,
 * save it to the database and the task manager's cache file, and post messages to the task
 * manager's handler. stop() only changes the status and sets the public bStop flag; it does not
 * interrupt the thread.
 */
package com.teltario.datatransfer.wireless.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.AppStatusInfo;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.task.runnable.BaseRunnable2;
import com.quanonix.adtres.Logger;
import com.galmezo.service.DMIMsgParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {
    /**
     * The constructor replaces this tag with one that contains the module name, so log lines from
     * different tasks can be told apart.
     */
    private String TAG = "Task";

    /**
     * Key under which sendMessage puts the content type in every posted message's Bundle, even
     * when arg1 carries 0.
     */
    public final static String TASK_MOD_ID = "task_mod";

    /**
     * start() appends the module's runnable class name to this prefix. The class must be in this
     * package and have a constructor that takes a Task.
     */
    public final static String RUNNABLE_PACKAGE_PATH = "com.teltario.datatransfer.wireless.task.runnable.";

    private TaskManager mTaskManager;

    /**
     * Public so code outside this class can read it. stop() sets it only when a thread was
     * started; nothing in this class clears it.
     */
    public boolean bStop = false;
    /**
     * Shared with the handler side through getTaskStatus(). setTaskStatus(TaskStatus) or
     * restoreTaskStatus can replace the whole object.
     */
    private TaskStatus taskStatus = new TaskStatus();
    private TaskParam taskParam = new TaskParam();


    private Thread taskThread = null;

    /**
     * Stays 0 until start() gets past launching the thread; a failed start leaves it 0.
     */
    private long taskStartTimeMillis = 0;

    public long getStartTimeMills() {
        return taskStartTimeMillis;
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    /**
     * Only the three DONE_ statuses count as completed, so NOT_RUN or any in-progress status
     * returns false. A null status throws.
     */
    public boolean isTaskCompleted() {
        String s = getTaskStatus().getStatus();
        return (s.equals("DONE_STOP") ||
                    s.equals("DONE_SUCCESS") ||
                    s.equals("DONE_FAIL")) ? true : false;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Merges a saved status into this task. APP_DATA tasks keep their own object and copy only the
     * status and the count. Every other type takes the saved object and records its current size
     * as the resume baseline; for example, a saved current size of 40 MB becomes the size before
     * resume. For applications, the app entries are rebuilt on the saved status from the chosen
     * apps, before that status is adopted.
     */
    public void restoreTaskStatus(TaskStatus taskStatus) {
        if (taskStatus.getContentType() == Const.ContentType.APPLICATION && getTaskStatus().getContentType() == Const.ContentType.APPLICATION) {
            // The all-installed flag starts true and is cleared below by the first chosen app that
            // is missing from the database's transfer-done list.
            mTaskManager.setAllAppInstallStatus(true);
        }
        if(taskStatus.getContentType()==Const.ContentType.APPLICATION &&
                   getTaskStatus().getContentType()==Const.ContentType.APPLICATION) {
            List<AppInfo> apps = DBUtil.query3thTransferDoneApp();
            taskStatus.createAppStatusManager();
            // The cast assumes the module's sub-item list holds AppInfo objects. Unchosen apps get
            // no entry at all.
            for (AppInfo a : (ArrayList<AppInfo>)taskParam.getModuleInfo().getSubItemList()) {
                if (a.isChoose()) {
                    AppStatusInfo appStatusInfo = new AppStatusInfo();
                    appStatusInfo.setPackageName(a.getPackageName());
                    boolean restored = false;
                    // Linear search by package name in the transfer-done list, repeated for each
                    // chosen app.
                    for(AppInfo app:apps) {
                        if(a.getPackageName().equals(app.getPackageName())) {
                            appStatusInfo.setAppStatus("RESTORED");
                            restored = true;
                            break;
                        }
                    }
                    // any chosen app not yet restored means not all apps are installed
                    if (!restored) {
                        mTaskManager.setAllAppInstallStatus(false);
                    }
                    taskStatus.addAppStatusInfo(appStatusInfo);
                }
            }
        }

        if(getTaskStatus().getContentType() == Const.ContentType.APP_DATA) {
            this.taskStatus.setStatus(taskStatus.getStatus());
            this.taskStatus.setCurrentCount(taskStatus.getCurrentCount());
        } else {
            this.taskStatus = taskStatus;
            taskStatus.setSizeBeforeResume(taskStatus.getCurrentSize());
        }
    }

    public void setTaskStatus(String status) {
        Logger.d(TAG, "setTaskStatus :" + status);
        this.taskStatus.setStatus(status);
    }

    public TaskParam getTaskParam() {
        return taskParam;
    }

    /**
     * Copies only content type, work type and module info into a new TaskParam, so the file path
     * stays empty. The ModuleInfo object is shared with the caller, not duplicated.
     */
    public Task(TaskParam taskParam, TaskManager taskManager) {
        mTaskManager = taskManager;
        this.taskParam.setContentType(taskParam.getContentType());
        this.taskParam.setWorkType(taskParam.getWorkType());
        this.taskParam.setModuleInfo(taskParam.getModuleInfo());

        taskStatus.setStatus("NOT_RUN");
        // The status takes its content type from the module info, not from the parameter's content
        // type; restoreTaskStatus and the APP_DATA checks compare against this value.
        taskStatus.setContentType(this.taskParam.getModuleInfo().getModuleType());
        taskStatus.setCurrentCount(0);
        taskStatus.setTotalCount(this.taskParam.getModuleInfo().getItemCount());
        taskStatus.setCurrentSize(0);
        taskStatus.setTotalSize(this.taskParam.getModuleInfo().getDataSize());

        // Application tasks get one AppStatusInfo per chosen app. Later install, restore and
        // app-data callbacks look apps up there by package name.
        if (taskParam.getContentType() == Const.ContentType.APPLICATION) {
            taskStatus.createAppStatusManager();
            for (AppInfo a : (ArrayList<AppInfo>)this.taskParam.getModuleInfo().getSubItemList()) {
                if (a.isChoose()) {
                    AppStatusInfo appStatusInfo = new AppStatusInfo();
                    appStatusInfo.setPackageName(a.getPackageName());
                    taskStatus.addAppStatusInfo(appStatusInfo);
                }
            }
        }
        TAG = "[Task---" + Util.getModuleName(taskParam.getContentType()) + "]";
    }

    /**
     * Any failure here, such as a missing class, a missing constructor or a failed cast, is caught
     * and printed. taskThread then stays null and the status stays whatever it was, normally
     * NOT_RUN.
     */
    public void start() {
        try {
            Class objClass = Class.forName(RUNNABLE_PACKAGE_PATH + taskParam.getModuleInfo().getRunnableClassName());
            BaseRunnable2 runnable = (BaseRunnable2) objClass.getDeclaredConstructor(Task.class).newInstance(this);
            taskThread = new Thread(runnable);
            taskThread.setName("[Thread--" + Util.getModuleName(getTaskParam().getContentType()) + "]");
            taskThread.start();
            // The time is recorded after the thread starts, so the runnable may already be running
            // before this value is set.
            taskStartTimeMillis = System.currentTimeMillis();
            Logger.d(TAG, String.format("START at %d => %s",  taskStartTimeMillis,  Util.getFormatDateToSec(taskStartTimeMillis)));
        }
        catch (Exception eee){
            eee.printStackTrace();
        }

    }

    /**
     * Keeps a DONE_SUCCESS or DONE_FAIL status and turns every other status, including NOT_RUN,
     * into DONE_STOP. bStop is set only if start() created a thread.
     */
    public void stop() {
        try {
            if (!taskStatus.getStatus().equals("DONE_SUCCESS") &&
                    !taskStatus.getStatus().equals("DONE_FAIL")) {
                setTaskStatus("DONE_STOP");
            }
            if (taskThread != null) {
                Logger.d(TAG, Util.getModuleName(getTaskParam().getContentType()) + " set stop = true");
                bStop = true;
            }

            if (taskParam.getContentType() == Const.ContentType.SMS) {
                // SMS tasks that lack any required permission send a cancel broadcast, with
                // content_type 3, to a separate backup package. Tasks that hold all permissions
                // skip it.
                if (!Util.checkAllPermissions(AppContext.getContext())) {
                    Intent intent = new Intent("com.teltario.localbckup.CANCEL_RESTORE_FROM_DT");
                    intent.setPackage("com.quanonix.asuslocalbackup");
                    intent.putExtra("content_type", 3);
                    AppContext.getContext().sendBroadcast(intent);
                    Logger.d(TAG, "sendBroadcast to localbackup...");
                }
            }
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * The transferred flag is written to the cache file before the message is posted.
     */
    public void sendMessageDBTransferDone() {
        getTaskStatus().setTransferred(true);
        mTaskManager.saveTransferStatusToCacheFile();
        sendMessage(Const.HANDLER_MSG.MSG_DB_TRANSFER_DONE.ordinal(), taskParam.getContentType(), 0, null);
    }

    public void sendMessageTaskStart() {
        // The transferring status is written only when it differs from the value for the current
        // mode. Source mode is checked first.
        if (AppContext.isSourceMode() && AppContext.getTransferringStatus() != 2) {
            AppContext.setTransferringStatus(2);
        } else if (AppContext.isTargetMode() && AppContext.getTransferringStatus() != 4) {
            AppContext.setTransferringStatus(4);
        }

        sendMessage(Const.HANDLER_MSG.MSG_TASK_START.ordinal(), taskParam.getContentType(), 0, null);
    }

    /**
     * strData has the form "current/total". Only the part before the slash is parsed, so "3/10"
     * sets the count to 3, and a non-numeric part throws. The size is taken from the status's
     * temporary transferred size. Both the database and the cache file are written on every call.
     */
    public void sendMessageCountPercent(String strData) {
        String[] sp = strData.split("/");
        taskStatus.setCurrentCount(Integer.valueOf(sp[0]));
        taskStatus.setCurrentSize(taskStatus.getTempTransferredSize());
        DBUtil.updateTaskStatusToDB(taskParam, taskStatus);
        mTaskManager.saveTransferStatusToCacheFile();
        if (Util.isFilesSubPageType(getTaskParam().getContentType())) {
            // For file sub-page types the task manager's sub-page counter is set to 1, and that
            // counter is sent as arg2 below.
            mTaskManager.setSubPageFileCurCount(1);
        }
        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = strData;
        // After a user stop the progress message is dropped. The one exception is a base database
        // module in target mode, which still posts its progress.
        if (!AppContext.getWorkingStatus().equals("DONE_STOP") ||
                (AppContext.isTargetMode() && Util.isBaseDBModule(taskParam.getContentType()))) {
            sendMessage(Const.HANDLER_MSG.MSG_COUNT_PERCENT.ordinal(), taskParam.getContentType(), mTaskManager.mSubPageFileCurCount, dmiMsgParam);
        }
    }

    /**
     * A result of 0 means success. Any other result becomes DONE_STOP if the app-wide working
     * status is DONE_STOP, and otherwise DONE_FAIL unless this task was already stopped. APP_DATA
     * tasks only post the check-all message and return, without saving the result.
     */
    public void sendMessageDoneWithResult(int result) {
        Logger.d(TAG, String.format("sendMessageDoneWithResult: %d", result));

        if (result == 0) {
            setTaskStatus("DONE_SUCCESS");
        } else if (AppContext.getWorkingStatus().equals("DONE_STOP")) {
            setTaskStatus("DONE_STOP");
        } else if (!getTaskStatus().getStatus().equals("DONE_STOP")){
                setTaskStatus("DONE_FAIL");
        }

        if(taskParam.getContentType() == Const.ContentType.APP_DATA) {
            DMIMsgParam dmiMsgParam = new DMIMsgParam();
            dmiMsgParam.iData = result;
            sendMessage(Const.HANDLER_MSG.MSG_CHECK_ALL_TASK_STATUS.ordinal(), taskParam.getContentType(), 0, dmiMsgParam);
            return;
        }

        // The result is saved to the database and the cache file before any message is posted.
        getTaskStatus().setResult(result);
        DBUtil.updateTaskStatusToDB(taskParam, taskStatus);
        mTaskManager.saveTransferStatusToCacheFile();

        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.iData = result;

        if (!AppContext.getWorkingStatus().equals("DONE_STOP") ||
                (AppContext.isTargetMode() && Util.isBaseDBModule(taskParam.getContentType()))) {
            sendMessage(Const.HANDLER_MSG.MSG_RW_END.ordinal(), taskParam.getContentType(), 0, dmiMsgParam);
        }
        // The check-all message is posted even when the end message above was suppressed after a
        // stop.
        sendMessage(Const.HANDLER_MSG.MSG_CHECK_ALL_TASK_STATUS.ordinal(), taskParam.getContentType(), 0, dmiMsgParam);

        if (result == 0 && AppContext.isSourceMode()) {
            getTaskManager().updateTotalProgress(taskParam.getContentType(), true);
        }
        // A failed application task reports the combined app status once no app is still
        // installing. It then runs one restore check on the task manager, chosen by which special
        // app it holds.
        if (taskParam.getContentType()==Const.ContentType.APPLICATION && result != 0) {
            String app_status = taskStatus.getAppStatusManager().allAppStatus();
            if(!app_status.equals("INSTALLING")) {
                sendAllAppsInstallStatus(app_status);
                if(mTaskManager.hasGameGenie()) {
                    mTaskManager.checkGameGenierestore();
                } else if(mTaskManager.hasLaunch()){
                    mTaskManager.checkLaunchRestore();
                }
            }
        }
    }

    /**
     * Only application and file-like content types post the one-item message; calls for any other
     * type do nothing.
     */
    public void sendMessageWithCompletedOneItem(String strData, int iData) {
        if (taskParam.getContentType() == Const.ContentType.APPLICATION ||
              taskParam.getContentType() == Const.ContentType.MUSIC ||
              taskParam.getContentType() == Const.ContentType.PHOTO ||
              taskParam.getContentType() == Const.ContentType.VIDEO ||
              taskParam.getContentType() == Const.ContentType.DOCUMENT ||
              taskParam.getContentType() == Const.ContentType.COMPRESSED ||
              taskParam.getContentType() == Const.ContentType.INSTALL_PACKAGE ||
              taskParam.getContentType() == Const.ContentType.SOUND_RECORDING ||
              taskParam.getContentType() == Const.ContentType.OTHER_CATEGORY_FILES ||
              taskParam.getContentType() == Const.ContentType.WHOLE_STORAGE) {
            int ordinal = Const.HANDLER_MSG.MSG_RW_COMPLETED_ONE_ITEM.ordinal();
            DMIMsgParam dmiMsgParam = new DMIMsgParam();
            dmiMsgParam.strData = strData;
            sendMessage(ordinal, taskParam.getContentType(), iData, dmiMsgParam);
        }
    }

    /**
     * The JSON payloads in this and the following builders are sent even when building them
     * throws. The error is printed, and the message carries whatever keys were already added.
     */
    public void sendMessageStartBackupAppData(String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = json.toString();

        sendMessage(Const.HANDLER_MSG.MSG_START_BACKUP_APPDATA.ordinal(),
                taskParam.getContentType(),0, dmiMsgParam);
    }

    public void sendMessageFinishBackupAppData(String packageName, boolean result) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            // The result is stored as the string "true" or "false", not as a JSON boolean.
            json.put("result", String.valueOf(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = json.toString();

        sendMessage(Const.HANDLER_MSG.MSG_BACUP_APPDATA_FINISH.ordinal(),
                taskParam.getContentType(), 0, dmiMsgParam);
    }

    public void sendMessageBackupAppDataProgress(String packageName, long transferred, long totalSize) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            json.put("transferred", transferred);
            json.put("total_size", totalSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = json.toString();

        sendMessage(Const.HANDLER_MSG.MSG_BACKUP_APPDATA_PROGRESS.ordinal(),
                taskParam.getContentType(), 0, dmiMsgParam);
    }

    /**
     * Posts what, arg1, arg2 and obj through the task manager's handler, and adds a Bundle with
     * this task's content type. When the handler is null the message is dropped without any
     * notice.
     */
    private void sendMessage(int since, int arg1, int arg2, Object pObject) {
        if (mTaskManager.getMsgHandler() != null) {
            Bundle data = new Bundle();
            data.putInt(TASK_MOD_ID, taskParam.getContentType());

            Message m = mTaskManager.getMsgHandler().obtainMessage(since, arg1, arg2, pObject);
            m.setData(data);

            mTaskManager.getMsgHandler().sendMessage(m);
        }
    }

    /**
     * Applies only to modules that Util.isZenUIAppModule accepts. It checks only the first
     * sub-item, using a substring match on the package name. An empty sub-item list throws.
     */
    public boolean isLaunch() {
        boolean ret = false;
        if (Util.isZenUIAppModule(taskParam.getContentType())) {
            AppInfo appInfo = (AppInfo) taskParam.getModuleInfo().getSubItemList().get(0);
            if (appInfo != null && appInfo.getPackageName().contains("com.teltario.launcher")) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Same check as isLaunch, but with a different package substring.
     */
    public boolean isGameGenie() {
        boolean ret = false;
        if (Util.isZenUIAppModule(taskParam.getContentType())) {
            AppInfo appInfo = (AppInfo) taskParam.getModuleInfo().getSubItemList().get(0);
            if(appInfo != null && appInfo.getPackageName().contains("com.teltario.gamewidget")) {
                ret = true;
            }
        }
        return ret;
    }

    public void sendMessageTunnelProgress(String packageName, int progress) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            json.put("percent", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = json.toString();

        sendMessage(Const.HANDLER_MSG.MSG_TUNNEL_PROGRESS.ordinal(),
                taskParam.getContentType(), 0, dmiMsgParam);
    }

    /**
     * The per-app status and the database record are written for every result. The count advances
     * only when iData is 0, while the one-item message is posted for both success and failure.
     */
    public void onOneAppTransferred(String strData, AppInfo appInfo, int iData) {
        if (taskStatus.getAppStatusManager() != null) {
            taskStatus.getAppStatusManager().setAppTransferStatus(appInfo.getPackageName(), iData);
        }
        if ( iData == 0 ) {
            DBUtil.addOrUpdateAppInfo(taskParam.getContentType(), appInfo, "DONE_SUCCESS");
        } else {
            DBUtil.addOrUpdateAppInfo(taskParam.getContentType(), appInfo, "DONE_FAIL");
        }
        if ( iData == 0 ) {
            sendMessageCountPercent(strData);
        }

        sendMessageWithCompletedOneItem(appInfo.toJSON().toString(), iData);
    }

    public void appProgress(long offset, String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("offset", offset);
            // The total size is always sent as 0 from here; only the offset changes.
            json.put("total_size", 0);
            json.put("package_name", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = json.toString();

        sendMessage(Const.HANDLER_MSG.MSG_ONE_FILE_PROGRESS.ordinal(),
                taskParam.getContentType(),0, dmiMsgParam);
    }

    /**
     * Only category file types are handled. The count goes up by one through
     * sendMessageCountPercent; for example, count 4 of 10 sends "5/10".
     */
    public void oneFileCompleted() {
        if (Util.isCategoryFilesType(getTaskParam().getContentType())) {
            sendMessageCountPercent((taskStatus.getCurrentCount() + 1) + "/" + taskStatus.getTotalCount());
            Util.isFilesSubPageType(getTaskParam().getContentType());
        }
    }

    /**
     * Has an effect only when an app status manager exists, which means application tasks. The
     * message is sent with arg2 0, while hasNoAppData uses arg2 1 for the same message type.
     */
    public void appDataArrived(String strData) {
        if (taskStatus.getAppStatusManager() != null) {
            taskStatus.getAppStatusManager().setAppDataArrived(strData);
            taskStatus.getAppStatusManager().setHasAppData(strData);

            DMIMsgParam dmiMsgParam = new DMIMsgParam();
            dmiMsgParam.strData = strData;

            sendMessage(Const.HANDLER_MSG.MSG_APP_DATA_ARRIVED.ordinal(),0,0, dmiMsgParam);
        }
    }

    public void sendAllAppsInstallStatus(String strData) {
        DMIMsgParam dmiMsgParam = new DMIMsgParam();
        dmiMsgParam.strData = strData;
        sendMessage(Const.HANDLER_MSG.MSG_ALL_APPS_INSTALL_STATUS.ordinal(), 0, 1, dmiMsgParam);
    }

    public void onAppInstalled(String packageName, String status) {
        if (taskStatus.getAppStatusManager() != null) {
            taskStatus.getAppStatusManager().setAppInstallStatus(packageName, status);
            // Only INSTALL_FAIL triggers the combined report here. Other install statuses just
            // update the per-app entry.
            if(status.equals("INSTALL_FAIL")) {
                String app_status = taskStatus.getAppStatusManager().allAppStatus();
                if (!app_status.equals("INSTALLING")) {
                    sendAllAppsInstallStatus(app_status);
                    if(mTaskManager.hasGameGenie()) {
                        mTaskManager.checkGameGenierestore();
                    } else if(mTaskManager.hasLaunch()){
                        mTaskManager.checkLaunchRestore();
                    }
                }
            }
        }
    }

    /**
     * Every restore result, success or failure, updates the app and may trigger the combined
     * report and the restore check once no app is still installing.
     */
    public void onAppDataRestored(String packageName, boolean result) {
        if (taskStatus.getAppStatusManager() != null) {
            taskStatus.getAppStatusManager().setAppRestoreStatus(packageName, result);
            String app_status = taskStatus.getAppStatusManager().allAppStatus();
            if(!app_status.equals("INSTALLING")) {
                sendAllAppsInstallStatus(app_status);
                if(mTaskManager.hasGameGenie()) {
                    mTaskManager.checkGameGenierestore();
                } else if(mTaskManager.hasLaunch()){
                    mTaskManager.checkLaunchRestore();
                }
            }
        }
    }

    public void hasNoAppData(String strData) {
        if (taskStatus.getAppStatusManager() != null) {
            taskStatus.getAppStatusManager().hasNoAppData(strData);

            DMIMsgParam dmiMsgParam = new DMIMsgParam();
            dmiMsgParam.strData = strData;
            sendMessage(Const.HANDLER_MSG.MSG_APP_DATA_ARRIVED.ordinal(), 0, 1, dmiMsgParam);
        }
    }

    /**
     * Runs on its own background thread. Each app in the database's transfer-done list that is not
     * yet in the install list is handed to the install manager and then marked as installing. Any
     * exception ends the loop for the remaining apps and is printed.
     */
    public void installApp() {
        Logger.d(TAG, "install all Appinfo");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AppInfo> list = DBUtil.query3thTransferDoneApp();
                    for (int i = 0 ; i < list.size(); i++) {
                        AppInfo a = list.get(i);

                        Logger.d(TAG, "install Appinfo ==" + a.toString());
                        if (!taskStatus.getAppStatusManager().isAddInstallList(a.getPackageName())) {
                            AppContext.dataComModule.getInstallManager().installAPK(a);
                            taskStatus.getAppStatusManager().setAppStatusToInstalling(a.getPackageName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }
}
