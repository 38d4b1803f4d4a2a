package com.qihoo360.accounts.base.utils;

/**
 * Base64 with android.util.Base64's flags.
 */
public class Base64 {
    public static final int DEFAULT = android.util.Base64.DEFAULT;

    public static byte[] decode(String text, int flags) {
        return android.util.Base64.decode(text, flags);
    }

    public static byte[] decode(byte[] data, int flags) {
        return android.util.Base64.decode(data, flags);
    }

    public static byte[] encode(byte[] data, int flags) {
        return android.util.Base64.encode(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return android.util.Base64.encodeToString(data, flags);
    }
}
