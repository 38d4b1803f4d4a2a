package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that resets a password with an SMS code.
 */
public interface IFindPwdView {
    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getNewPassword();

    String getCaptcha();

    boolean isCaptchaVisiable();

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void showSendSmsCountDown120s();

    void fillSmsCodeET(String smsCode);

    void setSendSmsListener(UserActionCallback callback);

    void setResetPasswordListener(UserActionCallback callback);

    void setCountryAction(UserActionCallback callback);

    void setOtherWaysAction(UserActionCallback callback);
}
