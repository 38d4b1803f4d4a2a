package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The older one-page SMS login.
 */
public interface ISmsPhoneLoginView {
    String getCountryCode();

    String getPhoneNumber();

    void setPhoneNumber(String phone);

    String getSmsCode();

    String getCaptcha();

    boolean isProtocolChecked();

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setLastLoginPhoneNumber(String countryCode, String countryName, String phone);

    void showSendSmsCountDown120s();

    void fillSmsCode(String smsCode);

    void setCountryAction(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void setLoginListener(UserActionCallback callback);
}
