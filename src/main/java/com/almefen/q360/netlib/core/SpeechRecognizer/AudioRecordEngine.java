/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and hands each chunk it reads to the
 * ISpeechRecognizer set through setRecorderAgent. startAudioInput creates the AudioRecord on first
 * use, or again when it is not initialized, starts recording and submits a ReaderTask to a
 * single-thread executor. The task wraps its read loop in the recognizer's startRecord and
 * stopRecord. The volatile recording flag is the only stop signal: stopAudioInput clears it and
 * then stops the AudioRecord.
 */
package com.almefen.q360.netlib.core.SpeechRecognizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.almefen.q360.netlib.core.ifaces.IRecorderEngineControl;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizer;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * AudioRecord 采集数据
 */

public class AudioRecordEngine implements IRecorderEngineControl {

    private static String TAG = "RecorderControl";
    private ISpeechRecognizer recognizer;
    /**
     * With a single worker, a task submitted while an earlier one is still looping waits in the
     * queue until that loop ends.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private ReaderTask readerTask;
    /**
     * Volatile because stopAudioInput writes it on the caller's thread while the worker loop reads
     * it.
     */
    private volatile boolean recording;
    private int bufferSize;
    private AudioRecord audioRecord;

    private class ReaderTask implements Runnable {

        private byte[] buffer;

        public ReaderTask() {
            // Sized from bufferSize when the task is built, so createAudioRecord must already have
            // set it; startReading builds tasks only after an AudioRecord exists.
            buffer = new byte[bufferSize];
        }

        void stopReading() {
            recording = false;
        }

        boolean isReading() {
            return recording;
        }

        @Override
        public void run() {
            // Set on the worker thread rather than at submit time, so isReading stays false until
            // the task really starts.
            recording = true;
            recognizer.startRecord();
            while (recording) {
                // A zero or negative result, which is an error code or no data, is skipped; n is
                // passed on so only the filled part of the buffer is used.
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n > 0) {
                    recognizer.feedPcm(buffer, n);
                }

            }
            recognizer.stopRecord();
        }

    }

    private AudioRecord createAudioRecord() {

        AudioRecord record = null;
        try {
            // This minimum size is also the reader buffer size. If the parameters are rejected,
            // the constructor throws IllegalArgumentException, which is logged, and null is
            // returned.
            bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            LogPrinter.d("AudioRecord MinBufferSize " + bufferSize);

            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        } catch (IllegalArgumentException error) {
            LogPrinter.e(TAG, "Cannot create audio input. Error: " + error.getMessage());
        }
        return record;
    }

    @Override
    public void release() {
        if (audioRecord != null) {
            // Stopping first ends the reader loop before the native recorder is released; a
            // never-created recorder makes release a no-op.
            stopAudioInput();
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public void setRecorderAgent(ISpeechRecognizer recorderAgent) {
        this.recognizer = recorderAgent;
    }

    @Override
    public boolean startAudioInput() {
        if (audioRecord == null) {
            audioRecord = createAudioRecord();
        }

        // A failed first attempt is released and retried once; a second failure returns false
        // without starting any reader.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = createAudioRecord();
            if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogPrinter.w(TAG, "Cannot initialize AudioRecord");
                return false;
            }
        }
        return startReading();
    }

    /**
     * 停止采集数据
     */
    @Override
    public boolean stopAudioInput() {
        if (audioRecord == null) {
            LogPrinter.w("RecorderControl", "stopAudioInput() called but AudioRecord was never initialized");
            return false;
        }

        // 先停采集 状态置位
        if (readerTask != null)
            readerTask.stopReading();

        //真正停止采集 停止机器
        try {
            // stop throws IllegalStateException on an uninitialized recorder; the flag has already
            // been cleared by then.
            audioRecord.stop();
        } catch (IllegalStateException error) {
            LogPrinter.w(TAG, "AudioRecord cannot stop recording. Error: " + error.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 取消
     */
    @Override
    public boolean cancel() {

        // The recognizer is told to cancel only when the stop succeeded.
        if (stopAudioInput()) {
            recognizer.cancelRecord();
            return true;
        }
        LogPrinter.w(TAG, "cancel() failed.");
        return false;
    }


    /**
     * 开始采集数据
     */
    private boolean startReading() {

        // Stops an earlier reader that is still running before recording restarts; the new task
        // sets the flag again when it runs.
        if (readerTask != null && readerTask.isReading()) {
            stopAudioInput();
        }

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException error) {
            LogPrinter.e(TAG, "AudioRecord cannot start recording. Error: " + error.getMessage());
            return false;
        }

        try {
            //线程池执行
            readerTask = new ReaderTask();
            // submit throws RejectedExecutionException once the executor has been shut down.
            executor.submit(readerTask);
        } catch (RejectedExecutionException error) {
            LogPrinter.e(TAG, "Audio reader task cannot be scheduled for execution. Error: "
                    + error.getMessage());
            return false;
        }
        return true;
    }
}
