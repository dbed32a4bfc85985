/*
 * Holds one module's transfer totals and current progress as plain settable values, and derives a
 * rough remaining-time figure from them: from record counts for modules that Util.isBaseDBModule
 * accepts, and from byte sizes for all others.
 */
package com.quanonix.idevicecloud.notification;

import com.teltario.datatransfer.icloud.ui.common.Util;

public class ModuleStatus {
    public static final String TAG = "ModuleStatus";

    private int moduleType = 0;
    private long moduleSize = 0;
    private int moduleCount = 0;
    private long currentSize = 0;
    private int currentCount = 0;
    private int transferStatus = 0;

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleSize(long moduleSize) {
        this.moduleSize = moduleSize;
    }

    public long getModuleSize() {
        return moduleSize;
    }

    public void setModuleCount(int moduleCount) {
        this.moduleCount = moduleCount;
    }

    public int getModuleCount() {
        return moduleCount;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getCurrentSize() {
        return this.currentSize;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int getCurrentCount() {
        return this.currentCount;
    }

    public void setTransferStatus(int status) {
        this.transferStatus = status;
    }

    public int getTransferStatus() {
        return this.transferStatus;
    }

    /**
     * Integer division truncates and 1 is then added, so the result is at least 1 whenever current
     * does not exceed total. For example, an accepted module with count 5000 and current 2500
     * gives 2500/1000 = 2, so 3. Any other module with 1073741824 bytes left gives 1073741824 /
     * 524288000 = 2, so 3.
     */
    public int getLeftTime() {
        int leftTime = 0;
        if (Util.isBaseDBModule(moduleType)) {
            leftTime = (this.moduleCount - this.currentCount) / 1000;
        } else {
            leftTime = (int)((this.moduleSize - this.currentSize) / (500*1024*1024));
        }
        leftTime += 1;
        return leftTime;
    }
}
