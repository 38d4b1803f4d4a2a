package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of an activation mail request.
 */
public interface ISendActiveEmailListener {
    void onSendActiveEmail();

    void onSendActiveEmailError(int errorType, int errorCode, String errorMessage);
}
