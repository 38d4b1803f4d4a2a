package com.norbelix.mobile.lbs.aitraffic.utils;

import android.util.Log;

/**
 * Log output of the traffic screens. Calls without a tag log under TAG.
 */
public class LogUtils {

    private static final String TAG = "aitraffic";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** Prints a message that should show up whatever the log level. */
    public static void p(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
