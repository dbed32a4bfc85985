/*
 * Moves one app's data between devices in both directions. On the source side it collects the
 * files under the module's data directory. When the module is the settings app and module 7 isn't
 * selected, it also collects the device's ringtone, notification and alarm sounds. It feeds their
 * paths into the shared mTransferList, never holding more than 10 queued. On the target side it
 * starts a restore thread over the received directory and waits until that thread sees done,
 * failed or a task stop, then deletes the directory; outcomes reach the task as result 0 or 1.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.manager.TunnelAppManager;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.tunnel.InterfaceTunnelRestoreProgress;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TunnelAppRunnable extends BaseRunnable2 {

    /**
     * Base for the byte estimate written in the restore progress log.
     */
    protected long mTotalRWSize = 0;

    private TunnelAppManager mTunnelAppManager;

    public TunnelAppRunnable(Task task) {
        super(task);
        // One manager per runnable, built with the application context and this task; it performs
        // the actual restore on the target side.
        mTunnelAppManager = new TunnelAppManager(AppContext.getContext(), task);
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");

        transfer();

        Logger.d(TAG, "runAsSource==>");
    }

    @Override
    public void transfer() {
        startTransfer();
        sendFiles();
    }

    // Ringtones are sent with the settings app unless the ringtone module is selected
    private boolean isNeedTransferRingtone() {
        // Returns true when key 7 is absent from the selected-module map or its entry isn't
        // chosen, and false only when the entry exists and is chosen.
        ModuleInfo ringtoneModule = AppContext.selectedModuleMap().get(7);
        if (ringtoneModule == null) {
            return true;
        }
        if(!(ringtoneModule.isChoose())){
            return true;
        }
        return false;
    }

    private boolean isRingtoneSettings() {
        String packageName = mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName();
        // Exact, case-sensitive comparison with the module's tunnel package name.
        if (packageName.equals("com.android.settings")) {
            return true;
        }
        return false;
    }

    private List<File> getRingtoneFileList() {
        List<File> fileList = new ArrayList<>();
        // Each entry is a MediaStore flag column; a file is picked up when that flag equals 1.
        String ringtoneTypes[] = {
                MediaStore.Audio.Media.IS_RINGTONE, //for ringtone (sound file)
                MediaStore.Audio.Media.IS_NOTIFICATION, //for notification (sound file)
                MediaStore.Audio.Media.IS_ALARM //for alarm (sound file)
        };

        // One query per flag, so a sound flagged as more than one type, for example both ringtone
        // and alarm, is added once for each flag.
        for (int i = 0; i < ringtoneTypes.length; i++) {
            Cursor cursor = null;
            String ringtoneFilePath = null;
            try {
                // Only the DATA column, the file path, is fetched, and the selection binds "1" so
                // only rows with the flag set match.
                cursor = AppContext.getContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DATA},
                        ringtoneTypes[i] + "=? ",
                        new String[]{"1"},
                        null);
                // A null cursor or an empty result adds nothing for this type and moves on to the
                // next flag.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ringtoneFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        Log.d(TAG, ringtoneTypes[i] + ":" + ringtoneFilePath);
                        fileList.add(new File(ringtoneFilePath));
                    } while (cursor.moveToNext());

                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileList;
    }

    private void sendFiles() {

        List<File> tunnelFileList = new ArrayList<>();
        String dataDir = mTask.getTaskParam().getModuleInfo().getTunnelAppDataDir();

        Util.fetchFileListInDir(new File(dataDir), tunnelFileList);

        List<File> ringtoneFileList = new ArrayList<>();
        // Sounds are gathered only when both checks pass, that is, for the settings package while
        // module 7 is not chosen.
        if (isRingtoneSettings() && isNeedTransferRingtone()) {
            Logger.d(TAG, "isRingtoneSettings and needTransferRingtone");
            ringtoneFileList = getRingtoneFileList();
        }

        // The count covers both lists, e.g. 12 data files plus 3 sounds gives 15.
        mFileCount = tunnelFileList.size();
        mFileCount += ringtoneFileList.size();

        // With nothing to send the transfer ends at once as success, and both loops below then run
        // zero times.
        if (mFileCount == 0) {
            endTransfer("DONE_SUCCESS");
        }

        try {
            // Sounds are queued first with module id 7, then data files with 99; every path uses
            // the same package name.
            for (File file : ringtoneFileList) {
                synchronized (mTransferList) {
                    // wait while too many files are queued
                    while (mTransferList.size() >= 10) {
                        // wait releases the mTransferList lock, so this thread continues only
                        // after another thread notifies on mTransferList, and the loop re-checks
                        // the size each time.
                        mTransferList.wait();
                    }

                    // Checked after waiting and while still holding the lock, so once stop is seen
                    // no further path is added; it returns without ending the transfer here.
                    if (mTask.bStop) {
                        return;
                    }

                    mTransferList.add(file.getAbsolutePath());
                    setTransferCallback(file.getAbsolutePath(),
                            mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName(),
                            7,
                            0);
                }
            }
            for (File file : tunnelFileList) {
                synchronized (mTransferList) {
                    while (mTransferList.size() >= 10) {
                        mTransferList.wait();
                    }

                    if (mTask.bStop) {
                        return;
                    }

                    mTransferList.add(file.getAbsolutePath());
                    setTransferCallback(file.getAbsolutePath(),
                            mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName(),
                            99,
                            0);
                }
            }
        } catch (Exception e) {
            // An interruption during wait also lands here and stops queuing the remaining files.
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for the whole restore because it joins the worker, and the
     * received directory is deleted only after the worker returns.
     */
    @Override
    public void runAsTarget() {
        Logger.d(TAG, "==>runAsRestore");

        try {
            String tunnelRestorePath = mTask.getTaskParam().getFilePath();
            // Nothing was received, so success (0) is reported without starting a restore.
            if (tunnelRestorePath == null || tunnelRestorePath.isEmpty()) {
                mTask.sendMessageDoneWithResult(0);
                return;
            }
            RestoreTunnelAppDataThread rTADThread = new RestoreTunnelAppDataThread(
                    mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName(),
                    tunnelRestorePath.toString());
            rTADThread.start();
            rTADThread.join();
            // The directory is removed whether the restore reported done or failed, or the task
            // was stopped.
            Util.deleteDir(new File(tunnelRestorePath));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsRestore Exception: " + e.toString());
            // Result 1 here covers only exceptions thrown in this method; restore failures are
            // reported by the progress callback.
            mTask.sendMessageDoneWithResult(1);
        }

        Logger.d(TAG, "runAsRestore==>");
    }

    /**
     * Starts the restore, then polls once a second until the callback marks it finished or the
     * task's stop flag is set.
     */
    private class RestoreTunnelAppDataThread extends Thread {
        /**
         * Written by the progress callback on "done" or "failed" and read by the polling loop in
         * run.
         */
        boolean isDone = false;
        String restoreDir;
        String packageName;

        public RestoreTunnelAppDataThread(String packageName, String restoreDir) {
            this.packageName = packageName;
            this.restoreDir = restoreDir;
        }

        @Override
        public void run() {
            Logger.d(TAG, String.format("[%s] Restore tunnel app data START...", packageName));
            // Every progress value is forwarded to the task; "done" reports 0, "failed" reports 1,
            // and any other status only updates progress.
            InterfaceTunnelRestoreProgress restoreProgress = new InterfaceTunnelRestoreProgress() {

                @Override
                public void progressChange(int progress, String status) {
                    Logger.d(TAG, String.format("progressChange %d, %s", progress, status));
                    mTask.sendMessageTunnelProgress(
                            mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName(), progress);
                    // Estimated bytes so far, e.g. mTotalRWSize 2000 at progress 50 logs 1000.
                    Logger.d(TAG, String.format("current progress %d : %d", mTotalRWSize, (long) (mTotalRWSize * (progress / 100.0))));
                    if (status.equals("done")) {
                        mTask.sendMessageDoneWithResult(0);
                        isDone = true;
                    } else if (status.equals("failed")) {
                        mTask.sendMessageDoneWithResult(1);
                        isDone = true;
                    }
                }
            };

            // Only the zip's file name is passed, since getName drops the directories, e.g.
            // "/a/b/data.zip" becomes "data.zip".
            mTunnelAppManager.restoreTunnelAppData(
                    mTask.getTaskParam().getModuleInfo().getTunnelAppPackageName(),
                    restoreDir,
                    new File(mTask.getTaskParam().getModuleInfo().getZipDataFullPath()).getName(),
                    restoreProgress
            );

            // poll until the restore reports done/failed or the task is stopped
            while (!mTask.bStop) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // isDone is checked after each sleep, so a finish is noticed up to about a second
                // late; a stop ends the loop even if the restore never reports.
                if (isDone) {
                    break;
                }
            }
            Logger.d(TAG, String.format("[%s]  Restore tunnel app data FINISH", packageName));
        }
    }

    /**
     * Copies the three received sound folders under the task's file path into folders of the same
     * names at the storage root.
     */
    private void copyRingtoneFile() {
        try {
            String cachePath = mTask.getTaskParam().getFilePath();
            copyFolder(cachePath + "/Ringtones", "/Ringtones/");
            copyFolder(cachePath + "/Alarms", "/Alarms/");
            copyFolder(cachePath + "/Notifications", "/Notifications/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyFolder(String from, String to) {
        Context context = AppContext.getContext();
        String sdRoot = Util.getStoragePath(context, false);
        // `to` starts and ends with a slash, so a root "R" gives "R/Ringtones/" and file names can
        // be appended directly.
        String dir = sdRoot + to;

        // The destination is created even when the source folder is missing or empty.
        if (!(new File(dir).exists())) {
            Util.createDir(dir);
        }

        File src = new File(from);
        // Only regular files directly inside `from` are copied; subdirectories are skipped, and
        // nothing is copied when `from` isn't a directory.
        if (src.isDirectory()) {
            File[] files = src.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!file.exists()) {
                    continue;
                }
                if (file.isFile()) {
                    String newFilePath = dir + file.getName();
                    copyFile(file.getAbsolutePath(), newFilePath);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Returns false without copying when the source is missing, isn't a regular file or can't be
     * read; any exception also yields false.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                return false;
            } else if (!oldfile.isFile()) {
                return false;
            } else if (!oldfile.canRead()) {
                return false;
            }

            File newFile = new File(newPath);
            // An existing target is deleted first, so the output stream starts a new file.
            if (newFile.exists()) {
                Util.deleteFile(newFile);
            }

            FileInputStream fis = new FileInputStream(oldPath);
            FileOutputStream fos = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int result = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1, e.g. a 2500-byte file
            // goes as 1024, 1024 and 452.
            while (-1 != result) {
                result = fis.read(buffer);
                if (-1 == result) {
                    break;
                }
                fos.write(buffer, 0, result);
            }
            fis.close();
            fos.flush();
            fos.close();
            // The new file is queued for scanning only after both streams are closed, and only on
            // a complete copy.
            AppContext.dataComModule.getFileScanManager().addToScanQueue(newPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
