/*
 * Backs up one kind of content on the source device and sends it to the peer, or restores received
 * content on the target, with run() choosing the side from the task's work type. On the source, a
 * subclass fills mBackUpPath and sets mBackUpResult. transfer() then announces the start to the
 * target and queues every backed-up file with the transfer manager, keeping at most TRANSFER_COUNT
 * outstanding. Each report comes back through transferCallback, which updates shared progress,
 * frees a slot in mTransferList and, for DB and tunnel-app modules, calls endTransfer once all
 * files finish or a DB file fails.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.Manifest;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.database.Content.ContentDBHelper;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.transfer.TransferJob;
import com.teltario.datatransfer.wireless.transfer.TransferResult;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRunnable2 implements Runnable {
    public String TAG = "";
    public Task mTask;

    protected String mBackUpPath;
    protected ContentDBHelper mContentDBHelper;
    public boolean mBackUpResult;
    //存放待传输文件路径的列表
    protected List<String> mTransferList;
    /**
     * Cap on outstanding jobs; sendDBFiles blocks while mTransferList holds this many paths.
     */
    public static final int TRANSFER_COUNT = 10;

    public String mBackupRootPath;
    /**
     * Set by sendDBFiles to the number of backed-up files; isAllFilesTransferred compares it with
     * mCompletedCount.
     */
    public int mFileCount;
    /**
     * Incremented once per final (non-DOING) report, success or failure, except for APPLICATION
     * content.
     */
    public int mCompletedCount;
    /**
     * Makes endTransfer send its end command at most once per runnable.
     */
    public boolean bHasSendend;

    /**
     * Read permission checked in run() before backing up, keyed by content type; types with no
     * entry are not checked.
     */
    public static final Map<Integer, String> readPermissionMap = new HashMap<Integer, String>() {{
        put(0, Manifest.permission.READ_CONTACTS);
        put(1, Manifest.permission.READ_CALL_LOG);
        put(2, Manifest.permission.READ_CALENDAR);
        put(3, Manifest.permission.READ_SMS);
    }};

    public BaseRunnable2(Task task) {
        mFileCount = 0;
        mCompletedCount = 0;
        mBackupRootPath = null;
        // Also serves as the monitor that sendDBFiles waits on and transferCallback notifies.
        mTransferList = Collections.synchronizedList(new LinkedList<String>());
        bHasSendend = false;
        mBackUpPath = null;
        mContentDBHelper = null;
        mBackUpResult = false;
        mTask = task;

        // Log tag prefix: tunnel-app modules use their package name, ZenUI app modules use
        // "ZenUIApp--" plus the module name, and all others use nothing; the module name from Util
        // is appended after it.
        String ukeyString;
        if (Util.isZenUIAppModule(mTask.getTaskParam().getContentType())) {
            ukeyString = "ZenUIApp--" + mTask.getTaskParam().getModuleInfo().getModuleName();
        } else if (Util.isTunnelAppModule(mTask.getTaskParam().getContentType())) {
            ukeyString = mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName();
        } else {
            ukeyString = "";
        }
        TAG = "[Runnable--"+ukeyString + Util.getModuleName(mTask.getTaskParam().getContentType()) + "]";
    }


    public abstract void runAsSource();

    public abstract void runAsTarget();

    /**
     * Synchronized so the counters are updated by one transfer report at a time; reports that
     * arrive after the task has completed are ignored.
     */
    public synchronized void transferCallback(TransferResult transferResult) {
        Logger.i(TAG, "transferCallback: transferResult ==  " + transferResult.status);
        if (mTask.isTaskCompleted()) {
            return;
        }

        // Tunnel-app jobs for "com.android.settings" whose target directory lacks that package
        // name are flagged bRingTone. They skip progress accounting and do not overwrite the
        // task's file path.
        boolean bRingTone = false;
        if (Util.isTunnelAppModule(mTask.getTaskParam().getContentType())
                && mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName().equals("com.android.settings")
                && !transferResult.dirOnTarget.contains("com.android.settings")) {
            bRingTone = true;
        }

        // For non-DB modules, each DOING report adds its offset to the shared transferred size.
        // Progress is refreshed on every report, final ones included.
        if (!Util.isBaseDBModule(mTask.getTaskParam().getContentType()) && !bRingTone) {
            if (transferResult.status.equals("DOING")) {
                mTask.getTaskManager().addTotalTransferredSize(transferResult.offset);//更新总的已传输的大小
                if (Util.isAppOrAppdataFor3APP(mTask.getTaskParam().getContentType())) {
                    mTask.getTaskManager().addTotalTransferredAppSize(transferResult.offset);
                }
            }
            mTask.getTaskManager().updateTotalProgress(mTask.getTaskParam().getContentType(), false);
        }
        // DOING reports only carry progress, and APPLICATION content never consumes a queue slot
        // here, so both stop at this point.
        if (transferResult.status.equals("DOING")) {
            // it is the progress
            return;
        } else if (mTask.getTaskParam().getContentType() == Const.ContentType.APPLICATION) {
            return;
        }


        // Removing the head rather than the finished path is enough, because in this class the
        // list only serves as a count of outstanding jobs.
        synchronized (mTransferList) {
            if(mTransferList.size() > 0){
                mTransferList.remove(0);
            }
            mCompletedCount++;
            // Wakes sendDBFiles if it is waiting for a free slot.
            mTransferList.notifyAll();

            if (transferResult.status.equals("DONE_SUCCESS")) {
                if (bRingTone) {
                    Logger.d(TAG, "Ringtone Path " + transferResult.dirOnTarget);
                } else {
                    // The last successful target directory becomes the task's file path, which
                    // endTransfer sends as file_path.
                    mTask.getTaskParam().setFilePath(transferResult.dirOnTarget);
                }
            }
            // Example: with mFileCount 3, the third final report ends the transfer, and a DB
            // DONE_FAIL ends it sooner. If sendDBFiles never set mFileCount, it stays 0, so the
            // first report already satisfies the check.
            if ((Util.isBaseDBModule(mTask.getTaskParam().getContentType()) || Util.isTunnelAppModule(mTask.getTaskParam().getContentType()))
                    && (isAllFilesTransferred() || isTransferredFailed(transferResult.status))) {
                endTransfer(transferResult.status);
            }
        }
    }

    public boolean isAllFilesTransferred() {
        return (mCompletedCount >= mFileCount);
    }

    /**
     * Only DB modules treat DONE_FAIL as ending the whole transfer; other modules keep waiting for
     * the full count.
     */
    public boolean isTransferredFailed(String TransferredResult) {
        return TransferredResult.equals("DONE_FAIL") && Util.isBaseDBModule(mTask.getTaskParam().getContentType());
    }

    @Override
    public void run() {
        // Work type 2 runs the source side and 1 the target side; any other value only sets the
        // status to DOING. Exceptions are logged and produce no done message.
        if (mTask == null) {
            Logger.d(TAG, "mTask is null");
            return;
        }
        Logger.d(TAG, Util.getModuleName(mTask.getTaskParam().getContentType()) + " Runnable Run...");
        mTask.setTaskStatus("DOING");
        try {
            if (mTask.getTaskParam().getWorkType() == 2) {
                if (mTask.getTaskParam().getContentType() == Const.ContentType.SMS) {
                    // SMS backups go directly under the app's package directory; every other type
                    // uses its Backup subdirectory.
                    mBackupRootPath = Util.getStoragePath(AppContext.getContext(), false) + "/" + AppContext.getContext().getPackageName();
                } else {
                    mBackupRootPath = Util.getStoragePath(AppContext.getContext(), false) + "/" + AppContext.getContext().getPackageName() + "/Backup";
                }
                //读取前的权限检查
                String permission = readPermissionMap.get(mTask.getTaskParam().getContentType());
                // A missing read permission reports result 2 to the task and tells the target the
                // backup failed.
                if (permission != null) {
                    if (!Util.hasPermission(permission)) {
                        notifyBackUpFail(true);
                        return;
                    }
                }
                runAsSource();
            } else if (mTask.getTaskParam().getWorkType() == 1) {
                mTask.sendMessageTaskStart();
                mTask.setTaskStatus("RESTORING");
                //写入前的权限检查
                if (mTask.getTaskParam().getContentType() == Const.ContentType.CONTACTS
                        || mTask.getTaskParam().getContentType() == Const.ContentType.CALL_LOG
                        || mTask.getTaskParam().getContentType() == Const.ContentType.CALENDAR) {
                    String permission = Util.writePermissionMap.get(mTask.getTaskParam().getContentType());
                    if (permission != null && !Util.hasPermission(permission)) {
                        mTask.sendMessageDoneWithResult(2);
                        return;
                    }
                } else if (mTask.getTaskParam().getContentType() == Const.ContentType.SMS) {
                    // SMS restore is refused with result 2 only when some permission is missing
                    // and the named app's version code is at most 440.
                    if (!Util.checkAllPermissions(AppContext.getContext()) && Util.getAppVersionCode(AppContext.getContext(), "com.quanonix.asuslocalbackup") <= 440) {
                        mTask.sendMessageDoneWithResult(2);
                        return;
                    }
                }
                runAsTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        }

    }

    /**
     * Starts a transfer despite its name. It builds the job, gives DB modules priority 1, routes
     * every report to transferCallback and hands the job to the transfer manager.
     */
    public void setTransferCallback(String filePath, String packageName, int contentType, int associateType) {
        TransferJob transferJob = new TransferJob();
        transferJob.filePath = filePath;
        transferJob.moduleId = contentType;
        transferJob.packageName = packageName;
        transferJob.associateType = associateType;
        if (Util.isBaseDBModule(contentType)) {
            transferJob.prior = 1;
        }
        transferJob.setTransferCallback(new TransferJob.TransferCallback() {
            @Override
            public void transferProgress(TransferResult transferResult) {
                BaseRunnable2.this.transferCallback(transferResult);
            }
        });
        AppContext.dataComModule.getTransferManager().transfer(transferJob);
    }

    /**
     * A successful backup is sent here only for DB modules; for any other module a success does
     * nothing in this method.
     */
    public void transfer() {
        if (mBackUpResult) {
            if (Util.isBaseDBModule(mTask.getTaskParam().getContentType())) {
                //it just for tell target start to receive file
                startTransfer();
                sendDBFiles();
            }
        } else {
            notifyBackUpFail(false);
        }
    }

    //将备份后(backUpPath)的文件发送给目标端
    public void sendDBFiles() {
        Logger.d(TAG, "sendDBFiles");
        // Collects every file under mBackUpPath. An empty result ends the transfer as DONE_SUCCESS
        // straight away, so the target still receives the end command.
        File directory = new File(mBackUpPath);
        List<File> fileList = new ArrayList<>();
        Util.fetchFileListInDir(directory, fileList);
        // Set before any job is queued, so completion checks compare against the full file count.
        mFileCount = fileList.size();
        if (fileList.isEmpty()) {
            endTransfer("DONE_SUCCESS");
            return;
        }
        try {
            for (File file : fileList) {
                synchronized (mTransferList) {
                    // The loop re-checks the size after each wake-up. Adding the path and starting
                    // the job under the same lock keeps a completion from removing an entry before
                    // it is added.
                    while (mTransferList.size() >= TRANSFER_COUNT) {
                        mTransferList.wait();
                    }
                    // bStop, which endTransfer sets on failure, stops queueing the remaining
                    // files.
                    if (mTask.bStop) {
                        return;
                    }
                    mTransferList.add(file.getAbsolutePath());
                    setTransferCallback(file.getAbsolutePath(), null, mTask.getTaskParam().getContentType(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports result 2 for a permission failure and 1 otherwise, then sends the target a
     * backup-fail request carrying module_type. Its response is only logged.
     */
    public void notifyBackUpFail(boolean permission){
        if(permission){
            mTask.sendMessageDoneWithResult(2);
        } else {
            mTask.sendMessageDoneWithResult(1);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("module_type", mTask.getTaskParam().getContentType());
            TPCommand cmd = new TPCommand(Const.ProtocolCmd.CMD_BACKUP_FAIL_REQUEST, json.toString().getBytes());
            TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmd, Const.CMD_RECV_TIME_OUT);
            if (cmdRecv == null || cmdRecv.mCommand != -32) {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_START_TRANSFER_RESPONSE, return");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //告诉目标端要开始接收了
    public void startTransfer() {
        // Waits up to CMD_RECV_TIME_OUT for the reply. A missing or wrong reply is only logged,
        // and transfer() still goes on to sendDBFiles.
        mTask.sendMessageTaskStart();
        JSONObject json = new JSONObject();
        try {
            json.put("module_type", mTask.getTaskParam().getContentType());
            TPCommand cmd = new TPCommand(Const.ProtocolCmd.CMD_START_TRANSFER_REQUEST, json.toString().getBytes());
            TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmd, Const.CMD_RECV_TIME_OUT);
            if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_START_TRANSFER_RESPONSE) {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_START_TRANSFER_RESPONSE, return");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //告诉目标端接收结束，传输失败就立刻停止，成功就继续
    public void endTransfer(String transferredStatus) {
        if (bHasSendend) {
            Logger.d(TAG, "had send transfer end");
            return;
        }
        bHasSendend = true;
        // A failure sets bStop so that sendDBFiles queues nothing further.
        boolean bFailed = transferredStatus.equals("DONE_FAIL");
        if(bFailed) {
            mTask.bStop = true;
            Logger.d(TAG, "transfer failed");
        }
        Logger.d(TAG, "notify target transfer completed");
        JSONObject json = new JSONObject();
        try {
            json.put("module_type", mTask.getTaskParam().getContentType());
            json.put("file_path", mTask.getTaskParam().getFilePath());
            json.put("transfer_result", transferredStatus);
            TPCommand cmd = new TPCommand(Const.ProtocolCmd.CMD_END_TRANSFER_REQUEST, json.toString().getBytes());
            TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmd, Const.CMD_RECV_TIME_OUT);
            if (cmdRecv != null && cmdRecv.mCommand == Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE) {
                Logger.d(TAG, "notify success");
            } else {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE, return");
                Logger.d(TAG, "notify error");
            }
            // The local result is 0 on success and 1 on failure, whatever the target replied.
            mTask.sendMessageDoneWithResult(bFailed?1:0);

            //删除tunnel app数据或者备份的文件
            if (Util.isTunnelAppModule(mTask.getTaskParam().getContentType())) {
                String filePath = mTask.getTaskParam().getModuleInfo().getTunnelAppDataDir();
                File tmpFile = new File(filePath);
                Util.deleteDir(tmpFile);
            } else if (Util.isBaseDBModule(mTask.getTaskParam().getContentType())) {
                mTask.getTaskParam().getModuleInfo().getTunnelAppDataDir();
                File tmpFile = new File(mBackUpPath);
                Util.deleteDir(tmpFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
