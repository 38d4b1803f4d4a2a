package com.qihoo360.mobilesafe.authguidelib;

import android.content.Context;

/**
 * The library's application context, kept for the checks that run when sdk verification is on.
 */
public class QHSDKContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
