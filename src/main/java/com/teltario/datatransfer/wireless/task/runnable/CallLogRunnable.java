/*
 * Moves call log entries between devices through a SQLite backup file, under a "calllogs" key.
 * runAsSource stores each entry read by the CallLogManager as a JSON row in a fresh calllog.db
 * under the backup root. It then calls the inherited transfer(). doRestore reads those rows from
 * the database at the task's file path and writes them back in batches of up to
 * MAX_TRANSFER_COUNT. However doRestore ends after entering its try block, it broadcasts a
 * restore-complete intent addressed to the contacts provider package.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.content.Intent;
import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.content.manager.CallLogManager;
import com.teltario.datatransfer.wireless.database.Content.ContentDBHelper;
import com.teltario.datatransfer.wireless.database.Content.ContentTable;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallLogRunnable extends BaseRunnable2 {
    private static final String PERM_CALL_RESTORE_COMPLETE = "com.teltario.contacts_provider.permission.CALL_LOG_RESTORE_COMPLETE";
    private static final String ACTION_CALL_LOG_RESTORE_COMPLETE = "asus.intent.action.CALL_LOG_RESTORE_COMPLETE";
    private static final String PACKAGE_NAME_PROVIDERS_CONTACTS = "com.android.providers.contacts";
    /**
     * Largest number of entries sent in one writeItem call during restore; for example, 75 rows go
     * out as a batch of 50 and then one of 25.
     */
    public static final int MAX_TRANSFER_COUNT = 50;
    private final String CALLLOG_PATH = "/Calllog/";
    private final String DB_NAME = "calllog.db";


    public CallLogRunnable(Task task) {
        super(task);
        callLogManager = new CallLogManager(AppContext.getContext(), task);
    }

    /**
     * The null initializer runs before the constructor body, so the CallLogManager assigned in the
     * constructor is the one kept.
     */
    private CallLogManager callLogManager = null;


    /**
     * Wraps the given entries, in list order, under a "calllogs" key; on a JSON error it logs and
     * returns whatever was built so far.
     */
    private JSONObject getJSONData(ArrayList<JSONObject> arrayList) {
        JSONObject outputJsonData = new JSONObject();
        try {
            JSONArray eventsArray = new JSONArray();
            for (int i = 0; i < arrayList.size(); ++i) {
                JSONObject jsonObject = arrayList.get(i);
                eventsArray.put(jsonObject);
            }
            outputJsonData.put("calllogs", eventsArray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getJSONData Exception: " + e.toString());
        }
        return outputJsonData;
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");
        // transfer() follows the backup even when it stopped early or failed, because
        // mBackUpResult is not checked here.
        backUp();
        transfer();
        Logger.d(TAG, "runAsSource==>");
    }

    private void backUp() {
        Logger.d(TAG, "backUp==>");
        try {
            //Back up call logs to a DB in the backup path; delete any existing one first.
            mBackUpPath = mBackupRootPath + CALLLOG_PATH;
            // Deleting the whole directory first keeps rows from an earlier run out of this
            // backup.
            Util.deleteDir(new File(mBackUpPath));
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), mBackUpPath, DB_NAME);
            // The number of reads comes from the task's module info, not from the device; a null
            // read still advances progress but stores no row.
            int nCount = mTask.getTaskParam().getModuleInfo().getItemCount();
            mTask.sendMessageCountPercent("0/" + String.valueOf(nCount));
            if (nCount <= 0) {
                Logger.d(TAG, "count of call log is 0, return");
                return;
            }
            mContentDBHelper.deleteTable(ContentTable.TNAME);
            callLogManager.initRead();
            int nTransferCount = 0;
            for (int i = 0; i < nCount; i++) {
                JSONObject jsonObject = callLogManager.read();
                ++nTransferCount;
                Logger.i(TAG, "current read count: " + nTransferCount);
                if (jsonObject != null) {
                    String strJsonEvents = jsonObject.toString();
                    mContentDBHelper.addOneContent(strJsonEvents, "");
                }
                mTask.sendMessageCountPercent(nTransferCount + "/" + nCount);
                //check if stop task
                if (mTask.bStop) {
                    return;
                }
            }
            // Set only when every one of the nCount reads has finished; a stop or an exception
            // leaves it unchanged.
            mBackUpResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsBackup Exception: " + e.toString());
            // An exception also reports failure (1) to the task here, and runAsSource still goes
            // on to call transfer().
            mTask.sendMessageDoneWithResult(1);
        } finally {
            // Runs on every exit, including the early return when the count is zero.
            callLogManager.unInitRead();
        }
        Logger.d(TAG, "backUp==>");
    }

    @Override
    public void runAsTarget() {
        doRestore();
    }

    public void doRestore() {
        Logger.d(TAG, "==>doRestore");
        Cursor cursor = null;
        try {
            String strBackupPath = mTask.getTaskParam().getFilePath();
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), strBackupPath, DB_NAME);
            cursor = mContentDBHelper.query(ContentTable.TNAME);
            int nTotalCount = 0;
            if (cursor != null) {
                nTotalCount = cursor.getCount();
            }
            callLogManager.setCount(nTotalCount);
            // An empty restore reports success; the broadcast in finally follows.
            if (nTotalCount <= 0) {
                Logger.d(TAG, "count of Contacts is 0, return");
                mTask.sendMessageDoneWithResult(0);
                return;
            }
            int nTransferCount = 0;
            int nCurrentCount = 0;
            boolean result = false;
            JSONArray jsonArray = null;
            // Each pass collects one batch from the cursor and writes it. It repeats while the
            // last write succeeded and not all rows are sent. With 75 rows, the first batch ends
            // at nCurrentCount 50 and the second when nCurrentCount equals 75 - 50 = 25.
            do {
                if (mTask.bStop) {
                    break;
                }
                nCurrentCount = 0;
                jsonArray = new JSONArray();
                while (cursor.moveToNext()) {
                    ++nCurrentCount;
                    String strJsonEvents = cursor.getString(cursor.getColumnIndex(ContentTable.INFO));
                    jsonArray.put(new JSONObject(strJsonEvents));
                    // batch is full or holds all remaining items
                    if ((nCurrentCount < MAX_TRANSFER_COUNT) && (nTotalCount - nTransferCount != nCurrentCount)) {
                        continue;
                    } else {
                        //write the batch once it reaches MAX_TRANSFER_COUNT or the last item
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("calllogs", jsonArray);
                        result = callLogManager.writeItem(jsonObject.toString());
                        // Counting a batch only after its write keeps nTotalCount - nTransferCount
                        // equal to the rows still unsent, which ends the next batch.
                        nTransferCount += nCurrentCount;
                        nCurrentCount = 0;
                        break;
                    }
                }
            } while ((result) && (nTotalCount != nTransferCount)); //until all items are written

            //stopped by user
            if (mTask.bStop) {
                // A stop returns without a done result, but the finally block still closes the
                // cursor and sends the broadcast.
                return;
            }

            // Any write returning false ends the loop, so a true result means every batch was
            // accepted.
            if (result) {
                mTask.sendMessageDoneWithResult(0);
            } else {
                mTask.sendMessageDoneWithResult(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsRestore Exception: " + e.toString());
            mTask.sendMessageDoneWithResult(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Sitting in finally, this notifies the contacts provider after success, failure, a
            // stop or an exception.
            notifyDialer();
        }
        Logger.d(TAG, "doRestore==>");
    }

    /**
     * setPackage limits delivery to the contacts provider package; the intent carries no extras,
     * so receivers learn only that a restore ended, not its result.
     */
    private void notifyDialer() {
        Logger.d(TAG, String.format("send %s to %s", ACTION_CALL_LOG_RESTORE_COMPLETE, PACKAGE_NAME_PROVIDERS_CONTACTS));
        Intent broadcastIntent = new Intent(ACTION_CALL_LOG_RESTORE_COMPLETE);
        broadcastIntent.setPackage(PACKAGE_NAME_PROVIDERS_CONTACTS);
        AppContext.getContext().sendBroadcast(broadcastIntent);
    }
}
