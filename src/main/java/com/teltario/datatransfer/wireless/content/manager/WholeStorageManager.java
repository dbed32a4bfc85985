/*
 * Scans the device's primary storage through the MediaStore files table and sorts each file into a
 * module id. In source mode it writes the results as rows through DBHelper; otherwise it builds a
 * JSON list of module groups in AppContext.mediaFileListResultWrapper. initFilesTable runs the
 * scan on a background thread under a private lock, and inquireStorageSize takes the same lock, so
 * a size query waits for a running scan and then sums the stored file sizes. Each scan runs a
 * MediaStore query pass, then a file-system pass over fixed recording folders, and checks a stop
 * flag set by stopScan inside and between the passes.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.FilesTable;
import com.teltario.datatransfer.wireless.database.TransferRecordTable;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeStorageManager {
    private static final String TAG = "WholeStorageManager";

    /**
     * Folder suffixes relative to the storage root. The MediaStore query excludes these folders,
     * and the recording pass walks them directly instead; each starts and ends with a slash so it
     * can be appended to the storage path.
     */
    public static final String PATH_SOUND_RECORDING="/AsusSoundRecorder/";
    public static final String PATH_CALL_RECORDING="/callrecordings/";
    public static final String PATH_MUSIC_CALL_RECORDING="/Music/callrecordings/";
    public static final String PATH_MUSIC_SOUND_RECORDING="/Music/AsusSoundRecorder/";
    private long mRecorderSize = 0;

    protected Context mContext = null;
    /**
     * Set by stopScan and read during scans; initFilesTable resets it to false before starting a
     * new scan.
     */
    private boolean bStopScan = false;

    Task mTask = null;

    private ContentResolver mContentResolver = null;
    private Map<Integer, ArrayList<FileInfo>> mCompletedFilesMap = new HashMap<Integer, ArrayList<FileInfo>>();
    /**
     * Seconds threshold compared against MediaStore DATE_MODIFIED and against file modification
     * times when only modified files are scanned.
     */
    private int mLastScanTime = 0;
    /**
     * True while a background scan runs, so a second initFilesTable call returns at once instead
     * of queuing behind the lock.
     */
    private boolean mWritingTable = false;
    /**
     * Serializes the scan thread with inquireStorageSize.
     */
    private Object lock = new Object();

    public WholeStorageManager(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }
    public WholeStorageManager(Context context, Task task) {
        mContext = context;
        mTask = task;
        mContentResolver = context.getContentResolver();
    }

    /**
     * Builds the descriptor for module type 12. The storage size is computed and the scan time
     * stamped even when moduleManager is null. Size, count and estimated time are filled in, and
     * the module registered, only when a manager is given; otherwise the caller gets just the
     * type, display name and runnable class name.
     */
    public ModuleInfo getModuleInfo(InterfaceModuleManager moduleManager) {
        long size = inquireStorageSize();

        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleType(12);
        moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(12)));
        moduleInfo.setRunnableClassName("WholeStorageRunnable");

        if (moduleManager != null) {
            moduleInfo.setDataSize(size);
            moduleInfo.setItemCount(getLocalCount());
            // get estimated time
            moduleInfo.setLeftTime(EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), moduleInfo.getItemCount(), moduleInfo.getDataSize()));
            moduleManager.addOneModule(moduleInfo);
        }

        return moduleInfo;
    }

    public int getLocalCount() {
        String[] COUNT = new String[1];
        COUNT[0] = "count(_size)";
        return 0;
    }

    /**
     * Asks the files table for sum(_size). The aggregate yields a single row, so the loop ends
     * with total holding that sum; a null cursor leaves 0.
     */
    private long getLocalSize() {
        long total = 0;
        String[] SUM = {"sum(_size)"};
        Cursor c = DBHelper.queryFile(FilesTable.TNAME, SUM, null, null, null, null, null);
        if (null != c) {
            while (c.moveToNext()) {
                total = c.getLong(0);
            }
        }
        return total;
    }

    /**
     * Takes the lock, so if a scan thread is filling the table this call blocks until it finishes
     * and the sum covers the completed table. The scan time is stamped before the sum is read.
     */
    public long inquireStorageSize() {
        Logger.d(TAG, "inquireStorageSize START...");
        long size = 0;
        synchronized (lock) {
            updateScanTime();
            size = getLocalSize();
        }
        Logger.d(TAG, "getStorageUsedSize available " + Util.formatFileSize(size));
        return size;
    }

    /**
     * Returns at once and runs the scan on a new thread. Resetting bStopScan here means a stopScan
     * made before this call does not affect the new scan.
     */
    public void initFilesTable() {
        bStopScan = false;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // If another scan thread is still running, this one exits without scanning; the
                // check comes before the lock, so it does not wait.
                if (mWritingTable) {
                    return;
                }
                mWritingTable = true;
                synchronized (lock) {
                    if (AppContext.isSourceMode()) {
                        writeFilesTable();
                    } else {
                        getTargetFileList();
                    }
                }
                // Cleared after the lock is released, so a later initFilesTable can start a new
                // scan.
                mWritingTable = false;
            }
        })).start();
    }

    /**
     * Only sets the flag; the running scan notices it at its next check and returns early with
     * incomplete results.
     */
    public void stopScan() {
        bStopScan = true;
    }

    /**
     * Builds the target-side list: an array of objects, each holding module_id and list, where
     * list entries carry the MediaStore _id, the path relative to the storage root and the size.
     * The wrapper's status stays 0 while building and becomes 1 only when both passes finish
     * without a stop request, so a reader can tell a complete list from a partial one.
     */
    private void getTargetFileList() {
        Logger.d(TAG, "getTargetFileList START...");

        JSONArray mediaFileList = new JSONArray();
        // Reset before any check, so an early return leaves an empty list with status 0 rather
        // than stale results.
        AppContext.mediaFileListResultWrapper.setStatus(0);
        AppContext.mediaFileListResultWrapper.clear();

        // Above API 29 all-files access is checked through isExternalStorageManager; on older
        // levels the read permission is checked. Either failure returns with the wrapper cleared.
        if (Build.VERSION.SDK_INT > 29) {
            if(!Environment.isExternalStorageManager()){
                Logger.e(TAG, "Has no android.permission.READ_EXTERNAL_STORAGE!");
                return;
            }
        } else {
            if (!Util.checkPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Logger.e(TAG, "Has no android.permission.READ_EXTERNAL_STORAGE!");
                return;
            }
        }

        Uri  mFileUri = Uri.parse("content://media/external/file");
        Cursor cursor;
        String mPhoneStorage = Util.getStoragePath(mContext, false);
        // Keeps rows under the storage root with a non-null, non-zero size. It drops the Android,
        // TwinApps and log folders, the recording folders that the recording pass walks itself,
        // the listed backup folder and this app's own folder. It also drops any path containing a
        // segment that starts with a dot. The log patterns match anywhere below the root when a
        // slash follows, so /Download/LOGS/a.txt and /Work/catalog/b.pdf are both excluded.
        String selection =
                MediaStore.Files.FileColumns.DATA+" LIKE '"+mPhoneStorage+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/Android/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/TwinApps/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/logs/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/WIFI_LOGS/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/%LOG%/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/%log%/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_SOUND_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_CALL_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_MUSIC_CALL_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_MUSIC_SOUND_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/com.quanonix.asuslocalbackup/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/"+mContext.getPackageName()+"/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '%/.%' AND "+
                MediaStore.Files.FileColumns.SIZE+" NOT null AND "+MediaStore.Files.FileColumns.SIZE+" !=0";
        // Columns are looked up by name below, so their order here does not matter.
        String[] columns = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MEDIA_TYPE };
        cursor = mContentResolver.query(mFileUri, columns, selection, null, null);
        DrmManagerClient mDrmClient = new DrmManagerClient(mContext);

        // Stripped from each absolute path so the list holds root-relative paths; for example,
        // /storage/emulated/0/DCIM/a.jpg becomes /DCIM/a.jpg.
        String STARTPATH = Util.getStoragePath(mContext, false);
        // A null cursor returns before setMediaFileList, so the wrapper stays cleared with status
        // 0.
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            JSONObject fileJSON = new JSONObject();

            try {
                String file_path = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // Rows with no path, or with a name that Util.isValidFileName rejects, are
                // skipped.
                if (file_path == null || !Util.isValidFileName(file_path)) {
                    continue;
                }

                String mime_type = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                // Read as a string because isImage and isVideo compare it with "0".
                String mMediaType  = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

                fileJSON.put(FilesTable._ID, cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Files.FileColumns._ID)));

                int MODULE_ID = getFileTypeByMimeTypeAndData(file_path, mime_type, mMediaType);

                fileJSON.put("path", file_path.replace(STARTPATH, ""));
                fileJSON.put("size", cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Files.FileColumns.SIZE)));

                // Finds or creates the group for this module id and appends to it, so files are
                // grouped by module with groups in first-seen order.
                JSONArray moduleArray = getModuleMediaAarry(mediaFileList, MODULE_ID);
                moduleArray.put(fileJSON);

                // Checked after the file is added, so a stop returns with the rows read so far,
                // which are never published to the wrapper.
                if (bStopScan) {
                    return;
                }

            } catch (JSONException e) {
                // Errors for a row are printed and scanning continues with the next row.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Published before the recording pass because getTargetRecording reads this same list back
        // from the wrapper and appends its group to it.
        AppContext.mediaFileListResultWrapper.setMediaFileList(mediaFileList);

        if (bStopScan) {
            return;
        }

        getSoundRecordingFromLocal(false);

        if (bStopScan) {
            return;
        }

        // Reached only when neither stop check fired.
        AppContext.mediaFileListResultWrapper.setStatus(1);
        printCountSize(AppContext.mediaFileListResultWrapper.getMediaFileList());

        Logger.d(TAG, "getTargetFileList end");
    }

    /**
     * Logs each module group's id and entry count; a malformed group ends the logging at that
     * point.
     */
    private void printCountSize(JSONArray targetFilelist){
        try {
            for(int i = 0; i < targetFilelist.length(); i++){
                JSONObject object = (JSONObject) targetFilelist.get(i);
                Logger.d(TAG, "targetFileList: "
                        + "Mod is " + object.getInt("module_id")
                        + " ,size is " + object.getJSONArray("list").length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the groups linearly for one whose module_id matches and returns its list. Otherwise
     * it appends a new group holding an empty array and returns that same array, so entries the
     * caller puts into it appear in the group. If reading a group throws, the fresh array is
     * returned without being attached.
     */
    private JSONArray getModuleMediaAarry(JSONArray mideaArray, int MODULE_ID){
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for(int i = 0; i < mideaArray.length(); i++){
                jsonObject = (JSONObject) mideaArray.get(i);
                if(jsonObject.getInt("module_id") == MODULE_ID){
                    return jsonObject.getJSONArray("list");
                }
            }

            jsonObject = new JSONObject();
            jsonObject.put("module_id", MODULE_ID);
            jsonObject.put("list", array);
            mideaArray.put(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Source-side scan. It stores one row per file with the full absolute path, mime type, media
     * type, module id, size, a NOT_RUN transfer status and an is-modified flag.
     */
    private void writeFilesTable() {
        Logger.d(TAG, "writeFilesTable START...");
        DBHelper.init(mContext);
        DBHelper.initFile(mContext);
        // Every row written below is inside this transaction; it is marked successful only after
        // both the MediaStore pass and the recording pass finish without a stop request, and it
        // is ended on every exit.
        DBHelper.beginTransaction(true);

        // Chooses between a full rebuild (clear the table, then insert everything) and an
        // incremental pass that adds a DATE_MODIFIED filter and flags rows as modified.
        boolean onlyScanModified = onlyScanModified();
        if (Build.VERSION.SDK_INT > 29) {
            if(!Environment.isExternalStorageManager()){
                Logger.e(TAG, "Has no android.permission.READ_EXTERNAL_STORAGE!");
                DBHelper.endTransaction(true);
                return;
            }
        } else {
            if (!Util.checkPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Logger.e(TAG, "Has no android.permission.READ_EXTERNAL_STORAGE!");
                DBHelper.endTransaction(true);
                return;
            }
        }

        Uri mFileUri = Uri.parse("content://media/external/file");
        Cursor cursor;
        String mPhoneStorage = Util.getStoragePath(mContext, false);

        String selection =
                MediaStore.Files.FileColumns.DATA+" LIKE '"+mPhoneStorage+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/Android/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/TwinApps/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/logs/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/WIFI_LOGS/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/%LOG%/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/%log%/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_SOUND_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_CALL_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_MUSIC_CALL_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+PATH_MUSIC_SOUND_RECORDING+"%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/com.quanonix.asuslocalbackup/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '"+mPhoneStorage+"/"+mContext.getPackageName()+"/%' AND "+
                MediaStore.Files.FileColumns.DATA+" NOT LIKE '%/.%' AND "+
                MediaStore.Files.FileColumns.SIZE+" NOT null AND "+MediaStore.Files.FileColumns.SIZE+" !=0";

        if (onlyScanModified) {
            // DATE_MODIFIED is in seconds, matching mLastScanTime; with mLastScanTime at 0, every
            // file passes this filter.
            selection += " AND "+MediaStore.Files.FileColumns.DATE_MODIFIED+" >"+String.valueOf(mLastScanTime);
        } else {
            // A full scan starts from an empty table, so rows for files removed since the last
            // scan do not survive.
            DBHelper.deleteTable(FilesTable.TNAME);
        }

        String[] columns = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MEDIA_TYPE};

        cursor = mContentResolver.query(mFileUri, columns, selection, null, null);
        DrmManagerClient mDrmClient = new DrmManagerClient(mContext);

        if (cursor == null) {
            DBHelper.endTransaction(true);
            return;
        }

        while (cursor.moveToNext()) {
            JSONObject fileJSON = new JSONObject();

            try {
                String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (null == file_path || !Util.isValidFileName(file_path)) {
                    continue;
                }

                String mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                String mMediaType  = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

                fileJSON.put(FilesTable._ID, cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));

                int MODULE_ID = getFileTypeByMimeTypeAndData(file_path, mime_type, mMediaType);

                fileJSON.put(FilesTable.FILE_PATH, file_path);
                fileJSON.put(FilesTable.MIME_TYPE, mime_type);
                fileJSON.put(FilesTable.MEDIA_TYPE, mMediaType);
                fileJSON.put(FilesTable.MODULE_ID, MODULE_ID);
                fileJSON.put(FilesTable.TRANSFER_STATUS, "NOT_RUN");
                fileJSON.put(FilesTable.FILE_SIZE, cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
                if (onlyScanModified) {
                    fileJSON.put(FilesTable.IS_MODIFIED, 1);
                } else {
                    fileJSON.put(FilesTable.IS_MODIFIED, 0);
                }

                // Checked before the insert, so the row in hand is not written once a stop is
                // seen.
                if (bStopScan) {
                    break;
                }

                // Each row is handed to DBHelper as a JSON string keyed by FilesTable column
                // names.
                DBHelper.addOneFile(fileJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bStopScan) {
            DBHelper.endTransaction(true);
            return;
        }

        // The recording folders excluded from the query are added here by walking them directly,
        // inside the same transaction.
        getSoundRecordingFromLocal(onlyScanModified);

        if (bStopScan) {
            DBHelper.endTransaction(true);
            return;
        }

        Logger.d(TAG, "start setTransactionSuccessful");
        DBHelper.setTransactionSuccessful(true);
        Logger.d(TAG, "start endTransaction");
        DBHelper.endTransaction(true);
        Logger.d(TAG, "writeFilesTable end");
    }

    /**
     * Reads all transfer records as a JSON array. If there is at least one, it writes the first
     * back with LAST_SCAN_TIME set to Util.getSecond(); with no records nothing is stored. A
     * record string that does not parse as an array is printed and ignored.
     */
    private void updateScanTime() {
        String lastScanRecord = DBHelper.listAll(TransferRecordTable.TNAME);
        try {
            JSONArray lastScan = new JSONArray(lastScanRecord);
            if (lastScan.length() > 0) {
                JSONObject update = (JSONObject) lastScan.get(0);
                update.put(TransferRecordTable.LAST_SCAN_TIME, Util.getSecond());
                DBHelper.addOneTransferRecord(update.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false, so writeFilesTable always clears the table and rescans, and addRecording
     * always takes its unflagged branch.
     */
    private boolean onlyScanModified() {
        Logger.d(TAG, "onlyScanModified return false");
        return false;
    }

    // Returns the module type id the file belongs to
    private int getFileTypeByMimeTypeAndData(String path, String mime_type, String mMediaType) {
        // Replaced with an empty string so the string tests below can call equals and startsWith
        // without null checks.
        if (mime_type == null) {
            mime_type = "";
        }

        // Checks run in this order and the first match wins. A .md file reported as text/plain
        // gets 14, not the document id 9. A file named clip.mp4 with video/mp4 and media type 3
        // fails every earlier test and gets 6. A file matching nothing, including an image or
        // video whose media type is "0", gets 12.
        if (isOther(path, mime_type)) {
            return 14;
        } else if (isCompressed(path, mime_type)) {
            return 10;
        } else if (isDocument(path, mime_type)) {
            return 9;
        } else if (isPackage(path)) {
            return 11;
        } else if (isRecording(path, mime_type)) {
            return 8;
        } else if (isMusic(mime_type)) {
            return 7;
        } else if (isImage(mime_type, mMediaType)) {
            return 5;
        } else if (isVideo(mime_type, mMediaType)) {
            return 6;
        } else {
            return 12;
        }
    }

    /**
     * Zip is recognised by mime type only, and rar, 7z, tar and gz by extension only; a .zip whose
     * mime type is missing does not match here.
     */
    private boolean isCompressed(String path, String mimeType) {

        // Lower-casing makes the extension tests case-insensitive, so ARCHIVE.RAR matches.
        path = path.toLowerCase();

        return mimeType.equals("application/zip")
                || path.endsWith(".rar")
                || path.endsWith(".7z")
                || path.endsWith(".tar")
                || path.endsWith(".gz");
    }

    /**
     * Matches by lower-cased extension alone; since it runs first in the classification, these
     * files get 14 whatever their mime type.
     */
    private boolean isOther(String path, String mimeType) {
        path = path.toLowerCase();

        return path.endsWith(".iso")
                || path.endsWith(".chm")
                || path.endsWith(".md")
                || path.endsWith(".rtf")
                || path.endsWith(".dxf")
                || path.endsWith(".dwg")
                || path.endsWith(".cad");
    }

    /**
     * Each office format matches by its mime type or by its extension, so either is enough; plain
     * text and PDF match by mime type only.
     */
    private boolean isDocument(String path, String mimeType) {
        path = path.toLowerCase();

        return mimeType.equals("text/plain")
                || mimeType.equals("application/pdf")

                || mimeType.equals("application/msword")
                || path.endsWith(".doc")

                || mimeType.equals("application/vnd.ms-powerpoint")
                || path.endsWith(".ppt")

                || mimeType.equals("application/vnd.ms-excel")
                || path.endsWith(".xls")

                || mimeType.equals("application/vnd.ms-outlook")
                || path.endsWith(".msg")

                || mimeType
                .equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                || path.endsWith(".xlsx")

                || mimeType
                .equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || path.endsWith(".docx")

                || mimeType
                .equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                || path.endsWith(".pptx");
    }

    private boolean isPackage(String path) {
        path = path.toLowerCase();

        return path.endsWith(".apk");
    }

    /**
     * A media type of "0" overrides the mime type, so such a row is never an image. A null media
     * type falls through to the image/ prefix test.
     */
    private boolean isImage(String mimeType, String mMediaType) {
        if (mMediaType != null && mMediaType.equals("0")) {
            return false;
        } else if (mimeType.startsWith("image/")) {
            return true;
        }

        return false;
    }

    /**
     * Any audio/ mime type; audio that isRecording accepts has already been given 8 before this
     * test runs.
     */
    private boolean isMusic(String mimeType) {
        if (mimeType != null && mimeType.startsWith("audio/")) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as isImage, applied to the video/ prefix.
     */
    private boolean isVideo(String mimeType, String mMediaType) {
        if (mMediaType != null && mMediaType.equals("0")) {
            return false;
        } else if (mimeType.startsWith("video/")) {
            return true;
        }

        return false;
    }

    /**
     * Requires three things: an audio/ mime type, the lower-cased folder name of
     * PATH_SOUND_RECORDING anywhere in the path, and a wav, amr or 3gpp extension. The folder
     * walks also accept .aac.
     */
    private boolean isRecording(String path, String mimeType) {
        path = path.toLowerCase();
        if (mimeType.startsWith("audio/") && path.contains("asussoundrecorder") // /sdcard/0/AsusSoundRecorder/
                && (path.endsWith(".wav") || path.endsWith(".amr") || path.endsWith(".3gpp"))) {
            return true;
        }
        return false;
    }

    /**
     * Target-side recording pass. It walks each folder through Util.fetchFileListInDir and
     * collects wav, amr, 3gpp and aac files, comparing extensions case-insensitively, with their
     * root-relative path and byte length. The results form one new module 8 group appended to the
     * wrapper's list.
     */
    private void getTargetRecording(String phoneStorage, String[] recordingPathList) {

        JSONArray mediaFileList = new JSONArray();
        for (String recordingPath : recordingPathList) {
            // Entries that do not contain the storage path are treated as relative and prefixed,
            // so /callrecordings/ becomes the storage path followed by /callrecordings/. Entries
            // that already contain it are used as they are.
            if (!recordingPath.contains(phoneStorage)) {
                recordingPath = phoneStorage + recordingPath;
            }
            String recorderPath = recordingPath;
            Logger.d(TAG, "recorderPath" + recorderPath);

            File rootDir = new File(recorderPath);
            // A missing folder is logged and skipped.
            if (rootDir.exists()) {
                List<File> recorderFileList = new ArrayList<File>();
                Util.fetchFileListInDir(rootDir, recorderFileList);
                for (int i = 0; i < recorderFileList.size(); i++) {
                    File f = recorderFileList.get(i);
                    if (f.isFile() && (f.getName().toLowerCase().endsWith(".wav")
                            || f.getName().toLowerCase().endsWith(".amr")
                            || f.getName().toLowerCase().endsWith(".3gpp")
                            || f.getName().toLowerCase().endsWith(".aac"))) {
                        JSONObject recordFile = new JSONObject();
                        try {
                            recordFile.put("path", f.getAbsolutePath().replace(phoneStorage, ""));
                            recordFile.put("size", f.length());
                            mediaFileList.put(recordFile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.d(TAG, "recorderPath not exist");
            }
        }

        // An empty result adds no group.
        if(mediaFileList.length() > 0){
            // Reads back the list published by getTargetFileList so the recording group lands in
            // the same array.
            JSONArray targetFileList = AppContext.mediaFileListResultWrapper.getMediaFileList();
            JSONObject mediaFileJNOBJ = new JSONObject();
            try {
                mediaFileJNOBJ.put("module_id", 8);
                mediaFileJNOBJ.put("list", mediaFileList);
                targetFileList.put(mediaFileJNOBJ);
                AppContext.mediaFileListResultWrapper.setMediaFileList(targetFileList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Source-side counterpart of getTargetRecording. It does the same folder walk, but each file
     * becomes a FilesTable row with the absolute path, an empty mime type, module 8 and NOT_RUN
     * status, written through DBHelper into the open transaction.
     */
    private void addRecording(String phoneStorage, boolean onlyScanModified, String[] recordingPathList) {

        for (String recordingPath : recordingPathList) {
            if (!recordingPath.contains(phoneStorage)) {
                recordingPath = phoneStorage + recordingPath;
            }
            String recorderPath = recordingPath;
            Logger.d(TAG, "recorderPath is  " + recorderPath);
            File rootDir = new File(recorderPath);
            if (rootDir.exists()) {
                List<File> recorderFileList = new ArrayList<File>();
                Util.fetchFileListInDir(rootDir, recorderFileList);
                for (int i = 0; i < recorderFileList.size(); i++) {
                    File f = recorderFileList.get(i);
                    if (f.isFile() && (f.getName().toLowerCase().endsWith(".wav")
                            || f.getName().toLowerCase().endsWith(".amr")
                            || f.getName().toLowerCase().endsWith(".3gpp")
                            || f.getName().toLowerCase().endsWith(".aac"))) {
                        JSONObject recordFile = new JSONObject();
                        try {
                            recordFile.put(FilesTable.FILE_PATH, f.getAbsolutePath());
                            recordFile.put(FilesTable.MIME_TYPE, "");
                            recordFile.put(FilesTable.MODULE_ID, 8);
                            recordFile.put(FilesTable.TRANSFER_STATUS, "NOT_RUN");
                            recordFile.put(FilesTable.FILE_SIZE, f.length());
                            // In incremental mode, File.lastModified milliseconds are divided by
                            // 1000 to compare with mLastScanTime in seconds. For example, 7,500 ms
                            // becomes 7, and the file is written with the modified flag only if
                            // mLastScanTime is below 7; files that are not newer are not written
                            // at all.
                            if (onlyScanModified) {
                                long lastModified = f.lastModified();
                                int lastModifyDate = (int) (lastModified / 1000);
                                if (lastModifyDate > mLastScanTime) {
                                    recordFile.put(FilesTable.IS_MODIFIED, 1);
                                    DBHelper.addOneFile(recordFile.toString());
                                }
                            } else {
                                recordFile.put(FilesTable.IS_MODIFIED, 0);
                                // A stop request returns from the whole pass, not just this
                                // folder, before this file is written.
                                if (bStopScan) {
                                    return;
                                }
                                DBHelper.addOneFile(recordFile.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.d(TAG, "recorderPath not exist");
            }
        }
    }

    /**
     * Picks the recording folder list by API level and hands it to addRecording in source mode, or
     * to getTargetRecording otherwise. A null storage path skips the pass entirely.
     */
    private void getSoundRecordingFromLocal(boolean onlyScanModified) {
        Logger.d(TAG, "getSoundRecordingFromLocal");
        String phoneStorageStr[] = new String[1];
        String phoneStorage = Util.getStoragePath(mContext, false);
        String msg = "phoneStorage is " + phoneStorage;
        phoneStorageStr[0] = phoneStorage;
        Logger.d(TAG, msg);
        String primaryPath = phoneStorageStr[0];
        if (null != primaryPath) {
            // Above API 30, two extra folders under the public Recordings directory are walked;
            // these entries are absolute paths built from that directory's path plus a suffix.
            if (Build.VERSION.SDK_INT > 30) {
                String[] mRecordingPath = { PATH_SOUND_RECORDING, PATH_CALL_RECORDING, PATH_MUSIC_SOUND_RECORDING,
                        PATH_MUSIC_CALL_RECORDING ,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RECORDINGS)+PATH_SOUND_RECORDING,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RECORDINGS)+PATH_CALL_RECORDING};
                if (AppContext.isSourceMode()) {
                    addRecording(primaryPath, onlyScanModified, mRecordingPath);
                }
                else {
                    getTargetRecording(primaryPath, mRecordingPath);
                }
            } else {
                String[] mRecordingPath = {PATH_SOUND_RECORDING, PATH_CALL_RECORDING, PATH_MUSIC_SOUND_RECORDING,
                        PATH_MUSIC_CALL_RECORDING };
                if (AppContext.isSourceMode()) {
                    addRecording(primaryPath, onlyScanModified, mRecordingPath);
                } else {
                    getTargetRecording(primaryPath, mRecordingPath);
                }
            }
        }
    }

}
