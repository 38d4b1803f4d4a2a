package com.syvodor.aitraffic.util;

import java.io.File;

/**
 * File helpers for the crash and update files, all taking paths.
 */
public class FileUtil {

    /** Deletes the file, or the directory with everything in it; a missing path is ignored. */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        deleteRecursively(new File(path));
    }

    /** Deletes everything inside the directory and keeps the directory itself. */
    public static void cleanDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /** The size in bytes of the file, 0 when there is none. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
