/*
 * Wraps android.util.Log so that every message goes out under one fixed tag, prefixed with the
 * caller's tag, and only while the static debug flag is on. The one-argument helpers pass the
 * shared tag, which formatMessage then leaves out of the prefix.
 */
package com.almefen.q360.netlib.toolbox;

import android.util.Log;

public class LogPrinter {

    public final static String TAG = "AI360-Java";

    /**
     * Shared by every logging method; once it is false, all Java-side output stops until
     * setDebug(true) is called.
     */
    private static boolean debugEnabled = true;

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }


    public static void d(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (debugEnabled) {
            Log.v(TAG, formatMessage(tag, msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(TAG, formatMessage(tag, msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(TAG, formatMessage(tag, msg));
        }
    }

    public static void w(String tag, String msg) {
        if (debugEnabled) {
            Log.w(TAG, formatMessage(tag, msg));
        }
    }

    public static void e(String tag, String msg) {
        if (debugEnabled) {
            Log.e(TAG, formatMessage(tag, msg));
        }
    }

    private static String formatMessage(String tag, String msg) {
        // A tag equal to TAG becomes an empty prefix, so e("x") logs "：x" and e("Net","x") logs
        // "Net：x"; a null tag throws here.
        return String.format("%s：%s", tag.equals(TAG) ? "" : tag, msg);
    }

    /**
     * A separate native switch for the native side's logging level; setDebug does not change it.
     */
    public static native void setDebugLevel(int level);
}
