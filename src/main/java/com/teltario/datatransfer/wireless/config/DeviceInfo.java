/*
 * Identifies the running device once per process by matching Build.DEVICE and Build.MODEL against
 * the Device enum, and keeps the match in a lazily created singleton. getInstance builds the
 * instance on its first call; the constructor runs the match and logs the result. getCurrentDevice
 * then returns the same enum constant every time.
 */
package com.teltario.datatransfer.wireless.config;

import android.os.Build;
import android.util.Log;

public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    public enum Device {
        D_UNKNOWN ("UNKNOWN", "UNKNOWN"),
        D_ZS620KL ("ASUS_Z01R_1", "ASUS_Z01R"),
        D_ZS600KL ("ASUS_Z01QD_1", "ASUS_Z01QD"),
        D_ZS630KL ("ASUS_I01WD", "ASUS_I01"),
        D_ZS660KL ("ASUS_I001_1", "ASUS_I001D"),
        D_ZS661KS ("ASUS_I003_1", "ASUS_I003D"),
        D_ZS670KS ("ASUS_I002D", "ASUS_I002D"),
        D_ZS675KW ("ASUS_I007D", "ASUS_I007D");

        private String mDeviceName;
        private String mModelName;

        Device(String deviceName, String modelName) {
            setDeviceName(deviceName);
            setModelName(modelName);
        }

        private boolean isSameDeviceName(String deviceName) {

            if (null != deviceName) {
                // A prefix test on the upper-cased input, so a stored name "ABC_1" matches
                // "abc_1x"; a null name never matches.
                return deviceName.toUpperCase().startsWith(mDeviceName);
            }

            return false;
        }

        private boolean isSameModelName(String modelName) {

            if (null != modelName) {
                return modelName.toUpperCase().startsWith(mModelName);
            }

            return false;
        }

        private void setDeviceName(String deviceName) {
            mDeviceName = deviceName.toUpperCase();
        }

        private void setModelName(String modelName) {
            mModelName = modelName.toUpperCase();
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public String getModelName() {
            return mModelName;
        }
    }

    // initialize
    private static DeviceInfo sSingleton;
    private static final Object sLock = new Object();
    /**
     * Double-checked locking: the outer test skips the lock once the instance is set, and the
     * inner test stops two first callers from both constructing one.
     */
    public static DeviceInfo getInstance() {
        if (sSingleton == null) {
            synchronized (sLock) {
                if (sSingleton == null) {
                    sSingleton = new DeviceInfo();
                }
            }
        }
        return sSingleton;
    }

    private Device mDevice;

    private DeviceInfo() {
        checkDeviceInfo();
    }

    private void checkDeviceInfo() {
        // compare device name and model name
        // if match then set that device
        // or set D_UNKNOWN device
        String deviceName = Build.DEVICE;
        String modelName = Build.MODEL;

        mDevice = matchDevice(deviceName, modelName);

        logDeviceInfo();
    }

    private Device matchDevice(String deviceName, String modelName) {

        Device result = Device.D_UNKNOWN;

        // values() returns constants in declaration order and the first hit wins, so D_UNKNOWN is
        // tested too and matches any device or model name starting with UNKNOWN; with no hit the
        // result stays D_UNKNOWN.
        for (Device device : Device.values()) {

            boolean isSameDevice =  device.isSameDeviceName(deviceName)
                    || device.isSameModelName(modelName);

            if (isSameDevice) {
                result = device;
                break;
            }
        }

        // The chosen constant's stored names are overwritten with the actual upper-cased Build
        // values, so getDeviceName and getModelName report this device rather than the table
        // entry. Enum constants are shared, so this changes that constant for every later caller.
        result.setDeviceName(deviceName);
        result.setModelName(modelName);

        return result;
    }

    private void logDeviceInfo() {
        Log.v(TAG, "Device = " + mDevice);
        Log.v(TAG, "device name = " + mDevice.getDeviceName());
        Log.v(TAG, "model name = " + mDevice.getModelName());
    }

    public Device getCurrentDevice() {
        return mDevice;
    }
}
