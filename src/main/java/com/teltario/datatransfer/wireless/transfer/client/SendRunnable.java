/*
 * Runs one transfer job on a pool thread by creating a new FileSender and calling send().
 */
package com.teltario.datatransfer.wireless.transfer.client;

import com.teltario.datatransfer.wireless.transfer.TransferJob;
import com.quanonix.adtres.Logger;

import java.util.concurrent.ThreadPoolExecutor;

class SendRunnable implements Runnable {
    private static final String TAG = "SendRunnable";
    private ThreadPoolExecutor threadPoolExec;
    private TransferJob transferJob = null;

    public SendRunnable(ThreadPoolExecutor threadPoolExec, TransferJob TransferJob) {
        this.threadPoolExec = threadPoolExec;
        this.transferJob = TransferJob;
    }

    /**
     * Catches everything so that a failing job is logged rather than thrown into the worker
     * thread.
     */
    public void run() {
        try {
            FileSender client = new FileSender(transferJob);
            client.send();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, Thread.currentThread().getName() + ", Exception:" + e.toString());
        }
    }
}
