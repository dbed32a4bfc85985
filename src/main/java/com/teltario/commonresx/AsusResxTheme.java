package com.teltario.commonresx;

import android.content.Context;

import com.teltario.commonres.AsusResTheme;

/**
 * The AndroidX twin of commonres' AsusResTheme.
 */
public class AsusResxTheme {

    /**
     * Any night-mode value other than YES counts as light, as in AsusResTheme.
     */
    public static boolean isLightTheme(Context context) {
        return AsusResTheme.isLightTheme(context);
    }
}
