/*
 * Advertises this device on the local network through Android's DNS-SD service discovery. The
 * service name is built from the device name, with type _http._tcp. and port 8988. The manager and
 * listener are kept in static fields so that unRegisterService can pass back the same listener;
 * registerServer must run first. The registration callbacks only log, and errors are caught and
 * logged rather than rethrown, so callers cannot tell whether registration succeeded.
 */
package com.teltario.datatransfer.wireless.wifi;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

public class NSDUtil {
    private static NsdManager nsdManager;
    public static final String TAG="NSDUtil";

    private static NsdManager.RegistrationListener nsRegListener;


    public static void registerServer(Context context) {
        Logger.d(TAG,"registerServer");
        try {
            NsdServiceInfo serviceInfo = new NsdServiceInfo();

            serviceInfo.setServiceName("NSD_DataMover_Service@" + Util.getDeviceName(context));
            serviceInfo.setServiceType("_http._tcp.");
            // The port is only announced here; nothing in this class listens on it.
            serviceInfo.setPort(8988);

            // Each call replaces the stored listener, so only the latest registration can be
            // unregistered.
            nsRegListener = new NsdManager.RegistrationListener() {
                @Override
                public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Logger.d(TAG,"Unregistration Failed");
                }

                @Override
                public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                    Logger.d(TAG,"Service Unregistered");
                }

                @Override
                public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                    Logger.d(TAG,"Service Registered");
                }

                @Override
                public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Logger.d(TAG,"Registration Failed");

                }
            };

            nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, nsRegListener);
        }catch (Exception ex){
            Logger.e(TAG,"registerServer: "+ex);
        }
    }

    /**
     * If registerServer never reached the point where the manager is stored, the null manager's
     * exception is caught and only logged.
     */
    public static void unRegisterService(){
        Logger.d(TAG,"unregisterService");
        try {
            nsdManager.unregisterService(nsRegListener);
        }catch (Exception ex){
            Logger.e(TAG,"unregisterService: "+ex);
        }

    }
}
