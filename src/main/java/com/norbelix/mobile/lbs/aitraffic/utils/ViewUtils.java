package com.norbelix.mobile.lbs.aitraffic.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout helpers for views built in code.
 */
public class ViewUtils {

    /** Fixes a view's width and height in pixels through its layout params. */
    public static void setMeasuredDimens(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
