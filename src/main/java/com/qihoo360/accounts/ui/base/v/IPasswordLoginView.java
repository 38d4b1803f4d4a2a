package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * A page that signs in with an account name and a password.
 */
public interface IPasswordLoginView {
    String getAccount();

    String getPassword();

    String getCaptcha();

    void showCaptcha(Bitmap captcha, UserActionCallback reCaptchaAction);

    void setLoginBtnOnClickListener(UserActionCallback action);
}
