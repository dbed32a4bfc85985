/*
 * Defines hooks called around restoring one app's data: one before the restore and one after.
 */
package com.teltario.datatransfer.wireless.appdata.Impl;

import com.teltario.datatransfer.wireless.bean.AppInfo;

public interface AppDataRestoreProcessor {

    void postProcessBeforeAppDataRestore(final AppInfo app);

    void postProcessAfterAppDataRestore(final AppInfo app);
}
