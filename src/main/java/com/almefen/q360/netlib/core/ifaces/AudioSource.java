/*
 * Contract for an audio consumer that is started, given raw audio bytes with a length, then
 * stopped.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface AudioSource {
    abstract void start();
    abstract void writeAudio(byte[] audio, int len);
    abstract void stop();
}
