/*
 * Forwards non-empty text, trimmed of surrounding whitespace, to a native speech-synthesis call;
 * null or empty text is silently dropped.
 */
package com.almefen.q360.netlib.core.tts;

import android.text.TextUtils;

import com.almefen.q360.netlib.core.ifaces.TTSInterface;

public class TTS implements TTSInterface {

    @Override
    public void requestTTS(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            requestTTS2c(txt.trim());
        }
    }

    private native void requestTTS2c(String txt);
}
