package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of a phone number check.
 */
public interface ICheckPhoneListener {
    void onSuccess();

    /** The server could not tell whether the number is usable. */
    void onResultUnKnow();

    void onError(int errorType, int errorCode, String errorMessage);
}
