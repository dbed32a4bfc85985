/*
 * Holds one data category's type, name, description, count, size, estimated time and selection
 * flag for the transfer UI. hasData decides emptiness differently by category.
 */
package com.teltario.datatransfer.icloud.ui.common;

public class ModuleInfo {

    /**
     * Base database categories count as having data when itemCount is above zero; every other type
     * uses dataSize instead. A category with items but zero size therefore counts as empty unless
     * Util.isBaseDBModule accepts its type.
     */
    public boolean hasData() {
        if (Util.isBaseDBModule(getModuleType())) {
            return getItemCount() > 0;
        } else {
            return getDataSize() > 0L;
        }
    }

    /**
     * 资料类型
     */
    private int moduleType = -1;
    /**
     * Starts at -1, as moduleType does, until a setter assigns it; it is read and written through
     * getCloudModuleType and setCloudModuleType.
     */
    private int cloudContentType = -1;
    /**
     * 资料名称
     */
    private String moduleName = "";
    /**
     * 资料描述
     */
    private String description = "";
    /**
     * 资料数量 (每个item一个数量）
     */
    private int itemCount = 0;
    /**
     * 资料大小
     */
    private long dataSize = 0;
    /**
     * item是否该被选中
     */
    private boolean choose = false;
    /**
     * 预计传输时间
     */
    private long leftTime = 0;

    /**
     * Returns cloudContentType despite the accessor's name.
     */
    public int getCloudModuleType() {
        return cloudContentType;
    }

    public void setCloudModuleType(int cloudContentType) {
        this.cloudContentType = cloudContentType;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
