/*
 * Stream helpers that copy bytes or chars through a fixed buffer until read returns EOF. They also
 * convert a stream to a String or byte array and write a String in a given charset. None of them
 * close the streams they are given, so callers keep that job.
 */
package com.qihoo360.accounts.config.uitls.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public class IOUtils {

    public static final int EOF = -1;

    public static String toString(InputStream inputStream, Charset encoding) throws IOException {

        // Decodes the whole stream with the given charset and collects the chars in a
        // StringBuilderWriter.
        StringBuilderWriter stringBuilderWriter = new StringBuilderWriter();
        copy(inputStream, stringBuilderWriter, encoding);
        return stringBuilderWriter.toString();
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {

        long count = copyLarge(input, output);
        // Counts past Integer.MAX_VALUE, such as a 3 GiB stream, return -1 even though all bytes
        // were copied.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {

        return copyLarge(input, output, new byte[bufferSize]);
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {

        // Uses a 4096-byte buffer allocated per call.
        return copy(input, output, 4096);
    }

    public static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {


        long count = 0;
        int n;
        // Only EOF ends the loop; each chunk of n bytes is written and counted before the next
        // read.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void copy(InputStream input, Writer output, Charset inputEncoding) throws IOException {

        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(inputEncoding));
        // The char count is discarded, since this overload returns nothing.
        copy(in, output);
    }

    public static int copy(Reader input, Writer output) throws IOException {

        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(Reader input, Writer output) throws IOException {

        // Uses a 4096-char buffer allocated per call.
        return copyLarge(input, output, new char[4096]);
    }

    public static long copyLarge(Reader input, Writer output, char[] buffer) throws IOException {

        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void write(String data, OutputStream output, Charset encoding)
            throws IOException {
        // Null data writes nothing; otherwise the encoded bytes go out in one write.
        if (data != null) {
            output.write(data.getBytes(Charsets.toCharset(encoding)));
        }
    }
}
