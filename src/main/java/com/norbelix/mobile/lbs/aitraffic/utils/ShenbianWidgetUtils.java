package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the nearby-search widgets.
 */
public class ShenbianWidgetUtils {

    /** dp to whole pixels, at least 1 for a positive size so that thin lines still show. */
    public static int convertDpToPixel(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return dp > 0 ? Math.max(1, Math.round(px)) : Math.round(px);
    }
}
