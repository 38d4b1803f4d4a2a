/*
 * Recording phases that RecognizerBuffer tracks: started, stopped, canceled.
 */
package com.almefen.q360.netlib.core.SpeechRecognizer;

public enum RecordState {
    START,
    STOP,
    CANCEL
}
