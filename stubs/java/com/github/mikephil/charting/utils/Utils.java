package com.github.mikephil.charting.utils;

import android.content.Context;

/**
 * Stand-in for the chart library's Utils (not served by any registry): keeps the display density
 * that the stand-in chart converts its dp sizes with.
 */
public final class Utils {
    private static float density = 1f;

    private Utils() {
    }

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp) {
        return dp * density;
    }
}
