/*
 * Single-method hook that hands an ISpeechRecognizer to the implementing object.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface RecognizerBinder {
    void bindRecognizer(ISpeechRecognizer recognizer);
}
