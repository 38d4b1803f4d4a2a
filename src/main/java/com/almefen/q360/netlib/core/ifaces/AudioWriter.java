/*
 * Same start, write and stop cycle as AudioSource, except that each write returns an int.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface AudioWriter {
    abstract void start();
    abstract  int writeAudio(byte[] audio, int len);
    abstract void stop();
}
