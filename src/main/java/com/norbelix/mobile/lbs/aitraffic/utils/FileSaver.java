package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the configuration files that the app keeps in its files folder.
 */
public class FileSaver {

    private final Context mContext;

    public FileSaver(Context context) {
        mContext = context;
    }

    /** The text of a file in the files folder, or null when it is missing or unreadable. */
    public String LoadJsonFromFile(String name) {
        File file = new File(mContext.getFilesDir(), name);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
