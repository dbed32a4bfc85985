/*
 * Defines a single-method listener notified whenever an AppDataInfo update arrives.
 */
package com.teltario.datatransfer.wireless.appdata;

import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;

public interface AppDataInfoListener {
    void appDataInfoChanged(AppDataInfo appDataInfo);
}
