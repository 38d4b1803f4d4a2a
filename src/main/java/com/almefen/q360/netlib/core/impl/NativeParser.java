/*
 * Wraps a JNI parser. init creates it and stores its handle, writeHeader and writeBody pass byte
 * buffers to it, and destroy releases it and zeroes the handle. Writes reach native code only
 * while the handle is positive and the buffer is non-empty. Otherwise they return -1 for a header
 * or -2 for a body, and -100 when a Java exception is caught.
 */
package com.almefen.q360.netlib.core.impl;

import com.almefen.q360.netlib.toolbox.LogPrinter;

public class NativeParser {
    private boolean canceled;
    /**
     * Holds 0 before init and after destroy; the write methods check for a positive value before
     * calling native code.
     */
    public long parserHandle;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void init(){
        parserHandle = createNativeParser();
    }

    public void destroy() {
        release(parserHandle);
        // Zeroing the handle makes any later write fail the positive-handle check instead of
        // reaching the released native parser.
        parserHandle = 0;
    }

    public int writeHeader(byte[] audio, int len) {
        try {
            if (audio != null && audio.length > 0 && parserHandle > 0) {
                return writeHeaderCallback(parserHandle, audio, len);
            } else {
                return -1;
            }
        } catch (Exception e) {
            LogPrinter.e("JNIExceptionHandler", e.toString());
        }
        // Reached only when the native call throws; -100 stays distinct from the argument errors
        // -1 and -2.
        return -100;
    }

    public int writeBody(byte[] audio, int len) {
        try {
            if (audio != null && audio.length > 0 && parserHandle > 0) {
                return writeBodyCallback(parserHandle, audio, len);
            }else {
                // -2 tells a bad body call apart from a bad header call (-1), and
                // ResponseStreamParser stops reading when it sees this value.
                return -2;
            }
        } catch (Exception e) {
            LogPrinter.e("JNIExceptionHandler", e.toString());
        }
        return -100;
    }

    public native long createNativeParser();

    public native void release(long parser);

    public native int writeHeaderCallback(long parser, byte[] audio, int len);

    public native int writeBodyCallback(long parser, byte[] audio, int len);


}
