/*
 * Streams live audio as an OkHttp request body. When OkHttp writes the body, writeTo polls the
 * recognizer agent from QSRManager and writes each available AudioInfo chunk straight to the
 * connection, flushing after each one. It stops when the agent reports that recording has ended.
 * No length is declared, so the writing thread stays in this loop for the whole recording.
 */
package com.almefen.q360.netlib.core.net;

import com.almefen.q360.netlib.core.QSRManager;
import com.almefen.q360.netlib.core.bean.AudioInfo;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizer;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class RequestBodyStream extends RequestBody {
    private MediaType mediaType;
    public static final String TAG = "UploadStream";

    public RequestBodyStream(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        OutputStream os = bufferedSink.outputStream();
        LogPrinter.d(TAG, "Start upload Audio Stream----");
        ISpeechRecognizer agent = QSRManager.getInstance().getAgent();
        while (agent.isRecording()) {
            AudioInfo audioInfo  = agent.getAudioInfo();
            // When no chunk is ready, getAudioInfo may return null, and the loop polls again at
            // once.
            if (audioInfo != null) {
                os.write(audioInfo.data, 0, audioInfo.len);
                os.flush();
            }
        }
        LogPrinter.d(TAG, "End upload Audio Stream----");
    }
}
