package com.norbelix.mobile.lbs.report;

/**
 * A whole HTTP answer, read into memory.
 */
public interface HttpBufferedResponse {
    int getResponseCode();

    byte[] getOutput();

    byte[] getError();
}
