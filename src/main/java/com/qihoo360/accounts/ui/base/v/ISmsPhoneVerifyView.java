package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The SMS login for a number the app already knows.
 */
public interface ISmsPhoneVerifyView {
    void setPhoneNumber(String phone);

    String getSmsCode();

    String getCaptcha();

    void setSendSmsListener(UserActionCallback callback);

    void showSendSmsCountDown120s();

    void fillSmsCode(String smsCode);

    void setLoginListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    boolean isProtocolChecked();
}
