/*
 * Listens for two broadcast actions and passes the "data" string extra of the connected action to
 * a NearbyListener. A caller builds it with a context, sets the listener, then calls register, and
 * later calls unregister. The listener must be set before a connected broadcast arrives, because
 * onReceive calls it without a null check.
 */
package com.teltario.datatransfer.wireless.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltario.datatransfer.wireless.config.Logger;

public class NearByReceiver extends BroadcastReceiver {
	private static final String TAG = "NearByReceiver";

	private Context mContext = null;

	private NearbyListener mNearbyListener = null;

	private static final String GET_HOTSPOT_ACTION = "com.quanonix.adtres.GET_HOTSPOT";
	private static final String NEARBY_CONNECTED_ACTION = "com.quanonix.adtres.NEARBY_CONNECTED";

	public NearByReceiver(Context context) {
		super();
		this.mContext = context;
	}

	public void setNearbyListener(NearbyListener listener) {
		mNearbyListener = listener;
	}

	public void register() {
		final IntentFilter nearbyIntentFilter = new IntentFilter();
		nearbyIntentFilter.addAction(NEARBY_CONNECTED_ACTION);
		nearbyIntentFilter.addAction(GET_HOTSPOT_ACTION);

		try {
			// Registering on the application context means unregister must use that same context,
			// which it does.
			mContext.getApplicationContext().registerReceiver(this, nearbyIntentFilter);
		} catch (Exception e) {
			Logger.e(TAG, "register exception: " + e.toString());
		}
	}

	public void unregister() {
		try {
			// Any failure here is ignored, for example unregistering a receiver that was never
			// registered or was already removed.
			mContext.getApplicationContext().unregisterReceiver(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(TAG, "onReceive: " + intent.toString());

		String data = intent.getStringExtra("data");

		if (NEARBY_CONNECTED_ACTION.equals(intent.getAction())) {
			// String.valueOf turns a missing extra into the text "null", so the listener always
			// receives a non-null String.
			mNearbyListener.connected(String.valueOf(data));
		}
	}

	public interface NearbyListener {
		public void connected(String data);
	}

}
