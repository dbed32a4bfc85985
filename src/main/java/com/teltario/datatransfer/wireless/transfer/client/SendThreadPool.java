/*
 * Runs transfer jobs at the same time on a fixed-size pool. Each job is wrapped in a SendRunnable,
 * so every file gets its own FileSender and its own connection.
 */
package com.teltario.datatransfer.wireless.transfer.client;

import com.teltario.datatransfer.wireless.transfer.TransferJob;
import com.quanonix.adtres.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class SendThreadPool{
    private static final String TAG = "SendThreadPool";
    
    private ThreadPoolExecutor mThreadPoolExecutor = null;

    public SendThreadPool(int threadCount) {
        // The thread factory names each thread after its id, which is how SendRunnable's error log
        // tells the threads apart.
        mThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("SendThread-threadId:" + t.getId());
                return t;
            }
        });
    }

    /**
     * When the pool rejects a job, for example after shutdown, the job is only logged. It never
     * reaches FileSender, so its callback receives no report.
     */
    public void execute(TransferJob job) {
        try {
            mThreadPoolExecutor.execute(new SendRunnable(mThreadPoolExecutor, job));
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Logger.d(TAG, String.format("RejectedExecutionException: %s While execute for [%s]", e.toString(), job.filePath));
        }
    }    
    
    public void shutdown() {
        Logger.d(TAG, "shutdown");
        try {
            // shutdownNow interrupts running sends and drops queued jobs, so those jobs may end
            // without a final report.
            mThreadPoolExecutor.shutdownNow();
            mThreadPoolExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "shutdown Exception:  " + e.toString());
        }
    }
}
