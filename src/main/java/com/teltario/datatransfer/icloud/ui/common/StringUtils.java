package com.teltario.datatransfer.icloud.ui.common;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
