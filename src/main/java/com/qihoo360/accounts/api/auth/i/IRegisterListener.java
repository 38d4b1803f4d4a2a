package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Outcome of a registration.
 */
public interface IRegisterListener {
    void onRegSuccess(UserTokenInfo info);

    void onRegError(int errorType, int errorCode, String errorMessage);

    void onRegNeedCaptcha();

    void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage);
}
