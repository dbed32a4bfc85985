/*
 * Applies the library's look to an app: it sets status and navigation bar colors and flags, swaps
 * preference row layouts and pads preference lists, restyles framework or app search views, maps
 * the system_theme_type setting to theme style resources, and triggers list and switch haptics.
 * Device traits (CN SKU, ROG, ZenUI levels, short-edge cutout) are looked up once and cached as
 * "true"/"false" strings in static fields shared by every caller for the life of the process. Many
 * view helpers catch every exception and only print it, so a missing framework view leaves the
 * screen partly styled rather than crashing.
 */
package com.teltario.commonres;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

import androidx.annotation.ColorInt;

import java.util.Arrays;
import java.util.Objects;

/**
 * Provides ASUS resource methods that are common to multiple asus applications.
 */
public class AsusResUtils {
    private static final String TAG = AsusResUtils.class.getSimpleName();

    /**
     * Caches filled through hasSystemFeature: empty means not yet asked, otherwise "true" or
     * "false". Once set, a value never changes, so a later feature change is not seen until the
     * process restarts.
     */
    private static String isCN = "";
    private static String isRogDevice = "";
    /**
     * Filled by isSupportCutoutModeToShortEdges from a screen measurement rather than a feature
     * flag; below API R it is never set.
     */
    private static String isSupportCutoutModeToShortEdges = "";
    private static String isZenUIEight = "";
    private static String isZenUIFourPFive = "";
    private static String isZenUISeven = "";

    /**
     * Clear preference activity headers background.
     *
     * @param activity the PreferenceActivity
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void clearPreferenceActivityHeadersBg(Activity activity) {
        // Looks up the framework's internal "headers" id at run time; if it is absent, no view is
        // found and the resulting NullPointerException is caught and printed, leaving the
        // background untouched.
        try {
            ViewGroup viewParent = activity.findViewById(activity.getResources().getIdentifier(
                    "headers", "id", "android"));
            viewParent.setBackground(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changing the visibility of light-status bar.
     *
     * @param activity the Activity to apply.
     * @param set      if using true to set light-status bar.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Deprecated
    public static void setLightStatusBar(Activity activity, boolean set) {
        // Kept for older callers; behaves exactly like setStatusBar(activity, set).
        setStatusBar(activity, set);
    }

    /**
     * Changing the visibility of light status bar based from system theme type.
     *
     * @param activity the Activity to apply
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBar(Activity activity) {
        // Light status bar (dark icons) when AsusResTheme reports a light theme, otherwise the
        // flag is cleared.
        boolean isLightTheme = AsusResTheme.isLightTheme(activity);
        setStatusBar(activity, isLightTheme);
    }

    /**
     * Changing the visibility of light status bar.
     *
     * @param activity the Activity to apply
     * @param set      if using true to set light-status bar
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBar(Activity activity, boolean set) {
        try {
            View decorView = activity.getWindow().getDecorView();
            int newUiOptions = decorView.getSystemUiVisibility();
            // Compares only the light-status bit with the wanted value and returns when they
            // already match (e.g. set = true with the bit already on), which avoids a needless
            // setSystemUiVisibility call; the branches below keep all other bits.
            if ((newUiOptions & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) ==
                    (set ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0)) {
                return;
            }
            if (set) {
                newUiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(newUiOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets ripple for bottom navigation view, using theme color as accent color to set.
     *
     * @param context        the context to apply
     * @param navigationView the BottomNavigationView to set ripple
     */
    public static void setBottomNavigationViewRipple(Context context, View navigationView) {
        int color;
        // Resolves colorAccent through the current theme with references followed, so
        // typedValue.data holds the final ARGB value; only an exception switches to the fixed
        // fallback color below.
        try {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            color = typedValue.data;
        } catch (Exception exception) {
            exception.printStackTrace();
            color = Color.parseColor("#0dafed");
        }
        setBottomNavigationViewRipple(context, navigationView, color);
    }

    /**
     * Sets ripple for the {@link BottomNavigationView} with a desired accent color.
     *
     * @param context        the context to apply
     * @param navigationView the BottomNavigationView to set ripple
     * @param color          the desired accent color to set ripple
     */
    public static void setBottomNavigationViewRipple(Context context, View navigationView, @ColorInt int color) {
        // Only the empty state set survives the copyOfRange(..., 1, 2) below, so the
        // ColorStateList has one entry that matches every state and the ripple uses one color
        // whether or not the item is selected.
        int[][] rippleStates = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        // & binds tighter than |, so the RGB bits are kept and alpha is forced to 0x40 (about
        // 25%): 0xFF0DAFED becomes 0x400DAFED.
        int rippleColor = color & 0x00FFFFFF | 0x40000000;
        int[] rippleColors = new int[]{rippleColor};
        ColorStateList colorStateList = new ColorStateList(Arrays.copyOfRange(rippleStates, 1, 2), rippleColors);
        // The mask limits the ripple to the mask's bounds, the whole view; a mask's color is not
        // drawn, only its alpha shapes the ripple. The content layer is null, so the view's
        // previous background is replaced by nothing but the ripple.
        Drawable mask = new ColorDrawable(context.getColor(android.R.color.white));
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, mask);
        navigationView.setBackground(rippleDrawable);
    }

    /**
     * Sets navigation bar related parameters for this window, using system theme type to set.
     *
     * @param activity        the Activity to apply
     * @param isLightStatus   if using true to set light-status bar
     * @param navigationColor the desired navigation bar background color
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationBar(Activity activity, boolean isLightStatus, int navigationColor) {
        // From O on, a navigationColor of 0 means take asusresNavigationBarBgColor from the theme
        // that getAsusResThemeStyle picks for the light/dark flag; if that also yields 0, the
        // current bar color is left as it is, so fully transparent black cannot be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (navigationColor == 0) {
                int themeRes = getAsusResThemeStyle(activity, isLightStatus);
                navigationColor = AsusResTheme.getAttributeColorRes(activity, themeRes, R.attr.asusresNavigationBarBgColor);
            }

            if (navigationColor != 0) {
                activity.getWindow().setNavigationBarColor(navigationColor);
            }
            // setNavigationBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // set and FLAG_TRANSLUCENT_NAVIGATION is cleared, so both flags are adjusted on every
            // call, even when no color was set.
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            View decorView = activity.getWindow().getDecorView();
            int newUiOptions = decorView.getSystemUiVisibility();
            // The light-navigation-bar flag makes the bar draw dark buttons; it follows
            // isLightStatus here, and other visibility bits are kept.
            if (isLightStatus) {
                newUiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(newUiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int navigationBarBgColorLight = activity.getColor(R.color.asusres_navigation_bar_bg_color_light);
            int navigationBarBgOldColorLight = activity.getColor(R.color.asusres_navigation_bar_bg_old_color_light);
            int navigationBarBgColorDark;
            if (isRogAsSystemTheme(activity)) {
                navigationBarBgColorDark = activity.getColor(R.color.asusres_navigation_bar_bg_color_rog_dark);
            } else {
                navigationBarBgColorDark = activity.getColor(R.color.asusres_navigation_bar_bg_color_dark);
            }
            if (isZenUIFourPFive(activity)) {
                if (isLightStatus) {
                    if (isSupportNewNavigationBarBgColor(activity)) {
                        activity.getWindow().setNavigationBarColor(navigationBarBgColorLight);
                    } else {
                        activity.getWindow().setNavigationBarColor(navigationBarBgOldColorLight);
                    }
                } else {
                    activity.getWindow().setNavigationBarColor(navigationBarBgColorDark);
                }
            }
        }
    }

    /**
     * Sets navigation bar related parameters for this window, using system theme type to set.
     *
     * @param activity      the Activity to apply
     * @param isLightStatus if using true to set light-status bar
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationBar(Activity activity, boolean isLightStatus) {
        // 0 tells the three-argument form to take the bar color from the theme.
        setNavigationBar(activity, isLightStatus, 0);
    }

    /**
     * Sets navigation bar related parameters for the {@link android.view.Window} which <br>
     * use current {@link AsusResThemeStyle} to set.
     *
     * @param activity        the Activity to apply
     * @param navigationColor the desired navigation bar background color
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationBar(Activity activity, int navigationColor) {
        // The light or dark button choice comes from AsusResTheme.isLightTheme rather than a
        // parameter.
        boolean useLightTheme = AsusResTheme.isLightTheme(activity);
        int customizedNavigationColor = 0;
        int customizedTheme = 0;

        // Reads the theme declared for this activity in the manifest and takes
        // asusresNavigationBarBgColor from it; if the component cannot be found, the color stays
        // 0. A non-zero navigationColor then overrides it, and when both are 0 the bar keeps its
        // current color while the flags and the light-button bit are still applied.
        try {
            ActivityInfo ai = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0);
            customizedTheme = ai.theme;
            customizedNavigationColor = AsusResTheme.getAttributeColorRes(activity, customizedTheme, R.attr.asusresNavigationBarBgColor);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decorView = activity.getWindow().getDecorView();
        int newUiOptions = decorView.getSystemUiVisibility();
        if (useLightTheme) {
            newUiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        if (navigationColor != 0) {
            customizedNavigationColor = navigationColor;
        }

        decorView.setSystemUiVisibility(newUiOptions);
        if (customizedNavigationColor != 0) {
            activity.getWindow().setNavigationBarColor(customizedNavigationColor);
        }
    }

    /**
     * Sets navigation bar related parameters for the {@link android.view.Window} which <br>
     * use current {@link AsusResThemeStyle} to set.
     *
     * @param activity        the Activity to apply
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNavigationBar(Activity activity) {
        // 0 means use the color from the activity's manifest theme.
        setNavigationBar(activity, 0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isSupportNewNavigationBarBgColor(Context context) {
        // Checked on every call; unlike the device traits below, this feature result is not
        // cached.
        return context.getPackageManager().hasSystemFeature("navigationbar_support_new_default_color");
    }

    /**
     * Update layout.
     *
     * @param v the view to update layout
     */
    public static void updateLayout(View v) {
        try {
            // Sets top padding from asusres_activity_layout_padding_top and zeroes start, end and
            // bottom, so any padding the view had on those sides is lost.
            v.setPaddingRelative(0, v.getContext().getResources().
                    getDimensionPixelOffset(R.dimen.asusres_activity_layout_padding_top),
                    0, 0);
            // Scrollbars sit at the view's outer edge over the padding, and
            // setClipToPadding(false) lets ViewGroup children scroll into the top padding instead
            // of being cut off at it.
            v.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            if (v instanceof ViewGroup) {
                ((ViewGroup) v).setClipToPadding(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Update layout for PreferenceActivity.
     * If your preference items are expected to show a category title, see {@link #updateLayoutForPreferenceActivity(Activity, boolean)} as the Javadoc note.
     *
     * @param activity the Activity to update layout
     */
    public static void updateLayoutForPreferenceActivity(Activity activity) {
        // hasCategory = false only matters on CN devices, where it makes index 0 the first-place
        // category position.
        updateLayoutForPreferenceActivity(activity, false);
    }

    /**
     * Update layout for PreferenceActivity.
     *
     * @param activity    the Activity to update layout
     * @param hasCategory Is the value using true, if it expects to the preference items show a category title.<br><br>
     *                    ex: If your preference items like below:<br>
     *                    <table border="1" style="width:100%">
     *                    <tr>
     *                    <td>(pref_about)</td>
     *                    </tr>
     *                    <tr>
     *                    <td><font color="#006622">This title is PreferenceScreen that is not support for now.</font></td>
     *                    </tr>
     *                    <tr>
     *                    <td><font color="#BF0000">If you want to show a sentence title, please check to use this method.</font></td>
     *                    </tr>
     *                    </table>
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Deprecated
    public static void updateLayoutForPreferenceActivity(Activity activity, boolean hasCategory) {
        try {
            // android.R.id.list is the list a PreferenceActivity or PreferenceFragment shows;
            // without it the method does nothing.
            final ListView listView = activity.findViewById(android.R.id.list);
            if (listView != null) {
                // Removes the divider after the last row and gives the overscroll area below the
                // list a transparent drawable.
                listView.setFooterDividersEnabled(false);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

                if (activity instanceof PreferenceActivity) {
                    PreferenceScreen preferenceScreen = ((PreferenceActivity) activity).getPreferenceScreen();
                    if (preferenceScreen != null) {
                        // CN devices get CN layouts on categories and dialog-type rows,
                        // recursively; other devices only get the first-place layout on a leading
                        // category.
                        if (isCNDevice(activity)) {
                            updatePreferenceLayoutForCN(preferenceScreen, hasCategory);
                        } else {
                            updatePreferenceLayoutForWW(preferenceScreen);
                        }

                        // When the first top-level item is a PreferenceCategory the method returns
                        // here, so the list keeps its own padding; otherwise, and for activities
                        // that are not a PreferenceActivity or have no screen, updateLayout adds
                        // the top padding.
                        Preference preference = preferenceScreen.getPreference(0);
                        if (preference instanceof PreferenceCategory) {
                            return;
                        }
                    }
                }
                updateLayout(listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update layout for PreferenceFragment.
     *
     * @param root the View to update layout
     * @deprecated There is no need to call this method, because it can be applied by using {@link AsusResTheme.Base} theme style.
     * If your preference items is pointed to show a category title, see {@link #updateLayoutForPreferenceFragment(PreferenceFragment, View, boolean)} as the Javadoc note.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Deprecated
    public static void updateLayoutForPreferenceFragment(View root) {
        // Unlike the fragment overloads, this one swaps no preference layouts; it only adjusts the
        // list and pads it.
        try {
            ListView listView = root.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setFooterDividersEnabled(false);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                updateLayout(listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update layout for PreferenceFragment.
     *
     * @param root        the View to update layout
     * @param hasCategory Is the value using true, if it has category title that need to be show for PreferenceFragment.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void updateLayoutForPreferenceFragment(PreferenceFragment preferenceFragment, View root, boolean hasCategory) {
        try {
            final ListView listView = root.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setFooterDividersEnabled(false);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

                // Same steps as the activity version, but the screen comes from the fragment and
                // the CN check uses the root view's context.
                PreferenceScreen preferenceScreen = preferenceFragment.getPreferenceScreen();
                if (preferenceScreen != null) {
                    if (isCNDevice(root.getContext())) {
                        updatePreferenceLayoutForCN(preferenceScreen, hasCategory);
                    } else {
                        updatePreferenceLayoutForWW(preferenceScreen);
                    }

                    Preference preference = preferenceScreen.getPreference(0);
                    if (preference instanceof PreferenceCategory) {
                        return;
                    }
                }
                updateLayout(listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update layout for PreferenceFragment.
     *
     * @param root the View to update layout
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void updateLayoutForPreferenceFragment(PreferenceFragment preferenceFragment, View root) {
        updateLayoutForPreferenceFragment(preferenceFragment, root, false);
    }

    private static void updatePreferenceLayoutForWW(PreferenceGroup preferenceGroup) {
        // Only top-level items are inspected, and only a category at index 0 is changed; later
        // categories, nested groups and other preferences keep their layouts.
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            if (preferenceGroup.getPreference(i) instanceof PreferenceCategory) {

                if (i == 0) {
                    preferenceGroup.getPreference(i).setLayoutResource(
                            R.layout.asusres_preference_category_with_first_place_material);
                }
            }
        }
    }

    private static void updatePreferenceLayoutForCN(PreferenceGroup preferenceGroup,
                                                    boolean hasCategory) {
        // Recurses into each category before setting that category's own layout, so nested groups
        // are handled with indices counted inside each group. With hasCategory true, the category
        // at index 1 gets the first-place layout: [title row, Category A, Category B] gives A
        // first-place and B the normal CN layout. With false, only index 0 qualifies.
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            if (preferenceGroup.getPreference(i) instanceof PreferenceCategory) {
                updatePreferenceLayoutForCN(
                        (PreferenceGroup) preferenceGroup.getPreference(i), hasCategory);

                if ((!hasCategory && i == 0) || (hasCategory && i == 1)) {
                    preferenceGroup.getPreference(i).setLayoutResource(
                            R.layout.asusres_cn_preference_category_with_first_place_material);
                } else {
                    preferenceGroup.getPreference(i).setLayoutResource(
                            R.layout.asusres_cn_preference_category_material);
                }
            } else if (preferenceGroup.getPreference(i) instanceof MultiSelectListPreference ||
                    preferenceGroup.getPreference(i) instanceof RingtonePreference ||
                    preferenceGroup.getPreference(i) instanceof DialogPreference) {
                // Reached for MultiSelectListPreference, RingtonePreference or any
                // DialogPreference, which includes ListPreference and EditTextPreference; all
                // other rows keep their layout.
                preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusres_cn_preference_material);
            }
        }
    }

    /**
     * Updates details of an ASUS search view.
     * Improved background and margins.
     *
     * @param context    the context to apply
     * @param searchView the SearchView to update
     */
    public static void updateSearchView(Context context, ViewGroup searchView) {
        try {
            String packageName;
            // The framework SearchView keeps its parts under ids in the "android" package; any
            // other ViewGroup is looked up by the same id names in the app's package. A missing id
            // leaves a null view and the NullPointerException is caught, so changes made before it
            // stay applied.
            if(searchView instanceof SearchView) {
                packageName = "android";
            } else {
                packageName = context.getPackageName();
            }
            LinearLayout searchEditFrame = searchView.findViewById(
                    context.getResources().getIdentifier("search_edit_frame", "id", packageName));
            LinearLayout searchPlate = searchView.findViewById(
                    context.getResources().getIdentifier("search_plate", "id", packageName));
            LinearLayout searchSubmit = searchView.findViewById(
                    context.getResources().getIdentifier("submit_area", "id", packageName));

            // Moves the plate's background up to the edit frame so one background spans the text
            // field and submit area, then clears both inner backgrounds; if the plate has none,
            // nothing is moved.
            Drawable searchBg = searchPlate.getBackground();
            if (searchBg != null) {
                searchEditFrame.setBackground(searchBg);
                searchPlate.setBackgroundColor(Color.TRANSPARENT);
                searchSubmit.setBackgroundColor(Color.TRANSPARENT);
            }

            // Zeroes start and end margins only when the frame has margin-capable params;
            // requestLayout makes the new margins take effect.
            if (searchEditFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams =
                        (ViewGroup.MarginLayoutParams) searchEditFrame.getLayoutParams();
                marginParams.setMarginStart(0);
                marginParams.setMarginEnd(0);

                searchEditFrame.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of four fixed search backgrounds from the ROG theme state and isLightTheme. A null
     * isLightTheme fails on unboxing and a missing action bar fails in getActionBar calls; neither
     * is caught here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Deprecated
    public static void updateActionBarSearchView(Activity activity, SearchView searchView, Boolean isLightTheme) {
        if (isRogAsSystemTheme(activity)) {
            if (isLightTheme) {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_rog_light));
            } else {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_rog_dark));
            }
        } else {
            if (isLightTheme) {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_light));
            } else {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_dark));
            }
        }
        setupActionBarSearchView(activity, searchView);
    }

    /**
     * Updates details of an ASUS Material searchable ActionBar.
     *
     * this method need be called after AsusResTheme.Base theme to be applied for Ac window.
     *
     * Improved ActionBar background, inset and margins.
     *
     * @param activity   which {activity} category here.
     * @param searchView which {searchView} category here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateActionBarSearchView(Activity activity, SearchView searchView) {
        // If the asusresTextfieldSearchBackground drawable cannot be found, the action bar
        // background is set to null; requireNonNull throws when the activity has no action bar.
        Drawable actionBgDrawable = null;
        try {
            actionBgDrawable = AsusResTheme.getAttributeDrawableRes(activity, 0,
                    R.attr.asusresTextfieldSearchBackground);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        Objects.requireNonNull(activity.getActionBar()).setBackgroundDrawable(actionBgDrawable);
        setupActionBarSearchView(activity, searchView);
    }

    /**
     * Not wrapped in try/catch: a missing framework id, or an action bar view that is not a
     * Toolbar, throws to the caller. The container gets the library's horizontal padding and the
     * toolbar's content insets are zeroed, so that padding alone sets the side spacing.
     */
    private static void setupActionBarSearchView(Activity activity, SearchView searchView) {
        Window window = activity.getWindow();
        View deline = window.getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        int inset = activity.getResources().getDimensionPixelOffset(
                R.dimen.asusres_activity_layout_horizontal_padding);
        deline.setPadding(inset, 0, inset, 0);

        Toolbar actionsContainer = (Toolbar) window.getDecorView()
                .findViewById(activity.getResources().getIdentifier("action_bar", "id", "android"));
        actionsContainer.setContentInsetsAbsolute(0, 0);

        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        // Hides the title, home icon and up arrow and allows a custom view, leaving the bar to
        // custom content only.
        activity.getActionBar().setDisplayShowTitleEnabled(false);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
        activity.getActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getActionBar().setDisplayShowCustomEnabled(true);

        updateSearchView(activity, searchView);
    }

    /**
     * Toolbar counterpart of the deprecated action bar variant, with the same four-way background
     * choice; a null isLightTheme throws on unboxing.
     */
    @Deprecated
    public static void updateToolbarSearchView(Toolbar toolbar, SearchView searchView, Boolean isLightTheme) {
        if (isRogAsSystemTheme(toolbar.getContext())) {
            if (isLightTheme) {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_rog_light);
            } else {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_rog_dark);
            }
        } else {
            if (isLightTheme) {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_light);
            } else {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_dark);
            }
        }

        toolbar.setContentInsetsAbsolute(0, 0);
        searchView.setIconifiedByDefault(false);
        updateSearchView(toolbar.getContext(), searchView);
    }

    /**
     * Updates details of an ASUS Material searchable Toolbar.
     * 
     * this method need be called after AsusResTheme.Base theme to be applied for Ac window.
     * 
     * Improved Toolbar background, inset and margins.
     *   
     * @param activity   which {activity} category here.
     *                          
     * @param toolbar    which {toolbar} category here for App customized purpose.
     * 
     * @param searchView which {searchView} category here.
     */
    public static void updateToolbarSearchView(Activity activity, Toolbar toolbar, SearchView searchView) {
        Drawable actionBgDrawable = null;
        try {
            actionBgDrawable = AsusResTheme.getAttributeDrawableRes(activity, 0,
                    R.attr.asusresTextfieldSearchBackground);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // requireNonNull makes a null toolbar fail here with a NullPointerException before any
        // change; a missing drawable leaves the toolbar with no background.
        Objects.requireNonNull(toolbar).setBackground(actionBgDrawable);
        toolbar.setContentInsetsAbsolute(0, 0);
        searchView.setIconifiedByDefault(false);
        updateSearchView(toolbar.getContext(), searchView);
    }

    /**
     * Get the peek height for BottomSheetDialog.
     *
     * @return using screen height dividing 2 to get peek height
     */
    @TargetApi(Build.VERSION_CODES.R)
    @Deprecated
    public static int getBottomSheetDialogPeekHeight(Activity activity) {
        // Half the default display's height in pixels, rounded down: 2400 gives 1200, and 2401
        // also gives 1200.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels / 2;
    }

    /**
     * Set vibration effect when scrolling list to the top/bottom edge.
     *
     * @param context the context to apply
     */
    public static void setListVibrationEffect(Context context) {
        Log.d(TAG, "setListVibrationEffect(), vibrate when scrolling list to the top/bottom edge");
        // Checks run in order and the first match wins: with the user setting off there is no
        // feedback; Awinic haptics or a ROG V use effect 90008; otherwise TouchSense on a ROG II
        // or III uses 10000; any other device gets no feedback.
        if (VibrateUtils.isSettingVibrationEnabled(context)) {
            if (VibrateUtils.isSupportAwinicHaptic(context)) {
                VibrateUtils.performTouchSenseFeedback(90008, context);
            } else {
                if (RogFeatureManager.getInstance(context).isROGV()) {
                    VibrateUtils.performTouchSenseFeedback(90008, context);
                } else if (VibrateUtils.isSupportTouchSense(context)) {
                    if (RogFeatureManager.getInstance(context).isROGII() ||
                            RogFeatureManager.getInstance(context).isROGIII()) {
                        VibrateUtils.performTouchSenseFeedback(10000, context);
                    }
                }
            }
        }
    }

    /**
     * Set vibration effect when changing thumb position to extreme position.
     *
     * @param context the context to apply
     */
    public static void setSwitchCompatVibrationEffect(Context context) {
        Log.d(TAG, "setSwitchCompatVibrationEffect(), vibrate when change thumb position to extreme position");
        // With vibration enabled, devices where hasAsusVibrationLib is true use effect 90007,
        // otherwise TouchSense devices use 10000, and the rest get none.
        if (VibrateUtils.isSettingVibrationEnabled(context)) {
            Log.v(TAG, "Switch vibrate");
            if (VibrateUtils.hasAsusVibrationLib(context)) {
                VibrateUtils.performTouchSenseFeedback(90007, context);
            } else {
                if (VibrateUtils.isSupportTouchSense(context)) {
                    VibrateUtils.performTouchSenseFeedback(10000, context);
                }
            }
        }
    }

    /**
     * Whether the ROG theme should be applied: a ROG device whose system theme type is not classic.
     *
     * @param context the context to apply
     * @return true if the ROG theme should be applied
     */
    @Deprecated
    public static boolean shouldApplyRogTheme(Context context, boolean isLightTheme) {
        // True only for a ROG device whose system_theme_type is anything but 1, including when the
        // setting is missing and read as 0.
        return isRogDevice(context) &&
                Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0) != 1;
    }

    public static boolean isRogAsSystemTheme(Context context) {
        // Reads system_theme_type, with 0 when unset. On S and later without ZenUI 8, only an
        // explicit 2 counts; otherwise a non-zero value counts only if it is 2, and 0 falls back
        // to whether the device is ROG. Example: a ROG device with the setting unset gives true on
        // R but false on S without ZenUI 8.
        int systemThemeType = Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isZenUIEight(context)) {
            return systemThemeType == 2;
        }

        if (systemThemeType != 0) {
            return (systemThemeType == 2);
        } else {
            return isRogDevice(context);
        }
    }

    public static int getAsusResThemeStyle(Context context) {
        // Maps system_theme_type to a base theme style. 1 is classic (the ROG phone classic style
        // on ROG devices from S on), 2 to 10 each map to one fixed style, and 0 or any other value
        // falls to the default, which depends on device type and on whether the device is on S or
        // later without ZenUI 8.
        int systemThemeType = Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0);

        switch (systemThemeType) {
            case 1 :
                if (isRogDevice(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return R.style.AsusResRogPhoneClassicTheme;
                }
                return R.style.AsusResClassicTheme;

            case 2:
                return R.style.AsusResRogTheme;
            case 3:
                return R.style.AsusResCinnamonTheme;
            case 4:
                return R.style.AsusResBlackTheme;
            case 5:
                return R.style.AsusResGreenTheme;
            case 6:
                return R.style.AsusResOceanTheme;
            case 7:
                return R.style.AsusResSpaceTheme;
            case 8:
                return R.style.AsusResOrchidTheme;
            case 9:
                return R.style.AsusResPurpleTheme;
            case 10:
                return R.style.AsusResCustomTheme;

            default :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isZenUIEight(context)) {
                    return isRogDevice(context) ? R.style.AsusResRogPhoneTheme : R.style.AsusResTheme;
                } else {
                    return isRogDevice(context) ? R.style.AsusResRogTheme : R.style.AsusResClassicTheme;
                }
        }
    }

    public static int getAsusResThemeStyle(Context context, boolean useLightTheme) {
        // Same mapping as the one-argument form, but each case returns the light or dark variant
        // of its theme; e.g. 3 with useLightTheme true gives Theme_AsusRes_Cinnamon_Light, and the
        // default on pre-S or ZenUI 8 devices falls to Rog or Classic.
        int systemThemeType = Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0);
        switch (systemThemeType) {
            case 1:
                if (isRogDevice(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return useLightTheme ? R.style.Theme_AsusRes_RogPhone_Classic_Light :
                            R.style.Theme_AsusRes_RogPhone_Classic;
                }
                return useLightTheme ? R.style.Theme_AsusRes_Classic_Light : R.style.Theme_AsusRes_Classic;

            case 2:
                return useLightTheme ? R.style.Theme_AsusRes_Rog_Light : R.style.Theme_AsusRes_Rog;
            case 3:
                return useLightTheme ? R.style.Theme_AsusRes_Cinnamon_Light : R.style.Theme_AsusRes_Cinnamon;
            case 4:
                return useLightTheme ? R.style.Theme_AsusRes_Black_Light : R.style.Theme_AsusRes_Black;
            case 5:
                return useLightTheme ? R.style.Theme_AsusRes_Green_Light : R.style.Theme_AsusRes_Green;
            case 6:
                return useLightTheme ? R.style.Theme_AsusRes_Ocean_Light : R.style.Theme_AsusRes_Ocean;
            case 7:
                return useLightTheme ? R.style.Theme_AsusRes_Space_Light : R.style.Theme_AsusRes_Space;
            case 8:
                return useLightTheme ? R.style.Theme_AsusRes_Orchid_Light : R.style.Theme_AsusRes_Orchid;
            case 9:
                return useLightTheme ? R.style.Theme_AsusRes_Purple_Light : R.style.Theme_AsusRes_Purple;
            case 10:
                return useLightTheme ? R.style.Theme_AsusRes_Custom_Light : R.style.Theme_AsusRes_Custom;

            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isZenUIEight(context)) {
                    if (isRogDevice(context)) {
                        return useLightTheme ? R.style.Theme_AsusRes_RogPhone_Light :
                                R.style.Theme_AsusRes_RogPhone;
                    }
                    return useLightTheme ? R.style.Theme_AsusRes_Light : R.style.Theme_AsusRes;
                } else {
                    if (isRogDevice(context)) {
                        return useLightTheme ? R.style.Theme_AsusRes_Rog_Light : R.style.Theme_AsusRes_Rog;
                    }
                    return useLightTheme ? R.style.Theme_AsusRes_Classic_Light : R.style.Theme_AsusRes_Classic;
                }
        }
    }

    public static void setupAdditionalThemeAttr(Context context) {
        // Runs the CN preference overlay and then the cutout mode; the overlay only affects
        // attributes resolved after it, so this belongs before views are inflated.
        setupPreferenceStyle(context);
        setupDisPlayCutoutMode(context);
    }

    public static void setupPreferenceStyle(Context context) {
        if (isCNDevice(context)) {
            // force = true lets the CN style replace attributes that the current theme already
            // defines.
            context.getTheme().applyStyle(R.style.AsusResCNTheme, true);
        }
    }

    public static void setupDisPlayCutoutMode(Context context) {
        if (isSupportCutoutModeToShortEdges(context)) {
            setCutoutModeToShortEdges(context);
        }
    }

    public static void setCutoutModeToShortEdges(Context context) {
        // Only an Activity has a window to change; other contexts are ignored. The attributes must
        // be written back with setAttributes for the new mode to reach the window.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
            AsusResApiHelper.setLayoutInDisplayCutoutMode(
                    lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            ((Activity)context).getWindow().setAttributes(lp);
        }
    }

    public static boolean isSupportCutoutModeToShortEdges(Context context) {
        // Computes once, on API R and later, and caches the answer; below R nothing is cached and
        // false is returned each time. The result reflects the orientation at the first call and
        // is reused after rotation. requireNonNull throws if the context has no display.
        if (isSupportCutoutModeToShortEdges.equals("")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DisplayCutout cutoutState = Objects.requireNonNull(
                    context.getDisplay()).getCutout();
            if (cutoutState != null) {
                boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                // Only the first bounding rect is used. In portrait its left and right edges are
                // summed and compared with the real screen width; in landscape its top and bottom
                // edges are compared with the height.
                int leftCutout = cutoutState.getBoundingRects().get(0).left;
                int rightCutout = cutoutState.getBoundingRects().get(0).right;
                int topCutout = cutoutState.getBoundingRects().get(0).top;
                int bottomCutout = cutoutState.getBoundingRects().get(0).bottom;
                boolean tempResult = false;

                int ceutoutIndex;
                if (isPortrait) {
                    ceutoutIndex = leftCutout + rightCutout;
                } else {
                    ceutoutIndex = topCutout + bottomCutout;
                }

                DisplayMetrics metrics = new DisplayMetrics();
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // getRealMetrics gives the full display size including system bars, so the
                // comparison uses the physical width or height for the current orientation.
                Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
                display.getRealMetrics(metrics);
                int screenResPX;

                if (isPortrait) {
                    screenResPX = metrics.widthPixels;
                } else {
                    screenResPX = metrics.heightPixels;
                }

                // The cutout spans (almost) the whole short edge of the screen
                if (ceutoutIndex > screenResPX - 50
                        && ceutoutIndex < screenResPX + 50) {
                    // The bounds are exclusive, 50 px either side. Because left + right is twice
                    // the cutout's centre, the test holds when that centre lies within 25 px of
                    // the screen's middle: at width 1080, a notch from 440 to 640 sums to 1080 and
                    // passes, as does a full-width band from 0 to 1080.
                    tempResult = true;
                }
                isSupportCutoutModeToShortEdges = String.valueOf(tempResult);

            } else {
                // A display without a cutout is cached as false.
                isSupportCutoutModeToShortEdges = String.valueOf(false);
            }
        }
        return Boolean.parseBoolean(isSupportCutoutModeToShortEdges);
    }

    @Deprecated
    public static boolean isCNDevice() {
        return ("CN".compareToIgnoreCase(SystemProperty.getSku()) == 0);
    }

    public static boolean isCNDevice(Context context) {
        // From Q on, the CN check uses a system feature and caches the result in isCN; earlier
        // releases fall back to the uncached SKU comparison.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isCN = hasSystemFeature(context, isCN, "asus.software.sku.CN");
            return Boolean.parseBoolean(isCN);
        } else {
            return ("CN".compareToIgnoreCase(SystemProperty.getSku()) == 0);
        }
    }

    static boolean isRogDevice(Context context) {
        // Each of these feature checks follows the same cache pattern: the first call queries
        // PackageManager and writes the string back to its own field.
        isRogDevice = hasSystemFeature(context, isRogDevice, "asus.software.zenui.rog");
        return Boolean.parseBoolean(isRogDevice);
    }

    private static boolean isZenUIFourPFive(Context context) {
        isZenUIFourPFive = hasSystemFeature(context, isZenUIFourPFive, "asus.software.zenui.fourfive");
        return Boolean.parseBoolean(isZenUIFourPFive);
    }

    static boolean isZenUISeven(Context context) {
        isZenUISeven = hasSystemFeature(context, isZenUISeven, "asus.software.zenui.seven");
        return Boolean.parseBoolean(isZenUISeven);
    }

    static boolean isZenUIEight(Context context) {
        isZenUIEight = hasSystemFeature(context, isZenUIEight, "asus.software.zenui.eight");
        return Boolean.parseBoolean(isZenUIEight);
    }

    static String hasSystemFeature(Context context, String value, String systemProperty) {
        // Returns value unchanged unless it is empty, in which case it asks PackageManager whether
        // the feature named by systemProperty exists and returns "true" or "false"; the caller
        // must store the result back into its field for the cache to work.
        if (value.equals("")) {
            value = String.valueOf(context.getPackageManager().hasSystemFeature(systemProperty));
        }
        return value;
    }
}
