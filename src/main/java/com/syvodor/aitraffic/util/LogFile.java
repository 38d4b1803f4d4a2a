package com.syvodor.aitraffic.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file sink of Log: appends one time-stamped line a message to log.txt in the app's external
 * files directory (its internal files directory when there is no external one).
 */
public class LogFile {

    public static final String FILE_NAME = "log.txt";

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Writer writer;

    public LogFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            dir.mkdirs();
            writer = new FileWriter(new File(dir, FILE_NAME), true);
        } catch (IOException e) {
            android.util.Log.e("LogFile", "open", e);
        }
    }

    public synchronized void log(String tag, String message) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(format.format(new Date()) + " " + tag + ": " + message + "\n");
            writer.flush();
        } catch (IOException e) {
            android.util.Log.e("LogFile", "write", e);
        }
    }

    /** Closes the file; later messages are dropped. */
    public synchronized void cancel() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                android.util.Log.e("LogFile", "close", e);
            }
            writer = null;
        }
    }
}
