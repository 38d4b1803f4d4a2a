package com.norbelix.mobile.lbs.aitraffic.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compression of request bodies.
 */
public class ZipUtils {

    /** The UTF-8 bytes of text, gzip-compressed. */
    public static byte[] compressGzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(text.getBytes("UTF-8"));
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }
}
