/*
 * Drives the source side of the app-data transfer for the apps chosen in the task parameters.
 * backUpAndSend walks those apps and skips packages the database already lists as transferred. For
 * each remaining app it either queues a backup job through the task manager or reports an
 * immediate DONE_FAIL. Successful backups go to AppDataSendHelper, a consumer thread that hands
 * each backup path to the inherited transfer list, while failed or skipped apps go straight to
 * transferCallback. transferCallback reports each final result to the task manager and, through
 * notifyTargetAppTransferred, to the remote device, and it ends the task once
 * isAllFilesTransferred holds, using bHasFailed to choose the outcome.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.task.appdata.BackupJob;
import com.teltario.datatransfer.wireless.task.appdata.BackupResult;
import com.teltario.datatransfer.wireless.transfer.TransferResult;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AppDataRunnable extends BaseRunnable2 {
	
    private TaskParam mTaskParam = null;
    
    /**
     * Holds the chosen AppInfo objects in sub-item order. getModuleTotalCountAndSize fills it, and
     * mHandleFileIndex walks it.
     */
    private List<Object> fileInfoList = new ArrayList<Object>();
    protected long mTotalRWSize = 0;
    
    private int mHandleFileIndex = 0;
    /**
     * Count and summed getSize() of the chosen apps. Both are only ever added to, so
     * getModuleTotalCountAndSize must run once per instance.
     */
    private int mModuleTotalCount = 0;
    private long mModuleTotalSize = 0;
 
    private AppDataSendHelper appDataSendHelper = new AppDataSendHelper();
    private long mOffsetForOneFile = 0;
    private int mTotalRWCount = 0;
    private int mSucessCount = 0;
    /**
     * Set by notifyTargetAppTransferred when a supported app ends in DONE_FAIL. Read once all
     * files are done, to pick DONE_FAIL or DONE_SUCCESS.
     */
    boolean bHasFailed = false;
    
    public AppDataRunnable(Task task) {
        super(task);
        mTaskParam = mTask.getTaskParam();
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, String.format("==> runAsSource [%s] ", Util.getModuleName(mTaskParam.getContentType())));
        transfer();
    }

    @Override
    public void runAsTarget() {
    }


    @Override
    public void transfer() {
        backUpAndSend();
    }

    private void backUpAndSend(){
        Logger.d(TAG, "==>backUp");
        try {
            // Fills fileInfoList and the totals. On failure it already sends result 1, but its
            // return value is not checked, so the loop runs over whatever was collected before the
            // failure.
            getModuleTotalCountAndSize();
            if (mTask.getTaskStatus().getCurrentCount() > 0) {
                mCompletedCount = mTask.getTaskStatus().getCurrentCount();
                Logger.d(TAG, String.format("last transferred count is %d", mTask.getTaskStatus().getCurrentCount()));
            }
            mFileCount = mModuleTotalCount;
            
            // The sender thread starts only when some app was chosen. With none, the loop below
            // does nothing and no done message is sent here.
            if (mFileCount > 0) {
                appDataSendHelper.start();
            }
            ArrayList<AppInfo> mBackUpList = DBUtil.query3thAppTransferList();
            // The completed count is reset to the number of apps recorded as transferred,
            // replacing the value restored from the task status above.
            mCompletedCount = mBackUpList.size();
            while (mHandleFileIndex < mModuleTotalCount) {
                if (mTask.bStop) {
                    Logger.w(TAG, "user cancel, task exit!");
                    appDataSendHelper.stopWork();
                    mTask.sendMessageDoneWithResult(1);
                    return;
                }
                
                FileInfo info = queryFileInfo();
                // A missing entry still counts as completed, so the index and the completed count
                // advance together.
                if (info == null) {
                    mHandleFileIndex++;
                    mCompletedCount++;
                    continue;
                }

                mHandleFileIndex++;                
                AppInfo appInfo = (AppInfo) info;
                // Apps already recorded advance the index but not the completed count, because the
                // database size already includes them.
                if (hasTransferred(appInfo.getPackageName(), mBackUpList)) {
                    continue;
                }
                
                try {
                    BackupJob backupJob = new BackupJob();
                    backupJob.setSize(appInfo.getAppDataSize());
                    // The callbacks only forward to methods of this class. backupCompleted decides
                    // how a finished backup is routed.
                    backupJob.setBackupCallback(new BackupJob.BackupCallback() {

                        @Override
                        public void onBackupCompleted(BackupResult backupResult) {
                            backupCompleted(backupResult);
                           
                        }

                        @Override
                        public void onBackupStart(String packageName) {
                            backupStart(packageName);
                        }

                        @Override
                        public void onBackupProgress(BackupResult backupResult) {
                            backupProgress(backupResult);
                        }
                    });

                    if (isSupportBackup(appInfo)) {
                        long availableSpace = Util.getPhoneStorageAvailableSize(AppContext.getContext());
                        // keep 10% headroom above the app data size
                        if (availableSpace > appInfo.getAppDataSize() * 1.1) {
                            mTask.getTaskManager().getAppDataBackUp().addOnePackage(appInfo.getPackageName(), backupJob);
                        } else {
                            TransferResult backupResult = new TransferResult();
                            backupResult.packageName = appInfo.getPackageName();
                            backupResult.filePathOnSource = appInfo.getAppDataPath();
                            backupResult.status = "DONE_FAIL";
                            backupResult.errorCode = 2;
                            transferCallback(backupResult);
                        }
                    }else {
                        TransferResult backupResult = new TransferResult();
                        backupResult.packageName = appInfo.getPackageName();
                        backupResult.filePathOnSource = appInfo.getAppDataPath();
                        backupResult.status = "DONE_FAIL";
                        transferCallback(backupResult);
                    }
                } catch (Exception e) {
                    // A failure for one app is printed, and the loop moves on to the next app.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsBackup Exception: " + e.toString());
            mTask.sendMessageDoneWithResult(1);
        }
        Logger.d(TAG, "backUp==>");
    }
    
    private boolean hasTransferred(String packageName, ArrayList<AppInfo> bkList) {
        for (AppInfo info : bkList) {
            if (info.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a finished backup. errorCode 0 queues the app for sending, and errorCode 2 is
     * reported as DONE_SUCCESS. Any other code is DONE_FAIL, with errorCode 3 when
     * appDataManager.isGoogleBackupIsRunning() is true. Results for packages outside the chosen
     * apps are dropped.
     */
    public void backupCompleted(BackupResult result) {
        Logger.i(TAG, "backupCompleted :" + result.toString());
        AppInfo backupAppInfo = getAppInfoByPackageName(result.packageName);
        
        if (backupAppInfo == null) {
            Logger.d(TAG, "No this app :" + result.toString());
            return;
        }
        
        // The backup path replaces the app's data path before either branch, so the file later
        // deleted in notifyTargetAppTransferred is this backup.
        backupAppInfo.setAppDataPath(result.backupPath);
        
        if (result.errorCode == 0) {
            appDataSendHelper.batchAddAppDataList(backupAppInfo);
        } else {
            TransferResult transferResult = new TransferResult();
            transferResult.packageName = backupAppInfo.getPackageName();
            transferResult.filePathOnSource = backupAppInfo.getAppDataPath();
            if (result.errorCode == 2) {
                transferResult.status = "DONE_SUCCESS";
            } else {
                Logger.d(TAG, "backupCompleted :" + result.toString());
                transferResult.status = "DONE_FAIL";
                if (AppContext.appDataManager.isGoogleBackupIsRunning()) {
                    transferResult.errorCode = 3;
                }
            }
            transferCallback(transferResult);
        }
    }
    
    public void backupProgress(BackupResult result) {
    }

    public void backupStart(String packageName) {
        Logger.i(TAG, "backupStart :" + packageName);
        mTask.sendMessageStartBackupAppData(packageName);
    }
    
    /**
     * Searches only the chosen apps. Returns null when none matches or when reading the sub-item
     * list throws.
     */
    private AppInfo getAppInfoByPackageName(String packageName) {
        Logger.i(TAG, "getAppInfoByPackageName by " + packageName);
        try {
            ArrayList<AppInfo> mAppList = (ArrayList<AppInfo>) mTaskParam.getModuleInfo().getSubItemList();
            for (AppInfo appInfo : mAppList) {
                if (appInfo.isChoose()) {
                    if (packageName.equals(appInfo.getPackageName())) {
                        return appInfo;
                    }
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
            }
        
        return null;
    }

    // supported only when the app is not blacklisted, allows backup, and both sides' backup service APIs support app data
    public synchronized boolean isSupportBackup(AppInfo info) {
        Logger.i(TAG, "isSupportBackup: " + info.getPackageName());
        boolean isSupprt = false;
        try {

            if (info == null ) {
                Logger.d(TAG, "isSupportBackup return: " + false);
                return false;
            }

            if ((!info.isInBlackAppDataList())               
                    && (AppContext.appDataManager.queryAPIVersion() >= 1)
                    && AppContext.remoteDeviceInfo.getBackupServiceAPIVersion() >= 1) {
                if (info.isAllowBackupAppData()) {
                    isSupprt = true;
                } else {
                    Logger.w(TAG, String.format("%s is not allow backup app data", info.getPackageName()));
                }
            } else {
                if (info.isInBlackAppDataList()) {
                    Logger.w(TAG, String.format("%s is in black app data list", info.getPackageName()));
                } else {
                    Logger.w(TAG, String.format("BackupServiceAPI is not SUPPORTAPP_DATA"));
                }
                
            }
        } catch (Exception e) {
            // Any exception leaves the result false.
            e.printStackTrace();
            Logger.e(TAG, "isSupportBackup Exception: " + e.toString());
        }

        if (!isSupprt) {
            Logger.d(TAG, info.getPackageName() + " isSupportBackup return: " + isSupprt);
        } else {
            Logger.i(TAG, "isSupportBackup return: " + isSupprt);
        }
        return isSupprt;
    }
    
    /**
     * Returns the entry at mHandleFileIndex, or null once the index reaches mModuleTotalCount.
     */
    private FileInfo queryFileInfo() {
        FileInfo info = null;
        if (mHandleFileIndex < mModuleTotalCount) {
            info = (FileInfo) fileInfoList.get(mHandleFileIndex);
        }

        Logger.i(TAG, "queryFileInfo return: " + info);
        return info;
    }

    private boolean getModuleTotalCountAndSize() {
        Logger.d(TAG, "getModuleTotalCountAndSize");
        try {
            List<?> list = mTaskParam.getModuleInfo().getSubItemList();
            Iterator<?> iterator = list.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                // The cast throws for an item that is not an AppInfo. That ends collection with
                // result 1 and keeps the items collected so far.
                AppInfo info = (AppInfo)object;

                if (info.isChoose()) {
                    mModuleTotalSize += info.getSize();
                    mModuleTotalCount++;
                    fileInfoList.add(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getModuleTotalCountAndSize Exception: " + e.toString());
            mTask.sendMessageDoneWithResult(1);
            return false;
        }
        Logger.d(TAG, String.format("getModuleTotalCountAndSize %d, %d", mModuleTotalCount, mModuleTotalSize));
        return true;

    }
    
    /**
     * Synchronized so that results reported from the loop and from backup callbacks update the
     * shared state one at a time.
     */
    @Override
    synchronized public void transferCallback(TransferResult result) {
        super.transferCallback(result);
        // DOING only forwards progress. Any other status is treated as final for that package.
        if (result.status.equals("DOING")) {
            mTask.appProgress(result.offset,result.packageName);
        } else {
            // The package must be among the chosen apps. A null lookup result throws in
            // isSupportBackup before any report is made.
            AppInfo appInfo = getAppInfoByPackageName(result.packageName);
            boolean supported = isSupportBackup(appInfo);
            if (supported) {
                mTask.getTaskManager().appDataTransferred(result.packageName,result.status,result.errorCode);
            } else {
                // Apps without backup support count as transferred for the task manager, whatever
                // status they carried.
                mTask.getTaskManager().appDataTransferred(result.packageName,"DONE_SUCCESS", 0);
            }

            notifyTargetAppTransferred(result.packageName, result.status,result.errorCode, appInfo.getAppDataPath(), supported);
            
            if (isAllFilesTransferred()) {
                appDataSendHelper.stopWork();
                // Modules matched by Util.isZenUIAppModule get their done message per app in
                // notifyTargetAppTransferred, so only other modules finish here.
                if (!Util.isZenUIAppModule(mTask.getTaskParam().getContentType())) {
                    if(bHasFailed) {
                        mTask.getTaskStatus().setStatus("DONE_FAIL");
                        mTask.sendMessageDoneWithResult(1);
                    } else {
                        mTask.getTaskStatus().setStatus("DONE_SUCCESS");
                        mTask.sendMessageDoneWithResult(0);
                    }
                }
            }
        }
    }
    
    /**
     * Consumer thread between backupCompleted and the inherited mTransferList. It takes queued
     * apps in arrival order and waits while mTransferList holds 10 or more paths. It then adds the
     * backup path and registers that path's transfer callback.
     */
    class AppDataSendHelper extends Thread {
        private JSONObject mJsonObject = new JSONObject();
        
        /**
         * Its own monitor is used for wait and notify, in addition to the synchronized wrapper.
         */
        private List<AppInfo> mWaitingToSendList = Collections.synchronizedList(new LinkedList<AppInfo>());
        
        private AppInfo mAppInfo = null;
        private volatile boolean stop = false;
        private int restoredCount = 0;

        public AppDataSendHelper() {
        }

        /**
         * Checked between items. A thread blocked in wait() on the empty queue is woken and exits.
         */
        public void stopWork() {
            stop = true;
            synchronized(mWaitingToSendList) {
                mWaitingToSendList.notifyAll();
            }
        }
        
        /**
         * Called from backupCompleted. Wakes the thread if it is waiting on an empty queue.
         */
        public void batchAddAppDataList(AppInfo result) {
            synchronized(mWaitingToSendList) {
                mWaitingToSendList.add(result);
                mWaitingToSendList.notifyAll();
            }
        }

        @Override
        public void run() {
            while (!stop) {
                try {
                    AppInfo data = null;
                    synchronized(mWaitingToSendList) {
                        while (mWaitingToSendList.isEmpty() && !stop) {
                            mWaitingToSendList.wait();
                        }
                        if (stop) {
                            return;
                        }
                        data = mWaitingToSendList.remove(0);
                        
                        // This wait releases only mTransferList; the queue lock stays held.
                        // batchAddAppDataList and stopWork therefore block until mTransferList is
                        // notified and shrinks below 10.
                        synchronized (mTransferList) {
                            while (mTransferList.size() >= 10) {
                                mTransferList.wait();
                            }
                        }
                        // If the task was stopped during the wait, the taken app is dropped and
                        // the thread ends.
                        if (mTask.bStop) {
                            return;
                        }
                        
                        mTransferList.add(data.getAppDataPath());
                        setTransferCallback(data.getAppDataPath(), data.getPackageName(), 15, 0);
                    }
                } catch (Exception e) {
                    // Errors, including an interrupted wait, are logged and the loop continues.
                    e.printStackTrace();
                    Logger.e(TAG, "RestoreHelper Exception: " + " " + e.toString());
                }
            }
        }
    }

    /**
     * Tells the remote device the final status of one package. It then deletes the local data file
     * at appDataPath whether or not the send succeeded.
     */
    public void notifyTargetAppTransferred(String packageName,String status, int error, String appDataPath, boolean supported) {
        Logger.i(TAG, "notifyTargetAppTransferred :" + packageName);
        JSONObject jsonObject = new JSONObject();
        
        int ret = 0;
        // An app without data backup support counts as done: the new phone is still told
        // DONE_FAIL, but the task neither stops nor fails for it.
        boolean failed = status.equals("DONE_FAIL") && supported;

        // For modules matched by Util.isZenUIAppModule, one supported failure stops the whole task
        // and sets the result code. Error 2 gives 3, error 3 gives 4, and anything else gives 1.
        if (failed && Util.isZenUIAppModule(mTask.getTaskParam().getContentType())) {
            mTask.bStop = true;
            Logger.d(TAG, packageName + "notifyTargetAppTransferred transfer failed");
            ret = 1;

            if (error == 2) {
                ret = 3;
            } else if (error == 3) {
                ret = 4;
            }
        }
        if (failed) {
            bHasFailed = true;
        }
        
        try {
            jsonObject.put("module_type", mTask.getTaskParam().getContentType());
            jsonObject.put("file_path", mTask.getTaskParam().getFilePath());
            jsonObject.put("package_name", packageName);
            jsonObject.put("transfer_result", status);
            
            TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_ONE_APPDATA_TRANSFERRED_REQUEST, jsonObject.toString().getBytes());
            TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmdSend, Const.CMD_RECV_TIME_OUT);
            // A missing or wrong reply is only logged, and processing continues.
            if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_ONE_APPDATA_TRANSFERRED_RESPONSE) {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE, return");
            }
            // Such modules get a done message after every app, with ret 0 unless that app failed.
            if (Util.isZenUIAppModule(mTask.getTaskParam().getContentType())) {
                mTask.sendMessageDoneWithResult(ret);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.deleteFile(appDataPath);
    }
    
}
