/*
 * Holds the state of one app-data request for one package: which action it is, its status, size,
 * backup path, name and description, and progress bookkeeping. Callers pick an ACTION_* code and
 * read back a STATUS_* code. The static clone copies a result into another instance field by
 * field, through the setters. A fresh instance starts with status STATUS_CONTINUE and action -1.
 */
package com.teltario.datatransfer.wireless.appdata.Impl;

import java.util.Calendar;

public class AppDataInfo {
    /**
     * Action codes stored in appAction; -1, the initial and cleared value, matches none of them.
     */
    public static final int ACTION_GET_SIZE = 1;
    public static final int ACTION_BACKUP = 2;
    public static final int ACTION_RESTORE = 3;
    public static final int ACTION_GET_ZEUIINFO = 4;

    /**
     * Status codes stored in appStatus; STATUS_CONTINUE (-1) is the starting value, while 0 to 3
     * are the end states.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_CANCEL_TIMEOUT = 2;
    public static final int STATUS_NO_DATA = 3;
    public static final int STATUS_CONTINUE = -1;

    private String mPackageName = "";
    private String mBackupPath = "";
    private long mPackageSize = 0;
    private int appStatus = STATUS_CONTINUE;
    private int appAction = -1;
    private boolean mIsZenUI = false;

    /**
     * Public per-instance object; nothing in this class reads it.
     */
    public Object object = new Object();

    @Override
    public String toString() {
        return "mPackageName: " + getPackageName()
                + " mBackupPath: " + getBackupPath()
                + " mPackageSize: " + getPackageSize()
                + " appStatus: " + getPackageStatus()
                + " appAction: " + getPackageAction()
                + " mAppName: " + getAppName()
                + " mAppDesc: " + getAppDesc();
    }

    /**
     * Resets only the package name, size, action, status and message count. The status goes to -1,
     * which equals STATUS_CONTINUE. The backup path, app name, description, ZenUI flag,
     * transferred size and last progress time keep their values.
     */
    public void clear() {
        mPackageName = "";
        mPackageSize = 0;
        appAction = -1;
        appStatus = -1;
        mMessageCount = 0;
    }

    /**
     * Copies action, name, size, status, backup path, app name and description from src into dst.
     * The ZenUI flag, message count, last progress time and transferred size are not copied, so
     * dst keeps its own values for those.
     */
    public static void clone(AppDataInfo src, AppDataInfo dst) {
        dst.setPackageAction(src.getPackageAction());
        dst.setPackageName(src.getPackageName());
        dst.setPackageSize(src.getPackageSize());
        dst.setPackageStatus(src.getPackageStatus());
        dst.setBackupPath(src.getBackupPath());
        dst.setAppName(src.getAppName());
        dst.setAppDesc(src.getAppDesc());
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getBackupPath() {
        return mBackupPath;
    }

    public void setBackupPath(String backupPath) {
        mBackupPath = backupPath;
    }

    public long getPackageSize() {
        return mPackageSize;
    }

    public void setPackageSize(long packageSize) {
        mPackageSize = packageSize;
    }

    public int getPackageStatus() {
        return appStatus;
    }

    public void setPackageStatus(int status) {
        appStatus = status;
    }

    public int getPackageAction() {
        return appAction;
    }

    public void setPackageAction(int action) {
        appAction = action;
    }

    //Zeui
    public boolean isZenUI() {
        return mIsZenUI;
    }

    /**
     * Package-private, so only classes in this Impl package can set the flag; outside callers can
     * only read it.
     */
    void setZenUI(boolean isAsusApp) {
        mIsZenUI = isAsusApp;
    }

    private String mAppName = "";

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(final String appName) {
        mAppName = appName;
    }

    private String mAppDesc = "";

    public String getAppDesc() {
        return mAppDesc;
    }

    public void setAppDesc(final String appDesc) {
        mAppDesc = appDesc;
    }

    /**
     * Counter that only goes up through addMessageCount; clear() sets it back to 0.
     */
    private int mMessageCount = 0;

    public int getMessageCount() {
        return mMessageCount;
    }

    public void addMessageCount() {
        ++mMessageCount;
    }

    /**
     * Set to the time of construction, and replaced only by setLastProgressTime; clear() does not
     * reset it.
     */
    private Calendar lastProgressTime = Calendar.getInstance();

    public Calendar getLastProgressTime() {
        return lastProgressTime;
    }

    /**
     * Stores the given Calendar reference as is, so later changes the caller makes to that object
     * are seen here.
     */
    public void setLastProgressTime(Calendar progressTime) {
        lastProgressTime = progressTime;
    }


    /**
     * Not touched by clear() or clone(); it changes only through setTransferredSize.
     */
    private long mTransferredSize = 0;

    public long getTransferredSize() {
        return mTransferredSize;
    }

    public void setTransferredSize(long size) {
        mTransferredSize = size;
    }

}
