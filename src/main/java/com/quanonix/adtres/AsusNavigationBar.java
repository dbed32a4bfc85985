/*
 * A compound footer view that inflates sticky_footer_button into itself, exposes its back, next
 * and more buttons, and routes back and next clicks to one NavigationBarListener. At construction,
 * the back and next button tints and the back button's text color come from Utilities.getAppColor.
 * The setters pass their arguments straight to the matching button.
 */
package com.quanonix.adtres;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AsusNavigationBar extends LinearLayout implements View.OnClickListener{

    private NavigationBarListener listener;

    private int mExampleColor = Color.RED;
    private float mExampleDimension = 0;
    private Drawable mExampleDrawable;

    private Button backButton;
    private Button nextButton;
    private Button moreButton;

    private String mExampleString;

    public interface NavigationBarListener {
        void onNavigateNext();
        void onNavigateBack();
    }

    public AsusNavigationBar(Context context) {
        super(context);
        init(null, 0);
    }

    public AsusNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AsusNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * All three constructors end here. The buttons are looked up only after inflate has attached
     * the layout to this view, so the findViewById calls must stay after it.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sticky_footer_button, this);
        backButton = (Button) findViewById(R.id.suw_back_button);
        backButton.setTextColor(Utilities.getAppColor(getContext(), true));
        nextButton = (Button)findViewById(R.id.suw_next_button);
        moreButton = (Button)findViewById(R.id.suw_more_button);

        Utilities.getSystemTheme(getContext());
        nextButton.setBackgroundTintList(ColorStateList.valueOf(Utilities.getAppColor(getContext(), true)));
        backButton.setBackgroundTintList(ColorStateList.valueOf(Utilities.getAppColor(getContext(), true)));

    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public Button getMoreButton() {
        return moreButton;
    }


    /**
     * The buttons get this view as their click handler only when a non-null listener is given.
     * Setting null later leaves the handler in place, but onClick then does nothing. The more
     * button is never wired here; callers attach to it through getMoreButton.
     */
    public void setNavigationBarListener(NavigationBarListener listener){
        this.listener = listener;
        if(listener != null){
            getBackButton().setOnClickListener(this);
            getNextButton().setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            if(v == getBackButton()){
                listener.onNavigateBack();
            } else if (v == getNextButton()){
                listener.onNavigateNext();
            }

        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setBackButtonVisibility(int VISIBILITY){
        backButton.setVisibility(VISIBILITY);
    }

    public void setNextButtonVisibility(int VISIBILITY){
        nextButton.setVisibility(VISIBILITY);
    }

    public void setBackButtonEnabled(boolean enabled){
        backButton.setEnabled(enabled);
    }

    public void setNextButtonEnable(boolean enable){
        nextButton.setEnabled(enable);
    }

    public void setBackButtonText(int ResID){
        backButton.setText(ResID);
    }

    public void setNextButtonText(int ResID){
        nextButton.setText(ResID);
    }

    /**
     * Init sets only the back button's text color, so this is the way to change the next button's
     * text color.
     */
    public void setNextButtonTextColor(int TextColor){
        nextButton.setTextColor(TextColor);
    }
}
