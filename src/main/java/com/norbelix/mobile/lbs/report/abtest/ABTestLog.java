/*
 * Gates every logcat write for this package behind the static enabled flag, which starts false,
 * and logs everything under the single tag ABTest.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.util.Log;

import java.util.Locale;

public final class ABTestLog {

    public static boolean enabled = false;

    public static void error(String msg) {
        if (enabled) {
            Log.e("ABTest", msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w("ABTest", msg);
        }
    }

    public static void error(String msg, Throwable e) {
        if (enabled) {
            Log.e("ABTest", msg, e);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("ABTest", msg);
        }
    }

    /**
     * Formats only when args are present, so a message with a literal percent sign passes through
     * untouched when no args are given; a non-null trace adds a pid and thread-id line before the
     * message and its stack.
     */
    public static void debugWithTrace(Throwable trace, String format, Object... args) {
        if (!enabled) {
            return;
        }

        if (args.length > 0) {
            format = String.format(Locale.getDefault(), format, args);
        }

        if (trace == null) {
            Log.d("ABTest", format);
            return;
        }

        Log.d("ABTest",
            String.format(Locale.getDefault(), "pid:%s,tid:%d",
                android.os.Process.myPid(), Thread.currentThread().getId()));

        Log.d("ABTest", format, trace);

    }

}
