/*
 * Tracks whether the device has a network connection, and computes a free-space threshold scaled
 * to the data partition's size. start_work registers an inner receiver for connectivity-change
 * broadcasts on the service. Each such broadcast refreshes mNetworkConnected through
 * Utility.is_network_connected, and isNetworkConnected returns the last value seen. stop_work
 * unregisters that same receiver, so it must follow start_work. getLowStorageThreshold is static
 * and does not touch this state.
 */
package com.quanonix.idevicecloud.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.iCloudService;

import java.io.File;

public class PhoneStatus
{
    static final String TAG = PhoneStatus.class.getSimpleName();
    int m_cachedBatteryLvl = 0;
    boolean misCharging = false;

    public static final int NETWORK_STATE_NOT_AVAILABLE = 0;
    public static final int NETWORK_ONLY_MOBILE_NETWORK = 1;
    public static final int NETWORK_WIFI_NETWORK_AVAILABLE = 2;

    iCloudService m_srv;
    /**
     * Stays false until the first connectivity broadcast arrives after start_work.
     */
    private boolean mNetworkConnected = false;

    public PhoneStatus(iCloudService srv)
    {
        m_srv = srv;
    }

    public void start_work()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        m_batteryListener = new PhoneStatusReceiver();
        // The receiver instance is kept in m_batteryListener so stop_work can unregister the same
        // object.
        m_srv.registerReceiver(m_batteryListener, intentFilter);
    }


    public boolean isNetworkConnected ()
    {
        return mNetworkConnected;
    }

    public void stop_work()
    {
        m_srv.unregisterReceiver(m_batteryListener);
    }

    PhoneStatusReceiver m_batteryListener = null;

    class PhoneStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Utility.stringEquals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION))
            {
                Intent msg = new Intent(m_srv, iCloudService.class);
                msg.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Only the cached flag is updated here; callers read it back through
                // isNetworkConnected.
                mNetworkConnected = Utility.is_network_connected (context);
                Logger.d(TAG, "networkConnected :" + mNetworkConnected);
            }
        }
    }

    public static long getLowStorageThreshold() {
        long lowStorageThreshold = 0;
        try {
            // Get total storage of the data partition
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long totalBytes = stat.getTotalBytes();

            // Round the total size up to the next power of two
            long minStorage = (long) Math.pow(2, (long) Math.floor((Math.log(totalBytes)/Math.log(2))) + 1);

            if (minStorage >= 0x800000000L) { //32GB
                lowStorageThreshold = 1200 * 0x100000;    //1.2GB
            } else if (minStorage >= 0x400000000L) { //16GB
                lowStorageThreshold = 600 * 0x100000;     //600MB
            } else {
                // Zero total bytes makes the logarithm negative infinity, and pow then yields 0,
                // which lands here.
                lowStorageThreshold = 400 * 0x100000;     //400MB
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when reading the partition stats throws, so callers get 0 rather than an
        // exception.
        return lowStorageThreshold;
    }
}
