/*
 * Wraps haptic feedback: it checks the system haptic setting, checks device features whose results
 * are kept as strings in static fields, and plays a one-shot vibration with a given effect id.
 * setVibrationEffect in AsusResTabUtils combines these checks to decide whether to play an effect
 * and which one.
 */
package com.teltario.commonres;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class VibrateUtils {
    private static final String TAG = VibrateUtils.class.getSimpleName();

    private static final String ASUS_TOUCH_SENSE_FEATURE = "asus.hardware.touchsense";
    private static final String ASUS_VIBRATION_LIB = "asus.vibration.lib";
    protected static final int AW_HAPTIC_VIRTUAL_KEY_7 = 90007;
    protected static final int AW_HAPTIC_VIRTUAL_KEY_8 = 90008;
    protected static final int HAPTIC_ID_AGAINST_THE_WALL = 10000;
    protected static final int HAPTIC_ID_EFFECT_TICK = 10000;
    protected static final int TOUCH_AUDIO_ATTRIBUTE = 9528;
    /**
     * Holds the last string returned by hasSystemFeature for this feature; it starts empty and is
     * passed back in on each call.
     */
    private static String hasAsusVibrationLib = "";
    private static String isSupportTouchSense = "";

    protected static boolean isSettingVibrationEnabled(Context context) {
        // A missing setting reads as 0, so feedback counts as disabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    protected static boolean isSupportAwinicHaptic(Context context) {
          return hasAsusVibrationLib(context);
    }

    protected static boolean hasAsusVibrationLib(Context context) {
        hasAsusVibrationLib = AsusResUtils.hasSystemFeature(context, hasAsusVibrationLib, ASUS_VIBRATION_LIB);
        Log.d(TAG, "hasAsusVibrationLib() " + hasAsusVibrationLib);
        // Only a string equal to "true", ignoring case, counts as support; the initial empty
        // string parses as false.
        return Boolean.parseBoolean(hasAsusVibrationLib);
    }

    protected static boolean isSupportTouchSense(Context context) {
        isSupportTouchSense = AsusResUtils.hasSystemFeature(context, isSupportTouchSense, ASUS_TOUCH_SENSE_FEATURE);
        Log.d(TAG, "isSupportTouchSense() " + isSupportTouchSense);
        return Boolean.parseBoolean(isSupportTouchSense);
    }

    protected static void performTouchSenseFeedback(int hapticId, Context context) {
        try {
            // Below API 26 nothing happens, since VibrationEffect exists only from that level; any
            // exception inside is logged and swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The usage is set to the TOUCH_AUDIO_ATTRIBUTE constant instead of a platform
                // usage constant.
                AudioAttributes audioAttr = new AudioAttributes.Builder().setUsage(TOUCH_AUDIO_ATTRIBUTE).build();
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The haptic id is passed as the amplitude argument of a zero-length one-shot
                // effect.
                vibrator.vibrate(VibrationEffect.createOneShot(0, hapticId), audioAttr);
                Log.d(TAG, "performTouchSenseFeedback(), hapticId = " + hapticId);
            }
        } catch (Exception e) {
            Log.d(TAG, "performTouchSenseFeedback() error due to: " + e.getMessage());
        }
    }
}
