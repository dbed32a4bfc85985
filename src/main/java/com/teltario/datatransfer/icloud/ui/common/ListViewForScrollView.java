/*
 * An expandable list that measures its height to fit its content instead of staying within its
 * parent's height limit.
 */
package com.teltario.datatransfer.icloud.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ListViewForScrollView extends ExpandableListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
        // so the largest size that fits is used with AT_MOST.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
