/*
 * Owns the transfer machinery: a scheduler for low-priority jobs, one for high-priority jobs, and
 * a ServerThreadPool for incoming sockets. Thread counts depend on the Android version and can be
 * overridden from a properties file. Every public entry point calls initTransfer first, so after
 * unInitTransfer stops everything, the next transfer or connection builds new schedulers and a new
 * pool.
 */
package com.teltario.datatransfer.wireless.transfer;

import android.os.Build;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.transfer.server.ServerThreadPool;
import com.quanonix.adtres.Logger;

import java.net.Socket;

public class TransferManager {

    private static final int MAX_THREADS_FILE = 10;
    private static final int MAX_THREADS_DB = 5;

    private static final String JOB_PRIOR_HIGH = "High";
    private static final String JOB_PRIOR_LOW = "Low";

    private static final String TAG = "TransferManager";

    private TransferJobScheduler mLowPriorJobScheduler = null;
    private TransferJobScheduler mHighPriorJobScheduler = null;

    private ServerThreadPool mServerTreadPool = null;

    /**
     * Makes initTransfer a no-op while set, so repeated calls reuse the same schedulers until
     * unInitTransfer clears it.
     */
    private boolean isInitialized = false;

    public TransferManager() {
        initTransfer();
    }

    // init job schedulers and the server pool that handles connections from the other side.
    private void initTransfer() {
        if (!isInitialized) {
            Logger.d(TAG, "initTransfer");

            int maxThreadsForFile = 0;
            int maxThreadsForDB = 0;

            // API 23 and below get 3 file and 2 DB threads, 24–25 get 4 and 3, 26–27 get 5 and 4,
            // and newer releases get 10 and 5.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // for Build < N
                maxThreadsForFile = 3;
                maxThreadsForDB = 2;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                maxThreadsForFile = 4;
                maxThreadsForDB = 3;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                maxThreadsForFile = 5;
                maxThreadsForDB = 4;
            } else {
                maxThreadsForFile = MAX_THREADS_FILE;
                maxThreadsForDB = MAX_THREADS_DB;
            }

            // Each count is overridden on its own and only with a value from 1 to 10, so "0" or
            // "12" keep the version default; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException out of initTransfer.
            if (Util.isConfigEnabled()) {
                String configPath = Util.getStoragePath(AppContext.getContext(), false)
                        + "/com.quanonix.asusdatatransfer/config.properties";
                String maxThreadsForFileStr = Util.getValueFromPropFile(configPath, "max_threads_file_module");
                String maxThreadsForDBStr = Util.getValueFromPropFile(configPath, "max_threads_db_module");
                if (!maxThreadsForFileStr.isEmpty()) {
                    Integer config = Integer.valueOf(maxThreadsForFileStr);
                    Logger.d(TAG, String.format("get maxThreadsForFile [%d] from config", config));
                    if (config >= 1 && config <= 10) {
                        maxThreadsForFile = config.intValue();
                        Logger.d(TAG, String.format("set maxThreadsForFile [%d]", config));
                    }
                }
                if (!maxThreadsForDBStr.isEmpty()) {
                    Integer config = Integer.valueOf(maxThreadsForDBStr);
                    Logger.d(TAG, String.format("get maxThreadsForDB [%d] from config", config));
                    if (config >= 1 && config <= 10) {
                        maxThreadsForDB = config.intValue();
                        Logger.d(TAG, String.format("set maxThreadsForDB [%d]", config));
                    }
                }
            }

            // The low-priority scheduler gets the file thread count and the high-priority one the
            // DB count.
            mLowPriorJobScheduler = new TransferJobScheduler(JOB_PRIOR_LOW, maxThreadsForFile);
            mHighPriorJobScheduler = new TransferJobScheduler(JOB_PRIOR_HIGH, maxThreadsForDB);

            mServerTreadPool = new ServerThreadPool();

            isInitialized = true;
        }
    }

    public void transfer(TransferJob job) {
        initTransfer();

        // Any value other than PRIOR_LOW, not only PRIOR_HIGH, goes to the high-priority
        // scheduler.
        if (job.prior == JobPrior.PRIOR_LOW) {
            mLowPriorJobScheduler.addJob(job);
        } else {
            mHighPriorJobScheduler.addJob(job);
        }
    }

    public void unInitTransfer() {
        Logger.d(TAG, "unInitTransfer");
        mLowPriorJobScheduler.stopJobDispatcherThread();
        mHighPriorJobScheduler.stopJobDispatcherThread();

        mServerTreadPool.shutdown();

        isInitialized = false;
    }

    public void handleClientConnected(Socket socket) {
        initTransfer();
        // Each accepted socket is handed to the server pool, which reinitialization above
        // guarantees exists.
        mServerTreadPool.execute(socket);
    }

}
