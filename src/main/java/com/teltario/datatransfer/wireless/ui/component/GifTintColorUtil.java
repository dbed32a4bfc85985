/*
 * Recolors the Lottie animations shown at each connection and transfer stage so they follow the
 * app's color theme. Each public static method starts from app colors and color resources for the
 * light or dark theme, then replaces them with dynamic palette colors when
 * Utilities.isSupportDynamicColor() returns true. It then maps animation key paths to
 * LottiePathAttr entries and passes the map to Utilities.tintLottieAnimationColor for the given
 * view. The methods share no state: every call builds a fresh map, so they can be called in any
 * order and as often as the view needs. The strings in each KeyPath must match layer, group and
 * shape names inside the animation the view has loaded.
 */
package com.teltario.datatransfer.wireless.ui.component;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.teltario.commonres.AsusResTheme;
import com.teltario.commonresx.AsusResxTheme;
import com.teltario.datatransfer.wireless.R;
import com.quanonix.adtres.LottiePathAttr;
import com.quanonix.adtres.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods, one per animation stage; each needs a Context to resolve colors and
 * the LottieAnimationView that already holds that stage's animation.
 */
public class GifTintColorUtil {
    private static final String TAG = "GifTintColorUtil";

    /**
     * Colors the connecting animation: pulse ellipses and sync icon, the new phone (accent stroke,
     * translucent accent fill) and the old phone (neutral stroke and fill).
     */
    public static void tintConnectingColor(Context context, LottieAnimationView gifAnimationView) {
        Map<KeyPath, LottiePathAttr> colorMap = new HashMap<>();
        int targetColor = Utilities.getAppColor(context, true);
        // ANDing with 0x4DFFFFFF keeps the RGB bits and caps the alpha at 0x4D (about 30%). For an
        // opaque accent such as 0xFF1E88E5 the result is 0x4D1E88E5.
        int gifFillColor = targetColor & 0x4DFFFFFF;
        int oldPhoneStrokeColor;
        int oldPhoneFillColor;
        // The old-phone colors come from this module's color resources, picked by theme; they are
        // overwritten below when dynamic color is on.
        if (AsusResTheme.isLightTheme(context)) {
            oldPhoneStrokeColor = context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_light);
            oldPhoneFillColor = context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_light);
        } else {
            oldPhoneStrokeColor = context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_dark);
            oldPhoneFillColor = context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_dark);
        }
        // With dynamic color, the accent comes from the palette: primary50 on a light theme,
        // primary70 on a dark one. The fill is recomputed from that palette color, so the
        // translucency still follows the accent in use.
        if (Utilities.isSupportDynamicColor()) {
            if (AsusResxTheme.isLightTheme(context)) {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50);
            } else {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70);
            }
            gifFillColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50) & 0x4DFFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70) & 0x4DFFFFFF;
            // The old phone's stroke uses a neutral at 0x33 alpha (about 20% for an opaque
            // source): neutral10 on light and neutral95 on dark, so it stays faint against either
            // background.
            oldPhoneStrokeColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral10) & 0x33FFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95) & 0x33FFFFFF;
            // The old phone's fill is fainter still: 0x1A alpha, about 10% for an opaque source.
            oldPhoneFillColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral10) & 0x1AFFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95) & 0x1AFFFFFF;
        }
        // The bound is inclusive, so it covers five layers, "Shape Layer 0" through "Shape Layer
        // 4". Each gets the accent on both its ellipse path and its fill, which makes ten entries.
        for (int index = 0; index <= 4; index++) {
            colorMap.put(new KeyPath(String.format("Shape Layer %d", index), "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
            colorMap.put(new KeyPath(String.format("Shape Layer %d", index), "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
        }

        // The sync icon is keyed at three depths (layer, group and fill), all with the same
        // accent.
        colorMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
        colorMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
        colorMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
        // In the new phone, "Group 2" is the translucent body fill and "Group 1" is the accent
        // outline. The outline uses STROKE_COLOR, because a stroke does not take the COLOR
        // property.
        colorMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, gifFillColor));
        colorMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR, targetColor));
        colorMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR, oldPhoneStrokeColor));
        colorMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, oldPhoneFillColor));
        // The map is applied only after every entry is in place, so the whole stage is recolored
        // in one call.
        Utilities.tintLottieAnimationColor(gifAnimationView, colorMap);
    }

    /**
     * Colors the connect-success animation: spark stars, sync and check icons, both phones, and a
     * gradient on "Shape Layer 4". Without dynamic color, the gradient alpha depends on the theme:
     * 0x4D on light, 0x80 on dark.
     */
    public static void tintConnectSuccessColor(Context context, LottieAnimationView gifAnimationView) {
        Map<KeyPath, LottiePathAttr> colorMap = new HashMap<>();
        int targetColor = Utilities.getAppColor(context, true);
        int gradientColor;
        if (AsusResxTheme.isLightTheme(context)) {
            gradientColor = targetColor & 0x4DFFFFFF;
        } else {
            gradientColor = targetColor & 0x80FFFFFF;
        }
        int oldPhoneStrokeColor;
        int oldPhoneFillColor;
        if (AsusResTheme.isLightTheme(context)) {
            oldPhoneStrokeColor = context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_light);
            oldPhoneFillColor = context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_light);
        } else {
            oldPhoneStrokeColor = context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_dark);
            oldPhoneFillColor = context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_dark);
        }
        // The new-phone stroke and fill are captured from the accent before the dynamic block, so
        // non-dynamic devices keep the app color here.
        int strokeNewPhoneColor = targetColor;
        int fillNewPhoneColor = targetColor & 0x4DFFFFFF;

        // Every branch assigns the spark color: a palette color when dynamic color is on, and
        // otherwise the app accent.
        int sparkColor;
        if (Utilities.isSupportDynamicColor()) {
            targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70); // dark theme value, replaced below for light theme
            gradientColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70) & 0x80FFFFFF;  // 0x80 = 0xFF * 0.5
            if (AsusResxTheme.isLightTheme(context)) {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50);
                gradientColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70) & 0x4DFFFFFF; // 0x4D = 0xFF * 0.3f
            }

            int darkSparkColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95);
            // The sparks use primary80 on a light theme and neutral95 on a dark one.
            sparkColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary80) : darkSparkColor;

            strokeNewPhoneColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50) :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70);
            fillNewPhoneColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50) & 0x4DFFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70) & 0x4DFFFFFF;
            // The old-phone stroke and fill use the same 0x33 and 0x1A alpha caps as the
            // connecting stage, so the old phone looks the same across stages.
            oldPhoneStrokeColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral10) & 0x33FFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95) & 0x33FFFFFF;
            oldPhoneFillColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral10) & 0x1AFFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95) & 0x1AFFFFFF;
        } else {
            sparkColor = targetColor;
        }

        // The inclusive bound tints "Group 1" through "Group 15" of the spark layer, 15 fills in
        // all.
        for (int index = 1; index <= 15; index++) {
            colorMap.put(new KeyPath("spark/1121_chip_star Outlines", String.format("Group %d", index), "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, sparkColor));
        }

        // Only the innermost fill of the sync icon is keyed here, unlike the connecting stage,
        // which also keys the layer and group.
        colorMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
        colorMap.put(new KeyPath("icon_check/221122_連接中_skew Outlines", "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, targetColor));
        colorMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR, strokeNewPhoneColor));
        colorMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, fillNewPhoneColor));
        colorMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR, oldPhoneStrokeColor));
        colorMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR, oldPhoneFillColor));

        // The gradient entry uses LottiePathAttr's own GRADIENT property and an Integer[] of four
        // values: three copies of gradientColor, then 0, a fully transparent int color.
        colorMap.put(new KeyPath("Shape Layer 4", "Shape 1", "Gradient Fill 1"), new LottiePathAttr(LottiePathAttr.LottieProperties.GRADIENT,
                new Integer[]{gradientColor, gradientColor, gradientColor, 0}));

        Utilities.tintLottieAnimationColor(gifAnimationView, colorMap);
    }

    /**
     * Colors the connect-failed animation: an alert icon in an error color, the sync icon and new
     * phone in the accent, and the old phone in neutrals.
     */
    public static void tintConnectFailedColor(Context context, LottieAnimationView gifAnimationView) {
        Map<KeyPath, LottiePathAttr> colorMap = new HashMap<>();
        int targetColor = Utilities.getAppColor(context, true);
        int gifFillColor = targetColor & 0x4DFFFFFF;
        int oldPhoneStrokeColor;
        int oldPhoneFillColor;
        if (AsusResTheme.isLightTheme(context)) {
            oldPhoneStrokeColor = context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_light);
            oldPhoneFillColor = context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_light);
        } else {
            oldPhoneStrokeColor = context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_dark);
            oldPhoneFillColor = context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_dark);
        }
        // The error color starts from Utilities.getHighLightColor. When dynamic color is on, it is
        // replaced by the palette's error60.
        int errorColor = Utilities.getHighLightColor(context);
        if (Utilities.isSupportDynamicColor()) {
            if (AsusResxTheme.isLightTheme(context)) {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50);
            } else {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70);
            }
            gifFillColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50) & 0x4DFFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70) & 0x4DFFFFFF;
            oldPhoneStrokeColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral10) & 0x33FFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95) & 0x33FFFFFF;
            oldPhoneFillColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral10) & 0x1AFFFFFF :
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95) & 0x1AFFFFFF;
            errorColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_error60);
        }

        // LottieProperty.COLOR and STROKE_COLOR are Integer constants; intValue() passes the same
        // number unboxed.
        colorMap.put(new KeyPath("icon_alert/221122_連接中_skew Outlines", "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), errorColor));
        colorMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));
        colorMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), targetColor));
        colorMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), gifFillColor));
        colorMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), oldPhoneStrokeColor));
        colorMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), oldPhoneFillColor));

        Utilities.tintLottieAnimationColor(gifAnimationView, colorMap);
    }

    /**
     * Colors the hotspot-search animation on the old device. Its Wi-Fi ellipses and hand layers
     * use neutral colors, not the accent.
     */
    public static void tintSearchHotspotsColor(Context context, LottieAnimationView gifAnimationView) {
        Map colorMap = new HashMap();
        // The Wi-Fi and hand colors come from single resources with no theme branch. Only the
        // phone stroke and fill are chosen by theme outside dynamic color.
        int wifiColor = context.getResources().getColor(R.color.old_phone_gif_wifi_color);
        int phoneStrokeColor = AsusResTheme.isLightTheme(context) ? context.getResources().getColor(R.color.gif_search_hotspot_phone_stroke_light) : context.getResources().getColor(R.color.gif_search_hotspot_phone_stroke_dark);
        int phoneColor = AsusResTheme.isLightTheme(context) ? context.getResources().getColor(R.color.gif_search_hotspot_phone_color_light) : context.getResources().getColor(R.color.gif_search_hotspot_phone_color_dark);
        int handColor = context.getResources().getColor(R.color.old_phone_gif_wave_color);
        // With dynamic color, every element uses a neutral tone. The phone body is neutral90 on
        // light and neutral40 on dark, its stroke neutral70 on light and neutral95 on dark.
        if (Utilities.isSupportDynamicColor()) {
            wifiColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral70);
            phoneStrokeColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral70) : context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95);
            phoneColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral90) : context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral40);
            handColor = AsusResxTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral70) : context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral70);
        }

        // Each ellipse layer is keyed on both its fill and its ellipse path. Only layers 1, 5 and
        // 6 are listed.
        colorMap.put(new KeyPath("Shape Layer 1", "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), wifiColor));
        colorMap.put(new KeyPath("Shape Layer 1", "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), wifiColor));

        colorMap.put(new KeyPath("Shape Layer 5", "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), wifiColor));
        colorMap.put(new KeyPath("Shape Layer 5", "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), wifiColor));
        colorMap.put(new KeyPath("Shape Layer 6", "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), wifiColor));
        colorMap.put(new KeyPath("Shape Layer 6", "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), wifiColor));
        // "0" + i builds the layer names "01", "02" and "03"; each one's group fill gets the hand
        // color.
        for (int i = 1; i <= 3; i++) {
            colorMap.put(new KeyPath("0" + i, "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), handColor));
        }
        // The phone outline and body live in the same group, "Group 2", keyed by its stroke and by
        // its fill.
        colorMap.put(new KeyPath("Layer 1/221122_搜尋熱點 Outlines", "Group 2", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), phoneStrokeColor));
        colorMap.put(new KeyPath("Layer 1/221122_搜尋熱點 Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), phoneColor));
        Utilities.tintLottieAnimationColor(gifAnimationView, colorMap);
    }

    /**
     * Same layers as tintSearchHotspotsColor, but the ellipses and the "01" to "03" layers take
     * the accent instead of neutrals, so the new device's search animation is shown in the app
     * color.
     */
    public static void tintSearchHotspotsColorForNewDevice(Context context, LottieAnimationView gifAnimationView) {
        Map colorMap = new HashMap();
        // Outside dynamic color, the phone body is read with context.getColor and the stroke
        // through getResources().getColor; both depend on the theme.
        int targetColor = Utilities.getAppColor(context, true);
        int phoneColor = AsusResTheme.isLightTheme(context) ? context.getColor(R.color.gif_search_hotspot_phone_color_light) : context.getColor(R.color.gif_search_hotspot_phone_color_dark);
        int phoneStrokeColor = AsusResTheme.isLightTheme(context) ? context.getResources().getColor(R.color.gif_search_hotspot_phone_stroke_light) : context.getResources().getColor(R.color.gif_search_hotspot_phone_stroke_dark);

        if (Utilities.isSupportDynamicColor()) {
            if (AsusResTheme.isLightTheme(context)) {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50);
            } else {
                targetColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70);
            }
            phoneColor = AsusResTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral90) : context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral40);
            phoneStrokeColor = AsusResTheme.isLightTheme(context) ?
                    context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral70) : context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_neutral95);
        }

        // Every ellipse and hand entry below uses targetColor, so one accent change recolors all
        // of them.
        colorMap.put(new KeyPath("Shape Layer 1", "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));
        colorMap.put(new KeyPath("Shape Layer 1", "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));

        colorMap.put(new KeyPath("Shape Layer 5", "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));
        colorMap.put(new KeyPath("Shape Layer 5", "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));
        colorMap.put(new KeyPath("Shape Layer 6", "Ellipse 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));
        colorMap.put(new KeyPath("Shape Layer 6", "Ellipse 1", "Ellipse Path 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));

        for (int i = 1; i <= 3; i++) {
            colorMap.put(new KeyPath("0" + i, "Group 1", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), targetColor));
        }
        colorMap.put(new KeyPath("Layer 1/221122_搜尋熱點 Outlines", "Group 2", "Fill 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), phoneColor));
        colorMap.put(new KeyPath("Layer 1/221122_搜尋熱點 Outlines", "Group 2", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), phoneStrokeColor));
        Utilities.tintLottieAnimationColor(gifAnimationView, colorMap);
    }

    /**
     * Colors the transfer-done animation: the check mark and circle strokes in the accent and, on
     * some themes, the surrounding heart shapes in a dot color.
     */
    public static void tintTransferDoneColor(Context context, LottieAnimationView gifAnimationView) {
        Map<KeyPath, LottiePathAttr> colorMap = new HashMap<>();
        int mainColor = Utilities.getAppColor(context, true);
        // The dot color starts from a single resource and is replaced by secondary80 when dynamic
        // color is on.
        int dotColor = context.getResources().getColor(R.color.transfer_done_star_light);

        if (Utilities.isSupportDynamicColor()) {
            if (AsusResTheme.isLightTheme(context)) {
                mainColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary50);
            } else {
                mainColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_primary70);
            }
            dotColor = context.getColor(com.teltario.commonresx.R.color.commonres_palette_dynamic_secondary80);
        }

        // Heart entries are added only on a light theme or with dynamic color. On a dark theme
        // without dynamic color, the map has no heart entries, so the hearts get no color from
        // this call.
        if (AsusResTheme.isLightTheme(context) || Utilities.isSupportDynamicColor()) {
            // The range 2 to 9 with 5 skipped covers seven hearts: 2, 3, 4, 6, 7, 8 and 9.
            for (int index = 2; index <= 9; index++) {
                if (index != 5) {
                    // The formatted name is the second level of a seven-level key path, which ends
                    // at the heart's fill "Relleno 1".
                    String key = String.format("heart fill %d", index);
                    colorMap.put(new KeyPath("pantalla_剪輯", key, "heart", "Grupo 1", "Grupo 1", "Grupo 1", "Relleno 1"), new LottiePathAttr(LottieProperty.COLOR.intValue(), dotColor));
                }
            }
        }

        // The check mark and circle are outlines, so both take STROKE_COLOR in the main color.
        colorMap.put(new KeyPath("check", "Group 1", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), mainColor));
        colorMap.put(new KeyPath("Circle", "Group 2", "Stroke 1"), new LottiePathAttr(LottieProperty.STROKE_COLOR.intValue(), mainColor));

        Utilities.tintLottieAnimationColor(gifAnimationView, colorMap);
    }
}
