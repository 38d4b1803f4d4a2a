/*
 * Phone and password login screen with a country picker. onCreate fills in the last phone and
 * country, onResume wires the picker, onActivityResult applies the chosen country, and onSuccess
 * saves the phone, the country and the "PhonePwd" platform mark that onCreate checks on the next
 * start.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.IOverseaPhoneLoginView;

public class PhonePasswordLoginPresenter extends BasePasswordLoginPresenter<IOverseaPhoneLoginView> {

    private PhoneLastLoginSaver phoneSaver;
    private LastLoginCountrySaver countrySaver;
    private Country selectedCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default country stays selected unless one of the saved values below replaces it.
        selectedCountry = CountrySelectUtil.getDefaultCountry(mActivity);
        phoneSaver = new PhoneLastLoginSaver(mActivity);
        countrySaver = new LastLoginCountrySaver(mActivity);
        boolean showLast = savedInstanceState.getBoolean("show_last_account");

        // True only when showing the last account is requested and the last saved platform is
        // "PhonePwd", which onSuccess writes.
        boolean isLastLoginType = showLast && "PhonePwd".equals(new LastLoginPlatformSaver(mActivity).getData());
        if (showLast && isLastLoginType) {
            SavedMobileModel model = phoneSaver.getData();
            Country c = model.getCountry();
            // The saved country replaces the default; the view is filled only when both the
            // country and the number are present.
            selectedCountry = c;
            String phoneNumber = model.getPhoneNumber();
            if (c != null && !TextUtils.isEmpty(phoneNumber)) {
                mView.setLastLoginPhone(c.getCountryCode(), c.getCountryName(), phoneNumber);
            }
        } else {
            String lastCountryName = countrySaver.getData();
            if (!TextUtils.isEmpty(lastCountryName)) {
                // When only a country name is saved, a country is built with an empty code, that
                // name and a pattern of 5 to 15 digits after optional spaces; the phone field is
                // left blank.
                selectedCountry = new Country("", countrySaver.getData(), "\\s*[0-9]{5,15}", "");
                mView.setLastLoginPhone(selectedCountry.getCountryCode(), selectedCountry.getCountryName(), "");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // The request code must match the check in onActivityResult.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    @Override
    public void onSuccess(UserTokenInfo info) {
        if (phoneSaver != null) {
            // Saves the number currently in the view with the selected country before the base
            // success handling runs.
            phoneSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), selectedCountry));
        }
        new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
        super.onSuccess(info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs first; only an OK result for the country request updates the
        // selection.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            // The chosen country arrives as the "data" extra and replaces both the selection and
            // the country shown in the view.
            Country country = (Country) data.getParcelableExtra("data");
            selectedCountry = country;
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
        }
    }

}
