package com.norbelix.mobile.lbs.aitraffic.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application for code that has no context of its own. QLockScreenTrafficManager.init
 * sets it at start-up, and QTrafficActivity sets it again when it is created.
 */
public class AppGlobal {

    private static Application sApp;

    public static void init(Activity activity) {
        sApp = activity.getApplication();
    }

    public static void setApp(Context context) {
        sApp = (Application) context.getApplicationContext();
    }

    public static Application getBaseApplication() {
        return sApp;
    }
}
