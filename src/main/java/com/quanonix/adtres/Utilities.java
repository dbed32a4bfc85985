/*
 * Gathers static helpers for an Android UI layer: system-bar and immersive window setup for
 * activities and dialogs, theme and colour lookups, SKU and device checks, tinting of dialogs,
 * vector paths, checked list rows and Lottie animations, and small Properties-file caches. Most
 * colour methods go through isLightTheme, which calls getSystemTheme; on older releases that reads
 * Global settings such as system_theme_mode and the cache file that saveValueToCacheFile writes.
 * The context-based SKU helpers go through getFromSystemProperties, which reads platform
 * properties by reflection and returns an empty string on failure. Dialog tinting waits for a show
 * listener, and Lottie tinting waits for composition load, because the buttons and layers they
 * touch are only available then. No state is kept between calls apart from files on disk.
 */
package com.quanonix.adtres;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.teltario.commonres.AsusResTheme;
import com.teltario.commonres.AsusResUtils;
import com.quanonix.adtres.vectorchildfinder.VectorChildFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Utilities {
    /**
     * Global settings key whose value selects light, dark or a custom colour mode. getSystemTheme,
     * getAppColor and getHighLightColor read it, and the value 2 switches the latter two to the
     * custom colours stored in Global settings.
     */
    private static final String SYSTEM_THEME_MODE = "system_theme_mode";
    /**
     * Global settings fallback key, consulted only when the custom mode has no usable cached
     * theme. A missing value defaults to 1, meaning light.
     */
    private static final String IS_LIGHT_THEME = "is_light_theme";
    private static final String TAG = "Utilities";
    /**
     * Compared against the upper-cased CID property in isGhostTheme, so the property matches in
     * any letter case.
     */
    public static final String GHOST = "GHOST";

    /**
     * Toggles only the light-status-bar bit of the decor view's current flags and keeps every
     * other system UI flag as it was. A dark request also paints the navigation bar with the dark
     * navigation colour. Returns true whether or not an exception was caught and logged.
     */
    public static boolean setStatusBarLightMode(Activity activity, boolean isLight) {
        try {
            Window window = activity.getWindow();
            // Drawing system bar backgrounds must be enabled for a navigation bar colour set on
            // the window to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (!isLight)
                window.setNavigationBarColor(activity.getResources().getColor(R.color.navi_background_dark));
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (isLight) {
                //设置状态栏深色浅色的字体
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                //恢复状态栏白色字体
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return true;
    }

    /**
     * Looks up the framework dimension by name. An identifier of 0 means the resource is absent;
     * that, or any exception, leaves the result at 0 pixels.
     */
    public static int getStatusBarHeight(Activity activity){
        int statusBarHeight = 0;
        try{
            Resources resources = activity.getWindow().getDecorView().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }

        return statusBarHeight;
    }

    /**
     * Non-zero only while the platform action bar exists and is showing. The value is the theme's
     * actionBarSize attribute truncated to whole pixels, e.g. 56.7 gives 56.
     */
    public static int getActionBarHeight(Activity activity){
        int actionBarHeight = 0;
        try{
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                TypedArray actionbarSizeTypedArray = activity.getTheme().obtainStyledAttributes(new int[] {
                        android.R.attr.actionBarSize
                });

                actionBarHeight = (int)actionbarSizeTypedArray.getDimension(0, 0);
                // Returns the typed array to the pool once its single value has been read.
                actionbarSizeTypedArray.recycle();
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }

        return actionBarHeight;
    }

    /**
     * Same lookup as getStatusBarHeight, for the framework navigation bar dimension; an absent
     * resource or a failure gives 0.
     */
    public static int getNavigationBarHeight(Activity activity){
        int navigationBarHeight = 0;
        try{
            Resources resources = activity.getWindow().getDecorView().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }

        return navigationBarHeight;
    }


    /**
     * Puts the activity into sticky immersive, full-screen layout with dark status bar icons. It
     * then shifts the first child of the content frame down so it is not drawn under the status
     * bar and action bar. If the content frame has no child, the padding step throws; the flags
     * stay applied and the error is logged.
     */
    public static void decorateActivity(Activity activity) {
        Logger.d(TAG, "enter  decorateActivity");
        try{
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // LAYOUT flags let content extend under the bars, and HIDE_NAVIGATION hides the
            // navigation bar. IMMERSIVE_STICKY lets a swipe reveal the bars only temporarily, and
            // LIGHT_STATUS_BAR requests dark status bar icons.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);


            int statusBarHeight = getStatusBarHeight(activity);
            int actionBarHeight = getActionBarHeight(activity);
            ViewGroup androidContent = decorView.findViewById(Window.ID_ANDROID_CONTENT);
            View rootView = androidContent.getChildAt(0);
            // Example: a 63 px status bar plus a 147 px action bar gives 210 px of top padding.
            // Left, right and bottom padding are reset to 0, overwriting any values set by the
            // layout.
            rootView.setPadding(0, statusBarHeight + actionBarHeight, 0, 0);
        }catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }

        Logger.d(TAG, "exit decorateActivity");
    }

    /**
     * Shows the dialog on both branches. Only when the night flag is true does it also apply
     * immersive flags to the dialog window; otherwise it is a plain show.
     */
    public static void decorateDialog(Dialog dialog, boolean isNightThemeEnabled) {
        Logger.d(TAG, "enter  decorateDialog");
        if (isNightThemeEnabled) {
            Window dialogWindow = dialog.getWindow();
            // The window stays non-focusable while it is shown and while its UI flags are set, and
            // it becomes focusable again only afterwards. This way showing the dialog does not
            // take input focus before the immersive flags are in place.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            View decorView = dialogWindow.getDecorView();

            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            dialog.show();
        }

        Logger.d(TAG, "exit decorateDialog");
    }

    /**
     * Same show sequence as decorateDialog, but with plain IMMERSIVE instead of the sticky
     * variant, so a swipe that reveals the bars clears the hiding flags. It also sets no light
     * status bar and no layout-hide-navigation flag.
     */
    public static void decorateDialog_cn(Dialog dialog, boolean isNightThemeEnabled) {
        Logger.d(TAG, "enter  decorateDialog_cn");
        if (isNightThemeEnabled) {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            View decorView = dialogWindow.getDecorView();

            int uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            dialog.show();
        }

        Logger.d(TAG, "exit decorateDialog_cn");
    }

    public static void choosedecorateDialog(Dialog dialog, boolean isNightThemeEnabled, boolean isCNSKU) {

        if (isCNSKU == true) {
            decorateDialog_ww(dialog, isNightThemeEnabled);
        }else{
            decorateDialog_ww(dialog, isNightThemeEnabled);
        }
    }

    /**
     * Same sequence as decorateDialog, minus the layout-hide-navigation flag. The navigation bar
     * is still hidden, but the dialog's layout is not extended into its area.
     */
    public static void decorateDialog_ww(Dialog dialog, boolean isNightThemeEnabled) {
        Logger.d(TAG, "enter  decorateDialog_ww");
        if (isNightThemeEnabled) {
            Logger.d(TAG, "oobe start decorateDialog");
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            View decorView = dialogWindow.getDecorView();

            int uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            dialog.show();
        }

        Logger.d(TAG, "exit decorateDialog_ww");
    }

    /**
     * System property keys read through getFromSystemProperties. The two SKU keys are always
     * passed together, the first tried before the second.
     */
    public final class AsusPropName {
        public static final String CONFIG_CID_GHOST = "ro.vendor.config.CID";
        public static final String CPU_ABILIST_32 = "ro.product.cpu.abilist32";
        public static final String SKU_1 = "ro.vendor.build.asus.sku";
        public static final String SKU_2 = "ro.build.asus.sku";
    }

    /**
     * Returns the value of the first key whose property is non-empty, trying keys in array order.
     * A null or empty array gives an empty string, and so do keys that are all unset. Example:
     * with the first SKU key unset and the second set to WW, the result is WW.
     */
    public static String getFromSystemProperties(Context context, String[] keys){
        String value = "";
        if(null == keys) return "";
        for (String key: keys){
            value = getFromSystemProperties(context, key);
            if(!value.isEmpty()) break;
        }
        return value;
    }


    /**
     * Loads the platform's hidden SystemProperties class through the context's class loader and
     * calls its static get(String) by reflection. Any lookup or invocation failure prints the
     * stack trace and returns an empty string, which callers treat the same as an unset property.
     */
    public static String getFromSystemProperties(Context context, String key){
        ClassLoader cl = null;
        Class SystemProperties = null;
        String value = "";
        Method get = null;
        try {
            cl = context.getClassLoader();
            SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            get = SystemProperties.getMethod("get", typeArgs);
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = new String(key);
            // Because get is static, the receiver argument passed to invoke is ignored.
            value = (String)get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True only when getSystemTheme returns 0; 1 and any other cached number count as not light.
     */
    public static boolean isLightTheme(Context context) {
        return 0 == getSystemTheme(context);
    }

    //return 1 local dark theme
    //return 0 local light theme
    public static int getSystemTheme(Context context) {
        boolean isLighTheme = false;
        // From API 29 onward the commonres theme helper decides alone. The Global settings and
        // cache file below are consulted only on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            isLighTheme = AsusResTheme.isLightTheme(context);
            return isLighTheme ? 0 : 1;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // A missing setting defaults to 0, so the light branch is taken.
        int systemThemeMode = Settings.Global.getInt(contentResolver, SYSTEM_THEME_MODE, 0);
        int localTheme = -1;
        Logger.i(TAG, "Settings.Global.getInt(contentResolver, 'system_theme_mode', 0) => " + systemThemeMode);
        if (systemThemeMode == 0) { // 0:light theme 1:dark theme 2:other color mode
            localTheme = 0; //light theme
        } else if (systemThemeMode == 1) {
            localTheme = 1; // dark theme
        } else {
            // In the custom colour mode, the theme last stored in the app's cache file takes
            // precedence; this is the same file and key that saveValueToCacheFile writes. Example:
            // a cached value of 1 returns 1 without consulting is_light_theme.
            String cacheTheme = getValueFromCacheFile(context, "system_color.temp", "system_color");
            Logger.i(TAG, "get previous theme from cache file:  " + cacheTheme);

            // An empty cache gives -1, which forces the is_light_theme fallback, and a cached -1
            // behaves the same way. A non-numeric cached value makes Integer.valueOf throw out of
            // this method.
            if (TextUtils.isEmpty(cacheTheme))
                localTheme = -1;
            else
                localTheme = Integer.valueOf(cacheTheme);

            if (localTheme == -1) {
                // Example: mode 2 with no cache and no is_light_theme setting reads the default 1
                // and returns 0, light.
                isLighTheme = Settings.Global.getInt(contentResolver, IS_LIGHT_THEME, 1) == 1 ? true : false;
                Logger.i(TAG, "Settings.Global.getInt(contentResolver, 'is_light_theme', 1) => " + isLighTheme);


                if (isLighTheme) {// light theme
                    localTheme = 0;
                } else {// dark theme
                    localTheme = 1;
                }
            }
        }

        return localTheme;
    }

    /**
     * Creates the file in the app's private files directory if it is absent, then rewrites it
     * holding only this one key, so any other keys previously stored in the same file are dropped.
     * The path built here and the name given to openFileOutput refer to the same file because both
     * resolve against getFilesDir. Failures inside the try are printed and logged rather than
     * thrown.
     */
    public static void saveValueToCacheFile(Context context, String filename, String key, String value) {
        String configPath = context.getFilesDir() + "/" +filename;
        try {
            File configFile = new File(configPath);
            if (!configFile.exists()) {
                // Opening and immediately closing an output stream creates the empty file, and
                // MODE_PRIVATE makes it accessible only to this app.
                OutputStream configOut = context.openFileOutput(filename, context.MODE_PRIVATE);
                try {
                    configOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (configFile.exists()) {
                Properties prop = new Properties();
                prop.put(key, value);
                saveConfig(configPath, prop);
            } else {
                Logger.d(TAG, configPath + " not exists");
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Logger.e(TAG, "saveValueToCacheFile Exception: " + ex.toString());
        }
    }

    /**
     * Returns the stored string. A missing file, an absent key or a read failure all give an empty
     * string, so callers need only an isEmpty check.
     */
    public static String getValueFromCacheFile(Context context, String filename, String key) {
        String value = "";
        String configPath = context.getFilesDir() + "/" +filename;
        try {
            File configFile = new File(configPath);

            if (configFile.exists()) {
                Properties prop = loadConfig(configPath);
                // Values loaded from a properties file are strings, so the cast holds. A missing
                // key yields null, which is replaced below.
                value = (String)prop.get(key);
            } else {
                Logger.d(TAG, configPath + " not exists");
            }

            if (value == null) {
                value = "";
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Logger.e(TAG, "getValueFromCacheFile Exception: " + ex.toString());
        }

        Logger.i(TAG, "getValueFromCacheFile return " + value);
        return value;
    }

    /**
     * A missing or unreadable file yields an empty Properties object instead of an error, so every
     * lookup on it returns null.
     */
    public static Properties loadConfig(String file) {
        Properties properties = new Properties();
        try {
            FileInputStream s = new FileInputStream(file);
            properties.load(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Opens the file without append, which truncates it, then writes every entry of prop with an
     * empty comment line. Failures are only printed.
     */
    public static void saveConfig(String configPath, Properties prop) {
        try {
            FileOutputStream s = new FileOutputStream(configPath, false);
            prop.store(s, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the CID property equals GHOST in any letter case. String.valueOf turns a null into
     * the text null, which does not match.
     */
    public static boolean isGhostTheme(Context context) {
        String configCID="";

        configCID = Utilities.getFromSystemProperties(context, Utilities.AsusPropName.CONFIG_CID_GHOST );
        configCID = String.valueOf(configCID).toUpperCase();

        if (configCID.equals(Utilities.GHOST)) {
            return true;
        }
        return false;
    }

    /**
     * A non-empty 32-bit ABI list counts as 32-bit support; an unset or unreadable property gives
     * false.
     */
    public static boolean isSupportAbi32(Context context) {
        String abi32 = Utilities.getFromSystemProperties(context, Utilities.AsusPropName.CPU_ABILIST_32 );
        return abi32!=null && !abi32.isEmpty()?true:false;
    }

    /**
     * True for any SKU beginning with CN, case-insensitively, such as cn or CNX.
     */
    public static boolean isSKU_CN(Context context){
        return Utilities.CheckSKU(context, "CN");
    }

    /**
     * Combines a prefix test for WW with exact matches for ZWW, WWS and NWW, and each of the four
     * checks reads the properties again. Example: WWX passes the prefix test, while ZWWX passes
     * none of the four.
     */
    public static boolean isSKU_WW(Context context){
        final boolean sku_ww_1 = Utilities.CheckSKU(context, "WW");
        final boolean sku_ww_2 = Utilities.compareSKU(context, "ZWW");
        final boolean sku_ww_3 = Utilities.compareSKU(context, "WWS");
        final boolean sku_ww_4 = Utilities.compareSKU(context, "NWW");
        return sku_ww_1 || sku_ww_2 || sku_ww_3 || sku_ww_4;
    }

    /**
     * Unlike the Context overload, this matches all four SKUs exactly, so WWX gives false here; a
     * null sku throws.
     */
    public static boolean isSKU_WW(String sku){
        return  sku.equalsIgnoreCase("ww") || sku.equalsIgnoreCase("zww")
                || sku.equalsIgnoreCase("wws") || sku.equalsIgnoreCase("nww");
    }

    /**
     * Case-insensitive prefix test on the first non-empty SKU property. An unreadable SKU is empty
     * and fails any non-empty prefix, while an empty toCheck matches every SKU.
     */
    public static boolean CheckSKU(Context context, String toCheck){
        String sku = Utilities.getFromSystemProperties(context,
                new String[]{ AsusPropName.SKU_1, AsusPropName.SKU_2 } );
        return(sku.toUpperCase().startsWith(toCheck.toUpperCase()));
    }
    /**
     * Case-insensitive whole-string equality, using the same SKU lookup as CheckSKU.
     */
    public static boolean compareSKU(Context context, String toCompare){
        String sku = Utilities.getFromSystemProperties(context,
                new String[]{ AsusPropName.SKU_1, AsusPropName.SKU_2 } );
        return(sku.compareToIgnoreCase(toCompare)==0);
    }
    public static String getSKU(Context context){
        return Utilities.getFromSystemProperties(context,
                new String[]{ AsusPropName.SKU_1, AsusPropName.SKU_2 } );
    }

    /**
     * Starts from colorAccent of the commonres theme style matching the current light or dark
     * theme. In the custom colour mode, a non-zero theme_main_color replaces it; zero is treated
     * as unset, so a stored colour of exactly 0 never takes effect.
     */
    public static int getAppColor(Context context, boolean isLightTheme){
        int appColor = AsusResTheme.getAttributeColorRes(context, AsusResUtils.getAsusResThemeStyle(context, Utilities.isLightTheme(context)), android.R.attr.colorAccent);
        ContentResolver contentResolver = context.getContentResolver();
        if (2 == Settings.Global.getInt(contentResolver, SYSTEM_THEME_MODE, 0)){
            int mainColor = Settings.Global.getInt(contentResolver, "theme_main_color", 0);
            if (mainColor != 0)
                appColor = mainColor;
        }

        return appColor;
    }

    /**
     * Drops the alpha byte of the ARGB value to build a web-style string: 0xFF336699 becomes
     * ff336699, then #336699. This relies on toHexString producing eight digits, which holds when
     * alpha is at least 0x10.
     */
    public static String getPrimaryTextColorString(Context context){
        return "#" + Integer.toHexString(Utilities.getPrimaryTextColor(context, true)).substring(2);
    }

    /**
     * Same conversion as getPrimaryTextColorString, applied to the app colour.
     */
    public static String getAppColorString(Context context){
        return "#" + Integer.toHexString(Utilities.getAppColor(context, true)).substring(2);
    }


    /**
     * Picks the alternate-theme or standard highlight colour resource. In the custom colour mode,
     * a non-zero theme_highlight_color then overrides it, as getAppColor does for the main colour.
     */
    public static int getHighLightColor(Context context){
        Utilities.isLightTheme(context);
        int appColor;
        if (AsusResUtils.isRogAsSystemTheme(context)) {
            appColor = context.getResources().getColor(R.color.high_light_color_rog);
        } else {
            appColor = context.getResources().getColor(R.color.high_light_color);
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (2 == Settings.Global.getInt(contentResolver, SYSTEM_THEME_MODE, 0)){
            int mainColor = Settings.Global.getInt(contentResolver, "theme_highlight_color", 0);
            if (mainColor != 0)
                appColor = mainColor;
        }
        return appColor;
    }

    public static int getCategoryTextColor(Context context, boolean isEnable) {
        return getAppColor(context, true);
    }

    /**
     * Chooses one of eight colour resources from three switches: whether the commonres helper
     * reports its alternate system theme, light versus dark theme, and enabled versus disabled.
     */
    public static int getPrimaryTextColor(Context context, boolean isEnable) {
        boolean isLightTheme = Utilities.isLightTheme(context);

        int rsColor;
        if (AsusResUtils.isRogAsSystemTheme(context)) {
            if (isLightTheme) {
                rsColor = isEnable ? context.getResources().getColor(R.color.rog_text_primary) : context.getResources().getColor(R.color.rog_text_primary_disable);
            } else {
                rsColor = isEnable ? context.getResources().getColor(R.color.rog_text_primary_dark) : context.getResources().getColor(R.color.rog_text_primary_disable_dark);
            }
        } else {
            if (isLightTheme) {
                rsColor = isEnable ? context.getResources().getColor(R.color.text_primary) : context.getResources().getColor(R.color.text_primary_disable);
            } else {
                rsColor = isEnable ? context.getResources().getColor(R.color.text_primary_dark) : context.getResources().getColor(R.color.text_primary_disable_dark);
            }
        }

        return rsColor;
    }


    public static int getLicensePrimaryTextColor(Context context){
        boolean isLightTheme = Utilities.isLightTheme(context);

        if (isLightTheme){
            return context.getResources().getColor(R.color.text_license_primary);
        }else {
            return context.getResources().getColor(R.color.text_license_primary_dark);
        }
    }

    public static int getLicenseSecondaryTextColor(Context context){
        boolean isLightTheme = Utilities.isLightTheme(context);

        if (isLightTheme){
            return context.getResources().getColor(R.color.text_license_secondary);
        }else {
            return context.getResources().getColor(R.color.text_license_secondary_dark);
        }
    }

    public static int getAvailableSizeTextColor(Context context){
        boolean isLightTheme = Utilities.isLightTheme(context);

        if (isLightTheme){
            return context.getResources().getColor(R.color.text_available_size);
        }else {
            return context.getResources().getColor(R.color.text_available_size_dark);
        }
    }

    public static int getContentItemDescriptionTextColor(Context context) {
        boolean isLightTheme = Utilities.isLightTheme(context);
        if (isLightTheme) {
            return context.getResources().getColor(R.color.content_item_description_color_light);
        } else {
            return context.getResources().getColor(R.color.content_item_description_color_dark);
        }
    }

    /**
     * On API 32 and above, the dynamic palette's neutral variant is returned, 50 for light and 60
     * for dark. Below that, the static neutral colour for the current theme is used.
     */
    public static int getNeutralColor(Context context) {
        boolean isLightTheme = Utilities.isLightTheme(context);
        int color = isLightTheme ? context.getResources().getColor(R.color.neutral60_color_light)
                : context.getResources().getColor(R.color.neutral60_color_dark);
        return Utilities.isSupportDynamicColor() ? (isLightTheme ? context.getResources().getColor(R.color.commonres_palette_dynamic_neutral_variant50)
                : context.getResources().getColor(R.color.commonres_palette_dynamic_neutral_variant60)) : color;
    }

    /**
     * Same pattern as getNeutralColor, with variant 30 for light and 80 for dark in both the
     * static and the dynamic palette.
     */
    public static int getNeutral95Color(Context context) {
        boolean isLightTheme = Utilities.isLightTheme(context);
        int color = isLightTheme ? context.getResources().getColor(R.color.neutral_variant30_color)
                : context.getResources().getColor(R.color.neutral_variant80_color);
        return Utilities.isSupportDynamicColor() ? (isLightTheme ? context.getResources().getColor(R.color.commonres_palette_dynamic_neutral_variant30)
                : context.getResources().getColor(R.color.commonres_palette_dynamic_neutral_variant80)) : color;
    }

    /**
     * Mirrors getPrimaryTextColor, using the secondary text colour resources.
     */
    public static int getSecondaryTextColor(Context context, boolean isEnable) {
        boolean isLightTheme = Utilities.isLightTheme(context);
        int rsColor;

        if (AsusResUtils.isRogAsSystemTheme(context)) {
            if (isLightTheme) {
                rsColor = isEnable ? context.getResources().getColor(R.color.rog_text_secondary) : context.getResources().getColor(R.color.rog_text_secondary_disable);
            } else {
                rsColor = isEnable ? context.getResources().getColor(R.color.rog_text_secondary_dark) : context.getResources().getColor(R.color.rog_text_secondary_disable_dark);
            }
        } else {
            if (isLightTheme) {
                rsColor = isEnable ? context.getResources().getColor(R.color.text_secondary) : context.getResources().getColor(R.color.text_secondary_disable);
            } else {
                rsColor = isEnable ? context.getResources().getColor(R.color.text_secondary_dark) : context.getResources().getColor(R.color.text_secondary_disable_dark);
            }
        }

        return rsColor;
    }

    /**
     * Fills the paths named path1 through pathNumber in the vector resource with the app colour; a
     * pathNumber of 0 or less tints nothing. The drawable is expected to name its paths exactly
     * that way.
     */
    public static void tintVectorDrawableInAppColor(Context context, ImageView imageView, int resId, int pathNumber, boolean isLightTheme){
        VectorChildFinder vectorChild = new VectorChildFinder(context, resId, imageView);

        for (int index = 1; index <= pathNumber; ++index){
            vectorChild.findPathByName("path" + index).setFillColor(Utilities.getAppColor(context, isLightTheme));
        }

        // Redraws the image view so the new fill colours appear.
        imageView.invalidate();
    }

    /**
     * Does what tintVectorDrawableInAppColor does, then also sets the stroke colour of paths named
     * stroke1 through strokeNumber.
     */
    public static void tintVectorDrawableInAppColor2(Context context, ImageView imageView, int resId, int pathNumber, int strokeNumber, boolean isLightTheme){
        VectorChildFinder vectorChild = new VectorChildFinder(context, resId, imageView);

        for (int index = 1; index <= pathNumber; ++index){
            vectorChild.findPathByName("path" + index).setFillColor(Utilities.getAppColor(context, isLightTheme));
        }

        for (int index = 1; index <= strokeNumber; ++index){
            vectorChild.findPathByName("stroke" + index).setStrokeColor(Utilities.getAppColor(context, isLightTheme));
        }

        imageView.invalidate();
    }

    /**
     * Defers tinting until the dialog is shown, since the dialog is created, and its title,
     * buttons and list built, on first show. Setting this listener replaces any show listener set
     * earlier, and a null dialog is ignored.
     */
    public static void tintDialog(Dialog dialog, Context context, boolean isLightTheme){
        if (dialog == null){
            return;
        }

        dialog.setOnShowListener(dialogInterface -> {
            if (dialogInterface instanceof  AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                TextView tvTitle = (TextView)alertDialog.findViewById(R.id.alertTitle);
                ListView listView = alertDialog.getListView();
                FrameLayout content = (FrameLayout)alertDialog.findViewById(R.id.custom);
                // getButton returns null for a button the dialog does not have, and
                // tintDialogInside skips nulls.
                tintDialogInside(tvTitle, alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL),
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                        listView, context, isLightTheme);
            }else if (dialogInterface instanceof  AlertDialog){
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                ListView listView = alertDialog.getListView();

                TextView tvTitle = (TextView)alertDialog.findViewById(R.id.alertTitle);
                FrameLayout content = (FrameLayout)alertDialog.findViewById(R.id.custom);

                tintDialogInside(tvTitle, alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL),
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                        listView, context, isLightTheme);
            }

        });
    }

    /**
     * Walks only the rows currently attached as children, so rows created later by scrolling or
     * adapter changes stay untinted until this runs again. A null list, or a list without an
     * adapter, is left untouched.
     */
    public static void tintListCheckedTextView(ListView listView, Context context){
        int appColor = Utilities.getAppColor(context, true);

        if (listView != null && listView.getAdapter() != null){
            for (int index = 0; index < listView.getChildCount(); index ++){
                View view = listView.getChildAt(index);
                if (view != null){
                    // Rows are expected to hold their checkable text in the standard text1 view,
                    // as the platform single- and multiple-choice row layouts do.
                    View tv = view.findViewById(android.R.id.text1);
                    if (tv instanceof  CheckedTextView){
                        tintCheckedTextView((CheckedTextView)tv, appColor, context);
                    }
                }
            }
        }
    }

    /**
     * Gives the three buttons one ColorStateList and, in the light theme only, tints the checked
     * rows of the list.
     */
    public static void tintDialogInside(TextView tvTitle, Button button_1, Button button_2, Button button_3, ListView listView
                                         , Context context, boolean isLightTheme){

        int color = Utilities.getAppColor(context, true);

        // Every entry is the app colour, so the disabled, pressed, focused and default states all
        // look the same. The empty state set comes last because ColorStateList returns the first
        // matching entry and an empty set matches any state.
        int intArray[]={Utilities.getAppColor(context, true),color,color,color};
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, //disabled
                new int[]{android.R.attr.state_pressed}, //pressed
                new int[]{android.R.attr.state_focused},
                new int[]{} //enabled
        };
        ColorStateList coloredButtonsList = new ColorStateList(states, intArray);

        if (button_1 != null){
            button_1.setTextColor(coloredButtonsList);
        }

        if (button_2 != null){
            button_2.setTextColor(coloredButtonsList);
        }

        if (button_3 != null){
            button_3.setTextColor(coloredButtonsList);
        }

        if (isLightTheme){//color list view
            tintListCheckedTextView(listView, context);

        }
    }

    /**
     * Re-applies list tinting to the rows currently attached. tintCheckedTextView only tints rows
     * that are checked at the moment it runs, so this must run again after the checked row changes
     * to cover the new one.
     */
    public static void tintCheckedTextViewOnChecked(AlertDialog alertDialog, Context context){
        ListView listView = alertDialog.getListView();
        tintListCheckedTextView(listView, context);
    }

    /**
     * Builds a three-state list in which disabled and unchecked use the checkbox colour resource
     * and checked uses appColor. Because the first matching state wins, a disabled checked row
     * gets the checkbox colour. Only a row that is checked now is tinted; an unchecked one keeps
     * whatever tint it already had.
     */
    public static void tintCheckedTextView(CheckedTextView checkedTextView, int appColor, Context context){
        if (checkedTextView == null) {
            return;
        }

        int checkedColor = context.getColor(R.color.rog_checkbox_color_enable);
        int[][] states = new int[][] {
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked},// un-checked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[] {
                context.getColor(R.color.rog_checkbox_color_enable),
                checkedColor,
                appColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        if (!checkedTextView.isChecked()) {
            return;
        }
        checkedTextView.setCheckMarkTintList(colorStateList);

        // Index 0 is the left drawable; replacing it also sets the top, right and bottom positions
        // to null.
        Drawable drawable = checkedTextView.getCompoundDrawables()[0];
        if (drawable != null) {
            checkedTextView.setCompoundDrawables(Utilities.tintDrawable(drawable, colorStateList), null, null, null);
        }

        // Index 0 here is the start drawable, which covers rows that set relative compound
        // drawables; the other relative positions are cleared as well.
        drawable = checkedTextView.getCompoundDrawablesRelative()[0];

        if (drawable != null) {
            checkedTextView.setCompoundDrawablesRelative(Utilities.tintDrawable(drawable, colorStateList), null, null, null);
        }
    }

    /**
     * Wraps the drawable so tinting works through DrawableCompat on every API level. Callers must
     * use the returned drawable, which may be a different object; null passes through as null.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null)
            return null;

        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);

        DrawableCompat.setTintList(wrappedDrawable, colors);

        return wrappedDrawable;
    }

    /**
     * Fades viewFadeOut to transparent over 300 ms, calls the callback if it is not null, then
     * fades viewFadeIn to opaque over another 300 ms, 600 ms in total. viewFadeIn is only driven
     * toward alpha 1, so it must start at a lower alpha for a visible fade.
     */
    public static void doViewAnimal(View viewFadeOut, View viewFadeIn, AnimalCallBack animalCallBack){
        // Posting delays the start until viewFadeOut's message queue has run the work already
        // queued on it, such as a pending layout pass.
        viewFadeOut.post(new Runnable() {
            @Override
            public void run() {
                viewFadeOut.animate().alpha(0.0f)
                        .setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animalCallBack != null){
                            animalCallBack.onFadeOutAnimalEnd();
                        }
                        // A view keeps one property animator, so its listener is cleared here to
                        // drop any listener left on viewFadeIn by an earlier animation.
                        viewFadeIn.animate().alpha(1.0f)
                                .setDuration(300).setListener(null).start();
                    }
                }).start();
            }
        });
    }

    /**
     * Registers tinting to run once the animation's composition has loaded, since key paths can
     * only be matched against loaded layers. Each map entry becomes a value callback: gradient
     * entries get their fixed colorArray, and all other properties get a callback that returns the
     * entry's color on every frame.
     */
    public static void tintLottieAnimationColor(LottieAnimationView animationView,
                                                final Map<KeyPath, LottiePathAttr> map){
        animationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {

                animationView.resolveKeyPath(new KeyPath("**"));

                for(Map.Entry<KeyPath, LottiePathAttr> entry: map.entrySet()){
                    if (entry.getValue().lottieProperty == LottiePathAttr.LottieProperties.GRADIENT){

                        animationView.addValueCallback(entry.getKey(), LottieProperty.GRADIENT_COLOR ,
                                new LottieValueCallback<>(entry.getValue().colorArray));
                    }else{
                        animationView.addValueCallback(entry.getKey(), entry.getValue().lottieProperty, new
                                SimpleLottieValueCallback<Integer>() {
                                    @Override
                                    public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                                        return entry.getValue().color;
                                    }
                                });
                    }
                }
            }
        });


    }

    /**
     * S_V2 is API 32, the first level at which this code uses the dynamic colour palette.
     */
    public static boolean isSupportDynamicColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2;
    }

    /**
     * Compares servicePathName exactly and case-sensitively against each running service's fully
     * qualified class name. It returns false when nothing matches or the list is empty.
     */
    public static boolean isServiceRunning(Context context, String servicePathName){
        boolean isServiceRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes any cap on how many running services are listed.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices != null && runningServices.size() >0){
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices){
                String serviceClassName = runningServiceInfo.service.getClassName();
                if (servicePathName.equals(serviceClassName)){
                    isServiceRunning = true;
                    break;
                }
            }
        }
        Logger.d(TAG, "isServiceRunning return " + isServiceRunning);
        return isServiceRunning;
    }

    /**
     * Only on API 35 and above, pads the view group at the bottom by the system bar inset, e.g. 48
     * px for a 48 px navigation bar, and sets top, left and right padding to 0. Turning off
     * clip-to-padding lets children draw into that padding, and returning CONSUMED keeps the
     * insets from reaching child views. Lower API levels are left unchanged.
     */
    public static void setEdgeToEdge(final ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 35) {
            viewGroup.setFitsSystemWindows(true);
            viewGroup.setClipToPadding(false);
            ViewCompat.setOnApplyWindowInsetsListener(viewGroup, new OnApplyWindowInsetsListener() {
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                    Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    viewGroup.setPadding(0, 0, 0, systemInsets.bottom);
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    /**
     * Same lookup as getValueFromCacheFile, but for an absolute path rather than a name in the
     * app's files directory. A missing file, a missing key or a failure each give an empty string.
     */
    public static String getValueFromPropFile(String configPath, String key) {
        String value = "";
        try {
            File configFile = new File(configPath);

            if (configFile.exists()) {
                Properties prop = loadConfig(configPath);
                value = (String) prop.get(key);
            } else {
                Logger.d(TAG, configPath + " not exists");
            }

            if (value == null) {
                value = "";
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Logger.e(TAG, "getValueFromPropFile Exception: " + ex.toString());
        }
        return value;
    }
}
