/*
 * Maps process lifecycle events onto a callback: ON_STOP calls onAppBackground, ON_RESUME calls
 * onAppForeground, and ON_START is only logged. The annotation-based dispatch finds these methods
 * even though they are private.
 */
package com.quanonix.adtres;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class LifecycleChecker implements LifecycleObserver {
    private static final String TAG = "LifecycleChecker";
    private LifecycleCallback lifecycleCallback;

    public interface LifecycleCallback {

        void onAppBackground();

        void onAppForeground();
    }

    public LifecycleChecker(LifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    /**
     * Background is reported at stop rather than pause, so between pause and stop the app still
     * counts as foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        Logger.d(TAG, "LifecycleChecker onAppBackground ON_STOP");
        lifecycleCallback.onAppBackground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        Logger.d(TAG, "LifecycleChecker ON_START");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onAppForeground() {
        Logger.d(TAG, "LifecycleChecker onAppForeground ON_RESUME");
        lifecycleCallback.onAppForeground();
    }
}
