/*
 * Holds a phone number and its Country behind getters only. PhoneLastLoginSaver writes and reads
 * it, and either field may be null.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import com.qihoo360.accounts.ui.base.model.Country;

/**
 * 保存的手机信息
 */
public class SavedMobileModel {
    private String phoneNumber;
    private Country country;

    public SavedMobileModel(String pn, Country c) {
        this.phoneNumber = pn;
        this.country = c;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Country getCountry() {
        return country;
    }
}
