package com.quanonix.idevicecloud.notification;

import java.util.ArrayList;

public class TransferInfo {
    public static final String TAG = "TransferInfo";
    /**
     * Static, so it is shared by all instances. clear() on any instance empties it for everyone.
     */
    public static ArrayList<ModuleStatus> moduleStatuses = new ArrayList<ModuleStatus>();

    private double mTotalProgress = 0.0f;     //progress is for the whole transferring job
    private long mTotalSize = 0;            //the size that should be received or sent for the job
    private boolean hasFailed = false;            //whether there are any modules transferred failed.
    private boolean allDone = false;

    /**
     * The last and current sizes are not reset by clear() and keep their values across jobs.
     */
    private long mLastTransfersSize = 0; //last size transfers by the whole transferring job
    private long mCurrentTransfersSize = 0; //transfers by the whole transferring job

    public void clear() {
        mTotalProgress = 0.0f;
        mTotalSize = 0;
        hasFailed = false;
        // clear() marks the job all done rather than resetting it to false, so callers starting a
        // new job must set it back.
        allDone = true;
        moduleStatuses.clear();
    }

    public void setTotalProgress(double progress) {
        this.mTotalProgress = progress;
    }

    public double getTotalProgress() {
        return this.mTotalProgress;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public long getTotalSize() {
        return this.mTotalSize;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public boolean isHasFailed() {
        return this.hasFailed;
    }

    public void setAllDone(boolean allDone) {
        this.allDone = allDone;
    }

    public boolean isAllDone() {
        return this.allDone;
    }

    public long getLastTransfersSize() {
        return mLastTransfersSize;
    }

    public void setLastTransfersSize(long size) {
        mLastTransfersSize = size;
    }

    public long getCurrentTransfersSize() {
        return mCurrentTransfersSize;
    }

    public void setCurrentTransfersSize(long size) {
        mCurrentTransfersSize = size;
    }
}
