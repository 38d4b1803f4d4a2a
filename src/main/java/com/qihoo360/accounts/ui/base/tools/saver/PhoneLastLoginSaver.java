/*
 * Saves the last phone number and its selected country as one JSON string through
 * BasicLocalSaveInfo, and rebuilds a SavedMobileModel from that string. The short keys are pn for
 * the number, and n, c, p and g for the country's name, code, pattern and group.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录记录保存工具
 */
public class PhoneLastLoginSaver extends BasicLocalSaveInfo<SavedMobileModel> {

    /**
     * Resolved once in the constructor and used whenever the model carries no country.
     */
    private Country defaultCountry;

    public PhoneLastLoginSaver(Context context) {
        super(context, "51b8c1d9da264643206fbf9e400330bf");
        defaultCountry = CountrySelectUtil.getDefaultCountry(context);
    }

    @Override
    protected String getSaveKey() {
        return "6989aaa88295a520d5effbd555bf5545";
    }

    @Override
    protected String getSaveContent(SavedMobileModel savedMobileModel) {
        JSONObject jsonObj = new JSONObject();

        // 手机号码
        this.putJsonString(jsonObj, "pn", savedMobileModel.getPhoneNumber());

        // 选中的国家
        Country country = savedMobileModel.getCountry();
        if (null == country) {
            country = defaultCountry;
        }
        // JSONObject.put with a null value removes the key, so a null field is absent from the
        // text and reads back as an empty string.
        this.putJsonString(jsonObj, "n", country.getCountryName());
        this.putJsonString(jsonObj, "c", country.getCountryCode());
        this.putJsonString(jsonObj, "p", country.getPattern());
        this.putJsonString(jsonObj, "g", country.getGroupName());

        return jsonObj.toString();
    }

    @Override
    protected SavedMobileModel convert(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String pn = this.getJsonString(jsonObject, "pn");
            String n = this.getJsonString(jsonObject, "n");
            String c = this.getJsonString(jsonObject, "c");
            String p = this.getJsonString(jsonObject, "p");
            String g = this.getJsonString(jsonObject, "g");

            // The argument order is name, code, pattern, group, matching the keys written in
            // getSaveContent.
            Country country = new Country(n, c, p, g);

            return new SavedMobileModel(pn, country);
        } catch (JSONException e) {
            // Unparseable text yields null, the same result as having no saved data.
            return null;
        }
    }

    private void putJsonString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException ignored) {}
    }

    private String getJsonString(JSONObject jsonObject, String key) {
        try {
            // optString returns an empty string for a missing key.
            return jsonObject.optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
