/*
 * Starts a dedicated thread that prepares an Android Looper, and blocks the constructor until that
 * looper is published. Once construction returns, getLooper() gives a looper that is already
 * running or about to enter loop().
 */
package com.teltario.datatransfer.wireless.task;

import android.os.Looper;

import com.quanonix.adtres.Logger;

public class TaskLooper implements Runnable{
    private String TAG = "TaskLooper";
    private Looper mLooper;
    private final Object mLock = new Object();
    public TaskLooper() {
        Logger.d(TAG, "Create Task Handler");
        Thread thread = new Thread(this, TAG);
        thread.start();

        // Waits in a loop until the looper is set, so a wake-up that arrives before it is set just
        // waits again. Interrupts are printed, and waiting resumes.
        synchronized (mLock) {
            while (mLooper == null) {
                try {
                    Logger.d(TAG, "Looper Wait notify");
                    mLock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    public Looper getLooper() {
        return mLooper;
    }

    @Override
    public void run() {
        Logger.i(TAG, "enter run: " + this.toString());

        // The looper is created and published under the lock before notifyAll. Looper.loop() runs
        // after the lock is released, so the waiting constructor can continue.
        synchronized (mLock) {
            Looper.prepare();
            mLooper = Looper.myLooper();
            Logger.d(TAG, "Looper notify | " + mLooper);
            mLock.notifyAll();
        }
        Looper.loop();
    }
}
