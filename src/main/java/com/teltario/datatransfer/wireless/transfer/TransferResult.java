/*
 * Carries one progress or completion report for a file transfer, passed through
 * TransferJob.TransferCallback: offset, the path on each end, the target directory, package,
 * associate type, status text and error code.
 */
package com.teltario.datatransfer.wireless.transfer;

public class TransferResult {
    public long offset = 0;
    public String filePathOnSource = ""; // file path on source end.
    public String dirOnTarget = "";
    public String filePathOnTarget = ""; // file path on target end.
    public String packageName = "";
    public int appAssociateType = 0;
    public String status = "";
    public int errorCode = 0;

    @Override
    public String toString() {
        // The paths and target directory are left out of this text.
        return String.format("offset=%d \n " +
                        "packageName=%s \n " +
                        "status=%s \n " +
                        "errorCode=%d \n " +
                        "appAssociateType=%d",
                offset, packageName, status, errorCode, appAssociateType);
    }
}
