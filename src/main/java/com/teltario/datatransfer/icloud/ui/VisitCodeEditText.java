/*
 * An EditText that can draw six evenly spaced underline dashes beneath its text, in the app
 * colour. init builds the line and text paints and derives the dash and gap widths from the
 * measured width of 24dp text. onMeasure then forces the width to six dashes plus five gaps and
 * the height to 48dp, and onDraw draws the dashes before the normal text. setShowDash only flips
 * the flag that onDraw reads, so the change shows on the next draw.
 */
package com.teltario.datatransfer.icloud.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.Utilities;

public class VisitCodeEditText extends EditText {
    private Paint paint;
    private Paint textPaint;
    private int perDashWidth;
    private int perGapWidth;
    private boolean showDash = true;

    public VisitCodeEditText(Context context) {
        super(context);

        init(context);
    }

    public VisitCodeEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    public VisitCodeEditText(Context context, AttributeSet attributeSet, int i){
        super(context, attributeSet, i);

        init(context);
    }

    private void init(Context context){
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        int color = Utilities.getAppColor(getContext(), true);
        paint.setColor(color);

        textPaint = new Paint();
        textPaint.setTextSize(Util.dip2px(context, 24));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(color);

        // A dash spans one digit plus two spaces and a gap spans two spaces, both measured with
        // textPaint, so the layout scales with the 24dp text size.
        perDashWidth = (int)(getTextLength("1") + getTextLength("  "));
        perGapWidth = (int)getTextLength("  ");
    }

    /**
     * Should show dash after code number input
     */
    public void setShowDash(boolean showDash){
        this.showDash = showDash;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // 6 dashes with 5 gaps between them
        int viewWidth = (perDashWidth * 6) + (perGapWidth * 5);

        // The size is overridden only for EXACTLY or AT_MOST widths; under UNSPECIFIED the size
        // chosen by super.onMeasure stays.
        if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(viewWidth, Util.dip2px(getContext(), 48));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(showDash){
            int left = 0;
            for(int i = 0; i < 6; i++){
                // Each dash sits 5px above the bottom edge, and left advances by a dash plus a
                // gap, so the sixth dash ends exactly at getViewLength().
                canvas.drawLine(left, getHeight() - 5, left + perDashWidth, getHeight() - 5, paint);
                left += perDashWidth + perGapWidth;
            }
        }

        // Calling super last paints the text over the dashes.
        super.onDraw(canvas);
    }

    private float getTextLength(String text){
        return textPaint.measureText(text);
    }

    public int getViewLength(){
        return (perDashWidth * 6) + (perGapWidth * 5);
    }
}
