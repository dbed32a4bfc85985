/*
 * Tracks one package's status as an APP_STATUS string plus two app-data flags, with predicates
 * that sort statuses into installed, installing, completed, successful and needing reset.
 */
package com.teltario.datatransfer.wireless.bean;

public class AppStatusInfo {
    private String mPackageName     = "";
    /**
     * Starts at NOT_RUN, which isNeedReset counts as needing a reset.
     */
    private String mAppStatus       = AppStatusInfo.APP_STATUS.NOT_RUN;
    private boolean mHasAppData     = true;
    private boolean mAppDataArrived = false;

    /**
     * Statuses are compared with equals, so any other string passed to setAppStatus matches none
     * of the predicates, and null makes them throw NullPointerException.
     */
    public final class APP_STATUS {
        public static final String NOT_RUN         = "NOT_RUN";
        public static final String INSTALLING      = "INSTALLING";
        public static final String TRANSFERRED     = "TRANSFERRED";
        public static final String INSTALLED       = "INSTALLED";
        public static final String INSTALL_FAIL    = "INSTALL_FAIL";
        public static final String TRANSFER_FAIL   = "TRANSFER_FAIL";
        public static final String RESTORED        = "RESTORED";
        public static final String RESTORE_FAIL    = "RESTORE_FAIL";
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getAppStatus() {
        return mAppStatus;
    }

    public void setAppStatus(String appStatus) {
        this.mAppStatus = appStatus;
    }

    public boolean hasAppData() {
        return mHasAppData;
    }

    public void setHasAppData(boolean mHasAppData) {
        this.mHasAppData = mHasAppData;
    }

    public boolean isAppDataArrived() {
        return mAppDataArrived;
    }

    public void setAppDataArrived(boolean mAppDataArrived) {
        this.mAppDataArrived = mAppDataArrived;
    }

    public boolean isInstalled() {
        return mAppStatus.equals(AppStatusInfo.APP_STATUS.INSTALLED);
    }

    public boolean isInstalling() {
        return mAppStatus.equals(AppStatusInfo.APP_STATUS.INSTALLING);
    }

    /**
     * Completed means a final outcome: RESTORED or one of the three failure states; INSTALLED and
     * TRANSFERRED are not completed.
     */
    public boolean isCompleted() {
        return mAppStatus.equals(AppStatusInfo.APP_STATUS.RESTORED) || mAppStatus.equals(AppStatusInfo.APP_STATUS.RESTORE_FAIL)
                || mAppStatus.equals(AppStatusInfo.APP_STATUS.TRANSFER_FAIL) || mAppStatus.equals(AppStatusInfo.APP_STATUS.INSTALL_FAIL);
    }

    public boolean isSuccess(){
        return mAppStatus.equals(AppStatusInfo.APP_STATUS.RESTORED);
    }

    /**
     * Unlike isCompleted, this includes NOT_RUN and excludes RESTORED; INSTALLING, TRANSFERRED and
     * INSTALLED never need a reset.
     */
    public boolean isNeedReset() {
        return mAppStatus.equals(AppStatusInfo.APP_STATUS.TRANSFER_FAIL) || mAppStatus.equals(AppStatusInfo.APP_STATUS.NOT_RUN)
                || mAppStatus.equals(AppStatusInfo.APP_STATUS.RESTORE_FAIL) || mAppStatus.equals(AppStatusInfo.APP_STATUS.INSTALL_FAIL);
    }

}
