/*
 * Styles and drives a TabHost's tab strip. It builds indicator views with a ripple background, a
 * state-colored title and a selection bar, sizes the tabs inside a HorizontalScrollView, centers
 * and animates the current tab when it changes, and triggers haptic feedback. Most helpers are
 * static and work on views passed in; only the reselect listener needs an instance bound to one
 * TabHost. Create the tabs with getTabIndicatorView first, then call updateTabIndicatorWidth and
 * setOnTabReselectedListener once the tabs exist, and call onTabChanged and setVibrationEffect
 * from the host's tab change callback. Most public methods catch any exception and only print it,
 * so a failure leaves views partly styled instead of crashing.
 */
package com.teltario.commonres;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Arrays;

public class AsusResTabUtils {
    private static final String TAG = AsusResTabUtils.class.getSimpleName();
    /**
     * Duration in milliseconds of the indicator bar slide.
     */
    private static final int ANIMATION_TIME = 200;
    /**
     * Fraction of the parent width that the bar starts away from its final position.
     */
    private static final float ANIMATION_AREA_PERCENTAGE = 0.4f;

    /**
     * Set once in the constructor; the reselect click handlers read it each time a tab is tapped.
     */
    private TabHost mTabHost;

    public AsusResTabUtils(TabHost tabHost) {
        mTabHost = tabHost;
    }

    public interface OnTabReselectListener {
        void onTabReselected(int position);
    }

    private OnTabReselectListener mOnTabReselectedListener;

    /**
     * Replaces the click listener of every tab present at this moment, so tabs added later get no
     * reselect handling. Each tab's tag is set to its index and later read back as an int.
     */
    public void setOnTabReselectedListener(OnTabReselectListener listener) {
        this.mOnTabReselectedListener = listener;
        try {
            TabWidget tabWidget = mTabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View v = tabWidget.getChildAt(i);
                v.setTag(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tab index from before the switch is what separates a reselect from a
                        // change: setCurrentTab on the current tab leaves the index as it was, so
                        // tapping tab 2 while on tab 2 gives 2 == 2 and fires the callback.
                        int originTab = mTabHost.getCurrentTab();
                        mTabHost.setCurrentTab((int) v.getTag());
                        // Without a listener the click still switches tabs.
                        if (mOnTabReselectedListener != null) {
                            int currentTab = mTabHost.getCurrentTab();
                            if (originTab == currentTab) {
                                Log.d(TAG, "Tab reselected, index=" + currentTab);
                                mOnTabReselectedListener.onTabReselected(currentTab);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the theme's colorAccent; if that throws, the hex fallback below is used.
     */
    public static View getTabIndicatorView(Context context, String title) {
        int accentColor = 0;
        try {
            TypedValue accentColorValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, accentColorValue, true);
            accentColor = accentColorValue.data;
        } catch (Exception e) {
            e.printStackTrace();
            // Default accent color: 0x0dafed light blue
            accentColor = Color.parseColor("#0dafed");
        }
        return getTabIndicatorView(context, title, accentColor);
    }

    /**
     * Each styling step works on views looked up by id in asusres_tab_indicator; if one throws,
     * the remaining steps are skipped but the inflated view is still returned.
     */
    public static View getTabIndicatorView(Context context, String title, int accentColor) {

        // Index 0 matches the selected state and the empty index 1 matches every other state;
        // state lists take the first match, so this order matters.
        int[][] colorStates = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[0]
        };

        View v = LayoutInflater.from(context).inflate(R.layout.asusres_tab_indicator, null);

        // Alpha 0x40 (64 of 255, about 25 %) replaces the accent's own alpha, so accent 0xFF0DAFED
        // gives a ripple color of 0x400DAFED.
        int alpha = 0x40 << 24;
        int[] pressedStateColor = new int[]{alpha | (accentColor & 0x00ffffff)};

        try {
            // Ripple
            RelativeLayout l = v.findViewById(R.id.asusres_tab_indicator_layout);
            // Only the empty default state is copied, so the ripple always uses the translucent
            // accent in every state; the white ColorDrawable is the content drawn under it.
            ColorStateList stateList = new ColorStateList(Arrays.copyOfRange(colorStates, 1, 2), pressedStateColor);
            ColorDrawable content = new ColorDrawable(context.getColor(android.R.color.white));
            RippleDrawable rippleDrawable = new RippleDrawable(stateList, null, content);
            l.setBackground(rippleDrawable);

            // Title
            int[] textColors = new int[]{
                    accentColor, 0
            };
            TypedValue primaryTextColorValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, primaryTextColorValue, true);
            int themePrimaryTextColor = primaryTextColorValue.data;
            // The resolved textColorPrimary value is passed to obtainStyledAttributes and the
            // color is read back from it, with white as the fallback when nothing is found.
            TypedArray textColorPrimary = context.obtainStyledAttributes(themePrimaryTextColor, new int[]{android.R.attr.textColorPrimary});
            textColors[1] = textColorPrimary.getColor(0, Color.WHITE);
            textColorPrimary.recycle();

            TextView textView = v.findViewById(R.id.asusres_tab_indicator_title);
            // Selected tabs show the title in the accent color and all others in the primary text
            // color.
            ColorStateList csl = new ColorStateList(colorStates, textColors);
            textView.setTextColor(csl);

            textView.setText(title);

            // Bar
            View bar = v.findViewById(R.id.asusres_tab_indicator_bar);
            StateListDrawable states = new StateListDrawable();
            // Selected tabs show a solid accent bar; other states have no drawable, so the bar is
            // invisible.
            states.addState(colorStates[0], new ColorDrawable(accentColor));
            states.addState(colorStates[1], null);
            bar.setBackground(states);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Builds the standard indicator, then tints the underline with the light color in tablet mode
     * and with the dark one otherwise.
     */
    public static View getTabIndicatorView(Context context, String title, int accentColor, boolean tabletMode) {
        View v = getTabIndicatorView(context, title, accentColor);
        View tabUnderLine = v.findViewById(R.id.asusres_tab_underline);
        if (tabletMode) {
            tabUnderLine.setBackgroundColor(context.getColor(R.color.asusres_tab_underline_color_light));
        } else {
            tabUnderLine.setBackgroundColor(context.getColor(R.color.asusres_tab_underline_color_dark));
        }

        // When isRogAsSystemTheme is true, only the unselected title color changes, to
        // textColorSecondary; the selected color stays the accent.
        if (AsusResUtils.isRogAsSystemTheme(context)) {
            int[][] colorStates = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[0]
            };

            // Title
            int[] textColors = new int[]{
                accentColor, 0
            };
            TypedValue primaryTextColorValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, primaryTextColorValue, true);
            int themePrimaryTextColor = primaryTextColorValue.data;
            TypedArray textColorPrimary = context.obtainStyledAttributes(themePrimaryTextColor, new int[]{android.R.attr.textColorSecondary});
            textColors[1] = textColorPrimary.getColor(0, Color.WHITE);
            textColorPrimary.recycle();

            TextView textView = v.findViewById(R.id.asusres_tab_indicator_title);
            ColorStateList csl = new ColorStateList(colorStates, textColors);
            textView.setTextColor(csl);
        }
        return v;
    }

    /***
     * Setup tab title scroll view with touch listener for small scroll selection
     *
     * @param activity
     * @param title horizontal scroll view
     * @param tabHost
     */
    public static void updateTabIndicatorWidth(final Activity activity, final HorizontalScrollView title, final TabHost tabHost) {
        // Fading edges and fill-viewport apply in every case. Tabs start at equal width (largest
        // child) and switch to per-title widths only when the strip is wider than the screen.
        try {
            final TabWidget tabWidget = tabHost.getTabWidget();
            title.setHorizontalScrollBarEnabled(false);
            title.setFillViewport(true);
            title.setHorizontalFadingEdgeEnabled(true);
            title.setFadingEdgeLength(activity.getResources().getDimensionPixelSize(R.dimen.asusres_tab_fading_edge_length));
            tabWidget.setMeasureWithLargestChildEnabled(true);
            tabWidget.setClipChildren(false);
            tabWidget.setDividerDrawable(null);

            // canScroll measures the scroll view against the screen width, so this branch runs
            // only when the tabs overflow the display.
            if (canScroll(activity, title)) {
                Log.d(TAG, "[updateTabIndicatorWidth] Update tabs to different width based on each tab's string width");
                tabWidget.setMeasureWithLargestChildEnabled(false);

                int minWidth = activity.getResources().getDimensionPixelSize(R.dimen.asusres_tab_indicator_min_width);
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    RelativeLayout tab = (RelativeLayout) tabWidget.getChildAt(i);
                    TextView titleText = tab.findViewById(R.id.asusres_tab_indicator_title);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    // Each tab is as wide as its title's measured width, but never narrower than
                    // the minimum tab width.
                    params.width = Math.max(titleText.getMeasuredWidth(), minWidth);
                    tab.setLayoutParams(params);
                }

                int scrollLength = getScrollLength(activity, title);
                int halfPadding = activity.getResources().getDimensionPixelSize(R.dimen.asusres_tab_indicator_horizontal_padding);

                // When the overflow is small next to the padding, the tabs are shrunk instead of
                // scrolled. The threshold is halfPadding * tabCount / 4, so 16 px padding and 4
                // tabs give 16 px.
                if (scrollLength > 0 && scrollLength < halfPadding * tabWidget.getChildCount() / 4) {
                    Log.d(TAG, "[updateTabIndicatorWidth] Scroll area is too small, disable scroll");
                    for (int i = 0; i < tabWidget.getChildCount(); i++) {
                        RelativeLayout tab = (RelativeLayout) tabWidget.getChildAt(i);
                        TextView titleText = tab.findViewById(R.id.asusres_tab_indicator_title);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                        // Each tab gives up overflow / tabCount + 1 px along with its title
                        // padding. With a 12 px overflow over 4 tabs, each tab shrinks by 4 px, 16
                        // px in total, which covers the 12 px; the + 1 makes up for the remainder
                        // lost in integer division.
                        params.width = Math.max(titleText.getMeasuredWidth() - scrollLength / tabWidget.getChildCount() - 1, minWidth);
                        tab.setLayoutParams(params);
                        titleText.setPaddingRelative(0, 0, 0, 0);
                    }
                }
            }

            // Treats a very short, almost stationary touch as a tap on the tab under the finger,
            // so a touch the scroll view consumes can still select a tab.
            title.setOnTouchListener(new View.OnTouchListener() {
                float firstX;
                long firstTime;
                // isFirst marks the start of a gesture: the first event seen records position and
                // time, and isFirst is set again only on ACTION_UP.
                boolean isFirst = true;

                public boolean onTouch(View view, MotionEvent event) {
                    if (isFirst) {
                        firstX = event.getX();
                        firstTime = event.getEventTime();
                    }
                    isFirst = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        float dist = event.getX() - firstX;
                        // Both limits must hold: under 10 ms between the first event and the
                        // release, and under 10 px of horizontal movement in either direction.
                        if ((event.getEventTime() - firstTime) < 10 && Math.abs(dist) < 10) {
                            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                                View v = tabWidget.getChildAt(i);
                                // The tab is found by comparing the first touch X with each tab's
                                // left and right edges; performClick runs the tab's click
                                // listener, including the reselect handler when one is set.
                                if (firstX >= v.getLeft()) {
                                    if (firstX <= v.getRight()) {
                                        Log.d(TAG, "Selecting the tab " + i + " due to small scroll");
                                        v.performClick();
                                    }
                                }
                            }
                        }
                        isFirst = true;
                    }
                    // Returning false lets the scroll view go on handling the touch as usual.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTabChanged(TabHost tabHost,
                                    final HorizontalScrollView title,
                                    int originTab) {
        // Defaults isSwipe to true, so the bar animation runs.
        AsusResTabUtils.onTabChanged(tabHost, title, originTab, true);
    }

    public static void onTabChanged(TabHost tabHost,
                                    final HorizontalScrollView title,
                                    int originTab, boolean isSwipe) {
        try {
            View view = tabHost.getCurrentTabView();

            if (view != null) {
                // Scrolls so the current tab sits centered in the strip: a tab at left 600 px, 200
                // px wide, in a 1080 px strip gives 600 - (1080 - 200) / 2 = 160.
                int scrollPos = view.getLeft() - (title.getWidth() - view.getWidth()) / 2;
                title.smoothScrollTo(scrollPos, 0);
            }

            if (isSwipe) {
                int currentTab = tabHost.getCurrentTab();

                // Only indicators whose root is a RelativeLayout are searched for the bar to
                // animate; other tab views are only scrolled.
                if (view instanceof RelativeLayout) {
                    final View tabIndicatorBar = view.findViewById(R.id.asusres_tab_indicator_bar);

                    // Moving to a lower index slides the bar in from the right and a higher index
                    // from the left; the same index sets no animation.
                    if (currentTab < originTab) {
                        tabIndicatorBar.setAnimation(inFromRightAnimation());
                    } else if (currentTab > originTab) {
                        tabIndicatorBar.setAnimation(inFromLeftAnimation());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Should call this method in onTabChanged
     *
     * @param context
     */
    public static void setVibrationEffect(Context context) {
        Log.d(TAG, "setVibrationEffect(), vibrate when tab changed");
        // Nothing vibrates unless the system haptic feedback setting is on. Checks run in order:
        // first the vibration library feature, then the isROGV codename, both with the same effect
        // id; otherwise the touch sense feature is used only with the isROGII or isROGIII
        // codenames, with the tick effect.
        if (VibrateUtils.isSettingVibrationEnabled(context)) {
            if (VibrateUtils.isSupportAwinicHaptic(context)) {
                VibrateUtils.performTouchSenseFeedback(VibrateUtils.AW_HAPTIC_VIRTUAL_KEY_8, context);
            } else if (RogFeatureManager.getInstance(context).isROGV()) {
                VibrateUtils.performTouchSenseFeedback(VibrateUtils.AW_HAPTIC_VIRTUAL_KEY_8, context);
            } else if (VibrateUtils.isSupportTouchSense(context)) {
                if (RogFeatureManager.getInstance(context).isROGII() || RogFeatureManager.getInstance(context).isROGIII()) {
                    VibrateUtils.performTouchSenseFeedback(VibrateUtils.HAPTIC_ID_EFFECT_TICK, context);
                }
            }
        }
    }

    private static Animation inFromRightAnimation() {
        // X moves from 0.4 of the parent width right of the final position back to 0, and Y does
        // not change.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, ANIMATION_AREA_PERCENTAGE,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        return setProperties(inFromRight);
    }

    private static Animation inFromLeftAnimation() {
        // Mirror of inFromRightAnimation, starting 0.4 of the parent width to the left.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -ANIMATION_AREA_PERCENTAGE,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        return setProperties(inFromLeft);
    }

    private static Animation setProperties(Animation animation) {
        animation.setDuration(ANIMATION_TIME);
        // Both slides last 200 ms and slow down toward the end.
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    private static boolean canScroll(Activity activity, HorizontalScrollView title) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Measures the scroll view with the screen width and height as measure arguments. A
        // measured width equal to the screen width counts as not scrollable.
        title.measure(metrics.widthPixels, metrics.heightPixels);

        return title.getMeasuredWidth() > metrics.widthPixels;
    }

    private static int getScrollLength(Activity activity, HorizontalScrollView title) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        title.measure(metrics.widthPixels, metrics.heightPixels);
        // Overflow in pixels beyond the screen width, never negative; the caller treats 0 as
        // nothing to shrink.
        return Math.max(title.getMeasuredWidth() - metrics.widthPixels, 0);
    }
}
