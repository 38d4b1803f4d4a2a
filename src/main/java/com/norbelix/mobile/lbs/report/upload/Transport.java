package com.norbelix.mobile.lbs.report.upload;

import android.content.Context;

import java.io.IOException;

/**
 * Upload channel; the outcome is returned in SendResult, and IOException signals the request
 * itself failing.
 */
public interface Transport {

    /**
     * Sends the given data.
     *
     * @param context Application Context
     * @param data    the report payload.
     * @return the result of the send.
     * @throws IOException if the request fails
     */
    SendResult send(Context context, String data) throws IOException;

    /**
     * @return the attempt count.
     */
    int getAttempts();
}
