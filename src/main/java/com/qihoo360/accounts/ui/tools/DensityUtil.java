package com.qihoo360.accounts.ui.tools;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
