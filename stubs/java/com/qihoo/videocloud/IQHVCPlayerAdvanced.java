package com.qihoo.videocloud;

import java.nio.ByteBuffer;

/**
 * Stand-in for the player SDK's advanced interface: adds the decoded-audio listener.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    void setOnAudioPCMListener(OnAudioPCMListener listener);

    interface OnAudioPCMListener {
        void onAudioPCM(int handle, int codecId, ByteBuffer data, long ptsMs, int bitsPerSample,
                        int channels, int sampleRate);
    }
}
