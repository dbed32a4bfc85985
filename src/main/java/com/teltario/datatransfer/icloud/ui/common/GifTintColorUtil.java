/*
 * Builds colour maps for the connecting, connect-success, connect-failed and transfer-done Lottie
 * animations and hands each map to Utilities.tintLottieAnimationColor. Each method starts from the
 * app colour and theme-picked resource colours. When Utilities.isSupportDynamicColor() is true, it
 * replaces them with dynamic palette colours chosen by light or dark theme. Translucent variants
 * come from ANDing an ARGB colour with a mask such as 0x4DFFFFFF, which keeps the RGB bits and
 * ANDs the alpha byte. Keys are KeyPath layer, group and content names, so they must match the
 * names inside the animation loaded into the view.
 */
package com.teltario.datatransfer.icloud.ui.common;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.teltario.commonres.AsusResTheme;
import com.teltario.commonresx.AsusResxTheme;
import com.teltario.datatransfer.icloud.R;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.LottiePathAttr;
import com.quanonix.adtres.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and a log tag, and each call builds its own map, so the methods share
 * no state and can be called in any order.
 */
public class GifTintColorUtil {
    private static final String TAG = "GifTintColorUtil";

    /**
     * Tints the connecting animation: five ellipse layers, the sync icon, the new phone's frame
     * and fill, and the old phone's frame and fill.
     */
    public static void tintConnectingColor(Context context, LottieAnimationView lottieAnimationView){
        Logger.d(TAG, "tintConnectingColor");
        Map<KeyPath, LottiePathAttr> colourMap = new HashMap<>();
        Integer coloProperty = LottieProperty.COLOR;
        Integer strokeProperty = LottieProperty.STROKE_COLOR;

        int connectingColor = Utilities.getAppColor(context, true);
        // Masking an opaque colour sets its alpha to 0x4D and keeps its RGB, e.g. 0xFF336699
        // becomes 0x4D336699; a colour whose alpha is already below 0xFF has its alpha byte ANDed,
        // not replaced.
        int connectingStarColor = (connectingColor & 0x4DFFFFFF);
        // These resource colours, picked by theme, are used for the old phone only when dynamic
        // colour is off; the next block overwrites them otherwise.
        int oldPhoneStroke = AsusResTheme.isLightTheme(context)? context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_light): context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_dark);
        int oldPhoneFill   = AsusResTheme.isLightTheme(context)? context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_light): context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_dark);
        // With dynamic colour all four values are recomputed: light theme uses primary50 and
        // neutral10, dark uses primary70 and neutral95, and the old phone's stroke and fill get
        // alpha masks 0x33 and 0x1A.
        if(Utilities.isSupportDynamicColor()){
            connectingColor = AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_primary50) : context.getColor(R.color.commonres_palette_dynamic_primary70);
            connectingStarColor = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_primary50) : context.getColor(R.color.commonres_palette_dynamic_primary70)) & 0x4DFFFFFF;
            oldPhoneStroke = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_neutral10) : context.getColor(R.color.commonres_palette_dynamic_neutral95)) & 0x33FFFFFF;
            oldPhoneFill   = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_neutral10) :context.getColor(R.color.commonres_palette_dynamic_neutral95)) & 0x1AFFFFFF;
        }

        // Runs for i from 0 to 4 inclusive, so five "Shape Layer" layers each get two keys, the
        // path and the fill, for ten entries in the same colour.
        for(int i = 0; i <=4; i++){
            colourMap.put(new KeyPath(String.format("Shape Layer %d", i), "Ellipse 1", "Ellipse Path 1"),   new LottiePathAttr(coloProperty, connectingColor));
            colourMap.put(new KeyPath(String.format("Shape Layer %d", i), "Ellipse 1", "Fill 1"),           new LottiePathAttr(coloProperty, connectingColor));
        }
        // The sync icon is keyed at three depths (layer, group, fill), all with the same colour.
        colourMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines"),                                     new LottiePathAttr(coloProperty, connectingColor));  //Data sync
        colourMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1"),                          new LottiePathAttr(coloProperty, connectingColor));
        colourMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1", "Fill 1"),                new LottiePathAttr(coloProperty, connectingColor));

        // The new phone's fill gets the translucent colour and its stroke the full colour; strokes
        // are keyed with STROKE_COLOR and fills with COLOR, matching each content type.
        colourMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 2", "Fill 1"),                   new LottiePathAttr(coloProperty, connectingStarColor));   //Phone frame
        colourMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 1", "Stroke 1"),                 new LottiePathAttr(strokeProperty, connectingColor));

        // Old phone colours are the muted theme or palette values worked out above, not derived
        // from the app colour.
        colourMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 1", "Stroke 1"),                 new LottiePathAttr(strokeProperty, oldPhoneStroke));
        colourMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 2", "Fill 1"),                   new LottiePathAttr(coloProperty, oldPhoneFill));


        // The map is passed only after every entry is in, so the view gets all tints in one call.
        Utilities.tintLottieAnimationColor(lottieAnimationView, colourMap);
    }

    /**
     * Tints the connect-success animation: fifteen spark groups, the sync and check icons, both
     * phones, and a gradient fill on "Shape Layer 4".
     */
    public static void tintConnectSuccessColor(Context context, LottieAnimationView lottieAnimationView){
        Logger.d(TAG, "tintConnectSuccessColor");
        Map<KeyPath, LottiePathAttr> colourMap = new HashMap<>();
        Integer coloProperty = LottieProperty.COLOR;
        Integer strokeProperty = LottieProperty.STROKE_COLOR;

        int connectingColor = Utilities.getAppColor(context, true);
        // The gradient's alpha depends on theme: for opaque 0xFF336699, light gives 0x4D336699 and
        // dark 0x80336699.
        int gradientColourTop = (AsusResxTheme.isLightTheme(context)? (connectingColor & 0x4DFFFFFF) :(connectingColor & 0x80FFFFFF));
        // Without dynamic colour, the sparks and the new phone's stroke use the opaque app colour.
        int starColor = connectingColor;
        int oldPhoneStroke = AsusResTheme.isLightTheme(context)? context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_light): context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_dark);
        int oldPhoneFill   = AsusResTheme.isLightTheme(context)? context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_light): context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_dark);
        int newPhoneStroke = connectingColor;
        int connectingStarColor = connectingColor & 0x4DFFFFFF;
        // Each value is first set to its dark-theme choice and then overwritten when the theme is
        // light; the gradient always comes from primary70, only its mask changes (0x80 dark, 0x4D
        // light).
        if(Utilities.isSupportDynamicColor()){
            gradientColourTop  = context.getColor(R.color.commonres_palette_dynamic_primary70) & 0x80FFFFFF;
            connectingColor    = context.getColor(R.color.commonres_palette_dynamic_primary70);
            if(AsusResxTheme.isLightTheme(context)){
                connectingColor = context.getColor(R.color.commonres_palette_dynamic_primary50);
                gradientColourTop = context.getColor(R.color.commonres_palette_dynamic_primary70) & 0x4DFFFFFF;
            }
            oldPhoneStroke = context.getColor(R.color.commonres_palette_dynamic_neutral95) & 0x33FFFFFF;
            if(AsusResxTheme.isLightTheme(context)){
                oldPhoneStroke = context.getColor(R.color.commonres_palette_dynamic_neutral10) & 0x33FFFFFF;
            }
            oldPhoneFill   = context.getColor(R.color.commonres_palette_dynamic_neutral95) & 0x1AFFFFFF;
            if(AsusResxTheme.isLightTheme(context)){
                oldPhoneFill   = context.getColor(R.color.commonres_palette_dynamic_neutral10) & 0x1AFFFFFF;
            }
            newPhoneStroke = AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_primary50) : context.getColor(R.color.commonres_palette_dynamic_primary70);
            connectingStarColor = context.getColor(R.color.commonres_palette_dynamic_primary70) & 0x4DFFFFFF;
            if(AsusResxTheme.isLightTheme(context)){
                connectingStarColor = context.getColor(R.color.commonres_palette_dynamic_primary50) & 0x4DFFFFFF;
            }
            // Spark colour is neutral95 in dark theme and primary80 in light.
            starColor           = context.getColor(R.color.commonres_palette_dynamic_neutral95);
            if(AsusResxTheme.isLightTheme(context)){
                starColor = context.getColor(R.color.commonres_palette_dynamic_primary80);
            }
        }

        // Groups 1 through 15 of the spark layer, fifteen entries, all get starColor.
        for(int i = 1; i <=15; i++){
            colourMap.put(new KeyPath("spark/1121_chip_star Outlines", String.format("Group %d", i), "Fill 1"),   new LottiePathAttr(coloProperty, starColor));
        }

        // The sync and check icons share the connecting colour.
        colourMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1", "Fill 1"),                new LottiePathAttr(coloProperty, connectingColor));
        colourMap.put(new KeyPath("icon_check/221122_連接中_skew Outlines", "Group 1", "Fill 1"),               new LottiePathAttr(coloProperty, connectingColor));

        colourMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 1", "Stroke 1"),                 new LottiePathAttr(strokeProperty, newPhoneStroke));
        colourMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 2", "Fill 1"),                   new LottiePathAttr(coloProperty, connectingStarColor));

        colourMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 1", "Stroke 1"),                 new LottiePathAttr(strokeProperty, oldPhoneStroke));
        colourMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 2", "Fill 1"),                   new LottiePathAttr(coloProperty, oldPhoneFill));

        // Uses LottiePathAttr's own GRADIENT property with an array of three gradientColourTop
        // copies followed by 0, rather than a single int colour.
        colourMap.put(new KeyPath("Shape Layer 4",  "Shape 1", "Gradient Fill 1"),                          new LottiePathAttr(LottiePathAttr.LottieProperties.GRADIENT, new Integer[]{gradientColourTop, gradientColourTop, gradientColourTop, 0}));

        Utilities.tintLottieAnimationColor(lottieAnimationView, colourMap);
    }

    /**
     * Tints the connect-failed animation; it matches the connecting colours but without the
     * ellipse layers, and adds the alert icon in an error colour.
     */
    public static void tintConnectFailedColor(Context context, LottieAnimationView lottieAnimationView){
        Logger.d(TAG, "tintConnectFailedColor");
        Map<KeyPath, LottiePathAttr> colourMap = new HashMap<>();
        Integer coloProperty = LottieProperty.COLOR;
        Integer strokeProperty = LottieProperty.STROKE_COLOR;

        int connectingColor = Utilities.getAppColor(context, true);
        int connectingStarColor = (connectingColor & 0x4DFFFFFF);
        int oldPhoneStroke = AsusResTheme.isLightTheme(context)? context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_light): context.getResources().getColor(R.color.gif_connecting_old_phone_stroke_color_dark);
        int oldPhoneFill   = AsusResTheme.isLightTheme(context)? context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_light): context.getResources().getColor(R.color.gif_connecting_old_phone_fill_color_dark);
        // The error colour comes from Utilities.getHighLightColor unless dynamic colour replaces
        // it.
        int errorColor = Utilities.getHighLightColor(context);
        if(Utilities.isSupportDynamicColor()){
            connectingColor = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_primary50) : context.getColor(R.color.commonres_palette_dynamic_primary70));
            connectingStarColor = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_primary50) : context.getColor(R.color.commonres_palette_dynamic_primary70)) & 0x4DFFFFFF;
            oldPhoneStroke = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_neutral10) : context.getColor(R.color.commonres_palette_dynamic_neutral95)) & 0x33FFFFFF;
            oldPhoneFill   = (AsusResxTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_neutral10) : context.getColor(R.color.commonres_palette_dynamic_neutral95)) & 0x1AFFFFFF;
            // Under dynamic colour the error colour is error60 in both themes.
            errorColor = context.getColor(R.color.commonres_palette_error60);
        }

        //colour
        colourMap.put(new KeyPath("icon_alert/221122_連接中_skew Outlines", "Group 1", "Fill 1"),                new LottiePathAttr(coloProperty.intValue(), errorColor));

        colourMap.put(new KeyPath("icon_sync/221122_連接中_skew Outlines", "Group 1", "Fill 1"),                new LottiePathAttr(coloProperty.intValue(), connectingColor));  //Data sync

        colourMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 1", "Stroke 1"),                 new LottiePathAttr(strokeProperty.intValue(), connectingColor));   //Phone frame
        colourMap.put(new KeyPath("phone_new/1121_phone Outlines", "Group 2", "Fill 1"),                   new LottiePathAttr(coloProperty.intValue(), connectingStarColor));

        colourMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 1", "Stroke 1"),                 new LottiePathAttr(strokeProperty.intValue(), oldPhoneStroke));
        colourMap.put(new KeyPath("phone_old/1121_phone Outlines", "Group 2", "Fill 1"),                   new LottiePathAttr(coloProperty.intValue(), oldPhoneFill));

        Utilities.tintLottieAnimationColor(lottieAnimationView, colourMap);
    }


    /**
     * Tints the transfer-done animation: the check and circle strokes get the app colour, and some
     * heart fills get heartColor.
     */
    public static void tintTransferDoneColor(Context context, LottieAnimationView lottieAnimationView){
        Logger.d(TAG, "tintTransferDoneColor");
        Map<KeyPath, LottiePathAttr> colourMap = new HashMap<>();
        Integer strokeProperty = LottieProperty.STROKE_COLOR;
        Integer coloProperty   = LottieProperty.COLOR;

        int appColor = Utilities.getAppColor(context, true);
        // Without dynamic colour the heart colour is the light-variant resource, which is used
        // only when the theme is light (see the guard below).
        int heartColor = context.getResources().getColor(R.color.transfer_done_star_light);
        if(Utilities.isSupportDynamicColor()){
            // Under dynamic colour the app colour is primary50 in light theme and primary70 in
            // dark; hearts use secondary80.
            appColor = (AsusResTheme.isLightTheme(context) ? context.getColor(R.color.commonres_palette_dynamic_primary50) : context.getColor(R.color.commonres_palette_dynamic_primary70));
            heartColor = context.getColor(R.color.commonres_palette_dynamic_secondary80);
        }
        // Heart keys are added only in light theme or with dynamic colour; in dark theme without
        // dynamic colour no heart entries go into the map.
        if(AsusResTheme.isLightTheme(context) || Utilities.isSupportDynamicColor()){
            // Runs for i from 2 to 9 and skips 5, so seven heart fills are keyed.
            for(int i = 2; i <= 9; i++){
                // "heart fill 5" keeps its original colour
                if(i == 5)continue;
                colourMap.put(new KeyPath("pantalla_剪輯", String.format("heart fill %d", i), "heart", "Grupo 1", "Grupo 1", "Grupo 1", "Relleno 1"),   new LottiePathAttr(coloProperty.intValue(), heartColor));
            }
        }

        // Both the check mark and the circle are strokes, so they use STROKE_COLOR.
        colourMap.put(new KeyPath("check", "Group 1", "Stroke 1"),   new LottiePathAttr(strokeProperty.intValue(), appColor));
        colourMap.put(new KeyPath("Circle", "Group 2", "Stroke 1"),   new LottiePathAttr(strokeProperty.intValue(), appColor));

        Utilities.tintLottieAnimationColor(lottieAnimationView, colourMap);
    }


}
