/*
 * Saves and restores the selected country in the "country_info" preferences file. When nothing is
 * stored it falls back to the code "+86", an 11-digit pattern and a localized default name. The
 * same file also holds a country list under the key "country_info", read and written as an opaque
 * string. Writes use commit, which blocks until the data is stored.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;

public class CountrySelectUtil {

    public static final String DEFAULT_COUNTRY_CODE = "+86";
    /**
     * Optional leading whitespace followed by exactly 11 digits. The unknown-country pattern below
     * allows 5 to 15 digits.
     */
    public static final String DEFAULT_COUNTRY_PATTERN = "\\s*[0-9]{11}";

    public static final String UNKNOW_COUNTRY_PATTERN = "\\s*[0-9]{5,15}";


    /**
     * Each value falls back on its own, so a file holding only a code returns that code with the
     * default name and pattern. The fourth Country argument is always empty here.
     */
    public static Country getSharedprefrencesCountry(Context context) {
        String country_name = ResourceReadUtils.getString(context,
                R.string.qihoo_accounts_default_country_name);

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "country_info", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("country_name", country_name);
        String code = sharedPreferences.getString("country_code", DEFAULT_COUNTRY_CODE);
        String pattern = sharedPreferences.getString("country_pattern", DEFAULT_COUNTRY_PATTERN);

        return new Country(name, code, pattern, "");
    }

    public static Country getDefaultCountry(Context context) {
        String name = ResourceReadUtils.getString(context, R.string.qihoo_accounts_default_country_name);
        return new Country(name, DEFAULT_COUNTRY_CODE, DEFAULT_COUNTRY_PATTERN, "");
    }

    public static void saveSharedprefrencesCountry(Context context, Country country) {

        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("country_info",
                Context.MODE_PRIVATE).edit();
        sharedPreferences.putString("country_name", country.getCountryName());
        sharedPreferences.putString("country_code", country.getCountryCode());
        sharedPreferences.putString("country_pattern", country.getPattern());
        sharedPreferences.commit();
    }


    public static String getSharedprefrencesCounties(Context context) {

        SharedPreferences sharedPreferences = context
                .getSharedPreferences("country_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("country_info", "");

    }

    public static void setSharedprefrencesCounties(Context context,
                                                   String countriesStr) {

        SharedPreferences.Editor editor = context.getSharedPreferences("country_info", Context.MODE_PRIVATE).edit();
        editor.putString("country_info", countriesStr).commit();

    }

    public static void clearSharedprefrencesCountry(Context context) {

        // Writes the default values rather than removing keys, so later reads return the defaults.
        // The country-list key is left untouched.
        saveSharedprefrencesCountry(context, CountrySelectUtil.getDefaultCountry(context));
    }


}
