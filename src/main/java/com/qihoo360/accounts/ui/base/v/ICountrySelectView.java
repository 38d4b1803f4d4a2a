package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/**
 * The country (calling code) picker.
 */
public interface ICountrySelectView {

    interface OnCountrySelectListener {
        void onCountrySelected(Country country);
    }

    void setSidebarSections(List<String> sections);

    void setAdapterCountries(List<Country> countries);

    void setOnCountrySelectListener(OnCountrySelectListener listener);

    void notifyCountryList();

    void notifySidebarSections();
}
