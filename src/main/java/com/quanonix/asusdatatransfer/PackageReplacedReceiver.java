/*
 * Receiver that, for any intent delivered to it, calls Utilities.enableLauncherInAllApps with true
 * and reads nothing from the intent.
 */
package com.quanonix.asusdatatransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageReplacedReceiver  extends BroadcastReceiver {
	private static final String LOGTAG = PackageReplacedReceiver.class.getSimpleName();

	public PackageReplacedReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v(LOGTAG, "Enable launcher in all apps");
		Utilities.enableLauncherInAllApps(context, true);
	}
}
