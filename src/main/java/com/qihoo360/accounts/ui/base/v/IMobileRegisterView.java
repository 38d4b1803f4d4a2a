package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The mobile number registration page.
 */
public interface IMobileRegisterView {
    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getNewPassword();

    String getCaptcha();

    boolean isCaptchaVisiable();

    boolean isProtocolChecked();

    int getRegisterAccountColor();

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void showSendSmsCountDown120s();

    void fillSmsCodeET(String smsCode);

    void setCountryAction(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void setRegisterAction(UserActionCallback callback);

    void showEmailRegisterLink(boolean show, UserActionCallback callback);
}
