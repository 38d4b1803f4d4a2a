package com.qihoo360.qos.library;

import android.util.Log;

/**
 * Log of the id service: printf-style messages under one tag, with an optional throwable.
 */
public class SimpleLog {

    private static final String TAG = "QosSdk";

    /** Also the msa SDK's own log switch. */
    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(Throwable t, String format, Object... args) {
        Log.d(TAG, format(format, args), t);
    }

    public static void i(Throwable t, String format, Object... args) {
        Log.i(TAG, format(format, args), t);
    }

    public static void w(Throwable t, String format, Object... args) {
        Log.w(TAG, format(format, args), t);
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
