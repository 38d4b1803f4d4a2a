/*
 * Mutable holder pairing a raw audio byte buffer with its valid length.
 */
package com.almefen.q360.netlib.core.bean;

public class AudioInfo {
    public byte[] data;
    public int len;
}
