/*
 * Callback passed to getModuleInfo, which hands it the finished ModuleInfo.
 */
package com.teltario.datatransfer.wireless.content.manager;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;

public interface InterfaceModuleManager
{
    void addOneModule(ModuleInfo moduleInfo);
}
