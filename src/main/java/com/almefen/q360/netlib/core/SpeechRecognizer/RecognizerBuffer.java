/*
 * Passes captured audio chunks from a producer calling feedPcm to a consumer polling getAudioInfo
 * through an unbounded blocking queue, and tracks a RecordState. Every start, stop or cancel
 * empties the queue, so chunks left from an earlier phase are dropped. The state methods are
 * synchronized; feeding and polling go through the thread-safe queue without taking the lock.
 */
package com.almefen.q360.netlib.core.SpeechRecognizer;

import com.almefen.q360.netlib.core.bean.AudioInfo;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizer;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizerListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 线程队列
 */
public class RecognizerBuffer implements ISpeechRecognizer {

    private BlockingQueue<AudioInfo> queue = new LinkedBlockingQueue<>();
    /**
     * Null until the first startRecord, so isRecording and isCanceled both return false before it.
     */
    private RecordState state;

    /**
     * 开始采集数据
     */
    @Override
    public synchronized void startRecord() {
        queue.clear();
        state = RecordState.START;
    }

    /**
     * 停止采集数据
     */
    @Override
    public synchronized void stopRecord() {
        queue.clear();
        state = RecordState.STOP;
    }

    /**
     * 取消
     */
    @Override
    public synchronized void cancelRecord() {
        state = RecordState.CANCEL;
        queue.clear();
    }

    @Override
    public synchronized boolean isCanceled() {
        return state == RecordState.CANCEL;
    }

    /**
     * 正在采集
     */
    @Override
    public synchronized boolean isRecording() {
        return state == RecordState.START;
    }

    /**
     * 设置采集数据
     */
    @Override
    public final void feedPcm(byte[] buffer, int len) {
        AudioInfo audioInfo = new AudioInfo();
        // The array is stored by reference, together with the count of valid bytes in len.
        audioInfo.data = buffer;
        audioInfo.len = len;
        queue.add(audioInfo);
    }

    /**
     * 获取采集数据
     */
    @Override
    public final AudioInfo getAudioInfo() {
        AudioInfo audioInfo = null;
        try {
            long timeout = 200L;
            // Returns null when no chunk arrives within 200 ms, and also on interruption because
            // the exception is caught, so callers must handle null.
            audioInfo = queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioInfo;
    }

    @Override
    public void setSpeechRecognizerListener(ISpeechRecognizerListener listener) {

    }
}
