package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

/**
 * Outcome of a password or SMS code login.
 */
public interface ILoginListener {
    void onLoginSuccess(UserTokenInfo info);

    void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail);

    void onLoginNeedCaptcha();

    void onLoginWrongCaptcha();

    /** The account is an e-mail address that has not been activated yet. */
    void onLoginNeedEmailActive(String loginEmail, String mailHostUrl);

    void onLoginNeedDynamicPwd(int errorCode, String errorMessage, JSONObject errorDetail);
}
