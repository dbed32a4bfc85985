package com.quanonix.asusdatatransfer;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link span that Utilities.getClickableSpan puts on a part of a notice text. A tap is handed
 * to the listener; the link is drawn underlined in the app colour.
 */
public class Clickable extends ClickableSpan {
    private final View.OnClickListener mListener;
    private final Context mContext;

    /**
     * Every caller passes true for isOnlyCouldRestore and isDeleteAccount; the span does not
     * depend on them.
     */
    public Clickable(View.OnClickListener listener, Context context, boolean isOnlyCouldRestore, boolean isDeleteAccount) {
        mListener = listener;
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(com.quanonix.adtres.Utilities.getAppColor(mContext, true));
        ds.setUnderlineText(true);
    }
}
