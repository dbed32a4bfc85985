/*
 * Runs a Runnable on its own thread while a second thread watches the clock, and calls onTimeout
 * if finishTask is not called within the timeout, given in milliseconds. The monitor polls every
 * 10 ms, so the callback fires slightly after the limit, on the monitor thread. The task itself
 * keeps running either way.
 */
package com.teltario.datatransfer.wireless;

import com.quanonix.adtres.Logger;

public class AsyncTimeoutTask {
    private String TAG = "";
    private Runnable mTask = null;
    private long mTimeOut = 0;
    private boolean mStopTimeoutMonitor = false;
    private boolean mIsTimeout = false;
    private TimeoutCallback mTimeoutCallback = null;

    public AsyncTimeoutTask(String name, Runnable task, long timeout, TimeoutCallback callback) {
        // The creation time in the tag tells instances apart in the log.
        TAG = name + "_"+ Util.getFormatDateToSec();
        mTask = task;
        mTimeOut = timeout;
        mTimeoutCallback = callback;
    }

    public void start() {
        Logger.d(TAG, "start");
        // With no task, neither thread starts and the callback never fires.
        if (mTask != null) {
            new Thread(mTask).start();
            startTimeoutMonitor();
        }
    }

    private void startTimeoutMonitor() {
        Logger.d(TAG,"startTimeoutMonitor");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long timer = System.currentTimeMillis();
                    while (!mStopTimeoutMonitor) {
                        // For a timeout of 5000, the first check made after more than 5000 ms have
                        // passed marks the task as timed out.
                        if (System.currentTimeMillis() - timer > mTimeOut) {
                            mIsTimeout = true;
                            break;
                        }
                        Thread.sleep(10);
                    }
                    if (mIsTimeout && mTimeoutCallback != null) {
                        Logger.d(TAG,"call back onTimeout()");
                        mTimeoutCallback.onTimeout();
                    } else {
                        Logger.d(TAG,"TimeoutMonitor stopped");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void finishTask() {
        Logger.d(TAG,"finishTask");
        mStopTimeoutMonitor = true;
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
