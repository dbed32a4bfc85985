/*
 * Queues TransferJob objects and hands them, through one dispatcher thread, to a SendThreadPool
 * sized at construction. addJob and the dispatcher share the queue's monitor: addJob offers and
 * notifies, and the dispatcher waits while the queue is empty, then polls one job into the pool.
 * The constructor starts everything, so a scheduler works as soon as it exists.
 * stopJobDispatcherThread ends the dispatcher, shuts the pool and discards queued jobs.
 */
package com.teltario.datatransfer.wireless.transfer;

import com.teltario.datatransfer.wireless.transfer.client.SendThreadPool;
import com.quanonix.adtres.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Scheduler handles the job dispatcher thread, to dispatch incoming job
 * to the thread pool.
 */
public class TransferJobScheduler {

    private String TAG = "TransferJobScheduler";

    class TransferJobDispatcher extends Thread {

        private boolean stop = false;

        @Override
        public void run() {
            while (!stop) {
                try {
                    synchronized (mJobCacheQueue) {
                        // Waiting in a loop means a wakeup that finds the queue still empty just
                        // waits again.
                        while (mJobCacheQueue.isEmpty()) {
                            mJobCacheQueue.wait();
                        }

                        // hand the next job to the send thread pool.
                        TransferJob job = mJobCacheQueue.poll();
                        if (job != null) {
                            // The pool is called while the queue lock is held, so a concurrent
                            // addJob waits until execute returns.
                            mSendThreadPool.execute(job);
                        }
                    }
                } catch (Exception e) {
                    // The interrupt sent by stopJobDispatcherThread lands here; the outer loop
                    // then sees stop and exits.
                    e.printStackTrace();
                    Logger.e(TAG, "TransferJobDispatcher Exception:  " + e.toString());
                }
            }
        }

        public void stopWork() {
            stop = true;
        }
    }

    private boolean isRunning = false;

    private ConcurrentLinkedQueue<TransferJob> mJobCacheQueue =
            new ConcurrentLinkedQueue<>();

    private TransferJobDispatcher mTransferJobDispatcher = new TransferJobDispatcher();

    private SendThreadPool mSendThreadPool = null;

    private int mMaxThreads = 0;

    public TransferJobScheduler(String name, int maxThreadCnt) {
        // e.g. name "Low" makes the tag "TransferJobScheduler--Low".
        this.TAG += ("--" + name);
        mMaxThreads = maxThreadCnt;
        startJobDispatcherThread();
    }

    public void addJob(TransferJob job) {
        synchronized (mJobCacheQueue) {
            mJobCacheQueue.offer(job);
            mJobCacheQueue.notifyAll();
        }
    }

    private void startJobDispatcherThread() {
        // The pool exists before the dispatcher starts, so the dispatcher never calls execute on
        // null.
        mSendThreadPool = new SendThreadPool(mMaxThreads);
        mTransferJobDispatcher.start();

        mJobCacheQueue.clear();
        isRunning = true;
    }


    public void stopJobDispatcherThread() {
        mTransferJobDispatcher.stopWork();
        // Setting stop alone would not wake a dispatcher blocked in wait; the interrupt does.
        mTransferJobDispatcher.interrupt();
        mSendThreadPool.shutdown();

        mJobCacheQueue.clear();
        isRunning = false;
    }
}
