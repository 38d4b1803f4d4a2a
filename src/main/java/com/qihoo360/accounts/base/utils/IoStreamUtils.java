package com.qihoo360.accounts.base.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoStreamUtils {
    /** Closes a stream that may be null, ignoring errors. */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
