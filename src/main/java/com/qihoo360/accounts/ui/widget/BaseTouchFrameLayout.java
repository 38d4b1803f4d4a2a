package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that can stop touches from reaching its children, e.g. while pages slide.
 */
public class BaseTouchFrameLayout extends FrameLayout {
    private boolean enableTouch = true;

    public BaseTouchFrameLayout(Context context) {
        super(context);
    }

    public BaseTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !enableTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !enableTouch || super.onTouchEvent(event);
    }
}
