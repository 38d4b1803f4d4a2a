package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of a request that answers nothing but success or an error.
 */
public interface IRequestListener {
    void onRequestSuccess();

    void onRequestError(int errorType, int errorCode, String errorMessage);
}
