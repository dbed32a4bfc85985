package com.teltario.commonres;

import java.lang.reflect.Method;

/*
 * Reads the device's SKU system property, as com.quanonix.adtres.Utilities.getSKU does.
 */
public final class SystemProperty {
    private SystemProperty() {
    }

    public static String getSku() {
        String sku = get("ro.vendor.build.asus.sku");
        return sku.isEmpty() ? get("ro.build.asus.sku") : sku;
    }

    private static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
