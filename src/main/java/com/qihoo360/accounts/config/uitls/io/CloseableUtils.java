package com.qihoo360.accounts.config.uitls.io;

import java.io.Closeable;

/**
 * Closes what may be null, ignoring errors.
 */
public class CloseableUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
