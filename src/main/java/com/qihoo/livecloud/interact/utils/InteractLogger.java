package com.qihoo.livecloud.interact.utils;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

/**
 * Each call prints through Logger and also forwards the same text to the module logger. Levels are
 * v=0, d=1, i=2, w=3, e=4.
 */
public class InteractLogger {
    /**
     * -1 means the module logger has not been created yet.
     */
    private static int sLogHostinId = -1;
    public static final String TAG = "LiveCloudInteract";

    /**
     * Lazily creates the logger id for this module
     *
     * @return hostId
     */
    private static int logGetAndroidHostinId() {
        // Creation is retried on every call while createLogger returns a negative id.
        if (sLogHostinId < 0) {
            sLogHostinId = LogEntry.createLogger("android_interact");
        }

        return sLogHostinId;
    }

    /**
     * First level log
     */
    public static void v(String tag, String format) {
        // Local print
        Logger.v(tag, format);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 0, tag, format);
    }

    /**
     * Format and args are passed unchanged to both sinks, so formatting happens in Logger.
     */
    public static void v(String tag, String format, Object... args) {
        // Local print
        Logger.v(tag, format, args);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 0, tag, format, args);
    }

    /**
     * Second level log
     */
    public static void d(String tag, String format) {
        // Local print
        Logger.d(tag, format);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 1, tag, format);
    }

    public static void d(String tag, String format, Object... args) {
        // Local print
        Logger.d(tag, format, args);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 1, tag, format, args);
    }

    /**
     * Third level log
     */
    public static void i(String tag, String format) {
        // Local print
        Logger.i(tag, format);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 2, tag, format);
    }

    public static void i(String tag, String format, Object... args) {
        // Local print
        Logger.i(tag, format, args);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 2, tag, format, args);
    }

    /**
     * Fourth level log
     */
    public static void w(String tag, String format) {
        // Local print
        Logger.w(tag, format);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 3, tag, format);
    }

    public static void w(String tag, String format, Object... args) {
        // Local print
        Logger.w(tag, format, args);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 3, tag, format, args);
    }

    /**
     * Fifth level log
     */
    public static void e(String tag, String format) {
        // Local print
        Logger.e(tag, format);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 4, tag, format);
    }

    public static void e(String tag, String format, Object... args) {
        // Local print
        Logger.e(tag, format, args);

        // Forward to the module logger
        Logger.f(logGetAndroidHostinId(), 4, tag, format, args);
    }
}
