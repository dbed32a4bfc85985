/*
 * Decides whether the device uses scoped storage and derives the screenshot location from that
 * answer. supportScopedStorage consults the DeviceInfo singleton and the SDK level.
 * getRelativePath and getScreenshotDirectory each call it and choose between a Screenshots folder
 * under the shared Pictures directory and one at the storage root.
 */
package com.teltario.datatransfer.wireless.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class EnvConfig {

    private static final String TAG = "EnvConfig";

    // Screenshots
    private static final String SCREENSHOTS_DIR_NAME = "Screenshots";

    public static boolean supportScopedStorage() {
        DeviceInfo.Device currentDevice = DeviceInfo.getInstance().getCurrentDevice();
        boolean support = false;

        switch (currentDevice) {
            case D_ZS630KL:
            case D_ZS670KS:
            case D_ZS660KL:
            case D_ZS661KS:
                // these devices never use scoped storage
                break;
            default:
                // Every other device, D_UNKNOWN included, counts as scoped only on SDK 30 or
                // later; on SDK 29 this returns false.
                if (Build.VERSION.SDK_INT >= 30) {
                    support = true;
                }
                break;
        }

        Log.d(TAG, "supportScopedStorage() = " + support);
        return support;
    }

    /**
     * return relative path of the screenshots directory
     */
    public static String getRelativePath() {

        boolean support = supportScopedStorage();
        if (support) {
            // With the standard DIRECTORY_PICTURES value this gives "Pictures/Screenshots";
            // otherwise only "Screenshots".
            return Environment.DIRECTORY_PICTURES + File.separator + SCREENSHOTS_DIR_NAME;
        } else {
            return SCREENSHOTS_DIR_NAME;
        }
    }

    public static File getScreenshotDirectory(Context context) {

        File screenshotDir;
        if (supportScopedStorage()) {
            File picturesDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            screenshotDir = new File(picturesDir, SCREENSHOTS_DIR_NAME);
        } else {
            File rootDir = Environment.getExternalStorageDirectory();
            screenshotDir = new File(rootDir, SCREENSHOTS_DIR_NAME);
        }

        // mkdir creates only the last level, so null comes back when the parent is missing or
        // creation fails.
        if (screenshotDir.exists()) {
            return screenshotDir;
        } else if (screenshotDir.mkdir()) {
            return screenshotDir;
        }

        return null;
    }
}
