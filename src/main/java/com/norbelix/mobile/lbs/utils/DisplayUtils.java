/*
 * Caches the screen metrics of an Activity's default display in static fields on the first init
 * call, then converts between dp, sp and pixels using them. init must run before any getter or
 * conversion, since until then every field stays zero. Later calls do nothing because mScreenWidth
 * is already non-zero. Width always holds the shorter side and height the longer one, so the
 * stored size does not depend on the orientation at init time.
 */
package com.norbelix.mobile.lbs.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

/**
 * <b>显示工具类</b>
 *
 * 获取分辨率，像素，英寸换算等
 */
public final class DisplayUtils {

    private static int mScreenWidth;
    private static int mScreenHeight;

    private static float mDensity;
    private static int mDensityDpi;
    private static float mScaledDensity;
    private static int statusHeight;

    public static void init(Activity activity) {
        // The guard checks width alone, so if the display reported width 0, a later call measures
        // again.
        if (mScreenWidth == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Example: a landscape 1920x1080 display stores width 1080 and height 1920.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                mScreenWidth = displayMetrics.heightPixels;
                mScreenHeight = displayMetrics.widthPixels;
            } else {
                mScreenWidth = displayMetrics.widthPixels;
                mScreenHeight = displayMetrics.heightPixels;
            }
            mDensity = displayMetrics.density;
            mDensityDpi = displayMetrics.densityDpi;
            mScaledDensity = displayMetrics.scaledDensity;

            // 获取statusHeight
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = 0;
            // getIdentifier returns 0 when the platform dimen does not exist, and the height then
            // stays 0.
            if (resourceId > 0) {
                statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
    }
    
    //获取状态栏的高度
    public static int getStatusHeight() {
        return statusHeight;
    }

    public static float density() {
        return mDensity;
    }

    public static int densityDpi() {
        return mDensityDpi;
    }

    public static int screenWidth() {
        return mScreenWidth;
    }

    public static int screenHeight() {
        return mScreenHeight;
    }

    public static int toPixel(float dp) {
        // This truncates rather than rounds: at density 2.75, 3dp gives 8.25 and returns 8.
        return (int) (mDensity * dp);
    }

    public static float toTextSize(float sp) {
        return sp * mScaledDensity;
    }

    private DisplayUtils() {
    }

    /**
     * 获取文字大小
     */
    public static int px2sp(int px) {
        // Adding 0.5 before the int cast rounds positive results to the nearest integer; e.g. 44px
        // at scaledDensity 3 is 14.67, plus 0.5 is 15.17, which returns 15.
        return (int) (px / mScaledDensity + 0.5f);
    }

    /**
     * 获取文字（像素单位）大小
     */
    public static int sp2px(int sp) {
        return (int) (sp * mScaledDensity + 0.5f);
    }

    /**
     * dip与px转换
     */
	public static int px2dip(float pxValue) {
        return (int) (pxValue / mDensity + 0.5f);
    }

    /**
     * dip与px转换
     */
	public static int dip2px(float dpValue) {
        return (int) (dpValue * mDensity + 0.5f);
    }

    /**
     * Dip转像素
     */
    public static int dp2px(int dip) {
        // Unlike dip2px this truncates, so 3 dips at density 1.5 give 4 here but 5 from dip2px.
        return (int) (dip * mDensity);
    }

    /**
     * 像素转dip
     */
    public static int px2dp(int px) {
        // Rounds the same way as px2dip but takes an int.
        return (int) (px / mDensity + 0.5f);
    }

    public static int[] getViewScreenLocation(View view) {
        int location[] = new int[2];
        // Fills index 0 with x and index 1 with y of the view's top-left corner in screen
        // coordinates.
        view.getLocationOnScreen(location);
        return location;
    }

}
