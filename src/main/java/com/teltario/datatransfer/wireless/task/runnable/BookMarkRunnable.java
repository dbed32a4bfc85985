/*
 * Backs up bookmarks from two managers into one content-database table, storing one JSON string
 * per row, then sends that database through BaseRunnable2's file transfer. On the target, it reads
 * the received database and writes the rows back in batches of up to MAX_TRANSFER_COUNT, each
 * wrapped as a "bookmarks" array. Progress is reported as processed/total counts.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.content.manager.AsusBookMarkManager;
import com.teltario.datatransfer.wireless.content.manager.BookMarkManager;
import com.teltario.datatransfer.wireless.database.Content.ContentDBHelper;
import com.teltario.datatransfer.wireless.database.Content.ContentTable;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMarkRunnable extends BaseRunnable2 {
    private BookMarkManager bookMarkManager = null;
    private AsusBookMarkManager asusBookMarkManager = null;
    private final String BOOKMARK_PATH = "/Bookmark/";
    private final String DB_NAME = "bookmark.db";
    /**
     * Rows per restore write, and the interval at which backup checks bStop.
     */
    public final static int MAX_TRANSFER_COUNT = 50;

    public BookMarkRunnable(Task task) {
        super(task);
        bookMarkManager = new BookMarkManager(AppContext.getContext(), task);
        asusBookMarkManager = new AsusBookMarkManager(AppContext.getContext(), task);
    }

    /**
     * Wraps the list in a "bookmarks" array, the same shape doRestore writes; an empty list gives
     * an empty array.
     */
    private JSONObject getJSONData(ArrayList<JSONObject> jsonInfoList) {
        JSONObject jsonBookMark = new JSONObject();
        try {
            JSONArray jarray = new JSONArray();
            for (int i = 0; i < jsonInfoList.size(); i++) {
                jarray.put(jsonInfoList.get(i));
            }
            jsonBookMark.put("bookmarks", jarray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getJSONData Exception: " + e.toString());
        }
        return jsonBookMark;
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");
        // backUp sets mBackUpResult, and transfer then either sends the database or reports a
        // backup failure.
        backUp();
        transfer();
        Logger.d(TAG, "runAsSource==>");
    }

    private void backUp() {
        Logger.d(TAG, "backUp==>");
        // asusBookMarkManager is only released if its reading was started
        boolean asusReadInited = false;
        try {
            mBackUpPath = mBackupRootPath + BOOKMARK_PATH;
            // Clears any earlier backup so sendDBFiles sees only this run's files.
            Util.deleteDir(new File(mBackUpPath));
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), mBackUpPath, DB_NAME);
            int bookmarkCount = this.mTask.getTaskParam().getModuleInfo().getItemCount();
            this.mTask.sendMessageCountPercent("0/" + String.valueOf(bookmarkCount));
            // Returning here leaves mBackUpResult false, so transfer() reports a backup failure
            // even though there was nothing to copy.
            if (bookmarkCount <= 0) {
                Logger.d(TAG, "count of bookmark is 0, return");
                return;
            }
            mContentDBHelper.deleteTable(ContentTable.TNAME);
            // Reads exactly the reported count. Null items still count toward progress but add no
            // row.
            int defaultBrowserBookmarkCount = this.bookMarkManager.getDefaultBrowserBookmarkCount();
            this.bookMarkManager.initRead();
            int processItemCount = 0;
            if (defaultBrowserBookmarkCount > 0) {
                for (int i = 0; i < defaultBrowserBookmarkCount; i++) {
                    JSONObject jsonBookMark = this.bookMarkManager.read();
                    processItemCount++;
                    if (jsonBookMark != null) {
                        String jsonString = jsonBookMark.toString();
                        this.mContentDBHelper.addOneContent(jsonString, "");
                    }
                    this.mTask.sendMessageCountPercent(String.valueOf(processItemCount) + '/' + String.valueOf(bookmarkCount));

                    // Stop is checked only on every 50th item (50, 100, ...); returning leaves
                    // mBackUpResult false.
                    if (processItemCount % MAX_TRANSFER_COUNT == 0 && this.mTask.bStop) {
                        return;
                    }
                }
            }
            // processItemCount carries on from the first loop, so progress shares one denominator.
            // For example, 30 default items plus 25 here reach "55/N".
            int countTemp = this.asusBookMarkManager.getCount();
            // The second source is read only when its own count is above zero.
            if (countTemp > 0) {
                this.asusBookMarkManager.initRead();
                asusReadInited = true;
                for (int j = 0; j < countTemp; j++) {
                    JSONObject jsonBookMarkTemp = this.asusBookMarkManager.read();
                    processItemCount++;
                    if (jsonBookMarkTemp != null) {
                        String jsonString = jsonBookMarkTemp.toString();
                        this.mContentDBHelper.addOneContent(jsonString, "");
                    }
                    this.mTask.sendMessageCountPercent(String.valueOf(processItemCount) + '/' + String.valueOf(bookmarkCount));

                    if (processItemCount % MAX_TRANSFER_COUNT == 0 && this.mTask.bStop) {
                        return;
                    }
                }
            }

            // Reached only if both loops finish without stopping or throwing.
            this.mBackUpResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsBackup Exception: " + e.toString());
        } finally {
            this.bookMarkManager.unInitRead();
            if (asusReadInited) {
                this.asusBookMarkManager.unInitRead();
            }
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
            String filePath = mTask.getTaskParam().getFilePath();


            // Opens the database in the directory that the source reported as file_path.
            mContentDBHelper = new ContentDBHelper(AppContext.getContext(), filePath, DB_NAME);
            cursor = mContentDBHelper.query(ContentTable.TNAME);
            int countOfBookMark = cursor == null ? 0 : cursor.getCount();
            bookMarkManager.setCount(countOfBookMark);

            if (countOfBookMark <= 0) {
                mTask.sendMessageDoneWithResult(0);
                Logger.d(TAG, "count of Contacts is 0, return");
                return;
            }
            boolean writeSuccess = false;
            // oldCount holds the rows not yet written. Each outer pass reads up to 50 rows, or
            // until the remainder is reached, and writes one batch. For example, 120 rows give
            // batches of 50, 50 and 20, and oldCount reaches 0 after the third.
            int oldCount = countOfBookMark;
            int messageOperateCount = 0;
            while (!mTask.bStop) {
                int insertBookMarkCount = 0;
                JSONArray jsonArrayBookMark = new JSONArray();
                while (cursor.moveToNext()) {
                    messageOperateCount++;
                    String jsonString = cursor.getString(cursor.getColumnIndex(ContentTable.INFO));
                    jsonArrayBookMark.put(new JSONObject(jsonString));
                    if (messageOperateCount >= MAX_TRANSFER_COUNT || oldCount == messageOperateCount) {
                        insertBookMarkCount += messageOperateCount;
                        messageOperateCount = 0;
                        JSONObject jsonBookMark = new JSONObject();
                        jsonBookMark.put("bookmarks", jsonArrayBookMark);
                        writeSuccess = bookMarkManager.writeItem(jsonBookMark.toString());
                        break;
                    }
                }
                oldCount -= insertBookMarkCount;
                // A failed batch write stops the loop and finishes the task with result 1.
                if (!writeSuccess || oldCount == 0) {
                    break;
                }
            }
            // A stopped task sends no done message.
            if (mTask.bStop) {
                return;
            }
            if (writeSuccess) {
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
