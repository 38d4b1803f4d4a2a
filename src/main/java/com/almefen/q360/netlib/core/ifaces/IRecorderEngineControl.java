/*
 * @Keep stops code shrinking from removing it. It controls a recorder engine's audio input, takes
 * an ISpeechRecognizer through a setter, and reports start, stop and cancel with booleans.
 */
package com.almefen.q360.netlib.core.ifaces;

import android.support.annotation.Keep;

@Keep
public interface IRecorderEngineControl {
    public void setRecorderAgent(ISpeechRecognizer agent);
    public boolean startAudioInput();
    public boolean stopAudioInput();
    public boolean cancel();
    public void release();
}
