/*
 * A Button subclass whose constructors all call the same init step after the superclass has
 * applied attributes and style. Init sets the text to a white color resource only when the app was
 * launched from OOBE with type 0, the ROG theme check passes, and the light theme is off.
 */
package com.teltario.datatransfer.wireless.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;

public class CapsuleButton extends Button {
    public CapsuleButton(Context context) {
        super(context);

        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, defStyle);

        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init(context);
    }

    private void init(Context context) {
        // All four conditions must hold, otherwise the color from attributes or style stays
        // unchanged.
        if (AppContext.isLaunchFromOOBE &&
                AppContext.OOBE_TYPE == 0 &&
                AsusResUtils.shouldApplyRogTheme(context, AppContext.isLightTheme()) &&
                !AppContext.isLightTheme()) {
            setTextColor(context.getResources().getColor(R.color.BTN_Color_White));
        }
    }

}
