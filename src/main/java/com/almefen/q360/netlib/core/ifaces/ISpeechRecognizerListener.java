package com.almefen.q360.netlib.core.ifaces;

/**
 * Told when a spoken request starts recording and when its answer (or its failure) ends it.
 */
public interface ISpeechRecognizerListener {
    void onStartRecord();

    void onStopRecord();
}
