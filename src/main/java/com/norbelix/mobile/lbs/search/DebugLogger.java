/*
 * Writes debug messages, while switched on, to standard output, the Android log under the tag
 * "map_search", and a timestamped text file in a map_search directory on external storage. log()
 * is the public entry point. It hands off to the synchronized write(), which opens one append-mode
 * file on first use and reuses that stream afterwards. Logging stays off until setEnabled(true) is
 * called, or until a DEBUG.txt file is present in the log directory when setEnabled runs.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DebugLogger
{
    private static boolean writeEnabled;
    private static String logDir = Environment.getExternalStorageDirectory() + "/map_search";
    private static boolean enabled;
    private static PrintStream writer;
    private static SimpleDateFormat timeFormat;
    /**
     * One Date and one StringBuilder are reused for every line, and write() is synchronized so
     * that concurrent callers never edit them at the same time.
     */
    private static Date date;
    private static StringBuilder lineBuilder;
    
    static {
        DebugLogger.lineBuilder = new StringBuilder();
        DebugLogger.writeEnabled = true;
        DebugLogger.timeFormat = new SimpleDateFormat("yy-MM-dd HH-mm-ss.SSS");
        DebugLogger.date = new Date();
    }
    
    public static void log(final String msg) {
        if (DebugLogger.enabled) {
            System.out.println(msg);
            Log.d("map_search", msg);
            write("d", "map_search", msg);
        }
    }

    private static synchronized void write(final String type, final String tag, final String msg) {
        if (!DebugLogger.enabled) {
            return;
        }
        if (!DebugLogger.writeEnabled) {
            return;
        }
        try {
            DebugLogger.date.setTime(System.currentTimeMillis());
            final String timeStamp = DebugLogger.timeFormat.format(DebugLogger.date);
            if (DebugLogger.writer == null) {
                final File file = new File(DebugLogger.logDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                // The file is named after the timestamp of the first line written to it, so each
                // newly opened stream gets its own file.
                final File logFile = new File(DebugLogger.logDir, String.valueOf(timeStamp) + ".txt");
                DebugLogger.writer = new PrintStream(new FileOutputStream(logFile, true));
            }
            DebugLogger.lineBuilder.setLength(0);
            DebugLogger.lineBuilder.append(timeStamp).append(" ").append(type).append("[").append(tag).append("]").append(msg);
            final String line = DebugLogger.lineBuilder.toString();
            DebugLogger.writer.println(line);
            // Flushing after every line means each line reaches the file as soon as it is logged,
            // rather than waiting in a buffer.
            DebugLogger.writer.flush();
        }
        catch (Exception ex) {
            // On any failure the stream is closed and cleared, so the next call tries to open a
            // fresh file.
            try {
                ex.printStackTrace();
                if (DebugLogger.writer != null) {
                    DebugLogger.writer.close();
                    DebugLogger.writer = null;
                }
            }
            catch (Exception ex2) {}
        }
    }
    
    public static boolean isEnabled() {
        return DebugLogger.enabled;
    }
    
    // A DEBUG.txt file in the log directory forces logging on
    public static void setEnabled(final boolean enable) {
        DebugLogger.enabled = enable;
        try {
            // The DEBUG.txt check runs only when disabling, so the presence of that file overrides
            // a request to turn logging off.
            if (!DebugLogger.enabled && new File(DebugLogger.logDir, "DEBUG.txt").exists()) {
                DebugLogger.enabled = true;
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
