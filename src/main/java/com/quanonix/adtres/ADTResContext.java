/*
 * Holds one public static flag that other code can read and set.
 */
package com.quanonix.adtres;

public class ADTResContext {
    public static boolean isLaunchFromWW_OOBE = false;
}
