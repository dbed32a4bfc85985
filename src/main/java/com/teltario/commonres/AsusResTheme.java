/*
 * Reads theme values: whether the night mode flag is off, and single color, drawable or color
 * state list attributes taken from a given style resource through the context's theme. Each getter
 * returns transparent or null when attr is 0, and recycles its TypedArray after reading.
 */
package com.teltario.commonres;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class AsusResTheme {

    public static boolean isLightTheme(Context context) {
        // Only an explicit night mode yes counts as dark; undefined and no-night modes both report
        // a light theme.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getAttributeColorRes(Context context, int styleRes, int attr) {
        int color = Color.TRANSPARENT;
        if (attr != 0) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(styleRes, new int[]{attr});
            // A missing attribute also yields transparent, which tintTitle treats as no color.
            color = ta.getColor(0, Color.TRANSPARENT);
            ta.recycle();
        }
        return color;
    }

    public static Drawable getAttributeDrawableRes(Context context, int styleRes, int attr) {
        Drawable drawable = null;
        if (attr != 0) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(styleRes, new int[]{attr});
            drawable = ta.getDrawable(0);
            ta.recycle();
        }
        return drawable;
    }

    public static ColorStateList getAttributeColorStateListRes(Context context, int styleRes, int attr) {
        ColorStateList colorStateList = null;
        if (attr != 0) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(styleRes, new int[]{attr});
            colorStateList = ta.getColorStateList(0);
            ta.recycle();
        }
        return colorStateList;
    }
}
