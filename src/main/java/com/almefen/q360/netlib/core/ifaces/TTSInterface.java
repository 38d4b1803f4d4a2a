package com.almefen.q360.netlib.core.ifaces;

/**
 * Speaks a text.
 */
public interface TTSInterface {
    void requestTTS(String txt);
}
