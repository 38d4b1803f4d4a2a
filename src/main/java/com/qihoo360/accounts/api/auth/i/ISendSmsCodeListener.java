package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;

/**
 * Outcome of an SMS code request.
 */
public interface ISendSmsCodeListener {
    void onSmsCodeSuccess(DownSmsResultInfo result);

    void onSmsCodeError(int errorType, int errorCode, String errorMessage);

    void onSmsCodeNeedCaptcha();

    void onSmsCodeWrongCaptcha();
}
