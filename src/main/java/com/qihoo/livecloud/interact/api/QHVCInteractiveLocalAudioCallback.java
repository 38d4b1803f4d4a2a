package com.qihoo.livecloud.interact.api;

/**
 * 本地语音数据回调
 */
public interface QHVCInteractiveLocalAudioCallback {
    /**
     * 当获取到本地音频数据后，调用此方法进行音频数据流读取
     *
     * @param audioData       音频帧数据
     * @param bufferSize bufferSize
     * @param sampleRate sampleRate
     * @param channel    channel
     * @return byte数组数据
     */
     byte[] onLocalAudioFrame(byte[] audioData, int bufferSize, int sampleRate, int channel);
}
