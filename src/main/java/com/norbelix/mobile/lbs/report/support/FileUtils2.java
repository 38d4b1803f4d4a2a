package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.report.QHConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The statistics' files: one folder under the app's files, per app key when the configuration
 * asks for it, and whole-file reads and writes in UTF-8.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** The folder of the statistics' files, ending with a separator. */
    public static String getDataDir(Context context) {
        String dir = context.getFilesDir().getPath() + File.separator + "qhstat" + File.separator;
        String appKey = Logger2.getAppKey(context);
        if (QHConfig.isFileNameUseAppkey() && !TextUtils.isEmpty(appKey)) {
            dir += appKey + File.separator;
        }
        new File(dir).mkdirs();
        return dir;
    }

    public static String getDirPath(Context context) {
        return getDataDir(context);
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(String path) {
        byte[] data = readBytes(new File(path));
        return data == null ? null : new String(data, Logger2.UTF8);
    }

    public static byte[] readBytes(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger2.error("FileUtils2", path(file), e);
            return null;
        } finally {
            Logger2.closeQuietly(in);
        }
    }

    public static boolean writeFile(String path, String text) {
        return writeBytes(new File(path), text.getBytes(Logger2.UTF8), false);
    }

    public static boolean writeBytes(File file, byte[] data, boolean append) {
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger2.error("FileUtils2", path(file), e);
            return false;
        } finally {
            Logger2.closeQuietly(out);
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete() || !file.exists();
    }

    private static String path(File file) {
        return file.getPath();
    }
}
