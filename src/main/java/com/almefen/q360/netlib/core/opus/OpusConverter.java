/*
 * Converts between 16-bit PCM samples and big-endian byte pairs, two bytes per sample.
 */
package com.almefen.q360.netlib.core.opus;

public class OpusConverter {
    public static short[] bytesToShorts(byte[] buffer) {
        // An odd trailing byte is dropped; for example, 5 bytes give 2 samples.
        short[] pcm = new short[buffer.length >> 1];
        // big-endian byte pairs to shorts
        for (int i = 0; i < pcm.length; i++) {
            // Masking with 0xff stops the low byte from sign-extending; the high byte keeps the
            // sign.
            pcm[i] = (short) ((buffer[i << 1] << 8) | (buffer[(i << 1) + 1] & 0xff));
        }
        return pcm;
    }

    public static byte[] shortsToBytes(short[] pcm) {
        byte[] buffer = new byte[pcm.length << 1];
        for (int i = 0; i < pcm.length; i++) {
            buffer[i << 1] = (byte) (pcm[i] >> 8);
            buffer[(i << 1) + 1] = (byte) (pcm[i] >> 0);
        }
        return buffer;
    }
}
