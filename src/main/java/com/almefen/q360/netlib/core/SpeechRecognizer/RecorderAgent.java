/*
 * Coordinates one speech recognition request. Audio fed in is checked against the RecognizerBuffer
 * state, Opus-encoded when enabled, and queued, and startRecord asks the QhClient to recognize. A
 * dialog id arriving on dispatcher event 100 starts a session that sends the event for that dialog
 * and ends when the reply succeeds or fails. A record timeout, status 201 on event 2 and request
 * errors all end up in forceStop. cancelRecord clears both timers, cancels the buffer and cancels
 * the current dialog on the client and in native code.
 */
package com.almefen.q360.netlib.core.SpeechRecognizer;

import android.os.Handler;
import android.os.SystemClock;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.bean.AudioInfo;
import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizer;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizerListener;
import com.almefen.q360.netlib.core.ifaces.ResponseCallback;
import com.almefen.q360.netlib.core.ifaces.StreamParser;
import com.almefen.q360.netlib.core.observer.DataObserver;
import com.almefen.q360.netlib.core.opus.OpusManager;
import com.almefen.q360.netlib.toolbox.LogPrinter;

/**
 * 语音识别
 */
public class RecorderAgent implements ISpeechRecognizer {

    private static final String TAG = "RecorderControl";

    private RecognizerBuffer buffer;
    private ISpeechRecognizerListener listener;
    private QhClient client;
    /**
     * Zero when Opus is disabled; feedPcm checks for a value above zero to decide whether to
     * encode.
     */
    private long encoderHandle;
    private String dialogId;
    /**
     * Bound to the looper of the constructing thread, so the agent must be created on a thread
     * that has a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Token that tags the record-timeout callback so that cancelTimeout removes it and nothing
     * else.
     */
    private Object lock = new Object();

    public RecorderAgent(QhClient client) {
        this.client = client;
        this.buffer = new RecognizerBuffer();
        if (SdkContext.config.isOpusEnabled()) {
            // Matches the 16000 Hz, single-channel format the capture side produces.
            encoderHandle = SdkContext.opusManager.createEncoder(16000, 1, 0);
        }
        // The observer fields are initialized before the constructor body runs, so they are
        // non-null here.
        SdkContext.dispatcher.register(100, dialogIdObserver);
        SdkContext.dispatcher.register(2, statusObserver);
    }


    /**
     * 开启语音识别
     */
    @Override
    public void startRecord() {
        LogPrinter.d("RequestTime", "[Req]触发语音识别");
        // A start while the buffer is in START cancels the running request and returns without
        // starting a new one; the caller must call startRecord again.
        if (isRecording()) {
            LogPrinter.e(TAG, "startRecord 语音识别请求 不处理 上一个请求未完成 请先取消上一个请求----------");
            // 取消上一个识别请求
            cancelRecord();
            return;
        }

        // Cancelling first keeps at most one record timeout pending.
        cancelTimeout();
        scheduleTimeout();
        buffer.startRecord();
        // 开启识别
        client.recognize();
    }

    @Override
    public void stopRecord() {
        LogPrinter.d(TAG, "stopRecord----------");
        // Only the record timeout is cleared here; the session watchdog keeps running until the
        // reply arrives or cancelRecord runs.
        cancelTimeout();
        buffer.stopRecord();
    }

    @Override
    public void cancelRecord() {
        cancelTimeout();
        stopWatchdog();
        buffer.cancelRecord();
        //取消识别
        cancelDialog();

    }

    @Override
    public boolean isCanceled() {
        return buffer.isCanceled();
    }

    @Override
    public void feedPcm(byte[] buffer, int len) {
        if (this.buffer.isRecording()) {
            // When Opus is on, each chunk is encoded into a new array whose length replaces len.
            // Chunks arriving outside START, for example after forceStop, are dropped.
            if (encoderHandle > 0) {
                byte[] opus = OpusManager.encodeFrame(encoderHandle, buffer, len);
                this.buffer.feedPcm(opus, opus.length);
            } else {
                this.buffer.feedPcm(buffer, len);
            }
        }
    }

    @Override
    public boolean isRecording() {
        return buffer.isRecording();
    }

    @Override
    public AudioInfo getAudioInfo() {
        return buffer.getAudioInfo();
    }

    @Override
    public void setSpeechRecognizerListener(ISpeechRecognizerListener listener) {
        this.listener = listener;
    }

    private void cancelDialog() {
        LogPrinter.d(TAG, "取消语音识别 " + dialogId);
        // Before event 100 has delivered an id, only local state is cancelled; a later cancel
        // targets the last id received again.
        if (dialogId != null) {
            client.cancelRecognizeByDialogId(dialogId);
            // send cancel request to JNI layer
            cancelRecord2Jni(dialogId);
        }
    }

    private boolean isTimeoutEnabled() {
        // A timeout of zero or less switches off both the record timeout and the 20 s watchdog.
        return SdkContext.config.getTimeoutMs() > 0;
    }

    private void scheduleTimeout() {
        if (isTimeoutEnabled()) {
            //处理超时
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    LogPrinter.w(TAG, "录音超时，强制打断");
                    forceStop();
                }

            }, lock, SystemClock.uptimeMillis() + SdkContext.config.getTimeoutMs());
        }
    }

    private void cancelTimeout() {
        if (handler != null) handler.removeCallbacksAndMessages(lock);
    }

    /**
     * 20s 超时
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LogPrinter.d(TAG, "接口超时了 dialogId " + dialogId);
            cancelDialog();
            SdkContext.connectManager.onException(3000, "call recognize timeout!");
            if (listener != null) listener.onStopRecord();
        }
    };

    private void startWatchdog() {
        if (isTimeoutEnabled()) {
            // Always waits 20000 ms; the configured timeout only decides whether the watchdog is
            // armed.
            SdkContext.getExecutor().postDelayed(timeoutTask, 20 * 1000);
        }
    }

    private void stopWatchdog() {
        if (isTimeoutEnabled()) {
            SdkContext.getExecutor().removeTask(timeoutTask);
        }
    }

    private void forceStop() {
        // Acts only in START, so after the first trigger any repeat from the timeout, status 201
        // or an error does nothing.
        if (isRecording()) {
            buffer.stopRecord();
            client.controlRecorder(0);
        }
    }

    private void handleError(String message) {
        LogPrinter.e(TAG, String.format("req dialogId %s \n %s", dialogId, message));
        forceStop();
        restoreMediaStateIfPlay();
    }

    private void startSession() {
        // Stopping and then posting again restarts the 20 s window for each new dialog id.
        stopWatchdog();
        startWatchdog();
        if (listener != null) {
            listener.onStartRecord();
        }
        // Success casts the reply to StreamParser. Both outcomes stop the watchdog and call
        // onStopRecord; failure also runs forceStop and restores media playback through native
        // code.
        client.sendEvent(dialogId, true, new ResponseCallback() {

            @Override
            public void success(Object data) {
                onStream((StreamParser) data);
            }

            public void onStream(StreamParser stream) {
                stopWatchdog();
                if (listener != null) {
                    listener.onStopRecord();
                }
            }

            @Override
            public void failure(String message) {
                stopWatchdog();
                handleError(message);
                if (listener != null) {
                    listener.onStopRecord();
                }
            }
        });
    }

    DataObserver dialogIdObserver = new DataObserver() {
        @Override
        public void onDataChanged(int event, Object data) {
            // Each id received on event 100 replaces the stored one and opens a new session.
            dialogId = (String) data;
            startSession();
        }

        @Override
        public void onCleared() {
        }
    };

    DataObserver statusObserver = new DataObserver() {


        @Override
        public void onDataChanged(int event, Object o) {
            // Unboxing cast; only status 201 is acted on.
            int status = (int) o;
            if (status == 201) {
                forceStop();
            }
        }

        @Override
        public void onCleared() {

        }
    };


    // 通知 JNI 层取消收音
    public native void cancelRecord2Jni(String dialogId);

    //取消暂停恢复播放->JNI
    public native void restoreMediaStateIfPlay();
}
