package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that binds a mobile number to a signed-in account.
 */
public interface IBindMobileView {
    String getCountryCode();

    void setCountryAction(UserActionCallback callback);

    void showCountrySelectView(boolean show);

    String getPhoneNumber();

    void setPhoneNumber(String phone);

    String getSmsCode();

    String getCaptcha();

    void setSendSmsListener(UserActionCallback callback);

    void showSendSmsCountDown120s();

    void fillSmsCodeET(String smsCode);

    void setBindMobileListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    boolean isCaptchaVisiable();

    void updateSelectedCountryInfo(String countryName, String countryCode);
}
