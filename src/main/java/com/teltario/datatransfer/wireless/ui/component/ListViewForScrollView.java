package com.teltario.datatransfer.wireless.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An expandable list that lays out all of its rows at full height so it can be nested inside a
 * scrolling parent.
 */
public class ListViewForScrollView  extends ExpandableListView{

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measure with an unbounded-like height so the whole list is laid out inside a scrolling parent
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the 30-bit size field of a MeasureSpec, so it cannot
        // spill into the mode bits. AT_MOST then lets the list take its full content height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST));
    }
}
