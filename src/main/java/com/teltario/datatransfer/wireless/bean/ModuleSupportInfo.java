/*
 * Records, for one module type, whether it is supported and a count. moduleType defaults to -1 and
 * isSupport to true until set, and there is no further logic.
 */
package com.teltario.datatransfer.wireless.bean;

public class ModuleSupportInfo {
    private int moduleType = -1;
    private boolean isSupport = true;
    private int count = 0;


    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
