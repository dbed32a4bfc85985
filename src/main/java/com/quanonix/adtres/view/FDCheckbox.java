package com.quanonix.adtres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the content lists. setPartCheckedStyle shows a group of which only some items are
 * chosen (its box drawn half transparent); setNormalStyle shows the plain checked or unchecked box.
 */
public class FDCheckbox extends CheckBox {
    private static final float PART_CHECKED_ALPHA = 0.5f;

    public FDCheckbox(Context context) {
        super(context);
    }

    public FDCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FDCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalStyle() {
        setAlpha(1f);
    }

    public void setPartCheckedStyle() {
        setAlpha(PART_CHECKED_ALPHA);
    }
}
