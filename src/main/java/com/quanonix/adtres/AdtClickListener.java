package com.quanonix.adtres;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener of the app's buttons: a second click within MIN_CLICK_INTERVAL of the last one
 * handled is dropped, so a double tap starts a screen or a transfer only once.
 */
public abstract class AdtClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime = 0;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        performClick(view);
    }

    public abstract void performClick(View view);
}
