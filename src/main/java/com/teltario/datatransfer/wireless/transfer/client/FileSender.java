/*
 * Sends one file from a transfer job to the peer over a client socket. It splits the file into 512
 * KB chunks and wraps each chunk, with the file's JSON metadata, in a framed request. It waits for
 * the peer's reply to each request before sending the next one. send() owns the connection and the
 * retry loop, while sendFile() runs one full pass from offset 0 and leaves its outcome in
 * mLastErrorCode. The shared result object goes to the job's callback once per chunk and once at
 * the end with status DONE_SUCCESS or DONE_FAIL.
 */
package com.teltario.datatransfer.wireless.transfer.client;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.FilePackageInfo;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.server.SocketConnect;
import com.teltario.datatransfer.wireless.transfer.TransferJob;
import com.teltario.datatransfer.wireless.transfer.TransferResult;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class FileSender {
    private static final String TAG = "FileSender";

    /**
     * Outcome of the last pass: -1 means none has been recorded yet, 0 is success, 1 is a failure
     * that send() may retry, and 2 comes from reply code 0x03 and is never retried.
     */
    private int mLastErrorCode = -1;
    private TransferJob mTransferJob = null;
    private SocketConnect mSocketConnect = null;
    private FilePackageInfo mFilePackageInfo = new FilePackageInfo();
    private final TransferResult mTransferResult = new TransferResult();
    /**
     * A 1 MiB buffer reused for every request; a 512 KB chunk plus 19 framing bytes leaves just
     * under 512 KB for the metadata JSON.
     */
    private byte[] mRequestData = new byte[1024 * 256 * 4];

    /**
     * Seeds the result reported to the callback with status DOING and the job's path, package and
     * type, so progress reports made before the end already identify the file.
     */
    public FileSender(TransferJob TransferJob) {
        mTransferJob = TransferJob;
        mTransferResult.offset = 0;
        mTransferResult.filePathOnSource = TransferJob.filePath;
        mTransferResult.packageName = TransferJob.packageName;
        mTransferResult.status = "DOING";
        mTransferResult.errorCode = 0;
        mTransferResult.appAssociateType = TransferJob.associateType;
    }

    /**
     * Runs at most once per instance, because the finally block releases mRequestData. Each retry
     * starts the whole file again from offset 0. Retries happen only on error 1 or a failed
     * connect while the access point still reports a connection, so there are at most 5 attempts.
     * If the link is gone, a disconnect message is sent and the loop stops.
     */
    public void send() {
    	try {
            int retryCount = 5;
            while (retryCount > 0) {
                try {
                    mSocketConnect = SocketConnect.getClientSocketConnect(AppContext.getContext(), AppContext.apConnectionInfo.getSocketPort(), 5);
                    if (mSocketConnect != null) {
                        //----- Send one file -----
                        sendFile(mTransferJob.filePath);
                        mTransferResult.errorCode = mLastErrorCode;
                        // Error 0 or 2 falls through to the break, so only error 1 is retried.
                        if (mLastErrorCode == 1) {
                            if (APManager.isAPConnected()) {
                                safeClose();
                                retryCount--;
                                Logger.d(TAG, "retry send..." + retryCount + " " + mTransferJob.filePath);
                                continue;
                            } else {
                                Logger.d(TAG, "sendMsg(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal()");
                                AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal(), null);
                            }
                        }
                        // Also reached after a disconnect while the last error was 1, so the job
                        // ends as a failure.
                        break;
                    } else {
                        mTransferResult.errorCode = 1;
                        if (APManager.isAPConnected()) {
                            retryCount--;
                            Logger.d(TAG, "retry getClientSocketConnect..." + retryCount);
                        } else {
                            Logger.d(TAG, "sendMsg(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal()");
                            AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal(), null);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mTransferResult.errorCode = 1;
                    Logger.e(TAG, "send Exception:  " + e.toString());
                    break;
                }
            }
            
        } finally {
            safeClose();
            mRequestData = null;

            // Anything other than 0 counts as failure, including -1 when every attempt failed to
            // connect.
            mTransferResult.status = (mLastErrorCode == 0) ? "DONE_SUCCESS" : "DONE_FAIL";
            mTransferResult.dirOnTarget = mFilePackageInfo.getDirOnTarget();
            mTransferResult.filePathOnTarget = mFilePackageInfo.getUriOrPathOnTarget();
            String rsltString = String.format("send [ %s], result [%s]", mTransferJob.filePath, mFilePackageInfo.getUriOrPathOnTarget());
            Logger.i(TAG, rsltString);
            // This final report carries the target directory and path that the peer returned, or
            // whatever the package info held if the peer never sent them.
            mTransferJob.getTransferCallback().transferProgress(mTransferResult);
        }    	

    }

    /**
     * Clears the reference after closing, so repeated calls from the retry path and from finally
     * close the connection only once.
     */
    private void safeClose() {
    	if (mSocketConnect != null) {
    		mSocketConnect.closeConnection();
    		mSocketConnect = null;
    	}
    }
    
    /**
     * Builds fresh metadata for each pass: offset 0, an id taken from the current time, and the
     * file's size and modification time.
     */
    private void initFilePackageInfo(String filePath) {
        File file = new File(filePath);
        long fileLastModified = file.lastModified();
        if (fileLastModified == 0) {
            file = new File(filePath);
            fileLastModified = file.lastModified();
        }

        mFilePackageInfo = new FilePackageInfo();
        mFilePackageInfo.setModuleId(mTransferJob.moduleId);
        mFilePackageInfo.setId(String.valueOf(System.currentTimeMillis()));
        mFilePackageInfo.setFileName(file.getName());
        mFilePackageInfo.setFileLength(file.length());
        mFilePackageInfo.setOffset(0);
        mFilePackageInfo.setDataLength(0);
        mFilePackageInfo.setFileEnd(false);
        mFilePackageInfo.setPackageName(mTransferJob.packageName);
        mFilePackageInfo.setCategory(mTransferJob.associateType);
        mFilePackageInfo.setLastModifiedTime(fileLastModified);

        String dirOnSource = "";
        int rootStorageType = 0;

        // App entries, apart from associate type 3, keep an empty source directory and storage
        // type 0.
        if (Util.isAppModule(mTransferJob.moduleId) && mTransferJob.associateType != 3) {
            // for App
        } else {
        	String parentDirPath = file.getParent();
        	// The lookup returns JSON that gives the volume root and its storage type. If it
        	// returns null, the defaults stay.
        	String storageInfoJsonString = Util.getStorageVolumePath2(AppContext.getContext(), parentDirPath);
        	if (storageInfoJsonString != null) {
        		try {
        			JSONObject storageInfo = new JSONObject(storageInfoJsonString);
        			String rootDir = storageInfo.getString("path");
        			rootStorageType = storageInfo.getInt("storageType");
        			// The volume root is stripped from the parent path, so
        			// "/storage/emulated/0/DCIM/Camera" with root "/storage/emulated/0" becomes
        			// "/DCIM/Camera/" once the trailing slash is added.
        			dirOnSource = parentDirPath.replace(rootDir, "");
        			if (!dirOnSource.endsWith("/")) {
        				dirOnSource += "/";
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        mFilePackageInfo.setRootStorageType(rootStorageType);
        mFilePackageInfo.setDirOnSource(dirOnSource);
    }

    /**
     * Sends every chunk in order, one request and reply at a time, and records the outcome in
     * mLastErrorCode. An exception other than a missing file leaves mLastErrorCode at whatever
     * value it had.
     */
    private void sendFile(String filePath) {
    	FileInputStream fis = null;
    	DataInputStream dis = null;
        try {
            Logger.i(TAG, "sendFile : " + filePath);

            initFilePackageInfo(filePath);

            fis = new FileInputStream(filePath);
            dis = new DataInputStream(fis);

            long totalLen = 0;
            int bufferSize = 1024 * 512;
            byte[] buffer = new byte[bufferSize];
            while (!mFilePackageInfo.isFileEnd()) {
                int readLen = dis.read(buffer, 0, bufferSize);
                // End of stream is mapped to 0, so the last request still goes out without data
                // and marks the file as ended.
                if (readLen == -1) {
                    readLen = 0;
                } else if (readLen > 0) {
                    totalLen += readLen;
                    mTransferResult.offset = readLen;
                }
                // An empty file takes one pass here: the read returns -1, so totalLen 0 >= length
                // 0, and a single end packet with no data is sent.
                if (totalLen >= mFilePackageInfo.getFileLength()) {
                    mFilePackageInfo.setFileEnd(true);
                } else if (readLen <= 0) {
                    mFilePackageInfo.setDataLength(0);
                    mFilePackageInfo.setFileEnd(true);
                }

                mFilePackageInfo.setDataLength(readLen);
                // The offset is the byte count sent so far including this chunk, not the chunk's
                // start position.
                mFilePackageInfo.setOffset(totalLen);

                int requestLength = buildRequestData(readLen, buffer);
                // report progress
                mTransferJob.getTransferCallback().transferProgress(mTransferResult);

                TPCommand result = mSocketConnect.sendRecv(mRequestData, requestLength, Const.CMD_RECV_TIME_OUT);
                if (result == null || result.mCommand != Const.ProtocolCmd.CMD_GENERAL_FILE_RESPONSE) {
                    mLastErrorCode = 1;
                    break;
                }

                // A reply without data is accepted and the next chunk is sent.
                if (result.mData.length <= 0) {
                    continue;
                }

                byte code = result.GetDataAsByte();
                if (code == 0x01) {
                    // The peer may rename the file or pick its directory, so its values replace
                    // the local ones. Success is recorded only when the reply to the end packet
                    // carries this JSON.
                    if (result.mData.length > 1) {
                        FilePackageInfo packageInfoOfTarget = FilePackageInfo.fromJSONString(new String(result.mData, 1, result.mData.length - 1));
                        mFilePackageInfo.setDirOnTarget(packageInfoOfTarget.getDirOnTarget());
                        mFilePackageInfo.setFileName(packageInfoOfTarget.getFileName());
                        if (mFilePackageInfo.isFileEnd()) {
                            mFilePackageInfo.setUriOrPathOnTarget(packageInfoOfTarget.getUriOrPathOnTarget());
                            mLastErrorCode = 0;
                        }
                    }
                } else if (code == 0x03) {
                	mLastErrorCode = 2;
                    break;
                } else {
                    mLastErrorCode = 1;
                    break;
                }
            }
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            // The result is then reported as DONE_SUCCESS with no target path.
            if (mTransferJob.moduleId == 13 && mTransferJob.associateType == 3){
                mLastErrorCode = 0; // a missing file is not an error for this module and type
            } else {
                mLastErrorCode = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(TAG, "sendFile Exception: " + ex.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                    dis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.e(TAG, "Exception: " + ex.toString());
                }
            }
        }
    }

    /**
     * Frames a request in mRequestData and returns its total length. The layout is a start byte,
     * total length, packet id, then an info section (length, marker byte, metadata JSON) and a
     * data section (length, marker byte, chunk bytes). Each length is passed through
     * Util.switchEndian before it is written. With 200 bytes of JSON and a full 524288-byte chunk,
     * len is 9 + 5 + 200 + 5 + 524288 = 524507.
     */
    private int buildRequestData(int dataLen, byte[] data) {
        byte[] infoByte = mFilePackageInfo.toJSONString().getBytes();
        int cmdLenInfo = 1 + 4;
        int cmdLenData = 1 + 4;
        // start byte, total length, packet id
        int cmdLenHeader = 1 + 4 + 4;
        int len = cmdLenInfo + infoByte.length + cmdLenData + dataLen + cmdLenHeader;
        try {
            mRequestData[0] = 33;
            int pos = 1;
            pos = Util.writeInt(mRequestData, pos, Util.switchEndian(len));
            pos = Util.writeInt(mRequestData, pos, Util.switchEndian(TPCommand.getNextPacketID()));

            // Each section length counts its own 4-byte length field and marker byte as well as
            // the payload.
            pos = Util.writeInt(mRequestData, pos, Util.switchEndian(cmdLenInfo + infoByte.length));
            mRequestData[pos++] = 17;
            if (infoByte.length > 0) {
                System.arraycopy(infoByte, 0, mRequestData, pos, infoByte.length);
                pos += infoByte.length;
            }

            pos = Util.writeInt(mRequestData, pos, Util.switchEndian(cmdLenData + dataLen));
            mRequestData[pos++] = 19;
            if (dataLen > 0) {
                System.arraycopy(data, 0, mRequestData, pos, dataLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getPackageData Exception: " + e.toString());
        }

        return len;
    }
    
}
