/*
 * Listens for a system color change broadcast and turns its extras into an integer color type. It
 * hands that type to an optional listener and stores it in a cache file, which the next broadcast
 * reads back. Callers build it with a context, may set a listener, and call register before
 * broadcasts are expected and unRegister on the same context when done.
 */
package com.quanonix.adtres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class ThemeChangeReceiver extends BroadcastReceiver {

  private static final String TAG = "ThemeChangeReceiver";

  public interface ThemeChangeListener {
    public void onChange(int color);
  }

  private Context mContext;

  private final String SYSTEM_COLOR_CHANGE_ACTION = "com.teltario.settings.SYSTEM_COLOR_CHANGE";

  private ThemeChangeListener mThemeChangeListener = null;

  public ThemeChangeReceiver(Context context) {
    this.mContext = context;
  }

  public void setThemeChangeListener(ThemeChangeListener listener){
    mThemeChangeListener = listener;
  }

  public void register() {
    Log.d(TAG, "register");
    IntentFilter filter = new IntentFilter();
    filter.addAction(SYSTEM_COLOR_CHANGE_ACTION);

    Exception exception = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // From Android 13, registerReceiver takes an export flag; RECEIVER_EXPORTED lets
        // broadcasts sent from other apps reach this receiver.
        mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
      } else {
        mContext.registerReceiver(this, filter);
      }
    } catch (Exception e) {
      exception = e;
    } finally {
      // A failed registration is only logged, so the caller is not told and the receiver receives
      // nothing.
      if (exception != null) {
        Log.e(TAG, "register exception: " + exception.toString());
      }
    }
  }

  public void unRegister() {
    Log.d(TAG, "unRegister");
    try {
      // Any exception is ignored, including the one thrown when the receiver is not registered, so
      // unRegister can be called more than once.
      mContext.unregisterReceiver(this);
    } catch (Exception e) {

    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    int color_type = 0;

    String action = intent == null ? null : intent.getAction();

    if (TextUtils.equals(SYSTEM_COLOR_CHANGE_ACTION, action)) {

      // A missing extra reads as 0, which leaves color_type at 0. A value of 1 maps straight to 1,
      // and any other value is resolved in the branch below.
      int color_value = intent.getIntExtra("system_color", 0);
      Log.d(TAG, " intent.getIntExtra(\"system_color\", 0) => " + color_value);
      if (color_value != 0) {
        if (1 == color_value) {
          color_type = 1;
        } else {
          String previousThemeStr = Utilities.getValueFromCacheFile(context, "system_color.temp", "system_color");
          Log.d(TAG, "get previous theme from cache file:  " + previousThemeStr);
          // An empty or missing cache entry becomes -1, which makes the intent's theme_light extra
          // decide the result.
          int previousTheme = TextUtils.isEmpty(previousThemeStr) ? -1 : Integer.valueOf(previousThemeStr);
          // The cached value is used only when the intent carries no theme_light extra.
          if (previousTheme == -1 || intent.hasExtra("theme_light")) {  // derive the theme from the intent's theme_light extra
            intent.getIntExtra("theme_color", 0);
            intent.getIntExtra("theme_background_color", 0);
            intent.getIntExtra("theme_text_color", 0);
            intent.getIntExtra("theme_highlight_color", 0);

            int is_light_theme = intent.getBooleanExtra("theme_light", true) ? 1 : 0;
            Log.d(TAG, "Settings.Global.getInt(contentResolver, 'is_light_theme', 1) => " + (is_light_theme != 0));

            previousTheme = is_light_theme;
            // The flag is inverted, so light gives 0 and dark gives 1. For example, system_color 5
            // with no cache and theme_light false gives is_light_theme 0 and then color_type 1.
            previousTheme = previousTheme == 0 ? 1 : 0;
          }
          color_type = previousTheme;
        }

      }

      if (this.mThemeChangeListener != null)
        this.mThemeChangeListener.onChange(color_type);

      // The listener runs before the result is cached, so during the callback the file still holds
      // the previous type.
      Utilities.saveValueToCacheFile(context, "system_color.temp", "system_color", String.valueOf(color_type));
    }



  }
}
