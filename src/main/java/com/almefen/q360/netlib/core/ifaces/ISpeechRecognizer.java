/*
 * Recognizer driven by start, stop and cancel calls and fed PCM bytes with a length. It reports to
 * a listener set through a setter, and exposes its recording and cancelled state and its
 * AudioInfo.
 */
package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.bean.AudioInfo;

public interface ISpeechRecognizer {
    abstract void startRecord();
    abstract void stopRecord();
    abstract void cancelRecord();
    abstract boolean isRecording();
    abstract AudioInfo getAudioInfo();
    abstract void feedPcm(byte[] input, int len);
    abstract void setSpeechRecognizerListener(ISpeechRecognizerListener listener);
    abstract boolean isCanceled();
}
