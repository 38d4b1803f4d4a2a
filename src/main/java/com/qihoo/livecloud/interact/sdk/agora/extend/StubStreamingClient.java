/*
 * Streaming client that does no streaming. The start, stop and video calls only write debug logs
 * when logging is enabled. Audio calls are routed to callbacks that can be registered at any time.
 * The byte size per sample is converted to a bit depth for those callbacks, so 2 bytes become 16
 * bits. The sample rate is not passed on to either callback.
 */
package com.qihoo.livecloud.interact.sdk.agora.extend;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalAudioCallback;
import com.qihoo.livecloud.tools.Logger;

public class StubStreamingClient extends StreamingClient {

    private QHVCInteractiveAudioFrameCallback mAudioFrameCallback;
    private QHVCInteractiveLocalAudioCallback mLocalAudioCallback;

    @Override
    public void startStreaming() {
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudInteract", "LiveCloudInteract, startStreaming...");
    }

    @Override
    public void stopStreaming() {
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudInteract", "LiveCloudInteract, stopStreaming...");
    }

    @Override
    public void sendYUVData(byte[] yuvFrame, int width, int height) {
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudInteract", "LiveCloudInteract, sendYUVData...");
    }

    @Override
    public byte[] sendLocalPCMData(byte[] data, int bytes_per_c, int fps, int sample_rate, int nb_samples) {
        // Whatever the local-audio callback returns replaces the frame. With no callback
        // registered, the input array is returned unchanged.
        if (mLocalAudioCallback != null) {
            return mLocalAudioCallback.onLocalAudioFrame(data, nb_samples, fps, bytes_per_c * 8);
        }
        return data;
    }

    @Override
    public void sendMixedPCMData(byte[] data, int bytes_per_c, int fps, int sample_rate, int nb_samples) {
        // With no callback registered, mixed audio is discarded.
        if (mAudioFrameCallback != null) {
            mAudioFrameCallback.onAudioFrame(data, nb_samples, fps, bytes_per_c * 8);
        }
    }

    public void setAudioFrameCallback(QHVCInteractiveAudioFrameCallback callback) {
        mAudioFrameCallback = callback;
    }

    public void setLocalAudioCallback(QHVCInteractiveLocalAudioCallback callback) {
        mLocalAudioCallback = callback;
    }
}
