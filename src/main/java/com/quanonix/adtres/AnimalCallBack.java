/*
 * Callback with a single method that reports the end of a fade-out animation.
 */
package com.quanonix.adtres;

public interface AnimalCallBack {

    void onFadeOutAnimalEnd();
}
