/*
 * Holds which Lottie property to override on a path, plus either one color or an array of colors.
 * Each constructor sets only one of the two; the other keeps its default of 0 or an empty array.
 * FILL and STROKE map to Lottie's color property keys, and GRADIENT is a local value of 99.
 */
package com.quanonix.adtres;

import com.airbnb.lottie.LottieProperty;

public class LottiePathAttr {
    public int lottieProperty = LottieProperties.FILL;
    public Integer[] colorArray = new Integer[]{};
    public int color = 0;

    public LottiePathAttr(int lottieProperty, int color) {
        this.lottieProperty = lottieProperty;
        this.color = color;
    }

    public LottiePathAttr(int lottieProperty, Integer[] colorArray) {
        this.lottieProperty = lottieProperty;
        this.colorArray = colorArray;
    }

    public static class LottieProperties{
        public static int FILL = LottieProperty.COLOR;
        public static int STROKE = LottieProperty.STROKE_COLOR;
        public static int GRADIENT = 99;
    }
}
