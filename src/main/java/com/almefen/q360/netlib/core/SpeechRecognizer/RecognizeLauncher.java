/*
 * Keeps the QhClient and RecorderAgent given to the constructor; startRecognize only forwards to
 * the client's recognize call and does not touch the agent or the recorder.
 */
package com.almefen.q360.netlib.core.SpeechRecognizer;

import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.StreamParser;

@Deprecated
public class RecognizeLauncher {

    private QhClient client;
    private RecorderAgent agent;
    private StreamParser result;

    public RecognizeLauncher(QhClient client, RecorderAgent agent) {
        this.client = client;
        this.agent = agent;
    }

    public void startRecognize() {
        client.recognize();
    }

}
