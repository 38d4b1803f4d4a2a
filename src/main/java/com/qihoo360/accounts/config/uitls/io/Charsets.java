package com.qihoo360.accounts.config.uitls.io;

import java.nio.charset.Charset;

/**
 * Charset lookups that fall back to the platform default.
 */
public class Charsets {
    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }

    public static Charset toCharset(String charset) {
        return charset == null ? Charset.defaultCharset() : Charset.forName(charset);
    }
}
