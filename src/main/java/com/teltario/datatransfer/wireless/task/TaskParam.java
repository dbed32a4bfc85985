/*
 * Mutable holder for one task's content type, work type, module info and file path, which default
 * to 0, 0, null and an empty string. Task's constructor copies all of these fields except the file
 * path.
 */
package com.teltario.datatransfer.wireless.task;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;

public class TaskParam {
    private int contentType = 0;
    private int workType = 0;
    private ModuleInfo moduleInfo = null;
    private String filePath = "";

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
