package com.norbelix.mobile.lbs.aitraffic.utils;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap helpers of the route detail list.
 */
public class BitmapUtils {

    /** Grey of the turn icons in the route detail list. */
    private static final int ICON_TINT = 0xFF666666;

    /** Paints an icon's shape in the list's grey, so turn icons don't stand out like start and end. */
    public static ColorFilter getColorFilter() {
        return new PorterDuffColorFilter(ICON_TINT, PorterDuff.Mode.SRC_IN);
    }
}
