/*
 * Draws a vertical bar filled upward from the bottom in proportion to a 0–100 progress value, with
 * the number and a percent sign centered over it. onMeasure caches the drawable width and height,
 * onDraw combines them with the current settings, and setProgress stores the value and schedules a
 * redraw. The fluent setters return this for chaining but do not redraw by themselves.
 */
package com.teltario.datatransfer.icloud.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VerticalProgressBar extends View
{
    /**
     * Percent value, expected in 0–100 and stored as given.
     */
    private int progress=0;
    private int mProgressSize = 0;
    /**
     * mProgressSize is the number's text size and mPercentSize the size of " %"; both stay 0 until
     * setTextProperty.
     */
    private int mPercentSize = 0;
    /**
     * When true the bar shows the remaining part, 100 minus progress, so it shrinks as progress
     * grows.
     */
    private boolean mDown = false;
    private int mProgressColor = Color.rgb(0x79,0x79,0x79);
    private int mTextColor = Color.rgb(0x65 ,0x84 ,0xaa);
    private boolean mShowText = true ;
    private Paint paint;
    private int width;
    private int height;

    public VerticalProgressBar(Context context)
    {
        super(context);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attr)
    {
        super(context, attr);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attr, int defStyleAttr)
    {
        super(context, attr, defStyleAttr);
        init();
    }

    public VerticalProgressBar setDown(boolean value)
    {
        mDown = value;
        return this;
    }

    public VerticalProgressBar setProgressColor(int color)
    {
        mProgressColor = color;
        return this;
    }

    public VerticalProgressBar setTextProperty(int size,int percentSize,boolean show,int color)
    {
        mProgressSize = size;
        mPercentSize = percentSize;
        mShowText = show;
        mTextColor = color;
        return this;
    }

    private void init()
    {
        paint = new Paint();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One less than the measured size, so drawing up to width and height stays on the view's
        // last pixel.
        width = getMeasuredWidth() - 1;
        height = getMeasuredHeight() - 1;
    }

    protected void onDraw(Canvas canvas)
    {
        paint.setColor(mProgressColor);
        // With height 199 and progress 25 the bar top is 199 - 0.25*199 = 149.25; with mDown it is
        // 199 - 0.75*199 = 49.75.
        if(mDown) {
            canvas.drawRect(0, height-((100-progress)/100.0f*height), width, height, paint);
        }
        else {
            canvas.drawRect(0, height - ((progress) / 100.0f * height), width, height, paint);
        }
        if(mShowText) {
            paint.setColor(mTextColor);
            paint.setTextSize(mProgressSize);

            // The number is measured at its own size and " %" at the percent size, so the pair can
            // be centered as one block.
            int textWidth = getTextWidth(String.valueOf(progress));
            Rect rect1 = new Rect();
            paint.getTextBounds(String.valueOf(progress), 0, String.valueOf(progress).length(), rect1);
            int textHeight = rect1.height();

            paint.setTextSize(mPercentSize);
            int percentWidth=getTextWidth(" %");
            // Restored to the number size before drawing, since measuring " %" changed it.
            paint.setTextSize(mProgressSize);
            // The number starts at (width - textWidth - percentWidth)/2 and " %" at that point
            // plus textWidth, with integer division; e.g. width 99, number 40 and percent 20 wide
            // put them at 19 and 59. The baseline (height + textHeight)/2 centers the number's
            // bounds vertically.
            canvas.drawText(String.valueOf(progress), (width - textWidth-percentWidth) / 2, (height+textHeight)/2, paint);
            paint.setTextSize(mPercentSize);
            canvas.drawText(" %", (width+textWidth-percentWidth) / 2, (height+textHeight)/2, paint);
            
        }
        super.onDraw(canvas);
    }

    private int getTextWidth(String text)
    {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // postInvalidate lets progress be set from a thread other than the UI thread.
        this.postInvalidate();
    }

}
