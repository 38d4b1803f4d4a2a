package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size class of the device.
 */
public class ScreenSizeUtil {
    public static boolean isTablet(Context context) {
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
