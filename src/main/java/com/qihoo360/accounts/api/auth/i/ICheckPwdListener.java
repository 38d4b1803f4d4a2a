package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of a weak password check.
 */
public interface ICheckPwdListener {
    void onSuccess();

    void onError(int errorType, int errorCode, String errorMessage);
}
