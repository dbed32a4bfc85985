package com.quanonix.adtres.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.quanonix.adtres.ADTResContext;
import com.teltario.commonres.AsusResTheme;
import com.teltario.commonres.AsusResUtils;

/**
 * Button of the library's screens. Its text turns white when the app was launched from the WW
 * setup wizard with the ROG theme in dark mode; otherwise the colour from XML or style stays.
 */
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
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        boolean isLightTheme = AsusResTheme.isLightTheme(context);
        if (ADTResContext.isLaunchFromWW_OOBE && !isLightTheme
                && AsusResUtils.shouldApplyRogTheme(context, isLightTheme)) {
            setTextColor(Color.WHITE);
        }
    }
}
