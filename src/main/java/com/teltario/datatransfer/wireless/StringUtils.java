package com.teltario.datatransfer.wireless;

/**
 * String helpers shared by the transfer engine.
 */
public class StringUtils {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
