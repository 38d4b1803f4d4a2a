/*
 * Sends each log call both to Logger's per-level method and to the channel created by
 * LogEntry.createLogger under the name "android_net". The level number passed to Logger.f rises
 * from 0 for v to 4 for e. Each level has a plain form, a form that prefixes the origin, and a
 * form with format arguments.
 */
package com.qihoo.videocloud.utils;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

/**
 * 记录网络层的各种信息
 *
 */
public class NetLogger {
    public static final String TAG = "QHVCNet";

    /**
     * Stays -1 until the first log call; any negative value makes the next call create the logger.
     */
    private static int sLogNetId = -1;

    private static int logGetAndroidNetId() {
        if (sLogNetId < 0) {
            sLogNetId = LogEntry.createLogger("android_net");
        }
        return sLogNetId;
    }

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
        // Level 0 here; d, i, w and e pass 1, 2, 3 and 4.
        Logger.f(logGetAndroidNetId(), 0, tag, msg);
    }

    public static void v(String tag, String from, String msg) {
        // The origin is prefixed in brackets: from "dns" and msg "ok" give "[dns] ok".
        String str = "[" + from + "] " + msg;
        Logger.v(tag, str);
        Logger.f(logGetAndroidNetId(), 0, tag, str);
    }

    public static void v(String tag, String msg, Object... args) {
        // The format and arguments go to both outputs unformatted, so each output formats them
        // itself.
        Logger.v(tag, msg, args);
        Logger.f(logGetAndroidNetId(), 0, tag, msg, args);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
        Logger.f(logGetAndroidNetId(), 1, tag, msg);
    }

    public static void d(String tag, String from, String msg) {
        String str = "[" + from + "] " + msg;
        Logger.d(tag, str);
        Logger.f(logGetAndroidNetId(), 1, tag, str);
    }

    public static void d(String tag, String msg, Object... args) {
        Logger.d(tag, msg, args);
        Logger.f(logGetAndroidNetId(), 1, tag, msg, args);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
        Logger.f(logGetAndroidNetId(), 2, tag, msg);
    }

    public static void i(String tag, String from, String msg) {
        String str = "[" + from + "] " + msg;
        Logger.i(tag, str);
        Logger.f(logGetAndroidNetId(), 2, tag, str);
    }

    public static void i(String tag, String msg, Object... args) {
        Logger.i(tag, msg, args);
        Logger.f(logGetAndroidNetId(), 2, tag, msg, args);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
        Logger.f(logGetAndroidNetId(), 3, tag, msg);
    }

    public static void w(String tag, String from, String msg) {
        String str = "[" + from + "] " + msg;
        Logger.w(tag, str);
        Logger.f(logGetAndroidNetId(), 3, tag, str);
    }

    public static void w(String tag, String msg, Object... args) {
        Logger.w(tag, msg, args);
        Logger.f(logGetAndroidNetId(), 3, tag, msg, args);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
        Logger.f(logGetAndroidNetId(), 4, tag, msg);
    }

    public static void e(String tag, String from, String msg) {
        String str = "[" + from + "] " + msg;
        Logger.e(tag, str);
        Logger.f(logGetAndroidNetId(), 4, tag, str);
    }

    public static void e(String tag, String msg, Object... args) {
        Logger.e(tag, msg, args);
        Logger.f(logGetAndroidNetId(), 4, tag, msg, args);
    }
}
