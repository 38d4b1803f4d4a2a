/*
 * Converts between ints or shorts and byte arrays, with a caller-chosen or fixed byte order, and
 * splits a byte array into fixed-size chunks. The ByteBuffer-based methods follow the order passed
 * in, while byteArrayToInt and intToByteArray are always big-endian and are inverses of each
 * other.
 */
package com.almefen.q360.netlib.toolbox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 功能：为网络层提供字节转换的处理类
 */
public class ByteUtils {
    public static byte[] int2bytes(int num, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(bo);
        // The order must be set before asIntBuffer, because the view takes the buffer's order at
        // the moment it is created; writing through the view fills the backing array that is
        // returned.
        bb.asIntBuffer().put(num);
        return bb.array();
    }

    /**
     * Reads the first four bytes as big-endian, so {0x00,0x00,0x01,0x02} gives 258; each byte is
     * masked with 0xFF so negative bytes do not sign-extend, and arrays shorter than four bytes
     * throw.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    public static byte[] intToByteArray(int i) {

        byte[] result = new byte[4];

        result[0] = (byte) ((i >> 24) & 0xFF);

        result[1] = (byte) ((i >> 16) & 0xFF);

        result[2] = (byte) ((i >> 8) & 0xFF);

        result[3] = (byte) (i & 0xFF);

        return result;

    }

    private static int bytesToInt(byte[] data, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(bo);
        return bb.getInt();
    }

    /**
     * Same encoding as short2bytes, but the result is boxed into a Byte[].
     */
    public static Byte[] short2Bytes(short number, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(bo);
        bb.asShortBuffer().put(number);
        return bytes2Bytes(bb.array());
    }

    public static byte[] short2bytes(short number, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(bo);
        bb.asShortBuffer().put(number);
        return bb.array();
    }

    public static short bytes2short(byte[] bytes, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.order(bo);
        return bb.getShort();
    }

    public static Byte[] bytes2Bytes(byte[] data) {
        if (data == null)
            return null;
        Byte[] b = new Byte[data.length];
        for (int i = 0; i < data.length; i++) {
            b[i] = data[i];
        }
        return b;
    }

    /**
     * Always decodes in the platform's native order rather than a given one; an odd trailing byte
     * is ignored, so 5 bytes give 2 shorts.
     */
    public static short[] byteArrayToShortArray(byte[] byteArray) {
        short[] a = new short[byteArray.length / 2];
        ByteBuffer.wrap(byteArray).order(ByteOrder.nativeOrder()).asShortBuffer().get(a);
        return a;
    }

    /**
     * length must be positive. For 10 bytes and length 4, loop is ceil(2.5) = 3 and the chunks
     * cover [0,4), [4,8) and [8,10), with the last one shorter; empty data yields zero chunks.
     */
    public static byte[][] split_bytes(byte[] data, final int length) {
        final double l = Double.parseDouble("" + length);
        final int loop = (int) Math.ceil(data.length / l);
        byte[][] arr_byte = new byte[loop][];

        for (int i = 0; i < loop; i++) {
            int start = (int) (i * l);
            int end = (int) (start + l);
            if (end > data.length) end = data.length;
            arr_byte[i] = Arrays.copyOfRange(data, start, end);
        }

        return arr_byte;
    }
}
