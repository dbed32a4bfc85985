/*
 * Serves one accepted socket connection. The calling thread reads length-prefixed commands from
 * the socket, puts each complete one together, and then does one of two things: file chunks go to
 * a FileReceiver, and other commands go to the inherited ServerProcess handler. Every response is
 * queued in responseCmdList. A separate SendCmdRunnable thread, started at the top of run(), waits
 * on that list's monitor and writes the responses. The two threads share mStopRecv,
 * isFileSenderClient and the socket: the reader sets mStopRecv when a file ends or fails, the
 * writer stops once the queue drains, and either side closes the socket on end of stream or error.
 */
package com.teltario.datatransfer.wireless.transfer.server;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.FilePackageInfo;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandFileContentBody;
import com.teltario.datatransfer.wireless.server.ConnectBase;
import com.teltario.datatransfer.wireless.server.ServerProcess;
import com.quanonix.adtres.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileServerProcess extends ServerProcess implements Runnable {
    private String TAG = "FileServerProcess";
    /**
     * Bytes needed before TPCommand.getDataLen can read a command's length. That length covers the
     * whole command, header included, because it is compared with the total bytes buffered.
     */
    private static final int HEAD_LENGTH = 9;

    private Socket mSocket = null;
    private boolean mStopRecv = false;
    private boolean isFileSenderClient = true;//判断通信的是否为文件传输的客户端
    /**
     * Bytes read past the end of one command, carried into the start of the next pass of the run
     * loop so that nothing is lost between commands.
     */
    private ArrayList<Byte> lastRemainderBytes = new ArrayList<Byte>();

    /**
     * Created lazily on the first file chunk and kept for the rest of the connection; run()
     * deletes its file if an exception ends the read loop.
     */
    private FileReceiver mFileReceiver = null;

    /**
     * Hands responses from the reader thread to the send thread; adds and removals also
     * synchronize on this list so that wait and notifyAll pair up.
     */
    private List<TPCommand> responseCmdList = Collections.synchronizedList(new LinkedList<TPCommand>());
    private Thread mSendThread = null;
    private SendCmdRunnable mSendCmdRunnable = null;

    public FileServerProcess(Socket socket) {
        super(socket);
        this.mSocket = socket;
    }

    public void startResponseThread() {
        mSendCmdRunnable = new SendCmdRunnable();
        mSendThread = new Thread(mSendCmdRunnable);
        mSendThread.start();
    }

    @Override
    public void run() {
        // Appending the thread name gives each pooled connection its own log tag.
        TAG += Thread.currentThread().getName();
        try {
            //response socket
            startResponseThread();

            //request socket
            InputStream input = new DataInputStream(mSocket.getInputStream());
            // readBuf takes one socket read, while totalBuf (1 MiB) assembles one whole command,
            // so no accepted command can be longer than totalBuf.length.
            byte[] readBuf = new byte[1024 * 512];
            byte[] totalBuf = new byte[1024 * 1024];

            while (!mStopRecv) {
                // Per-command state is reset on each pass; only lastRemainderBytes survives from
                // one command to the next.
                int totalBufLen = 0;
                int tempLen = 0;
                int dataLen = 0;
                boolean isGotHeadInfo = false;
                // start with the bytes left over from the previous command
                if (lastRemainderBytes.size() > 0) {
                    for (int i = 0; i < lastRemainderBytes.size(); i++) {
                        totalBuf[i] = lastRemainderBytes.get(i);
                        totalBufLen++;
                    }
                    // The carried-over bytes may already hold the header, or even a whole command,
                    // in which case the read loop below does no reading at all.
                    if (totalBufLen >= HEAD_LENGTH) {
                        dataLen = TPCommand.getDataLen(totalBuf);
                        if (!isValidDataLen(dataLen, totalBuf.length)) {
                            Logger.e(TAG, "Invalid command length: " + dataLen);
                            closeSocketConnection();
                            mSendCmdRunnable.stopWork();
                            return;
                        }
                        isGotHeadInfo = true;
                    }
                    lastRemainderBytes.clear();
                }
                //recv data
                while (!mStopRecv && !(isGotHeadInfo && dataLen <= totalBufLen)) {
                    // The read size is capped by the space left in totalBuf, so a command can
                    // never overflow it. A result of -1 means the peer closed the stream, and both
                    // threads are then stopped.
                    tempLen = input.read(readBuf, 0, Math.min(readBuf.length, totalBuf.length - totalBufLen));
                    if (tempLen == -1) {
                        closeSocketConnection();
                        mSendCmdRunnable.stopWork();
                        return;
                    }
                    if (tempLen <= 0) continue;

                    for (int i = 0; i < tempLen; i++) {
                        totalBuf[totalBufLen] = readBuf[i];
                        totalBufLen++;
                    }
                    // The header is parsed only once per command, as soon as nine bytes are
                    // present. A length under nine or over the buffer size closes the connection.
                    if (totalBufLen >= HEAD_LENGTH && false == isGotHeadInfo) {
                        dataLen = TPCommand.getDataLen(totalBuf);
                        if (!isValidDataLen(dataLen, totalBuf.length)) {
                            Logger.e(TAG, "Invalid command length: " + dataLen);
                            closeSocketConnection();
                            mSendCmdRunnable.stopWork();
                            return;
                        }
                        isGotHeadInfo = true;
                    }
                    if (false == isGotHeadInfo || dataLen > totalBufLen) continue;     //is not the complete command pkg
                    break;
                }
                if (dataLen < totalBufLen) {//bytes beyond this command belong to the next one
                    lastRemainderBytes.clear();
                    // Example: with 24 bytes buffered and dataLen 15, bytes 15 to 23 become a
                    // nine-byte remainder and totalBufLen drops to 15, leaving exactly one command
                    // to validate.
                    for (int i = dataLen; i < totalBufLen; i++) {
                        lastRemainderBytes.add(totalBuf[i]);
                    }
                    totalBufLen -= lastRemainderBytes.size();
                }
                //handle request
                if (TPCommand.IsValidCommandPkg2(totalBuf, totalBufLen)) {
                    // A null response queues nothing, so the peer gets no reply for that command.
                    TPCommand response2Sender = handleRequest(new TPCommand(totalBuf));
                    if (null != response2Sender) {
                        notifySendThread(response2Sender);
                    }
                } else {
                    Logger.e(TAG, "Recved a error command!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "run() Exception: " + e.toString());
            // Any exception, read errors included, discards the partly received file and stops the
            // send thread, which closes the socket; if that thread was never created, the socket
            // is closed here instead.
            if (mFileReceiver != null) {
                mFileReceiver.deleteFile();
            }
            if (mSendCmdRunnable != null) {
                mSendCmdRunnable.stopWork();
            } else {
                closeSocketConnection();
            }
        }
    }

    /**
     * Accepts a total length that at least covers the header and fits in the assembly buffer.
     */
    private static boolean isValidDataLen(int dataLen, int bufLen) {
        return dataLen >= HEAD_LENGTH && dataLen <= bufLen;
    }

    /**
     * File-request commands go to the FileReceiver. Result 1 means the chunk was stored, and
     * reading ends after the last chunk or on any other result; a response carrying the result is
     * built either way. Any other command marks the peer as a main-socket client, which keeps the
     * send thread alive after reading stops, and is answered by ServerProcess.handleCommand.
     */
    private TPCommand handleRequest(TPCommand cmd) {
        TPCommand responseCmd = null;
        if (cmd.mCommand == Const.ProtocolCmd.CMD_GENERAL_FILE_REQUEST) {// file data
            if (null == mFileReceiver) {
                mFileReceiver = new FileReceiver();
            }
            FileDataPackage fileDataPkg = getFileDataPackage(cmd.mData);
            byte result = mFileReceiver.recvData(fileDataPkg);
            if (result == 1) {//success
                if (fileDataPkg.filePackageInfo.isFileEnd()) {
                    mStopRecv = true;
                    mFileReceiver.free();
                }
            } else {//failure
                mStopRecv = true;
            }
            responseCmd = new TPCommand(Const.ProtocolCmd.CMD_GENERAL_FILE_RESPONSE, getResponseData(result, mFileReceiver.mFilePackageInfo));
        } else {
            Logger.d(TAG, "request from main socket client");
            isFileSenderClient = false;
            responseCmd = super.handleCommand(cmd);
        }
        return responseCmd;
    }

    private void notifySendThread(TPCommand command) {
        synchronized (responseCmdList) {
            responseCmdList.add(command);
            responseCmdList.notifyAll();
        }
    }

    /**
     * The response body is the one-byte result followed by the file info as JSON text in the
     * platform default charset; returns null if writing fails.
     */
    private byte[] getResponseData(byte result, FilePackageInfo fileInfo) {
        ByteArrayOutputStream byteout = null;
        DataOutputStream dataout = null;
        byte[] data = null;
        try {
            byteout = new ByteArrayOutputStream();
            dataout = new DataOutputStream(byteout);

            dataout.writeByte(result);
            dataout.write(fileInfo.toJSONString().getBytes());
            dataout.close();

            data = byteout.toByteArray();
            byteout.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Exception: " + e.toString());
        }
        return data;

    }

    /**
     * Parses a file-request body. Both the content body's category and its binary part's category
     * must equal the expected values, or null is returned. The text part is the chunk's
     * FilePackageInfo JSON, the binary part is the chunk data, and the module id is taken from
     * that info. Also returns null for an empty body or on any parse exception.
     */
    private FileDataPackage getFileDataPackage(byte[] cmdBodyData) {
        FileDataPackage fileDataPackage = null;
        try {
            if (cmdBodyData.length > 0) {
                TPCommandFileContentBody contentBody = new TPCommandFileContentBody(cmdBodyData);
                if (contentBody.mDataCategory != 17) return null;
                if (contentBody.mFileBinData.mDataCategory != 19)
                    return null;
                String fileInfoText = new String(contentBody.mData);

                fileDataPackage = new FileDataPackage();
                fileDataPackage.filePackageInfo = FilePackageInfo.fromJSONString(fileInfoText);
                fileDataPackage.binData = contentBody.mFileBinData.mData;
                fileDataPackage.moduleId = fileDataPackage.filePackageInfo.getModuleId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getFileWriterParam Exception: " + e.toString());
        }
        return fileDataPackage;
    }

    /**
     * Shuts down input and output before closing, so that blocked reads and writes in both threads
     * end; setting mSocket to null makes later calls do nothing.
     */
    private void closeSocketConnection() {
        try {
            if (null != mSocket) {
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writer thread that sends queued responses through the ConnectBase output stream, built from
     * the same socket as the reader's input.
     */
    private class SendCmdRunnable extends ConnectBase implements Runnable {
        private static final String TAG = "FileServerProcess-SendCmdRunnable";
        private boolean mStopSendResp = false;

        public SendCmdRunnable() {
        }

        /**
         * The interrupt wakes the thread if it is blocked in wait(), so it can see mStopSendResp
         * and leave its loop.
         */
        public void stopWork() {
            mStopSendResp = true;
            closeConnection();
            mSendThread.interrupt();
        }

        @Override
        public void run() {
            try {
                mOutputStream = new DataOutputStream(mSocket.getOutputStream());
                while (!mStopSendResp) {
                    TPCommand command = null;
                    try {
                        synchronized (responseCmdList) {
                            // Looping on isEmpty guards against waking up without a queued
                            // command.
                            while (responseCmdList.isEmpty()) {
                                responseCmdList.wait();
                            }
                            command = responseCmdList.remove(0);
                            if (command == null) {
                                continue;
                            }
                        }
                    } catch (InterruptedException ex) {
                        Logger.e(TAG, "SendCmdRunnable was interrupted when waiting");
                    }
                    // After an interrupt, command stays null, so nothing is sent and the stop flag
                    // is checked again.
                    if (null != command) {
                        if (!sendCommand(command)) {
                            //发送响应失败, 说明连接断开, 关闭连接
                            closeSocketConnection();
                            break;
                        }
                    }
                    // With a file-sending peer, the writer ends once reading has stopped and every
                    // queued response has been sent, including the final file response; with a
                    // main-socket client, it keeps waiting for more.
                    if (isFileSenderClient && mStopRecv && responseCmdList.isEmpty()) {
                        mStopSendResp = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "Exception: " + e.toString());
            } finally {
                // The socket is closed however the loop ends, which also ends any read still
                // pending in the reader thread.
                closeConnection();
            }
        }

        @Override
        public void closeConnection() {
            closeSocketConnection();
        }

        /**
         * Always reports the connection as valid to ConnectBase.
         */
        @Override
        public boolean isConnectValid() {
            return true;
        }
    }
}
