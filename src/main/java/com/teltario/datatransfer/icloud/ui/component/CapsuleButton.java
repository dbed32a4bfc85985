/*
 * Button subclass whose four constructors all end in one shared styling step that may switch the
 * text to the white button colour resource. That step reads static AppContext fields, so they must
 * already hold their values when the button is created or inflated.
 */
package com.teltario.datatransfer.icloud.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.common.AppContext;

public class CapsuleButton extends Button {

    public CapsuleButton(Context context) {
        super(context);
        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, defStyleAttr);
        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        // The colour changes only when isLaunchFromOOBE is true, OOBE_TYPE is exactly 0, appTheme
        // is exactly 1 and the theme-resource check returns true for this context; any other
        // combination keeps the default text colour.
        if (AppContext.isLaunchFromOOBE && (AppContext.OOBE_TYPE == 0
                && AppContext.appTheme == 1
                && AsusResUtils.shouldApplyRogTheme(context, false))) {
            setTextColor(context.getResources().getColor(R.color.BTN_text_Color_White));
        }
    }
}
