package com.teltario.commonresx.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The big-title app bar. setPersistCollapsed(true, ...) collapses it and keeps it collapsed while
 * the content below scrolls: the scroll view no longer hands its scrolls to the app bar.
 */
public class AsusResxAppBarLayout extends AppBarLayout {
    public AsusResxAppBarLayout(Context context) {
        super(context);
    }

    public AsusResxAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsusResxAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPersistCollapsed(boolean persistCollapsed, NestedScrollView scrollView, boolean animate) {
        setExpanded(!persistCollapsed, animate);
        if (scrollView != null) {
            scrollView.setNestedScrollingEnabled(!persistCollapsed);
        }
    }
}
