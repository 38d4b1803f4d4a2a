package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The captcha page shown before an SMS code is sent.
 */
public interface ICaptchaVerifyView {
    String getCaptcha();

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);
}
