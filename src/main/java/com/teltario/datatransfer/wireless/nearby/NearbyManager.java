/*
 * Ties a Context to a NearByReceiver built from it; only the private constructor creates
 * instances, so construction happens inside this class.
 */
package com.teltario.datatransfer.wireless.nearby;

import android.content.Context;

public class NearbyManager {

	private final static String TAG = "NearbyManager";

	private static NearbyManager mNearbyManger = null;

	private Context mContext = null;

	private NearByReceiver mNearByReceiver = null;

	private NearbyManager(Context context) {
		mContext = context;
		mNearByReceiver = new NearByReceiver(context);
	}

}
