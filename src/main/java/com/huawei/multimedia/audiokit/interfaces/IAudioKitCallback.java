package com.huawei.multimedia.audiokit.interfaces;

/**
 * Receives a single int result from an audio kit call.
 */
public interface IAudioKitCallback {
    void onResult(int i);
}
