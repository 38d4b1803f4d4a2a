/*
 * Runs the Salsa20 core and XORs its keystream over a buffer. xorStream builds a 16-byte input
 * block from 8 nonce bytes and a 64-bit counter, calls salsaCore for each 64-byte block, XORs the
 * output into out and bumps the counter between blocks. salsaCore loads sixteen 32-bit
 * little-endian words from the constant, the 32-byte key and the block, runs 20 rounds of
 * add-rotate-xor, adds the starting words back and stores the result as 64 bytes. The shared
 * constant comes from XSalsa20.SIGMA.
 */
package com.drarivio.sdk.crypto.salsa;

public class Salsa20 {

    /**
     * Assembles four bytes starting at offset with data[offset] least significant:
     * {0x01,0x02,0x03,0x04} gives 0x04030201.
     */
    static int readLittleEndianInt(byte[] data, int offset)
    {
        int val = 0;
        val |= data[offset + 0] & 0xFF;
        val |= (data[offset + 1] & 0xFF) << 8;
        val |= (data[offset + 2] & 0xFF) << 16;
        val |= (data[offset + 3] & 0xFF) << 24;
        return val;
    }

    /**
     * The nonce bytes are read from nonce[ctr] to nonce[ctr+7], so ctr acts as an offset into
     * nonce, and the counter half of the block always starts at zero. Returns 0 in every case,
     * including len 0; out and in must hold at least len bytes.
     */
    public static int xorStream(byte[] out, byte[] in, int len, byte[] nonce, int ctr, byte[] key) {
        // block is the 16-byte core input, nonce bytes then counter bytes; k receives each 64-byte
        // keystream block.
        byte[] block = new byte[16];
        byte[] k = new byte[64];
        int offIn = 0;
        int offOut = 0;
        int u;

        if (len == 0)
            return 0;

        for (int i = 0; i < 8; ++i) {
            block[i] = nonce[ctr + i];
        }
        for (int i = 8; i < 16; ++i) {
            block[i] = 0;
        }

        while (len >= 64) {
            salsaCore(k, block, key, XSalsa20.SIGMA);
            for (int i = 0; i < 64; ++i) {
                out[offOut + i] = (byte) ((in[offIn + i]) ^ k[i]);
            }
            // increment the 64-bit little-endian block counter
            u = 1;
            // The carry moves through u: adding 1 to counter bytes {0xFF,0x00,...} stores 0x00
            // with carry 1, then 0x01, giving counter 256.
            for (int i = 8; i < 16; ++i) {
                u += ((int) block[i]) & 0xff;
                block[i] = (byte) u;
                u >>>= 8;
            }
            len -= 64;
            offIn += 64;
            offOut += 64;
        }

        // A final partial block still costs a whole salsaCore call but only its first len bytes
        // are used; len 100 gives one full block and 36 bytes of a second.
        if (len != 0) {
            salsaCore(k, block, key, XSalsa20.SIGMA);
            for (int i = 0; i < len; ++i)
                out[offOut + i] = (byte) ((in[offIn + i]) ^ k[i]);
        }
        return 0;
    }

    /**
     * Writes 64 bytes to out from a 16-byte input in, a 32-byte key k and a 16-byte constant c;
     * the constant fills words 0, 5, 10 and 15, the key words 1 to 4 and 11 to 14, and in words 6
     * to 9. Always returns 0.
     */
    public static int salsaCore(byte[] out, byte[] in, byte[] k, byte[] c)
    {
        int j0 = c[0]  & 0xFF
                | (c[1]  & 0xFF) << 8
                | (c[2]  & 0xFF) << 16
                | (c[3]  & 0xFF) << 24;

        int j1 = k[0]  & 0xFF
                | (k[1]  & 0xFF) << 8
                | (k[2]  & 0xFF) << 16
                | (k[3]  & 0xFF) << 24;

        int j2 = k[4]  & 0xFF
                | (k[5]  & 0xFF) << 8
                | (k[6]  & 0xFF) << 16
                | (k[7]  & 0xFF) << 24;

        int j3 = k[8]  & 0xFF
                | (k[9]  & 0xFF) << 8
                | (k[10]  & 0xFF) << 16
                | (k[11]  & 0xFF) << 24;

        int j4 = k[12]  & 0xFF
                | (k[13]  & 0xFF) << 8
                | (k[14]  & 0xFF) << 16
                | (k[15]  & 0xFF) << 24;

        int j5 = c[4]  & 0xFF
                | (c[5]  & 0xFF) << 8
                | (c[6]  & 0xFF) << 16
                | (c[7]  & 0xFF) << 24;

        int j6 = in[0]  & 0xFF
                | (in[1]  & 0xFF) << 8
                | (in[2]  & 0xFF) << 16
                | (in[3]  & 0xFF) << 24;

        int j7 = in[4]  & 0xFF
                | (in[5]  & 0xFF) << 8
                | (in[6]  & 0xFF) << 16
                | (in[7]  & 0xFF) << 24;

        int j8 = in[8]  & 0xFF
                | (in[9]  & 0xFF) << 8
                | (in[10]  & 0xFF) << 16
                | (in[11]  & 0xFF) << 24;

        int j9 = in[12]  & 0xFF
                | (in[13]  & 0xFF) << 8
                | (in[14]  & 0xFF) << 16
                | (in[15]  & 0xFF) << 24;

        int j10 = c[8]  & 0xFF
                | (c[9]  & 0xFF) << 8
                | (c[10]  & 0xFF) << 16
                | (c[11]  & 0xFF) << 24;

        int j11 = k[16]  & 0xFF
                | (k[17]  & 0xFF) << 8
                | (k[18]  & 0xFF) << 16
                | (k[19]  & 0xFF) << 24;

        int j12 = k[20]  & 0xFF
                | (k[21]  & 0xFF) << 8
                | (k[22]  & 0xFF) << 16
                | (k[23]  & 0xFF) << 24;

        int j13 = k[24]  & 0xFF
                | (k[25]  & 0xFF) << 8
                | (k[26]  & 0xFF) << 16
                | (k[27]  & 0xFF) << 24;

        int j14 = k[28]  & 0xFF
                | (k[29]  & 0xFF) << 8
                | (k[30]  & 0xFF) << 16
                | (k[31]  & 0xFF) << 24;

        int j15 = c[12]  & 0xFF
                | (c[13]  & 0xFF) << 8
                | (c[14]  & 0xFF) << 16
                | (c[15]  & 0xFF) << 24;

        // The x words are the working state changed by the rounds, while the j words keep the
        // inputs for the addition after the loop.
        int x0 = j0;
        int x1 = j1;
        int x2 = j2;
        int x3 = j3;
        int x4 = j4;
        int x5 = j5;
        int x6 = j6;
        int x7 = j7;
        int x8 = j8;
        int x9 = j9;
        int x10 = j10;
        int x11 = j11;
        int x12 = j12;
        int x13 = j13;
        int x14 = j14;
        int x15 = j15;

        // 20 rounds: each pass does a column round followed by a row round
        for (int i = 20; i > 0; i -= 2) {
            // Each step adds two words, with int overflow wrapping the sum to 32 bits, rotates the
            // sum and XORs it into a third; the first sixteen steps cover the columns (0,4,8,12),
            // (5,9,13,1), (10,14,2,6) and (15,3,7,11), the last sixteen the rows.
            int u;
            u=x0 + x12;
            // rotateLeft returns a long, but the compound ^= casts back to int, so only the low 32
            // bits reach x4.
            x4 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x4 + x0;
            x8 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x8 + x4;
            x12 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x12 + x8;
            x0 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x5 + x1;
            x9 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x9 + x5;
            x13 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x13 + x9;
            x1 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x1 + x13;
            x5 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x10 + x6;
            x14 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x14 + x10;
            x2 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x2 + x14;
            x6 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x6 + x2;
            x10 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x15 + x11;
            x3 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x3 + x15;
            x7 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x7 + x3;
            x11 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x11 + x7;
            x15 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x0 + x3;
            x1 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x1 + x0;
            x2 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x2 + x1;
            x3 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x3 + x2;
            x0 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x5 + x4;
            x6 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x6 + x5;
            x7 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x7 + x6;
            x4 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x4 + x7;
            x5 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x10 + x9;
            x11 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x11 + x10;
            x8 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x8 + x11;
            x9 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x9 + x8;
            x10 ^= rotateLeft(u & 0xFFFFFFFF, 18);
            u=x15 + x14;
            x12 ^= rotateLeft(u & 0xFFFFFFFF, 7);
            u=x12 + x15;
            x13 ^= rotateLeft(u & 0xFFFFFFFF, 9);
            u=x13 + x12;
            x14 ^= rotateLeft(u & 0xFFFFFFFF, 13);
            u=x14 + x13;
            x15 ^= rotateLeft(u & 0xFFFFFFFF, 18);
        }

        // Adds each starting word back to its round output, with int overflow giving addition mod
        // 2^32.
        x0 += j0;
        x1 += j1;
        x2 += j2;
        x3 += j3;
        x4 += j4;
        x5 += j5;
        x6 += j6;
        x7 += j7;
        x8 += j8;
        x9 += j9;
        x10 += j10;
        x11 += j11;
        x12 += j12;
        x13 += j13;
        x14 += j14;
        x15 += j15;


        // Word i goes little-endian to bytes 4i to 4i+3, so out needs room for 64 bytes.
        storeLittleEndian(out, 0, (int) x0);
        storeLittleEndian(out, 4, (int) x1);
        storeLittleEndian(out, 8, (int) x2);
        storeLittleEndian(out, 12, (int) x3);
        storeLittleEndian(out, 16, (int) x4);
        storeLittleEndian(out, 20, (int) x5);
        storeLittleEndian(out, 24, (int) x6);
        storeLittleEndian(out, 28, (int) x7);
        storeLittleEndian(out, 32, (int) x8);
        storeLittleEndian(out, 36, (int) x9);
        storeLittleEndian(out, 40, (int) x10);
        storeLittleEndian(out, 44, (int) x11);
        storeLittleEndian(out, 48, (int) x12);
        storeLittleEndian(out, 52, (int) x13);
        storeLittleEndian(out, 56, (int) x14);
        storeLittleEndian(out, 60, (int) x15);
        return 0;
    }

    /**
     * Rotates the 32 bits of x left by y, with callers passing 7, 9, 13 or 18; the int result is
     * sign-extended to long, so only its low 32 bits matter. x=0x80000001, y=7 gives 0x80 | 0x40 =
     * 0xC0.
     */
    static long rotateLeft(int x, int y) {
        return (x << y) | (x >>> (32 - y));
    }

    /**
     * Reverses readLittleEndianInt: 0x04030201 stores 01, 02, 03, 04 at off to off+3.
     */
    static void storeLittleEndian(byte[] b, int off, int v) {
        b[off] = (byte)v;
        v >>>= 8;
        b[off + 1] = (byte)v;
        v >>>= 8;
        b[off + 2] = (byte)v;
        v >>>= 8;
        b[off + 3] = (byte)v;
    }

}
