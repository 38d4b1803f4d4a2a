/*
 * Byte-array wrappers over android.util.Base64 with DEFAULT flags, so encoded output is padded and
 * wrapped.
 */
package com.qihoo360.mobilesafe.shortcutsdk.utils;

public class Base64 {
    public static final byte[] encodeBase64(byte[] input) {
        return android.util.Base64.encode(input, android.util.Base64.DEFAULT);
    }

    public static final byte[] decodeBase64(byte[] input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }
}
