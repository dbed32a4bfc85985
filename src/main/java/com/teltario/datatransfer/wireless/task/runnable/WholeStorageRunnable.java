/*
 * Sends each pending file listed in the local files table to the peer as the source side of a
 * storage transfer. runAsSource drives a fixed exchange: a file count request and response, a
 * total size request and response, then one file at a time taken from the database and streamed by
 * SendFile in acknowledged chunks, and finally an end request and response. runAsSource and
 * SendFile share the byte total sTotalRWSize, the count fileTotalCount and the flag mTaskFail.
 * SendFile sets mTaskFail on a link failure so that the caller abandons the loop. Outcome and
 * progress are reported through messages on mTask.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.FilePackageInfo;
import com.teltario.datatransfer.wireless.config.Logger;
import com.teltario.datatransfer.wireless.content.manager.WholeStorageManager;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.FilesTable;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandBody;
import com.teltario.datatransfer.wireless.protocol.TPCommandFileContentBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeStorageRunnable extends BaseRunnable2 {

    /**
     * Local file count sent to the peer; SendFile also uses it as the denominator of its "n/total"
     * progress strings.
     */
    private int fileTotalCount = 0;
    private WholeStorageManager fileManager = null;
    private TaskParam taskParam = null;
    /**
     * Running byte total over all files in this run; SendFile adds each chunk length, and
     * runAsSource seeds it from the task status when resuming.
     */
    private long sTotalRWSize = 0;
    /**
     * Base for file ids in this run; SendFile receives this value plus the loop index and sends
     * one more than it receives.
     */
    private int nCurrentCount = 0;
    private long lCuurentSize = 0;
    /**
     * When true, getPathArrary and getFileArrary take their lists from the database helpers
     * instead of the storage root.
     */
    private boolean bRetry = false;
    /**
     * Set by SendFile only when sending, receiving or acknowledging a chunk fails, not when the
     * file itself cannot be read; runAsSource and SendFileArray stop as soon as it is set.
     */
    private boolean mTaskFail = false;

    /**
     * The manager is bound to this task and must exist before runAsSource, which takes the local
     * count and total size from it.
     */
    public WholeStorageRunnable(Task task) {
        super(task);
        taskParam = mTask.getTaskParam();
        fileManager = new WholeStorageManager(AppContext.getContext(), task);
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");

        boolean bResult = true;
        sTotalRWSize = 0;
        nCurrentCount = 0;
        mTaskFail = false;

        /*******************************
         * Send file count of source to target
         *************************************/
        try {
            // Resume case: if the task has already counted files, the byte total and the id
            // numbering continue from there. For example, a count of 3 and a size of 9000 make the
            // first file of this run go out with id 4 and progress start at 9000 bytes.
            if(mTask.getTaskStatus().getCurrentCount()>0){
                sTotalRWSize = mTask.getTaskStatus().getCurrentSize();
                nCurrentCount = mTask.getTaskStatus().getCurrentCount();

            }
            fileTotalCount = fileManager.getLocalCount();

            byte[] bodys = new TPCommandBody(fileTotalCount).toByteArray();
            // file count request
            TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_FILE_COUNT_REQUEST, bodys);
            // Progress shows 0/total before the peer has replied.
            mTask.sendMessageCountPercent("0/"+String.valueOf(fileTotalCount));
            // The count is sent even when it is zero so that the peer learns there is nothing to
            // send; in that case the task ends below with result 0 and no response is awaited.
            if (!mTask.getTaskManager().getDataComModule().sendCommand(cmdSend)) {
                Logger.d(TAG, "sendCommand fail, return");
                mTask.sendMessageDoneWithResult(1);
                return;
            }

            if (fileTotalCount <= 0) {
                mTask.sendMessageDoneWithResult(0);
                Logger.d(TAG, "count of file is 0, return");
                return;
            }

            // Each request waits up to one minute for its matching response; a null or different
            // command ends the task with result 1, and the end command is then never sent.
            TPCommand cmdRecv = mTask.getTaskManager().getDataComModule().recvCommand(Const.CMD_RECV_TIME_OUT_1MIN);
            if (cmdRecv == null
                    || cmdRecv.mCommand != Const.ProtocolCmd.CMD_FILE_COUNT_RESPONSE) {
                mTask.sendMessageDoneWithResult(1);
                Logger.d(TAG,
                        "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_FILE_COUNT_RESPONSE, return");
                return;
            }

            /*******************************
             * Send file size of source to target
             ************************************/
            long lFileTotalSize = fileManager.inquireStorageSize();
            // The size payload joins the human-readable form and the raw byte count of the same
            // total with a '-'.
            String value = Util.formatFileSize(lFileTotalSize)+"-"+String.valueOf(lFileTotalSize);
            // file content size request
            cmdSend = new TPCommand(Const.ProtocolCmd.CMD_FILE_CONTENT_SIZE_REQUEST, value.getBytes());
            mTask.sendMessageContentTotalSize(value);
            if (!mTask.getTaskManager().getDataComModule().sendCommand(cmdSend)) {
                Logger.d(TAG, "sendCommand fail, return");
                mTask.sendMessageDoneWithResult(1);
                return;
            }

            cmdRecv = mTask.getTaskManager().getDataComModule().recvCommand(Const.CMD_RECV_TIME_OUT_1MIN);
            if (cmdRecv == null
                    || cmdRecv.mCommand != Const.ProtocolCmd.CMD_FILE_CONTENT_SIZE_RESPONSE) {
                mTask.sendMessageDoneWithResult(1);
                Logger.d(TAG,
                        "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_FILE_CONTENT_SIZE_RESPONSE), return");
                return;
            }


            ContentResolver contentResolver = AppContext.getContext().getContentResolver();
            Uri uri = Uri.parse("content://media/external/file");
            String rootPath = Util.getStoragePath(AppContext.getContext(),false);
            // Selects at most one row whose status is NOT_RUN and whose IS_MODIFIED is 0. The
            // query is repeated after every file, so rows already marked DONE_SUCCESS or DONE_FAIL
            // drop out and the next pending file comes up; the loop ends when a query returns null
            // or no row.
            String where = String.format("%s='%s'and %s=0 limit 0,1", FilesTable.TRANSFER_STATUS,"NOT_RUN",FilesTable.IS_MODIFIED);
            Cursor cursor = DBHelper.queryFile(FilesTable.TNAME,null, where,null,null,null,null) ;
            if(cursor!=null) {
                int count = 0;
                int nId = nCurrentCount;
                while (cursor.moveToNext()) {
                    count++;
                    Logger.d(TAG, "count:" + count);
                    JSONObject resultJson = new JSONObject();
                    Logger.d(TAG,"nId:"+nId);
                    // A stop request returns at once, without the end handshake and without a done
                    // message.
                    if (mTask.bStop) {
                        Logger.i(TAG, "mTask.bStop, return");
                        return;
                    }
                    String file = cursor.getString(cursor.getColumnIndex(FilesTable.FILE_PATH ));
                    // Only this one row is needed, so the cursor is closed straight away; a fresh
                    // cursor fetched below feeds the next moveToNext.
                    cursor.close();
                    // A failed file is marked DONE_FAIL and the loop moves on. If mTaskFail is
                    // set, the method returns before the row is updated, and SendFile has already
                    // reported result 1.
                    if (!SendFile(file, nId++)) {
                        Logger.d(TAG, "send file fial " + file);
                        resultJson.put(FilesTable.TRANSFER_STATUS,"DONE_FAIL");
                        if(mTaskFail){
                            return;
                        }
                    }else{
                        resultJson.put(FilesTable.TRANSFER_STATUS,"DONE_SUCCESS");
                    }
                    // The new status is passed as a JSON string together with the file path it
                    // applies to.
                    DBHelper.updateFiles(resultJson.toString(),file);
                    // fetch the next file that has not been sent yet
                    cursor = DBHelper.queryFile(FilesTable.TNAME,null,where,null,null,null,null);
                    if(cursor==null){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the exchange only flips bResult, so the end handshake below still
            // runs and carries result 1.
            e.printStackTrace();
            Logger.e(TAG, "runAsSource Exception: " + e.toString());
            bResult = false;
        }

        /*******************************
         * Send end command to target
         *************************************/
        JSONObject resultJson = new JSONObject();
        try {
            int result = bResult ? 0 : 1;
            // The end payload is {"result":0} on success and {"result":1} otherwise.
            resultJson.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // file content done
        TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_STORAGE_END_REQUEST,
                resultJson.toString().getBytes());
        if (!mTask.getTaskManager().getDataComModule().sendCommand(cmdSend)) {
            Logger.d(TAG, "sendCommand fail, return");
            mTask.sendMessageDoneWithResult(1);
            return;
        }

        /*******************************
         * Wait a key response from target
         *************************************/
        TPCommand cmdRecv = mTask.getTaskManager().getDataComModule().recvCommand(Const.CMD_RECV_TIME_OUT_1MIN);
        // The end response must arrive within a minute; otherwise the task reports 1 even if the
        // files were sent.
        if (cmdRecv == null
                || cmdRecv.mCommand != Const.ProtocolCmd.CMD_STORAGE_END_RESPONSE) {
            mTask.sendMessageDoneWithResult(1);
            Logger.d(TAG,
                    "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_FILE_CONTENT_SIZE_RESPONSE), return");
            return;
        }

        // Reached only when the end handshake succeeded.
        mTask.sendMessageDoneWithResult(bResult ? 0 : 1);

        Logger.d(TAG, "runAsSource==>");
    }

    /**
     * Compares whole names by equality, so it expects a single path segment: "Android",
     * "wlan_logs" and any name starting with a dot are excluded.
     */
    private boolean isNeedRead(String path) {
        return !path.equals("Android")
                && !path.equals("wlan_logs")
                && !path.startsWith(".");
    }

    /**
     * Consumes the array from the front and sends each entry's "name". Entries are removed after
     * each attempt, whether it succeeds or fails, so the array ends up empty. A failed file is
     * logged and skipped with result reset to true; only mTaskFail makes this return false. A null
     * array counts as success.
     */
    private boolean SendFileArray(JSONArray arrFile, int nId) {
        if (arrFile == null)
            return true;

        int count = arrFile.length();
        boolean result = true;

        while (arrFile.length() > 0) {
            try {
                JSONObject obj = (JSONObject) arrFile.get(0);
                if (obj.isNull("name"))
                    continue;
                String file = obj.getString("name");
                result = SendFile(file, nId++);

                if (!result) {
                    arrFile.remove(0);
                    Logger.d(TAG, "send file fial " + file);
                    result = true;
                    if(mTaskFail){
                        return false;
                    }
                    continue;
                }
                arrFile.remove(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * true send file success
     */
    private boolean SendFile(String filePath, int nId) {
        // Streams one file as a sequence of CMD_FILE_CONTENT_REQUEST commands and waits for an
        // acknowledgement after each one. Returns false on any failure, and sets mTaskFail only
        // when the link itself failed.
        Logger.d(TAG, "Start send one file success ==> " + filePath);
        DataInputStream in = null;
        InputStream FileStream = null;
        FilePackageInfo filePackageInfo = new FilePackageInfo();
        try {
            FileStream = new FileInputStream(filePath);
            in = new DataInputStream(FileStream);
            File f = new File(filePath);
            // The id sent is one more than the argument, so an argument of 3 produces "4", which
            // also appears in the progress string "4/total".
            filePackageInfo.setId(String.valueOf(++nId));
            filePackageInfo.setFileName(f.getName());

            Logger.d(TAG, String.format("getLastModified: %s -> %d", f.getPath(), f.lastModified()));
            filePackageInfo.setLastModifiedTime(f.lastModified());
            filePackageInfo.setFileLength(f.length());

            String dirOnSource = "";

            // dirOnSource is the parent directory with its volume root removed and a trailing '/'
            // added. For example, parent /storage/x/DCIM on volume /storage/x gives "/DCIM/". If
            // no volume info comes back, or its JSON fails to parse, the directory stays "" and,
            // when no info came back, the volume type stays 0.
            String parentFilePath = f.getParent();
            String jsonParamStr = Util.getStorageVolumePath2(AppContext.getContext(), parentFilePath);
            int nVolumeType = 0;
            if (jsonParamStr != null) {
                try {
                    JSONObject jsonParamObj = new JSONObject(jsonParamStr);
                    String fileVolumePath = jsonParamObj.getString("path");

                    nVolumeType = jsonParamObj.getInt("storageType");
                    dirOnSource = parentFilePath.replace(fileVolumePath, "");

                    if (!dirOnSource.endsWith("/"))
                        dirOnSource = dirOnSource + "/";
                } catch (Exception e1) {
                    dirOnSource = "";
                }
            }
            filePackageInfo.setRootStorageType(nVolumeType);
            filePackageInfo.setDirOnSource(dirOnSource);

            filePackageInfo.setOffset(0);
            filePackageInfo.setDataLength(0);
            filePackageInfo.setFileEnd(false);

            long offset = 0;

            while (!filePackageInfo.isFileEnd()) {
                // Each round reads up to 524288 bytes into a new buffer.
                byte[] buffer = new byte[524288];
                int length = in.read(buffer, 0, 524288);

                byte[] buffersuffix = new byte[0];
                // A short read is copied into an array of the exact size so that no trailing
                // unused bytes are sent; a full read sends the buffer itself, as chosen below.
                if (length > 0) {
                    buffersuffix = new byte[length];
                    offset += length;
                    if (length < 524288) {
                        System.arraycopy(buffer, 0, buffersuffix, 0, length);
                    }
                } else {
                    // End of stream or a zero-byte read is recorded as length -1, and that value
                    // is what is sent as the data length.
                    length = -1;
                }

                // The end flag is set when the offset reaches the file length, or when a read
                // returns nothing before that. For example, a 1000000-byte file goes out as 524288
                // bytes at offset 524288, then 475712 bytes at offset 1000000 with the end flag
                // set. An empty file sends one chunk with length -1, offset 0 and the end flag
                // set.
                if (offset == filePackageInfo.getFileLength()) {
                    filePackageInfo.setFileEnd(true);
                } else if (length <= 0) {
                    filePackageInfo.setDataLength(0);
                    filePackageInfo.setFileEnd(true);
                }

                filePackageInfo.setDataLength(length);
                // The offset sent is the position after this chunk, not its start.
                filePackageInfo.setOffset(offset);


                String jsonStr = filePackageInfo.toJSONString();
                // 17: file info part, 19: file content data part
                TPCommandFileContentBody cmdBody = new TPCommandFileContentBody(
                        (byte) 17, jsonStr.getBytes());
                TPCommandFileContentBody cmdBody2;
                if (length != 524288) {
                    cmdBody2 = new TPCommandFileContentBody(
                            (byte) 19, buffersuffix);
                } else {
                    cmdBody2 = new TPCommandFileContentBody(
                            (byte) 19, buffer);
                }
                TPCommand cmddata = null;
                try {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    DataOutputStream das = new DataOutputStream(bao);
                    das.write(cmdBody.toByteArray());
                    das.write(cmdBody2.toByteArray());
                    das.close();
                    // The running total grows by this chunk length before the send is attempted.
                    sTotalRWSize += length;

                    // file content
                    cmddata = new TPCommand(Const.ProtocolCmd.CMD_FILE_CONTENT_REQUEST, bao.toByteArray());
                    bao.close();

                    if (mTask.getTaskManager().getDataComModule().sendCommand(cmddata)) {
                        mTask.sendMessageTransferredSize(sTotalRWSize);
                        mTask.updateTransferTotalPercent(mTask.getTaskParam().getContentType(),
                                0, sTotalRWSize);
                    } else {
                        Logger.d(TAG, "sendCommand fail");
                        // On a link failure the task is reported done with result 1 and mTaskFail
                        // is set, so the caller returns without the end handshake.
                        mTask.sendMessageDoneWithResult(1);
                        mTaskFail = true;
                        return false;
                    }

                    TPCommand cmdRecv = mTask.getTaskManager().getDataComModule()
                            .recvCommand(Const.CMD_RECV_TIME_OUT_1MIN);
                    if (cmdRecv == null
                            || cmdRecv.mCommand != Const.ProtocolCmd.CMD_FILE_CONTENT_RESPONSE) {
                        mTask.sendMessageDoneWithResult(1);
                        Logger.d(TAG,
                                "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_CONTACTS_CONTENT_RESPONSE, return");
                        mTaskFail = true;
                        return false;
                    }

                    // The reply's single byte must be 1; any other value fails the whole task in
                    // the same way as a lost reply.
                    byte byteResult = cmdRecv.GetDataAsByte();
                    if (byteResult != 1) {
                        Logger.d(TAG, "byteResult != Const.ProtocolResult.SUCCESS");
                        mTask.sendMessageDoneWithResult(1);
                        mTaskFail = true;
                        return false;
                    }

                } catch (Exception e) {
                    // An exception while building or sending a chunk returns false without setting
                    // mTaskFail, so the caller marks the file DONE_FAIL and continues.
                    e.printStackTrace();
                    Logger.e(TAG, "During read one file, Exception: " + e.toString());
                    Logger.e(TAG, "During read one file, Fail: " + filePath);
                    return false;
                }
            }
            Logger.d(TAG, "send one file success ==> " + filePackageInfo.getFileName());
            // Per-file progress such as "4/120" is posted only after the last chunk has been
            // acknowledged.
            mTask.sendMessageCountPercent(String.valueOf(filePackageInfo.getId()) + "/" + String.valueOf(fileTotalCount));
        } catch (Exception e) {
            // Failure to open or read the file, for example a missing path, is also a per-file
            // failure that does not set mTaskFail.
            e.printStackTrace();
            Logger.e(TAG, "During read one file, Exception: " + e.toString());
            Logger.e(TAG, "During read one file, Fail: " + filePath);
            return false;
        } finally {
            if (filePackageInfo.isFileEnd() && FileStream != null) {
                try {
                    FileStream.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "in.close(), Exception: " + e.toString());
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the storage root is a regular file; otherwise, outside retry, returns a
     * one-element array holding {"name": root path}.
     */
    private JSONArray getPathArrary() {
        JSONArray arrDir = new JSONArray();

        if (bRetry) {
            Logger.e(TAG, "is Retry");
            arrDir = getPathListFromDB();
        } else {
            String rootPath = Util.getStoragePath(AppContext.getContext(),false);
            Logger.i(TAG,"Storage Path:"+rootPath);
            File rootFile = new File(rootPath);
            if(rootFile.isFile()){
                Logger.i(TAG,rootFile.getAbsolutePath());
                return null;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", rootPath);
                arrDir.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrDir;
    }

    /**
     * Outside retry this is always an empty array.
     */
    private JSONArray getFileArrary() {
        JSONArray arrFile = new JSONArray();

        if (bRetry) {
            Logger.e(TAG, "getFileArrary");
            arrFile = getFileListFromDB();
        }
        return arrFile;
    }

    private void saveFileListToDB(JSONArray arrFile) {

    }

    private void savePathListToDB(JSONArray arrDir) {

    }

    /**
     * A null return is treated by SendFileArray as nothing to send.
     */
    private JSONArray getFileListFromDB() {
        return null;
    }

    private JSONArray getPathListFromDB() {
        return null;
    }
}
