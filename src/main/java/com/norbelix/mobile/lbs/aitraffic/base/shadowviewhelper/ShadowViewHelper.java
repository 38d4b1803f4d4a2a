/*
 * Decorates a view with a ShadowViewDrawable background. The private constructor, reached through
 * the two factories, builds the drawable and runs all setup at once: a software layer, padding
 * that keeps content inside the painted area, a press listener, a one-shot layout listener that
 * sizes the drawable, and the background itself.
 */
package com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

public class ShadowViewHelper {

    private View view;
    private ShadowProperty shadowProperty;
    private ShadowViewDrawable shadowViewDrawable;

    public static ShadowViewHelper bindShadowHelper(ShadowProperty sp, View view) {
        // -1 is opaque white as an ARGB int.
        return new ShadowViewHelper(sp, view, -1);
    }

    public static ShadowViewHelper bindShadowHelper(ShadowProperty sp, View view, int color) {
        return new ShadowViewHelper(sp, view, color);
    }

    private ShadowViewHelper(ShadowProperty sp, View view, int color) {
        this.shadowProperty = sp;
        this.view = view;
        shadowViewDrawable = new ShadowViewDrawable(shadowProperty, color);
        initView();
    }

    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    private void initView() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Moves the view to a software layer so the paint's shadow layer is rendered in
            // software.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        int shadowRadius = shadowProperty.getShadowRadius();
        // Replaces any existing padding with radius plus absolute offset per axis, so radius 8
        // with dx 0 and dy 3 gives 8 left and right, 11 top and bottom.
        int paddingLeft =
                shadowRadius + Math.abs(shadowProperty.getShadowDx());
        int paddingTop =
                shadowRadius + Math.abs(shadowProperty.getShadowDy());
        view.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks for a gray multiply tint on press and clears it on release or cancel;
                // returning false leaves the event to the view's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (shadowViewDrawable != null) {
                            shadowViewDrawable.mutate().setColorFilter(
                                    Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (shadowViewDrawable != null) {
                            shadowViewDrawable.mutate().clearColorFilter();
                        }
                        break;
                }
                return false;
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @SuppressLint("ObsoleteSdkInt")
					@Override
                    public void onGlobalLayout() {
                        // Sizes the drawable to the measured view once measurements exist, then
                        // removes itself so later layouts don't repeat this; the removal method
                        // name differs by API level.
                        shadowViewDrawable.setBounds(0, 0, view.getMeasuredWidth(),
                                view.getMeasuredHeight());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(
                                    this);
                        }
                    }
                });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(shadowViewDrawable);
        } else {
            view.setBackground(shadowViewDrawable);
        }
    }

    public View getView() {
        return view;
    }

}
