package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that verifies the account through a code mailed to its e-mail address.
 */
public interface IVerifySecWayEmailView {
    void setVerifyEmailTips(String tips);

    void setVerifyEmail(String email);

    String getSmsCode();

    void setSendSmsListener(UserActionCallback callback);

    void showSendSmsCountDown120s();

    void setNextActoin(UserActionCallback action);
}
