/*
 * Records which sign-in method was used last, in the private preferences file last_login_type, and
 * derives a default passive-login method and a subtitle from it. save folds its input onto five
 * canonical spellings, so get and the exact-match switch in getDefaultPassiveSubTitle only ever
 * see those spellings. The two title methods return fixed Chinese strings.
 */
package com.syvodor.quc;

import android.content.Context;

import com.syvodor.aitraffic.R;

public class LastLoginTypeTool {

    private static String lastLoginTypeKey = "last_login_type_value";

    /**
     * Returns "default_360" when nothing has been saved.
     */
    public static String get(Context mAppContext) {
        return mAppContext.getSharedPreferences("last_login_type", Context.MODE_PRIVATE).getString(lastLoginTypeKey, "default_360".toString());
    }

    /**
     * Matching ignores case, so "WEIXIN" is stored as "weixin". Unmatched input such as "email" is
     * stored as "default_360". A null type throws NullPointerException.
     */
    public static void save(Context mAppContext, String type) {
        String value = "default_360".toString();
        if (type.equalsIgnoreCase("default_360")) {
            value = "default_360".toString();
        } else if (type.equalsIgnoreCase("SMS")) {
            value = "SMS".toString();
        } else if (type.equalsIgnoreCase("qq")) {
            value = "qq".toString();
        } else if (type.equalsIgnoreCase("weixin")) {
            value = "weixin".toString();
        } else if (type.equalsIgnoreCase("Sina")) {
            value = "Sina".toString();
        }
        mAppContext.getSharedPreferences("last_login_type", Context.MODE_PRIVATE).edit().putString(lastLoginTypeKey, value).apply();
    }

    public static String getDefaultPassiveLoginValue(Context mAppContext) {
        String lastLoginType = get(mAppContext);
        // The stored default "default_360" maps to "SMS". Every other saved value is returned as
        // it is.
        if (lastLoginType == null || "default_360".equals(lastLoginType)) {
            return "SMS";
        } else {
            return lastLoginType;
        }
    }

    public static String getDefaultPassiveSubTitle(Context mAppContext) {
        String lastLoginType = get(mAppContext);
        if (lastLoginType == null || "default_360".equals(lastLoginType)) {
            return "";
        } else {
            // The match is case-sensitive, which works because save stores only canonical
            // spellings. Any other value yields an empty subtitle.
            switch (lastLoginType) {
                case "SMS":
                    return mAppContext.getResources().getString(R.string.qihoo_accounts_tips_last_login_phone);
                case "qq":
                    return mAppContext.getResources().getString(R.string.qihoo_accounts_tips_last_login_qq);
                case "weixin":
                    return mAppContext.getResources().getString(R.string.qihoo_accounts_tips_last_login_wechat);
                case "Sina":
                    return mAppContext.getResources().getString(R.string.qihoo_accounts_tips_last_login_sina);

                default:
                    return "";
            }
        }
    }

    public static String getDefaultPassiveTitle() {
        return "请登录";
    }

    /**
     * Used by IntentAdapter.getInitParams as the SMS-code login title.
     */
    public static String getSmsCodeTitle() {
        return "短信登录";
    }
}
