package com.teltario.datatransfer.icloud.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.teltario.commonresx.widget.AsusResxAppBarLayout;
import com.teltario.datatransfer.icloud.R;

/**
 * Base of the iCloud screens with a big collapsing title above API 30; below that it is the plain
 * action-bar base.
 */
public abstract class BaseActivityBititle extends BaseActivity {

    /** True keeps the title from collapsing or expanding while the content scrolls. */
    protected abstract boolean isNeedLockScroll();

    /** True shows the title collapsed from the start. */
    protected abstract boolean isNeedPersisCollapsed();

    @Override
    protected void initContentView() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            super.initContentView();
            return;
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(setLayoutResourceID());
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setTitle(setActionBarTitle());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(setActionBarTitle());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AsusResxAppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        if (isNeedLockScroll()) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
            toolbarLayout.setLayoutParams(params);
        }
        if (isNeedPersisCollapsed()) {
            NestedScrollView scrollView = findViewById(R.id.nested_scroll_view);
            appBarLayout.setPersistCollapsed(true, scrollView, false);
        }
    }

    /**
     * Sizes the list to all its group rows so it can sit inside the scrolling big-title layout.
     */
    protected void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
    }
}
