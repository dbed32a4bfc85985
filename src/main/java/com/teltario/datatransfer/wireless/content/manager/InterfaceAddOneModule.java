/*
 * Single-method callback that receives one ModuleInfo per call.
 */
package com.teltario.datatransfer.wireless.content.manager;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;

public interface InterfaceAddOneModule
{
    void addOneModule(ModuleInfo moduleInfo);
}
