package com.drarivio.sdk.utils;

import android.util.Log;

import com.drarivio.sdk.api.AppEnv;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;

public class ProcessUtils {

    /**
     * cmdline holds the name followed by a NUL byte. Reading stops at the first 0, at end of
     * stream or at 256 bytes, so longer names are cut. Returns null for an empty file or on any
     * error.
     */
    public static String getProcessName() {
        FileInputStream is = null;

        try {
            is = new FileInputStream("/proc/self/cmdline");

            byte[] buffer = new byte[256];

            int byteRead = 0;
            int offset = 0;
            while ((byteRead = is.read()) > 0 && offset < buffer.length) {
                buffer[offset++] = (byte) byteRead;
            }

            if (offset > 0) {
                return new String(buffer, 0, offset, "UTF-8");
            }
        } catch (Throwable e) {
            if (AppEnv.DEBUG) Log.e("ProcessUtils", e.toString(), e);
        } finally {
            closeQuietly(is);
        }

        return null;
    }

    /**
     * A null argument is ignored, and a close failure is printed rather than thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }

            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
