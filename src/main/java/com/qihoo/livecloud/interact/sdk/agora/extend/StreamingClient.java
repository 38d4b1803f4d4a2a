/*
 * Abstract contract for a streaming sink that is started, stopped and fed YUV video, local PCM
 * audio and mixed PCM audio.
 */
package com.qihoo.livecloud.interact.sdk.agora.extend;

public abstract class StreamingClient {

    public abstract void startStreaming();

    public abstract void stopStreaming();

    public abstract void sendYUVData(byte[] yuvFrame, int width, int height);

    /**
     * Returns a byte array, so an implementation can hand back processed local audio in place of
     * the input.
     */
    public abstract byte[] sendLocalPCMData(byte[] pcmData, int bytes_per_c, int fps, int sample_rate, int nb_samples);

    public abstract void sendMixedPCMData(byte[] pcmData, int bytes_per_c, int fps, int playout_sample_rate, int playout_nb_samples);
}
