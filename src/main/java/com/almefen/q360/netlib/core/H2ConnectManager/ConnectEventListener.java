/*
 * Callbacks for directive results, recorder commands that return an int, recognition text with its
 * PCM path, event states and chat text.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

public interface ConnectEventListener {
    void resultDirective(int error, String directive);
    int controlRecorder(int command);
    void callRecognize(String result, String pcmPath);
    void callEventState(int state, String event);
    void chatText(int state, String chattext, String type);
}
