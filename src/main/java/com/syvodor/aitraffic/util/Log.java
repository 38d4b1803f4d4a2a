/*
 * Wraps android.util.Log behind two switches set by checkIfLog: printing to logcat and saving
 * through a LogFile. Every call appends the current thread id, then prints, saves, or both
 * according to the two static flags; the throwable overloads fold the stack trace into the message
 * and delegate. checkIfLog should run before logging, and cancelIfLog releases the file.
 */
package com.syvodor.aitraffic.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
    public static boolean bPrintAppLog;
    public static boolean bSaveAppLog;
    private static LogFile logFile;

    /**
     * Debuggable builds print; the manifest meta-data log_level can then only turn flags on, 1
     * printing and 2 printing and saving. A level of 0 or a missing key keeps the debuggable
     * setting, and bSaveAppLog keeps any earlier value.
     */
    public static void checkIfLog(Context context, String logFileName) {
        // Debuggable builds print log
        bPrintAppLog = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            int nLogLevel = ai.metaData.getInt("log_level");

            switch (nLogLevel) {
                case 1:
                    bPrintAppLog = true;
                    break;
                case 2:
                    bPrintAppLog = true;
                    bSaveAppLog = true;
                    break;
                default:
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (bSaveAppLog) {
            logFile = new LogFile(context);
        }
    }

    /**
     * bSaveAppLog stays true afterwards, so later calls still reach toFile, which then does
     * nothing.
     */
    public static void cancelIfLog() {
        if (null != logFile) {
            logFile.cancel();
            logFile = null;
        }
    }


    public static void d(final String TAG, String message) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        if (bPrintAppLog)
            android.util.Log.d(TAG, message);

        if (bSaveAppLog)
            toFile(TAG, message);
    }

    public static void w(final String TAG, String message) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        if (bPrintAppLog)
            android.util.Log.w(TAG, message);
        if (bSaveAppLog)
            toFile(TAG, message);
    }

    public static void v(final String TAG, String message) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        if (bPrintAppLog)
            android.util.Log.v(TAG, message);
        if (bSaveAppLog)
            toFile(TAG, message);
    }

    public static void i(final String TAG, String message) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        if (bPrintAppLog)
            android.util.Log.i(TAG, message);
        if (bSaveAppLog)
            toFile(TAG, message);
    }

    public static void e(final String TAG, String message) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        if (bPrintAppLog)
            android.util.Log.e(TAG, message);
        if (bSaveAppLog)
            toFile(TAG, message);
    }

    /**
     * Joins the message, "  --  " and the stack trace, then calls e(TAG, ...), which appends the
     * thread id a second time.
     */
    public static void e(final String TAG, String message,
                         Throwable th) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        StringWriter writer = new StringWriter();
        writer.append(message);
        writer.append("  --  ");
        PrintWriter pw = new PrintWriter(writer);
        th.printStackTrace(pw);
        e(TAG, writer.toString());
    }

    /**
     * Same as the error overload but with no separator before the trace.
     */
    public static void i(final String TAG, String message,
                         Throwable th) {
        if (message == null)
            message = "";
        message += " tid=" + Thread.currentThread().getId();

        StringWriter writer = new StringWriter();
        writer.append(message);
        PrintWriter pw = new PrintWriter(writer);
        th.printStackTrace(pw);
        i(TAG, writer.toString());
    }

    /**
     * Writes only while a LogFile exists, even when bSaveAppLog is set.
     */
    public static void toFile(final String TAG, final String message) {
        if (null != logFile) {
            logFile.log(TAG, message);
        }
    }

}
