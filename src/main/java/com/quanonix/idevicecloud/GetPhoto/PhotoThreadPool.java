/*
 * Owns a fixed-size executor and wraps each queued PhotoInfo in a PhotoRunnable. At most
 * threadCount requests fetch at once, and the rest wait in the executor's unbounded queue.
 */
package com.quanonix.idevicecloud.GetPhoto;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class PhotoThreadPool {
    private static String TAG = "ContactPhotoThreadPool";
    private ThreadPoolExecutor mThreadPoolExecutor = null;

    public PhotoThreadPool(int threadCount) {
        mThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // The id is read after the thread is built, so names are distinct among live
                // threads, for example PhotoThread-threadId:42.
                t.setName("PhotoThread-threadId:"+t.getId());
                return t;
            }
        });
    }

    public void execute(PhotoInfo photoInfo) {
        Log.d(TAG, "execute: " + photoInfo.url);
        try {
            mThreadPoolExecutor.execute(new PhotoRunnable(mThreadPoolExecutor, photoInfo));
        } catch (RejectedExecutionException e){
            e.printStackTrace();
            Log.d(TAG, String.format("RejectedExecutionException: %s While execute for [%s]", e.toString(), photoInfo.url));
        }
    }

    public void shutdown() {
        Log.d(TAG, "shutdown");
        try {
            // shutdownNow interrupts running fetches and discards queued ones, and the completed
            // callbacks of those discarded requests never fire.
            mThreadPoolExecutor.shutdownNow();
            mThreadPoolExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "shutdown Exception:  " + e.toString() );
        }
    }
}
