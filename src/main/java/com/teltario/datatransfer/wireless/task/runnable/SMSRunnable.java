/*
 * Backs up and restores text messages between two devices. On the source side, backUp writes SMS,
 * then MMS, then, when both devices support RCS, RCS messages as JSON rows into a fresh sms.db
 * under the backup root, and transfer() from the base class runs next. On the target side,
 * doRestore reads those rows from sms.db under the task's file path. It makes this app the default
 * SMS app first, through the settings app and then by a direct request, and writes each row back
 * through smsManager. The inherited fields mContentDBHelper, mBackUpPath and mBackUpResult are
 * shared between these steps, and every loop polls mTask.bStop so the user can cancel.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.content.Intent;
import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.content.manager.MMSManager;
import com.teltario.datatransfer.wireless.content.manager.RcsMsgManager;
import com.teltario.datatransfer.wireless.content.manager.SMSManager;
import com.teltario.datatransfer.wireless.database.Content.ContentDBHelper;
import com.teltario.datatransfer.wireless.database.Content.ContentTable;
import com.teltario.datatransfer.wireless.defaultsmsapp.SmsAppActivity;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.File;

import org.json.JSONObject;

public class SMSRunnable extends BaseRunnable2 {

    private static final int MAX_TRANSFER_COUNT = 50;
    private SMSManager smsManager = null;
    private MMSManager mmsManager = null;
    private RcsMsgManager rcsManager = null;

    private final String MESSAGE_PATH = "/Message/Parts/";
    /**
     * The same file name is used when writing the backup, when opening it on restore, and in the
     * broadcast that hands the restore to another package.
     */
    private final String DB_NAME = "sms.db";

    public SMSRunnable(Task task) {
        super(task);
        smsManager = new SMSManager(AppContext.getContext(), task);
        mmsManager = new MMSManager(AppContext.getContext(), task);
        rcsManager = new RcsMsgManager(AppContext.getContext());
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");
        // backUp fills the database before transfer() is called, and transfer() still runs when
        // backUp was cancelled or hit an exception.
        backUp();
        transfer();
        Logger.d(TAG, "runAsSource==>");
    }

    private void backUp() {
        Logger.d(TAG, "backUp==>");
        try {
            // Deleting the whole message directory first keeps rows from an earlier run out of the
            // new sms.db.
            mBackUpPath = mBackupRootPath + MESSAGE_PATH;
            Util.deleteDir(new File(mBackUpPath));
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), mBackUpPath, DB_NAME);

            // The task's item count is the denominator for progress, while currentCount keeps
            // counting across the SMS, MMS and RCS sections; with 3 SMS, 2 MMS and an item count
            // of 5, progress runs 1/5 through 5/5.
            int totalCount = mTask.getTaskParam().getModuleInfo().getItemCount();
            Logger.d(TAG, "totalCount" + totalCount);
            int smsTotalCount = smsManager.getSMSCount();
            Logger.d(TAG, "smsTotalCount: " + smsTotalCount);
            int currentCount = 0;
            smsManager.initRead();
            for (int i = 0; i < smsTotalCount; i++) {
                // Cancelling during SMS returns at once, so mBackUpResult stays false; the MMS and
                // RCS loops only break, so the code after them still runs.
                if (mTask.bStop) {
                    Logger.d(TAG, "user cancel, task exit!");
                    return;
                }
                JSONObject json = smsManager.read();
                // doRestore reads this category tag to decide whether a row carries an MMS file
                // path.
                json.put("category", "sms");
                currentCount ++;
                mContentDBHelper.addOneContent(json.toString(), "");
                mTask.sendMessageCountPercent(currentCount + "/" + String.valueOf(totalCount));
            }

            int mmsTotalCount = mmsManager.getCount();
            Logger.d(TAG, "mmsTotalCount " + mmsTotalCount);
            // The reader is prepared only when there are MMS items; with zero items the loop below
            // does not run.
            if(mmsTotalCount > 0){
                mmsManager.initRead();
            }
            for (int i = 0; i < mmsTotalCount; i++) {
                if (mTask.bStop) {
                    Logger.d(TAG, "user cancel backing up, thread exit!");
                    break;
                }
                JSONObject json = mmsManager.read();
                json.put("category", "mms");

                if(json.has("mms_local_path")
                        && !json.getString("mms_local_path").isEmpty()){
                    try {
                        String localPathString = json.getString("mms_local_path");
                        json.put("mms_local_path", localPathString);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                currentCount ++;
                mContentDBHelper.addOneContent(json.toString(), "");
                mTask.sendMessageCountPercent(String.valueOf(currentCount) + "/" + totalCount);
            }
            // RCS rows are added only when the local device has the com.gsma.rcs package and the
            // remote device reports RCS support.
            if(Util.isDeviceHasAPP(AppContext.getContext(), "com.gsma.rcs")
                    && AppContext.remoteDeviceInfo.isSupportRcs()) {
                int rcsTotalCount = rcsManager.getCount();
                Logger.d(TAG, "rcsTotalCount " + rcsTotalCount);
                if (rcsTotalCount > 0) {
                    rcsManager.initRead();
                }
                for (int i = 0; i < rcsTotalCount; i++) {
                    if (mTask.bStop) {
                        Logger.d(TAG, "user cancel backing up, thread exit!");
                        break;
                    }
                    JSONObject json = rcsManager.read();

                    currentCount++;
                    mContentDBHelper.addOneContent(json.toString(), "");
                    mTask.sendMessageCountPercent(String.valueOf(currentCount) + "/" + totalCount);
                }
            }
            // This is reached after all sections finish without an exception, including when an
            // MMS or RCS loop broke on cancel.
            mBackUpResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsBackup Exception: " + e.toString());
        } finally {
            try {
                // The SMS reader is always released here, but the MMS reader only when
                // Util.isZenfone is true.
                smsManager.unInitRead();
                if(Util.isZenfone(AppContext.getContext())){
                    mmsManager.unInitRead();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "backUp==>");
    }

    @Override
    public void runAsTarget() {
        doRestore();
    }

    /**
     * Every exit, including the early returns, passes through the finally block, which closes the
     * cursor and asks Util to restore the previous default SMS app.
     */
    public void doRestore() {
        Logger.d(TAG, "==>doRestore");
        Cursor cur = null;
        try {
            String dirPath = mTask.getTaskParam().getFilePath();
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), dirPath, DB_NAME);
            cur = mContentDBHelper.query(ContentTable.TNAME);
            int count = 0;
            if (cur != null) {
                count = cur.getCount();
            }
            // The count is handed to smsManager before the empty check, so it is set to 0 as well
            // when nothing is to be restored.
            smsManager.setCount(count);
            // A missing cursor or an empty table ends the restore with result 0 and no writes.
            if (count <= 0) {
                mTask.sendMessageDoneWithResult(0);
                Logger.d(TAG, "count of Message is 0, return");
                return;
            }

            // Without all permissions, the restore is handed by broadcast to another package,
            // which gets the directory and database name. This method then returns without sending
            // a done result.
            if (!Util.checkAllPermissions(AppContext.getContext())) {
                Intent intent = new Intent("com.teltario.localbckup.RESTORE_FROM_DT");
                intent.setPackage("com.quanonix.asuslocalbackup");
                intent.putExtra("content_type", 3);
                intent.putExtra("restore_dir", dirPath);
                intent.putExtra("db_name", DB_NAME);
                AppContext.getContext().sendBroadcast(intent);
                Logger.d(TAG, "sendBroadcast to localbackup...");
                Logger.d(TAG, "doRestore==>");
                return;
            }

            SmsAppActivity.setActivityEnabled(AppContext.getContext(), true);
            // check is default sms
            boolean bIsDefaultSmsApp = true;
            // From Android 4.4 on, only the default SMS app may write to the SMS provider, so the
            // switch below must succeed before any row is written.
            if (Utils.hasKitKat()) {
                bIsDefaultSmsApp = Utils.isDefaultSmsApp(AppContext.getContext());
                Logger.d(TAG, "isDefaultSMSApp1: " + bIsDefaultSmsApp);
                if (!bIsDefaultSmsApp) {
                    Logger.d(TAG, "Utils.setAsDefaultSMSAppBySelf(false)");
                    Utils.setAsDefaultSMSAppBySelf(false);
                    Logger.d(TAG, "call seAsDefaultMessagingApp=>com.quanonix.datatransfer.ACTION_SET_AS_DEFAULT_MESSAGING_APP");
                    Utils.seAsDefaultMessagingAppByASUSSettings(AppContext.getContext());
                    // wait up to about 10 seconds for the settings app to switch the default
                    int nIndex = 0;
                    // This wait loop does not check for cancel; bStop is looked at only once the
                    // loop ends.
                    while (!Utils.isDefaultSmsApp(AppContext.getContext())) {
                        if(nIndex++ >= 100){
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mTask.bStop) {
                        Logger.w(TAG, "user cancel, task exit!");
                        return;
                    }
                    bIsDefaultSmsApp = Utils.isDefaultSmsApp(AppContext.getContext());
                    Logger.d(TAG, "isDefaultSMSApp after call settings: " + bIsDefaultSmsApp);
                    // If the settings app made the switch, the self-set flag is cleared; otherwise
                    // setAsDefaultSmsApp asks directly and, on success, marks the switch as made
                    // by this app.
                    if (bIsDefaultSmsApp) {
                        Utils.setAsDefaultSMSAppBySelf(false);
                    } else {
                        Logger.d(TAG, "call setAsDefaultSmsApp");
                        bIsDefaultSmsApp = setAsDefaultSmsApp();
                        if(bIsDefaultSmsApp){
                            Utils.beginToTransferSms(TAG);
                            Utils.removeSmsNotification(AppContext.getContext());
                            Utils.setAsDefaultSMSAppBySelf(true);
                        }else {
                            bIsDefaultSmsApp = false;
                        }
                    }
                }
            }

            // If the app is still not the default SMS app, the restore ends with result 1 before
            // any row is written.
            if (!bIsDefaultSmsApp) {
                Logger.d(TAG, "isDefaultSMSApp3 = false ");
                mTask.sendMessageDoneWithResult(1);
                return;
            }
            int currentCount = 0;
            // cur is not null here, because a null cursor gave count 0 and returned above.
            while (cur.moveToNext()) {
                if (mTask.bStop) {
                    Logger.w(TAG, "user cancel, task exit!");
                    return;
                }
                String strJson = cur.getString(cur.getColumnIndex(ContentTable.INFO));
                JSONObject json = new JSONObject(strJson);
                // An MMS row names its file by the old phone's path; the file arrived beside
                // sms.db, so it is read from there under the same name.
                if (json.getString("category").equals("mms")
                        && json.has("mms_local_path")) {
                    String mms_local_path = json.getString("mms_local_path");
                    File reMakedFile = new File(mms_local_path);
                    String mms_local_name = reMakedFile.getName();

                    json.put("mms_local_path", new File(dirPath, mms_local_name).getPath());
                }

                // write must return 1; any other value stops the restore with result 1, and rows
                // written before it stay in place.
                if (smsManager.write(json) == 1) {
                    currentCount++;
                    mTask.sendMessageCountPercent(currentCount + "/" + count);
                } else {
                    mTask.sendMessageDoneWithResult(1);
                    Logger.e(TAG, "smsManager.write failed, task thread exit");
                    return;
                }
            }
            mTask.sendMessageDoneWithResult(0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsRestore Exception: " + e.toString());
            // Any exception, for example a row whose stored JSON does not parse, ends the restore
            // with result 1.
            mTask.sendMessageDoneWithResult(1);
        } finally {
            if (null != cur) {
                cur.close();
            }
            Util.restoreDefaultSmsAppIfNeed(AppContext.getContext());
        }
        Logger.d(TAG, "doRestore==>");
    }

    /**
     * Saves the current default SMS package before switching, so it can be restored later. It then
     * polls for the switch up to 101 times, 100 ms apart, returns false as soon as the task is
     * cancelled, and otherwise returns a fresh check of the default app.
     */
    private boolean setAsDefaultSmsApp() {
        Logger.d(TAG, "enter function setAsDefaultSmsApp");

        boolean bIsDefaultSmsApp = Utils.isDefaultSmsApp(AppContext.getContext());
        if (bIsDefaultSmsApp) {
            Logger.d(TAG, "exit setAsDefaultSmsApp, DataTransfer has been the default sms app.");
            return bIsDefaultSmsApp;
        }

        Utils.saveOriginalSmsAppPackage(AppContext.getContext());

        Utils.setDefaultSmsApp(AppContext.getContext());

        int nIndex = 0;
        while (!Utils.isDefaultSmsApp(AppContext.getContext())) {
            if (nIndex++ >= 100) {
                break;
            }
            if (mTask.bStop) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bIsDefaultSmsApp = Utils.isDefaultSmsApp(AppContext.getContext());
        Logger.d(TAG, "exit setAsDefaultSmsApp, return " + bIsDefaultSmsApp);
        return bIsDefaultSmsApp;
    }
}
