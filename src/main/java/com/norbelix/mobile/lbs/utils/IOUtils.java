/*
 * Writes debug log lines to logcat and, once a log directory is known, appends them to per-day
 * text files whose streams stay open in a map. Nothing is written until setDebug(true) is called,
 * and file output also needs init to have resolved a log path under the external or internal cache
 * directory. log passes each message to the public dump, which stamps it with the date and time.
 * That dump hands the line to the private dump, which opens a PrintStream for each file name or
 * reuses the open one. close shuts every open stream and empties the map.
 */
package com.norbelix.mobile.lbs.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 输入输出管理.
 *
 */
public class IOUtils {
    private static boolean mAllowD = false;
    private static String mLogPath;
    /**
     * A single Date is reused for each timestamp; because dump is synchronized, this reuse and the
     * shared formatters are never used by two threads at once.
     */
    private static Date today = new Date();

    /**
     * The two-digit year pattern becomes part of the file name, giving one file per tag per day.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter_day = new SimpleDateFormat("yy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Keyed by file name including .txt; a stream stays open between calls until close runs or a
     * write fails.
     */
    private static HashMap<String, PrintStream> mOutputStreams = new HashMap<String, PrintStream>();

    private IOUtils() {
    }

    /**
     * debug开关.
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        mAllowD = debug;
    }

    /**
     * 初始化.
     *
     * @param context
     * @param tag
     */
    public static void init(Context context, String tag) {
        if (context == null) {
            return;
        }
        // The path is resolved only once, so later init calls with other contexts keep the first
        // path; an empty result is retried on the next init.
        if (TextUtils.isEmpty(mLogPath)) {
            mLogPath = IOUtils.getExternalSdCardPath(context);
        }
        // This line is written only if debug is already on, so setDebug must come before init for
        // this marker to appear.
        log("init-" + tag, "------------------");
    }

    public static void log(String tag, String message) {
        if (!mAllowD || TextUtils.isEmpty(message)) {
            return;
        }
        Log.i(tag, message);
        if (!TextUtils.isEmpty(mLogPath)) {
            // Every log call shares the applog file prefix, and the caller's tag goes inside the
            // line.
            dump("applog", tag, message);
        }
    }

    /**
     * 记录到文件.
     */
    public synchronized static void dump(String tag, String info, String message) {
        if (!mAllowD || TextUtils.isEmpty(mLogPath) || TextUtils.isEmpty(message)) {
            return;
        }
        today.setTime(System.currentTimeMillis());
        String cur_day = formatter_day.format(today);
        String cur_time = formatter_time.format(today);
        // The file name is the tag followed by the yy-MM-dd day, so a new file starts when the day
        // changes.
        IOUtils.dump(tag + cur_day, "[" + cur_time + "][" + info + "]" + message);
    }

    /**
     * synchronized
     */
    private synchronized static void dump(String tag, String message) {
        // Each distinct name maps to one stream, so repeated writes to the same file reuse its
        // open stream.
        String fullpath = tag + ".txt";

        try {
            File parent = new File(mLogPath);
            if (!parent.exists()) {
                parent.mkdirs();
            }

            PrintStream ps;
            if (!mOutputStreams.containsKey(fullpath)) {
                File outfile = new File(mLogPath, fullpath);
                // true opens the file in append mode, so new lines go after any existing content.
                ps = new PrintStream(new FileOutputStream(outfile, true));
                mOutputStreams.put(fullpath, ps);
            } else {
                ps = mOutputStreams.get(fullpath);
            }
            ps.println(message);
            // Flushing after every line keeps the file current even if close is never called.
            ps.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (mOutputStreams != null) {
                // Removing the entry makes the next write to this name open the file again.
                mOutputStreams.remove(fullpath);
            }
        }
    }

    /**
     * 关闭文件.
     */
    public synchronized static void close() {
        try {
            for (Map.Entry<String, PrintStream> entry : mOutputStreams.entrySet()) {
                entry.getValue().close();
            }
            mOutputStreams.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取cache路径
     */
    private static String getExternalSdCardPath(Context context) {
        String dir = "";
        if (context != null) {
            try {
                if (hasSDCard()) { // 有存储的SDCard
                    File file = context.getExternalCacheDir();
                    if (file != null) {
                        // The log directory ends with /log/; if no cache dir resolves, the empty
                        // string is returned and file logging stays off.
                        dir = file.getAbsolutePath() + "/log/";
                    }
                } else {
                    File file = context.getCacheDir();
                    if (file != null) {
                        dir = file.getAbsolutePath() + "/log/";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    /**
     * 检测SDcard是否存在.
     */
    private static boolean hasSDCard() {
        // Non-removable external storage counts as present even when its state is not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable();
    }
}
