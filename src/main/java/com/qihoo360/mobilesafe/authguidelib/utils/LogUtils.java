package com.qihoo360.mobilesafe.authguidelib.utils;

import android.util.Log;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * Log of the guide library: debug lines only in debug mode, errors always.
 */
public class LogUtils {

    public static void logDebug(String tag, String message) {
        if (SdkEnv.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
