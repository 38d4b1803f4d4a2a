package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of a password change; success hands back the new Q/T pair.
 */
public interface IModifyPwdListener {
    void onModifyPwdSuccess(String q, String t);

    void onModifyPwdError(int errorType, int errorCode, String errorMessage);
}
