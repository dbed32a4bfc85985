/*
 * Groups a ConnectivityManager.NetworkCallback with an id string and an availability flag, all as
 * public mutable fields.
 */
package com.teltario.datatransfer.wireless.bean;

import android.net.ConnectivityManager;

public class NetworkCallbackWrapper {
    public String netWorkId = "";
    public boolean isOnAvailableCalled = false;
    public ConnectivityManager.NetworkCallback netWorkCallback = null;
}
