package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page where the SMS code is typed.
 */
public interface ISmsVerifyView {
    String getSmsCode();

    void setSendSmsListener(UserActionCallback callback);

    void setLoginListener(UserActionCallback callback);

    void fillSmsCode(String smsCode);

    void showSendSmsCountDown120s();
}
