/*
 * Gathers helpers for package checks, network and VPN state, themed colours, dialogs and tinting
 * of the welcome animation. Only isSystemApp and isAppPreLoaded need an instance, because they use
 * the PackageManager saved by the constructor; every other member is static and takes what it
 * needs as arguments. The VPN flow has two steps: createVpnDialog builds a dialog once, then
 * showVpnDialogIfNeed shows it whenever the active network carries a VPN. The property read by
 * getSystemProperty feeds getVersatility, then isJPVersatility, then showJPDialogIfNeed.
 * setWelcomeLottieColor picks colours, maps animation key paths to them and hands the map to the
 * shared tinting helper.
 */
package com.quanonix.asusdatatransfer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.LottiePathAttr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utilities {
    private static final String TAG = "Utilities";
    /**
     * Set once by the constructor; the two instance methods below read it and nothing else does.
     */
    private PackageManager mPackageManager = null;
    private static final String SYSTEM_PACKAGE_NAME = "android";
    /**
     * The connection types that is_network_connected checks before it falls back to mobile data.
     */
    static List<Integer>m_NonMobileNetworktype = Arrays.asList(ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI,
                                                               ConnectivityManager.TYPE_WIMAX);
    public Utilities(Context mContext) {
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Compares the first signing certificate of the package with the first one of the platform
     * package "android". A match gives true; an unknown package name makes getPackageInfo throw
     * NameNotFoundException, which is swallowed, so the result stays false.
     */
    public boolean isSystemApp(String packageName) {
        boolean result = false;
        try {
            PackageInfo app = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo system = mPackageManager.getPackageInfo(SYSTEM_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            // Only index 0 of each signature array is compared, so any later certificates in
            // either array are ignored.
            if (app != null && app.signatures != null && system.signatures[0].equals(app.signatures[0])) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * True when the package carries FLAG_SYSTEM, or FLAG_UPDATED_SYSTEM_APP (a system app that has
     * since been updated). A null name is rejected with IllegalArgumentException, while a package
     * that is not installed only prints a stack trace and yields false.
     */
    public boolean isAppPreLoaded(String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return true;
                }
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Enables or disables the component "<own package>.DefaultLauncherActivity", which decides
     * whether that entry point is offered by the launcher.
     */
    public static void enableLauncherInAllApps(Context context, boolean enable) {
        Logger.v(TAG, String.format("%s: %b", "enableLauncherInAllApps", enable));
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();

        // DONT_KILL_APP keeps the running process alive while the component state changes, so a
        // caller can toggle it from inside the app.
        pm.setComponentEnabledSetting(
            new ComponentName(pkgName, pkgName + ".DefaultLauncherActivity"),
            enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String description) {

        // From API 24 on, the flags make each block element (paragraph, div, heading, list, list
        // item, blockquote) end with a single line break. The older single-argument call is the
        // only form available below that level and follows its own spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(description, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                                             | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                                             | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                                             | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                                             | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                                             | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        } else {
            return Html.fromHtml(description);
        }
    }

    public static boolean isZenfone(Context context) {
        // Both checks must pass: the manufacturer string must match, ignoring case, and the system
        // must report the named software feature.
        return Build.MANUFACTURER.equalsIgnoreCase("ASUS")  && context.getPackageManager().hasSystemFeature("asus.software.zenui");
    }

    /**
     * Returns true only when the device passes isZenfone and at least one activity answers the
     * action "com.android.settings.DATA_TRANSFER". Any other device returns false without querying
     * activities.
     */
    public static boolean shouldHideLaunchIcon(Context context) {
        if (isZenfone(context)) {
            Intent intent = new Intent("com.android.settings.DATA_TRANSFER");
            List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (availableActivities.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string, not null, if the package lookup fails, because the exception is
     * caught and versionName keeps its initial value.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Logger.d(TAG, String.format("AsusDataTransfer's versionName is %s", packageInfo.versionName));
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads the major number as the text before the first dot and reports whether it exceeds 2.
     * For example, "3.1.0" gives "3", so the result is true, and "2.9" gives false. A name with no
     * dot makes indexOf return -1, so substring throws; this is caught and the result is false. A
     * non-numeric major part fails the same way.
     */
    public static boolean isAppVerGreateThan2(Context context) {
        boolean isGreaterThan2 = false;
        try {
            String versionName = getAppVersionName(context);
            // An empty string means getAppVersionName failed, so the parse is skipped and false is
            // returned.
            if (!versionName.isEmpty()) {
                String getMajorVer = versionName.substring(0, versionName.indexOf("."));
                int append_major_version = Integer.parseInt(getMajorVer);

                if (append_major_version > 2) {
                    isGreaterThan2 = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, String.format("Major version no. is greater than 2: %s", isGreaterThan2));
        return isGreaterThan2;
    }

    /**
     * Makes the first occurrence of subString inside sourceString clickable. The span runs from
     * that index to index plus length, e.g. "Read policy" with "policy" spans 5 to 11. The flags
     * and listener are passed to Clickable, which defines the click behaviour.
     */
    public static SpannableString getClickableSpan(Context context, String sourceString, String subString, boolean isOnlyCouldRestore, boolean isDeleteAccount, View.OnClickListener OnClickLatestPrivacyPolicy) {
        SpannableString spanableInfoTextView = new SpannableString(sourceString);
        int index = sourceString.indexOf(subString);
        int len = sourceString.indexOf(subString) + subString.length();
        ClickableSpan clickSpan = new Clickable(OnClickLatestPrivacyPolicy, context, isOnlyCouldRestore,isDeleteAccount);
        spanableInfoTextView.setSpan(clickSpan, index, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfoTextView;
    }

    /**
     * The colour depends only on whether the ROG theme is the system theme; the applyDynamicColor
     * argument does not change the result.
     */
    public static String getAppColorString(Context context, boolean applyDynamicColor) {
        if (AsusResUtils.isRogAsSystemTheme(context)) {
            return "#de6231";
        }
        return "#1a73e8";
    }

    public static void setCompatVectorDrawable(Context context, ImageView imageView, int drawableId) {
        imageView.setImageResource(drawableId);
    }

    /**
     * Builds but does not show a dialog that cannot be cancelled by back or by tapping outside, so
     * the user must press one of its two buttons. The caller keeps the returned dialog and passes
     * it to showVpnDialogIfNeed.
     */
    public static AlertDialog createVpnDialog(final AppCompatActivity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_of_vpn_dialog)
            .setMessage(R.string.notice_user_to_close_vpn)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Logger.d(TAG, "showVpnSettingsActivity");
                    // The settings screen is started for a result with request code 9, so the
                    // activity that owns the dialog receives that code in onActivityResult when
                    // the user returns.
                    Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                    context.startActivityForResult(intent, 9);
                }
            }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        AlertDialog dialog = builder.create();
        // Tinting happens after create() so that the shared helper works on the built dialog.
        com.quanonix.adtres.Utilities.tintDialog(dialog, context, false);
        return dialog;
    }

    /**
     * Looks only at the currently active network: if its capabilities include TRANSPORT_VPN the
     * method returns true. When the capabilities come back null, for example with no active
     * network, it returns false.
     */
    public static boolean isVpnUsed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        if (caps != null) {
            Logger.d(TAG, "caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN): " + caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        }
        return false;
    }

    /**
     * Returns the VPN state so the caller can stop its own flow while the dialog is showing.
     */
    public static boolean showVpnDialogIfNeed(AlertDialog vpnDialog, Context context) {
        boolean isVpnUsed = isVpnUsed(context);
        if (isVpnUsed) {
            vpnDialog.show();
        }
        return isVpnUsed;
    }

    /**
     * Shows the dialog only when the API level is exactly VANILLA_ICE_CREAM (35) and the
     * versatility property reads "JP". Any other level, higher ones included, returns false. Note
     * that isJPVersatility starts a getprop process on each call.
     */
    public static boolean showJPDialogIfNeed(AlertDialog JPDailog, Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM && isJPVersatility()) {
            JPDailog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The two branches differ only in the colour resource; both use a 20 dp corner radius
     * converted through dp2px.
     */
    public static void setLayoutBackground(FrameLayout layout, Context context) {
        GradientDrawable gd = new GradientDrawable();
        if(!com.quanonix.adtres.Utilities.isLightTheme(context)) {
            gd.setColor(ContextCompat.getColor(context, R.color.card_bg_color_dark));
            gd.setCornerRadius(dp2px(20, context));
            layout.setBackground(gd);
        } else {
            gd.setColor(ContextCompat.getColor(context, R.color.card_bg_color_light));
            gd.setCornerRadius(dp2px(20, context));
            layout.setBackground(gd);
        }
    }

    /**
     * Multiplies dp by the display density and adds 0.5, still as a float. For example, 20 dp at
     * density 2.0 gives 40.5, and at 3.0 gives 60.5.
     */
    public static float dp2px(int dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return (float) (dp * scale + 0.5);
    }
    /**
     * Picks the opposite of the current theme: the dark card colour in a light theme and the light
     * card colour in a dark theme, so the icon contrasts with the card behind it.
     */
    public static int getIOSIconColor(Context context) {
        if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
            return context.getColor(R.color.card_bg_color_dark);
        } else {
            return context.getColor(R.color.card_bg_color_light);
        }
    }

    /**
     * Tints the welcome animation. It starts from the app colour and fixed colour resources; on
     * devices that support dynamic colour, each of these is replaced by a palette entry chosen by
     * light or dark theme. Each colour is wrapped as a fill (COLOR) or stroke (STROKE_COLOR)
     * attribute, keyed by a layer path in both the A and B compositions, and the whole map is
     * applied at the end.
     */
    public static void setWelcomeLottieColor(LottieAnimationView lottieAnimationView, Context context) {
        int appColor = com.quanonix.adtres.Utilities.getAppColor(context, true);
        int lightStar = context.getColor(R.color.light_star);
        int mainPageColor = context.getColor(R.color.light_old_bg);
        int mainPageColorChip = context.getColor(R.color.ligth_old_chip);
        int white = context.getColor(R.color.white);
        if(com.quanonix.adtres.Utilities.isSupportDynamicColor()) {
            if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
                appColor = context.getColor(R.color.commonres_palette_dynamic_primary50);
            } else {
                appColor = context.getColor(R.color.commonres_palette_dynamic_primary70);
            }
            if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
                lightStar = context.getColor(R.color.commonres_palette_dynamic_primary80);
            } else {
                lightStar = context.getColor(R.color.commonres_palette_dynamic_neutral95);
            }
            if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
                mainPageColor = context.getColor(R.color.commonres_palette_dynamic_neutral10);
            } else {
                mainPageColor = context.getColor(R.color.commonres_palette_dynamic_neutral95);
            }
            // Unlike the other dynamic overrides, the value for white is the same neutral entry in
            // both themes.
            white = context.getColor(R.color.commonres_palette_dynamic_neutral95);
            if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
                mainPageColorChip = context.getColor(R.color.commonres_palette_dynamic_neutral70);
            } else {
                mainPageColorChip = context.getColor(R.color.commonres_palette_dynamic_neutral50);
            }
        }

        // The fill and stroke attributes share the same colour; the shape element in each key path
        // decides which one is used.
        LottiePathAttr primary40Fill = new LottiePathAttr(LottieProperty.COLOR.intValue(), appColor);
        LottiePathAttr primary40 = new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), appColor);

        // Each mask keeps the RGB of appColor and scales its alpha down. With an opaque appColor
        // 0xFF1A73E8, the light-theme masks give 0x401A73E8, 0x251A73E8 and 0x151A73E8, so the
        // gradient fades from about 25% to about 8% opacity before the transparent stop.
        int gradentColor1;
        if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
            gradentColor1 = 0x40ffffff;
        } else {
            gradentColor1 = 0x80ffffff;
        }
        gradentColor1 &= appColor;
        int gradentColor2;
        if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
            gradentColor2 = 0x25ffffff;
        } else {
            gradentColor2 = 0x50ffffff;
        }
        gradentColor2 &= appColor;
        int gradentColor3;
        if(com.quanonix.adtres.Utilities.isLightTheme(context)) {
            gradentColor3 = 0x15ffffff;
        } else {
            gradentColor3 = 0x30ffffff;
        }
        gradentColor3 &= appColor;
        // The four stops go from the strongest tint, through the two weaker ones, to the
        // transparent colour resource, and make up the gradient fill of the star shape.
        Integer[] gradient = {gradentColor1, gradentColor2, gradentColor3, context.getColor(R.color.transparent)};
        LottiePathAttr gradientStar = new LottiePathAttr(LottiePathAttr.LottieProperties.GRADIENT, gradient);

        LottiePathAttr lightStarFill = new LottiePathAttr(LottieProperty.COLOR.intValue(), lightStar);
        LottiePathAttr mainPageFill = new LottiePathAttr(LottieProperty.COLOR.intValue(), mainPageColor);
        LottiePathAttr mainPage = new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), mainPageColor);
        LottiePathAttr mainPageColorChipFill = new LottiePathAttr(LottieProperty.COLOR.intValue(), mainPageColorChip);
        LottiePathAttr whiteFill = new LottiePathAttr(LottieProperty.COLOR.intValue(), white);
        // Despite its name, this attribute carries the white colour, not lightStar; it is used for
        // the blue chip groups added on API 31 and above.
        LottiePathAttr lightStarFilll = new LottiePathAttr(LottieProperty.COLOR.intValue(), white);

        Map<KeyPath, LottiePathAttr> keypathColorMap = new HashMap<>();

        // Star, spark, old-phone and grey-chip recolouring is applied in the light theme, or in
        // any theme from API 31 (S) up. Below 31 in a dark theme these layers keep the colours
        // built into the animation.
        if (com.quanonix.adtres.Utilities.isLightTheme(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            KeyPath starB = new KeyPath("221121_主視覺切圖_B 2", "star/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath starA = new KeyPath("221121_主視覺切圖_A 2", "star/1121_chip_star Outlines", "Group 1", "Fill 1");
            keypathColorMap.put(starA, lightStarFill);
            keypathColorMap.put(starB, lightStarFill);

            // Spark groups are numbered 1 to 15 in both compositions, so 30 key paths are added
            // here.
            for (int i = 1; i <= 15; i++) {
                String groupName = String.format("Group %d", i);
                KeyPath sparkB = new KeyPath("221121_主視覺切圖_B 2", "spark/1121_chip_star Outlines", groupName, "Fill 1");
                KeyPath sparkA = new KeyPath("221121_主視覺切圖_A 2", "spark/1121_chip_star Outlines", groupName, "Fill 1");
                keypathColorMap.put(sparkA, lightStarFill);
                keypathColorMap.put(sparkB, lightStarFill);
            }
            KeyPath phonOld = new KeyPath("221121_主視覺切圖_B 2", "phone_old/1121_phone Outlines", "Group 1", "Stroke 1");
            KeyPath phonOld2 = new KeyPath("221121_主視覺切圖_B 2", "phone_old/1121_phone Outlines", "Group 2", "Fill 1");
            KeyPath phonOldA = new KeyPath("221121_主視覺切圖_A 2", "phone_old/1121_phone Outlines", "Group 1", "Stroke 1");
            KeyPath phonOld2A = new KeyPath("221121_主視覺切圖_A 2", "phone_old/1121_phone Outlines", "Group 2", "Fill 1");
            keypathColorMap.put(phonOld, mainPage);
            keypathColorMap.put(phonOld2, mainPageFill);
            keypathColorMap.put(phonOldA, mainPage);
            keypathColorMap.put(phonOld2A, mainPageFill);

            KeyPath phonOldChipA1 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_01/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipA2 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_02/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipA3 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_03/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipA4 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_04/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipB1 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_01/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipB2 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_02/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipB3 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_03/1121_chip_star Outlines", "Group 4", "Fill 1");
            KeyPath phonOldChipB4 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_04/1121_chip_star Outlines", "Group 4", "Fill 1");
            keypathColorMap.put(phonOldChipA1, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipA2, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipA3, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipA4, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipB1, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipB2, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipB3, mainPageColorChipFill);
            keypathColorMap.put(phonOldChipB4, mainPageColorChipFill);
        }

        // From API 31 up, Group 1 of each grey chip is painted white. This is a different group
        // from the Group 4 entries above, so both sets of mappings stay in the map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            KeyPath phonOldChipA1 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_01/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipA2 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_02/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipA3 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_03/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipA4 = new KeyPath("221121_主視覺切圖_A 2", "chip_grey_04/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipB1 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_01/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipB2 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_02/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipB3 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_03/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldChipB4 = new KeyPath("221121_主視覺切圖_B 2", "chip_grey_04/1121_chip_star Outlines", "Group 1", "Fill 1");
            keypathColorMap.put(phonOldChipA1, whiteFill);
            keypathColorMap.put(phonOldChipA2, whiteFill);
            keypathColorMap.put(phonOldChipA3, whiteFill);
            keypathColorMap.put(phonOldChipA4, whiteFill);
            keypathColorMap.put(phonOldChipB1, whiteFill);
            keypathColorMap.put(phonOldChipB2, whiteFill);
            keypathColorMap.put(phonOldChipB3, whiteFill);
            keypathColorMap.put(phonOldChipB4, whiteFill);

            KeyPath phonOldNewChipB1 = new KeyPath("221121_主視覺切圖_B 2", "chip_blue_01/1121_chip_star Outlines", "Group 1", "Fill 1");
            KeyPath phonOldNewChipB2 = new KeyPath("221121_主視覺切圖_B 2", "chip_blue_01/1121_chip_star Outlines", "Group 2", "Fill 1");
            KeyPath phonOldNewChipA1 = new KeyPath("221121_主視覺切圖_A 2", "chip_blue_02/1121_chip_star Outlines", "Group 1", "Fill 1");
            keypathColorMap.put(phonOldNewChipB1, lightStarFilll);
            keypathColorMap.put(phonOldNewChipB2, lightStarFilll);
            keypathColorMap.put(phonOldNewChipA1, lightStarFilll);
        }

        // The steps from here run at every API level and in either theme. They tint the
        // highlighted chip, the highlighted phone and the new phone outlines with the app colour,
        // and give the star shape its gradient.
        KeyPath phonOldNewChipB1 = new KeyPath("221121_主視覺切圖_B 2", "chip_blue_01/1121_chip_star Outlines", "Group 5", "Fill 1");
        KeyPath phonOldNewChipA1 = new KeyPath("221121_主視覺切圖_A 2", "chip_blue_02/1121_chip_star Outlines", "Group 4", "Fill 1");
        keypathColorMap.put(phonOldNewChipB1, primary40Fill);
        keypathColorMap.put(phonOldNewChipA1, primary40Fill);

        KeyPath phoneHl2B = new KeyPath("221121_主視覺切圖_B 2", "phone_highlight/1121_phone Outlines", "Group 2", "Fill 1");
        KeyPath phoneHl2A = new KeyPath("221121_主視覺切圖_A 2", "phone_highlight/1121_phone Outlines", "Group 2", "Fill 1");
        KeyPath phoneHl1B = new KeyPath("221121_主視覺切圖_B 2", "phone_highlight/1121_phone Outlines", "Group 1", "Stroke 1");
        KeyPath phoneHl1A = new KeyPath("221121_主視覺切圖_A 2", "phone_highlight/1121_phone Outlines", "Group 1", "Stroke 1");
        keypathColorMap.put(phoneHl2B, primary40Fill);
        keypathColorMap.put(phoneHl2A, primary40Fill);
        keypathColorMap.put(phoneHl1B, primary40);
        keypathColorMap.put(phoneHl1A, primary40);

        // The B composition has four new-phone outline layers, while the A composition has one;
        // each layer gets a stroke for Group 1 and a fill for Group 2.
        KeyPath phonNewD2B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines 4", "Group 1", "Stroke 1");
        KeyPath phonNewD1B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines 4", "Group 2", "Fill 1");
        KeyPath phonNewC2B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines 3", "Group 1", "Stroke 1");
        KeyPath phonNewC1B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines 3", "Group 2", "Fill 1");
        KeyPath phonNewB2B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines 2", "Group 1", "Stroke 1");
        KeyPath phonNewB1B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines 2", "Group 2", "Fill 1");
        KeyPath phonNewA2B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines", "Group 1", "Stroke 1");
        KeyPath phonNewA1B = new KeyPath("221121_主視覺切圖_B 2", "phone_new/1121_phone Outlines", "Group 2", "Fill 1");
        KeyPath phonNewA2A = new KeyPath("221121_主視覺切圖_A 2", "phone_new/1121_phone Outlines", "Group 1", "Stroke 1");
        KeyPath phonNewA1A = new KeyPath("221121_主視覺切圖_A 2", "phone_new/1121_phone Outlines", "Group 2", "Fill 1");
        keypathColorMap.put(phonNewD2B, primary40);
        keypathColorMap.put(phonNewD1B, primary40Fill);
        keypathColorMap.put(phonNewC2B, primary40);
        keypathColorMap.put(phonNewC1B, primary40Fill);
        keypathColorMap.put(phonNewB2B, primary40);
        keypathColorMap.put(phonNewB1B, primary40Fill);
        keypathColorMap.put(phonNewA2B, primary40);
        keypathColorMap.put(phonNewA1B, primary40Fill);
        keypathColorMap.put(phonNewA2A, primary40);
        keypathColorMap.put(phonNewA1A, primary40Fill);

        KeyPath gradientStarB = new KeyPath("221121_主視覺切圖_B 2", "Shape Layer 4", "Shape 1", "Gradient Fill 1");
        KeyPath gradientStarA = new KeyPath("221121_主視覺切圖_A 2", "Shape Layer 4", "Shape 1", "Gradient Fill 1");
        keypathColorMap.put(gradientStarB, gradientStar);
        keypathColorMap.put(gradientStarA, gradientStar);

        // The map is applied in one call; paths that do not exist in the loaded animation simply
        // find no matching layer to change.
        com.quanonix.adtres.Utilities.tintLottieAnimationColor(lottieAnimationView, keypathColorMap);
    }

    /**
     * Linear scan using equals on each array element; it returns true at the first match and false
     * for an empty array.
     */
    public static boolean containsString (String[] strArr, String str) {
        for (String string : strArr) {
            if (string.equals(str)) {
                return true;
            }
        }
        return false;
    }

    // SDK 35 Archive app
    public static final String SYSTEM_PROPERTY_SKU = "ro.vendor.config.versatility";
    /**
     * Returns false straight away on CN-SKU devices and below API 35. Otherwise it stops at the
     * first installed application flagged isArchived. GET_UNINSTALLED_PACKAGES makes the list
     * include packages whose data is kept without installed code. An exception while scanning is
     * logged, and whatever was found so far is returned.
     */
    public static boolean existArchivedApp (Context context) {
        Logger.d(TAG, "check existArchivedApp");
        boolean isArchivedApp = false;
        boolean isSKU_CN = com.quanonix.adtres.Utilities.isSKU_CN(context);
        if (isSKU_CN) {
            Logger.d(TAG, "CN device not need query archived app");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            List<ApplicationInfo> apps = context.getPackageManager()
                                                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            try {
                for (ApplicationInfo app : apps) {
                    if (app.isArchived) {
                        isArchivedApp = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "existArchivedApp Exception" + e.toString());
            }
        }

        Logger.d(TAG, "check existArchivedApp, return " + isArchivedApp);
        return isArchivedApp;
    }

    /**
     * Builds an AppInfo with package name, label and icon for each archived application. Below API
     * 35 the version check fails for every entry, so the list comes back empty. If any load throws
     * partway, the apps gathered so far are still returned.
     */
    public static ArrayList<AppInfo> getArchivedAppList (Context context) {
        Logger.d(TAG, "getArchivedAppList");
        ArrayList<AppInfo> ArchivedAppList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        try {
            for (ApplicationInfo app : apps) {
                // An AppInfo is created for every application, but it is added to the list only
                // when the app is archived.
                AppInfo appinfo = new AppInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (app.isArchived) {
                        Logger.d(TAG, app.packageName + " isArchived!");
                        appinfo.setPackageName(app.packageName);
                        appinfo.setAppName(app.loadLabel(pm).toString());
                        appinfo.setIcon(app.loadIcon(pm));
                        ArchivedAppList.add(appinfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getArchivedAppList Exception" + e.toString());
        }

        Logger.d(TAG, "getArchivedAppList, count = " + ArchivedAppList.size());
        return ArchivedAppList;
    }

    //networkinfo
    public static boolean is_network_connected (Context context)
    {
        // Checks Ethernet, Wi-Fi and WiMAX through the per-type NetworkInfo lookup. The loop does
        // not stop early, so all three are queried even after one is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is_nnetwork_connect = false;
        for (Integer node_type : m_NonMobileNetworktype) {
            NetworkInfo networkInfo = cm.getNetworkInfo(node_type);
            if (networkInfo != null && networkInfo.isConnected()) {
                is_nnetwork_connect = true;
            }
        }
        // mobile data
        if (!is_nnetwork_connect) {
            NetworkInfo networkInfo_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo_mobile !=null && networkInfo_mobile.isConnected() ) {
                is_nnetwork_connect = true;
            }
        }
        Logger.d(TAG,"is_network_connected:" + is_nnetwork_connect);
        return is_nnetwork_connect;
    }

    /**
     * Runs the getprop command for the key and returns the first line of its output, trimmed. Any
     * exception returns defaultValue, for example a null line when the command prints nothing,
     * which makes trim throw. A property that is set but empty comes back as an empty string, not
     * as the default.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String val = defaultValue;
        try {
            Process process = java.lang.Runtime.getRuntime().exec("getprop " + key);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            val = reader.readLine().trim();
            reader.close();
            Logger.w(TAG, "getprop return : " + val);

        } catch (Exception e) {
            Logger.w(TAG, "getprop failed, e: " + e);
        }
        return val;
    }

    /**
     * Gives "N/A" when the property cannot be read, so callers never get null.
     */
    public static String getVersatility() {
        return getSystemProperty(SYSTEM_PROPERTY_SKU, "N/A");
    }

    /**
     * Compares in upper case, so "jp" and "Jp" count as well as "JP". The null check only guards
     * the call, since getVersatility falls back to "N/A" rather than null.
     */
    public static boolean isJPVersatility() {
        String versatility = getVersatility();
        return versatility != null && versatility.toUpperCase().equals("JP");
    }

    /**
     * Looks up isWifiApEnabled on the WifiManager by reflection and invokes it. If the method is
     * missing, not accessible or throws, the exception is logged and false is returned.
     */
    public static  boolean isApEnabled(Context context) {
        boolean enable = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            // setAccessible is called before invoke so that the lookup still works when the found
            // method is not public.
            method.setAccessible(true);
            enable = (Boolean) method.invoke(manager);
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG,"isApEnabled Exception: "+ e.toString());
        }
        Logger.d(TAG,"isApEnabled return "+enable);
        return enable;
    }
}
