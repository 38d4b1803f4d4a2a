package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The phone number and password login page, with a calling code picker.
 */
public interface IOverseaPhoneLoginView extends IPasswordLoginView {
    String getPhoneNumber();

    void setCountryAction(UserActionCallback action);

    void setLastLoginPhone(String countryCode, String countryName, String phone);

    void updateSelectedCountryInfo(String countryCode, String countryName);
}
