/*
 * Moves calendar events between devices through a SQLite backup file. On the source side,
 * runAsSource first writes each event read by the CalendarManager into one row of a fresh
 * calendar.db under the backup root, as a JSON string. It reports progress to the task as
 * "done/total" and then hands off to the inherited transfer(). On the target side, doRestore reads
 * those rows back from the database at the task's file path. It passes them to the CalendarManager
 * in batches of up to MAX_TRANSFER_COUNT and reports 0 for success or 1 for failure.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.content.manager.CalendarManager;
import com.teltario.datatransfer.wireless.database.Content.ContentDBHelper;
import com.teltario.datatransfer.wireless.database.Content.ContentTable;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarRunnable extends BaseRunnable2 {
    /**
     * Largest number of events packed into one writeItem call during restore; for example, 120
     * stored rows go out as batches of 50, 50 and 20.
     */
    public static final int MAX_TRANSFER_COUNT = 50;
    private final String CALENDAR_PATH = "/Calendar/";
    private final String DB_NAME = "calendar.db";

    public CalendarRunnable(Task task) {
        super(task);
        calendarManager = new CalendarManager(AppContext.getContext(), task);
    }

    /**
     * The null initializer runs before the constructor body, so the manager assigned in the
     * constructor is the one that remains.
     */
    private CalendarManager calendarManager = null;

    /**
     * Wraps the given events, in list order, under an "events" key; on a JSON error it logs and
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
            outputJsonData.put("events", eventsArray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getJSONData Exception: " + e.toString());
        }
        return outputJsonData;
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");
        // Backup runs to completion before transfer(); transfer() is still called when the backup
        // stopped early or failed, because mBackUpResult is not checked here.
        backUp();
        transfer();
        Logger.d(TAG, "runAsSource==>");
    }

    private void backUp() {
        Logger.d(TAG, "backUp==>");
        try {
            //Back up calendar events to a DB in the backup path; delete any existing one first.
            mBackUpPath = mBackupRootPath + CALENDAR_PATH;
            // Removing the whole directory first keeps rows from an earlier run out of this
            // backup.
            Util.deleteDir(new File(mBackUpPath));
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), mBackUpPath, DB_NAME);
            // The loop reads exactly this many times, taken from the task's module info rather
            // than from the device; a null read still counts toward progress but stores no row.
            int nCount = mTask.getTaskParam().getModuleInfo().getItemCount();
            mTask.sendMessageCountPercent("0/" + String.valueOf(nCount));
            if (nCount <= 0) {
                Logger.d(TAG, "count of calendar is 0, return");
                return;
            }
            mContentDBHelper.deleteTable(ContentTable.TNAME);
            calendarManager.initRead();
            int nTransferCount = 0;
            for (int i = 0; i < nCount; i++) {
                JSONObject jsonObject = calendarManager.read();
                ++nTransferCount;
                if (jsonObject != null) {
                    String strJsonEvents = jsonObject.toString();
                    mContentDBHelper.addOneContent(strJsonEvents, "");
                }
                mTask.sendMessageCountPercent(String.valueOf(nTransferCount) + "/" + String.valueOf(nCount));
                //check if stop task
                if (mTask.bStop) {
                    return;
                }
            }
            // Set only after all nCount reads finish; an early stop or an exception leaves it
            // unchanged.
            mBackUpResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsBackup Exception: " + e.toString());
        } finally {
            // Runs on every exit from the try, including the early return when the count is zero.
            calendarManager.unInitRead();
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
            calendarManager.setCount(nTotalCount);
            if (nTotalCount <= 0) {
                mTask.sendMessageDoneWithResult(0);
                Logger.d(TAG, "count of Contacts is 0, return");
                return;
            }
            int nTransferCount = 0;
            int nCurrentCount = 0;
            boolean result = false;
            JSONArray jsonArray = null;
            // Each pass builds one batch from the cursor's next rows and repeats while the last
            // write succeeded and rows remain. With 120 rows the second batch leaves
            // nTransferCount at 100, so the third is written when nCurrentCount reaches 120 - 100
            // = 20.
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
                        jsonObject.put("events", jsonArray);
                        result = calendarManager.writeItem(jsonObject.toString());
                        // Adding the batch only after it is written keeps nTotalCount -
                        // nTransferCount equal to the rows not yet sent, which the next batch uses
                        // to find its end.
                        nTransferCount += nCurrentCount;
                        nCurrentCount = 0;
                        break;
                    }
                }
            } while ((result) && (nTotalCount != nTransferCount)); //until all items are written

            //stopped by user
            if (mTask.bStop) {
                // A stop returns without sending any done result; the cursor is still closed in
                // finally.
                return;
            }

            // The loop ends as soon as one write returns false, so result is true only if every
            // batch was accepted.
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
        }
        Logger.d(TAG, "doRestore==>");
    }
}
