/*
 * Wraps native encoder and decoder instances, which are referred to by long handles that must be
 * released with the matching destroy method. encodeFrame turns a PCM byte array into shorts and
 * encodes it through the shared SdkContext.opusManager instance. It then places the packet after
 * an 8-byte header whose first bytes come from intToByteArray of the encoded length.
 */
package com.almefen.q360.netlib.core.opus;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.toolbox.ByteUtils;

public class OpusManager {

    public native long createEncoder(int sampleRate, int channels, int bitrate);

    public native void destroyEncoder(long encoder);

    public native long createDecoder(int sampleRate, int channels);

    public native void destroyDecoder(long decoder);

    public native int encode(long encoder, short[] pcm, int offset, byte[] data);

    public native int decode(long decoder, byte[] data, short[] pcm);


    public static byte[] encodeFrame(long encoder, byte[] input, int frameSize) {
        byte[] out = new byte[frameSize];
        short[] in = ByteUtils.byteArrayToShortArray(input);
        int result = SdkContext.opusManager.encode(encoder, in, 0, out);
        // A result of zero or less gives null. For example, a 160-byte packet gives a 168-byte
        // frame with the packet starting at index 8.
        if (result > 0) {
            byte[] head = ByteUtils.intToByteArray(result);
            byte[] frame = new byte[result + 8];
            for (int i = 0; i < head.length; i++) {
                frame[i] = head[i];
            }
            System.arraycopy(out, 0, frame, 8, result);
            return frame;
        }
        return null;
    }


}
