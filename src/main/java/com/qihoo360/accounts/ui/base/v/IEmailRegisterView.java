package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The e-mail registration page.
 */
public interface IEmailRegisterView {
    String getEmail();

    String getNewPassword();

    String getCaptcha();

    int getRegisterAccountColor();

    boolean isProtocolChecked();

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    void setRegisterAction(UserActionCallback action);

    void setMobileRegisterAction(UserActionCallback action);
}
