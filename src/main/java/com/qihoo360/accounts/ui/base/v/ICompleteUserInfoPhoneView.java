package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that asks a third-party login for a mobile number.
 */
public interface ICompleteUserInfoPhoneView {
    void setJumpBtnVisibility(int visibility);

    String getCountryCode();

    String getPhoneNumber();

    void setJumpClickListener(UserActionCallback callback);

    void showCountry(String countryName, String countryCode);

    void setSelectCountryListener(UserActionCallback callback);

    void setSendSmsCodeListener(UserActionCallback callback);

    void showCountrySelectView(boolean show);
}
