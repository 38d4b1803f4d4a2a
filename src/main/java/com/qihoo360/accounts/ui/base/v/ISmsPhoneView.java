package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The first SMS login page: the phone number the code goes to.
 */
public interface ISmsPhoneView {
    String getCountryCode();

    void setCountryAction(UserActionCallback callback);

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    String getPhoneNumber();

    void setPhoneNumber(String phone);

    void setLastLoginPhoneNumber(String countryCode, String countryName, String phone);

    void setSendSmsListener(UserActionCallback callback);

    boolean isProtocolChecked();
}
