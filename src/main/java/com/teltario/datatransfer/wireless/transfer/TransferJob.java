/*
 * Describes one file to send: priority, module id, path, package and associate type, plus an
 * optional callback that receives TransferResult updates. Defaults are low priority, module -1,
 * empty strings and no callback.
 */
package com.teltario.datatransfer.wireless.transfer;

public class TransferJob {
    public int prior = JobPrior.PRIOR_LOW;
    public int moduleId = -1;
    public String filePath = "";
    public String packageName = "";
    public int associateType = 0;

    private TransferCallback mTransferCallback = null;

    public void setTransferCallback(TransferCallback cb) {
        this.mTransferCallback = cb;
    }

    public TransferCallback getTransferCallback() {
        return mTransferCallback;
    }

    @Override
    public String toString() {
        // The path is left out of this text.
        return String.format("TransferJob: " +
                        "prior=%d, moduleId=%d, packageName=%s, associateType=%d",
                prior, moduleId, packageName, associateType);
    }

    public interface TransferCallback {
        void transferProgress(TransferResult result);
    }
}
