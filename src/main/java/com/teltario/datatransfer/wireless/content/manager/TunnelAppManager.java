/*
 * Starts the restore of one app's data through the shared tunnel manager and follows its progress.
 * The manager registers itself as the status listener for the package. It then keeps the latest
 * restore status per package in a map, which callers poll with inquireRestoreStatus, and passes
 * percent and status on to the progress callback given to restoreTunnelAppData.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.tunnel.InterfaceTunnelAppStatusListener;
import com.teltario.datatransfer.wireless.tunnel.InterfaceTunnelRestoreProgress;
import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;
import com.quanonix.adtres.Logger;

import java.util.HashMap;
import java.util.Map;

public class TunnelAppManager extends FileManager implements InterfaceTunnelAppStatusListener {
	public static final String TAG = "TunnelAppManager";
	/**
	 * Guarded by its own monitor, because status updates and status queries may come from
	 * different threads.
	 */
	private Map<String, String> restoreStatusMap = new HashMap<String, String>();
	private InterfaceTunnelRestoreProgress mInterfaceTunnelRestoreProgress = null;

	public TunnelAppManager(Context context, Task task) {
		super(context, task);
	}

	public void restoreTunnelAppData(String appPkgName, String appDir, String pickFile,
			InterfaceTunnelRestoreProgress mInterfaceTunnelRestoreProgress) {
		this.mInterfaceTunnelRestoreProgress = mInterfaceTunnelRestoreProgress;
		// With a blank package name or directory, nothing is registered or started, although the
		// callback is still stored.
		if (appPkgName != null && appDir != null && appPkgName.length() > 0 && appDir.length() > 0) {
			// The listener is registered before the restore starts, so status updates raised by
			// the restore reach this instance.
			AppContext.dataComModule.getModuleManager().setRestoreTunnelListener(appPkgName, this);
			AppContext.dataComModule.getTunnelManager().restoreOneApp(appPkgName, appDir, pickFile);
		}
	}

	public String inquireRestoreStatus(String pkgName) {
		// A package with no recorded status yet reads as "continue".
		String ret = "continue";
		synchronized (restoreStatusMap) {
			String status = restoreStatusMap.get(pkgName);
			if (status != null) {
				ret = status;
			}
		}

		return ret;
	}

	@Override
	public void updateTunnelAppStatus(TunnelApp tunnelApp) {
		Logger.d(TAG, "updateTunnelAppStatus: " + tunnelApp.toString());
		synchronized (restoreStatusMap) {
			// Only restore actions are recorded. The progress callback runs while the map lock is
			// held, and it needs restoreTunnelAppData to have set it first.
			if (tunnelApp.appAction.equals("restore")) {
				restoreStatusMap.put(tunnelApp.appPackageName, tunnelApp.appStatus);
				mInterfaceTunnelRestoreProgress.progressChange(tunnelApp.appPercent, tunnelApp.appStatus);
			}
		}
	}

	// Only restore status updates are handled here
	@Override
	public void addOneTunnelApp(TunnelApp tunnelApp) {
	}
}
