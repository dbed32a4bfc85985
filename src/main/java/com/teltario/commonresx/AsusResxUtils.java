package com.teltario.commonresx;

import android.content.Context;

import com.teltario.commonres.AsusResUtils;

/**
 * The AndroidX twin of commonres' AsusResUtils: themes that descend from the Material Components
 * themes, so that AppCompatActivity screens and Material widgets work.
 */
public class AsusResxUtils {

    public static int getAsusResxThemeStyle(Context context) {
        return getAsusResxThemeStyle(context, AsusResxTheme.isLightTheme(context));
    }

    public static int getAsusResxThemeStyle(Context context, boolean useLightTheme) {
        return useLightTheme ? R.style.Theme_AsusResx_Light : R.style.Theme_AsusResx;
    }

    /**
     * Must run after the activity's theme is set, as AsusResUtils.setupAdditionalThemeAttr.
     */
    public static void setupAdditionalThemeAttr(Context context) {
        AsusResUtils.setupAdditionalThemeAttr(context);
    }
}
