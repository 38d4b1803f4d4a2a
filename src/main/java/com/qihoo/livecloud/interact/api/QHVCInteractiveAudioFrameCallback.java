package com.qihoo.livecloud.interact.api;

/**
 * 本地语音帧以及远端语音帧回调
 */
public interface QHVCInteractiveAudioFrameCallback {

    /**
     * 此回调返回当前本地语音帧（PCM处理后）
     *
     * @param audioData  语音帧数据
     * @param bufferSize 长度
     * @param sampleRate 采样率
     * @param channel    声道
     */
    void onAudioFrame(byte[] audioData, int bufferSize, int sampleRate, int channel);

}
