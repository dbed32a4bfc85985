/*
 * Mutable per-item status record for the transfer screen, holding paths, names, counts, sizes, an
 * icon and status codes. Most setters return this so calls can be chained; setIsApp, setIsSplitApp
 * and setErrorCode return nothing. Two separate status fields exist: setTransferStatus writes
 * mTransferResult, which starts at -1, and setAppStatus writes transferStatus, which starts at 0.
 */
package com.teltario.datatransfer.wireless.ui.status;

import android.graphics.drawable.Drawable;

public class TransferStatusInfo {

    public static int TRANSFER_NOT_START = -1;
    public static int TRANSFER_DOING = 0;

    private String mItemKey = "";
    private String mFilePath = "";
    private String mInstallStatus = "";
    private String mAppName = "";

    /**
     * Unlike the other strings, this one defaults to null, so getCountPercent returns null until
     * it is set.
     */
    private String mCountPercent = null;
    private int mCircleProgress = 0;
    private int mTotalCount = 0;

    private long mSize = 0;
    private long mDataSize = 0;
    private boolean mIsApp = false;
    private boolean mIsSplitApp = false;
    /**
     * Starts equal to TRANSFER_NOT_START and is read and written through getTransferStatus and
     * setTransferStatus.
     */
    private int mTransferResult = -1;
    private Drawable mIcon = null;
    /**
     * Backs getAppStatus and setAppStatus, not getTransferStatus.
     */
    private int transferStatus = 0;
    private long transferredSize = 0;
    private long expectedSize = 0;
    private int mErrorCode = 0;



    public TransferStatusInfo() {

    }
    public void setIsApp(boolean isApp) {
        mIsApp = isApp;
    }
    public boolean isApp() {
        return mIsApp;
    }

    public void setIsSplitApp(boolean isSplitApp) {
        mIsSplitApp = isSplitApp;
    }
    public boolean isSplitApp() {
        return mIsSplitApp;
    }

    public TransferStatusInfo setItemKey(String itemKey) {
        mItemKey = itemKey;
        return this;
    }
    public String getItemKey() {
        return mItemKey;
    }

    public TransferStatusInfo setFilePath(String path) {
        mFilePath = path;
        return this;
    }
    public String getFilePath() {
        return mFilePath;
    }

    public TransferStatusInfo setAppName(String name) {
        mAppName = name;
        return this;
    }
    public String getAppName() {
        return mAppName;
    }

    public TransferStatusInfo setInstallStatus(String status) {
        mInstallStatus = status;
        return this;
    }
    public String getInstallStatus() {
        return mInstallStatus;
    }

    /**
     * Stores the decimal text of the number; for example, 42 becomes "42".
     */
    public TransferStatusInfo setItemKeyValueOfInt(int itemKey) {
        mItemKey = String.valueOf(itemKey);
        return this;
    }
    /**
     * Throws NumberFormatException when the key is not a decimal integer, including the default
     * empty key.
     */
    public int getItemKeyToInt() {
        return Integer.valueOf(mItemKey);
    }

    public TransferStatusInfo setCountPercent(String percent) {
        mCountPercent = percent;
        return this;
    }
    public String getCountPercent() {
        return mCountPercent;
    }

    public TransferStatusInfo setCircleProgress(int progress) {
        mCircleProgress = progress;
        return this;
    }
    public int getCircleProgress() {
        return mCircleProgress;
    }

    public TransferStatusInfo setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        return this;
    }
    public int getTotalCount() {
        return mTotalCount;
    }

    public TransferStatusInfo setDataSize(long dataSize) {
        mDataSize = dataSize;
        return this;
    }
    public long getDataSize() {
        return mDataSize;
    }

    public TransferStatusInfo setSize(long size) {
        mSize = size;
        return this;
    }
    public long getSize() {
        return mSize;
    }

    /**
     * Writes mTransferResult, the same field that getTransferStatus reads.
     */
    public TransferStatusInfo setTransferStatus(int transferResult) {
        mTransferResult = transferResult;
        return this;
    }
    public int getTransferStatus() {
        return mTransferResult;
    }

    public TransferStatusInfo setAppIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }
    public Drawable  getAppIcon() {
        return mIcon;
    }

    public TransferStatusInfo setAppStatus(int status) {
        transferStatus = status;
        return this;
    }
    public int getAppStatus() {
        return transferStatus;
    }

    /**
     * No relation to expectedSize is enforced here, so a progress ratio computed from the two
     * needs a nonzero expected size.
     */
    public TransferStatusInfo setTransferredSize(long size) {
        transferredSize = size;
        return this;
    }
    public long getTransferredSize() {
        return transferredSize;
    }

    public TransferStatusInfo setExpectedSize(long size) {
        expectedSize = size;
        return this;
    }
    public long getExpectedSize() {
        return expectedSize;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

}
