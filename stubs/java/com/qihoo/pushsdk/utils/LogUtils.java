package com.qihoo.pushsdk.utils;

import android.util.Log;

/**
 * Stand-in for the push SDK's log helper: writes to the Android log.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
