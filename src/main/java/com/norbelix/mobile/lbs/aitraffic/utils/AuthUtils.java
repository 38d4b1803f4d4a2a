package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks of the permissions the traffic screens need outside the runtime permission dialogs.
 */
public class AuthUtils {

    /** True when the app may draw over other apps (always below API 23, where it is granted at install). */
    public static boolean checkSysAlert(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
