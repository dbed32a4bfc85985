/*
 * Computes the toolbar title to show while a large collapsing header scrolls, fading the title in
 * as the header collapses, and decides whether the large-title layout applies on the current
 * device and window. The two ViewGroup overloads reduce to the int overload. That overload derives
 * a collapse distance from the header height minus the toolbar and status bar heights, picks an
 * alpha from the scroll state and hands it to tintTitle. tintTitle resolves a color, applies the
 * alpha and wraps the text in a ForegroundColorSpan through getColoredString. The height helpers
 * take a WeakReference but dereference it at once, so the context must still be alive when they
 * run.
 */
package com.teltario.commonres;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class AsusResBigTitleUtils {

    public static CharSequence getFadingEffectTitle(final ViewGroup appBar, final int verticalOffset,
                                                    Activity activity, CharSequence title) {
        // A colorRes of 0 makes tintTitle fall back to the theme's action bar item color.
        return getFadingEffectTitle(appBar, verticalOffset, activity, title, 0);
    }

    public static CharSequence getFadingEffectTitle(final ViewGroup appBar, final int verticalOffset,
                                                    Activity activity, CharSequence title, int colorRes) {
        // With no first child the title is returned as is, with no tint applied.
        if (appBar.getChildAt(0) != null) {
            return getFadingEffectTitle(appBar.getChildAt(0).getTop(), verticalOffset, activity, title, colorRes);
        }
        return title;
    }

    public static CharSequence getFadingEffectTitle(final int top, final int scrollRange, Activity activity,
                                                    CharSequence title, int colorRes) {
        // Distance the header travels before the title becomes fully opaque.
        int expandFinalYPos =
                ((int) activity.getResources().getDimension(R.dimen.asusres_cn_big_title_header_height))
                        - AsusResBigTitleUtils.getToolbarHeight(new WeakReference<>(activity.getBaseContext()))
                        - AsusResBigTitleUtils.getStatusBarHeight(new WeakReference<>(activity.getBaseContext()));

        // A negative offset always gives a transparent title and a positive one an opaque title;
        // only an offset of exactly 0 reaches the checks on top.
        if (scrollRange < 0) {
            return tintTitle(activity, title, 0, colorRes);
        } else if (scrollRange > 0) {
            return tintTitle(activity, title, 255, colorRes);
        } else if (top < -expandFinalYPos) {
            return tintTitle(activity, title, 255, colorRes);
        } else if (top < -expandFinalYPos / 2) {
            return tintTitle(activity, title,
                    (int) ((-top - expandFinalYPos / 2f) * 255f / (expandFinalYPos / 2f)), colorRes);
        }
        // A top at or above -expandFinalYPos / 2 (less than halfway collapsed) leaves the title
        // transparent.
        return tintTitle(activity, title, 0, colorRes);
    }

    public static boolean isSupportBigTitle(Activity activity) {
        // One of the two UI version checks must pass first; after that only portrait on a device
        // accepted by isCNDevice qualifies, and from API 24 not in multi-window mode.
        if (!(AsusResUtils.isZenUIEight(activity) || AsusResUtils.isZenUISeven(activity))) {
            return false;
        }
        if (AsusResUtils.isCNDevice(activity) && !isLandScape(activity)) {
            // isInMultiWindowMode exists only from API 24, so older releases skip that check and
            // return true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return !activity.isInMultiWindowMode();
            }
            return true;
        }
        return false;
    }

    private static boolean isLandScape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Null or empty titles come back unchanged. colorRes is used as a packed ARGB color, not a
     * resource id: its RGB is kept and its alpha replaced, so 0xFF2196F3 with alpha 127 becomes
     * 0x7F2196F3.
     */
    private static CharSequence tintTitle(Activity activity, CharSequence title, int alpha, int colorRes) {
        if (title != null) {
            String titleStr = title.toString();
            if (!TextUtils.isEmpty(titleStr)) {
                int itemColor = colorRes;
                // When no color is passed, reads asusresActionBarItemColor from the theme declared
                // for this activity; a failed lookup leaves itemColor at 0.
                if (colorRes == 0) {
                    try {
                        itemColor = AsusResTheme.getAttributeColorRes(activity,
                                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme,
                                R.attr.asusresActionBarItemColor);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // getAttributeColorRes returns transparent (0) when the attribute is missing, and
                // 0 here means the plain title is shown.
                if (itemColor == 0) {
                    return title;
                } else {
                    itemColor = Color.argb(alpha, Color.red(itemColor), Color.green(itemColor), Color.blue(itemColor));
                    return getColoredString(titleStr, itemColor);
                }
            }
        }
        return title;

    }

    private static SpannableStringBuilder getColoredString(String string, int textColor) {


        ForegroundColorSpan colors = new ForegroundColorSpan(textColor);

        SpannableStringBuilder ssbName = new SpannableStringBuilder(string);
        // The span covers the whole string, and the exclusive flags keep text appended later at
        // either end uncolored.
        ssbName.setSpan(colors, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssbName;
    }

    public static int getToolbarHeight(WeakReference<Context> context) {
        return context.get().getResources().getDimensionPixelSize(R.dimen.asusres_actionbar_height);
    }

    public static int getStatusBarHeight(WeakReference<Context> context) {
        int result = 0;
        // getIdentifier returns 0 when the platform defines no such dimen, which leaves the height
        // at 0.
        int resourceId = context.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.get().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
