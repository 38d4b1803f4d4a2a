/*
 * Keeps account-UI settings in the private preferences file basic_configs and turns them into an
 * AccountLoginParamsBuilder for the login and register screens. getInitParams reads the
 * email-register value, the complete-user-info value and the full-screen flag, and takes the SMS
 * title from LastLoginTypeTool. getPassiveLoginParams starts from that result and may override one
 * field. The remaining methods are getter and setter pairs over single keys: each getter supplies
 * its own default when nothing is stored, and each setter writes with apply.
 */
package com.syvodor.quc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

public class IntentAdapter {
    /**
     * getInitParams tests only for NO_EMAIL, so this value (2) and any other stored int besides 1
     * take the same branch.
     */
    public static int EMAIL_ACTIVIE = 2;
    // 主 sp 文件名
    public static final String KEY_SP_BASIC_CONFIGS_NAME = "basic_configs";
    // sp 中的保存的配置项
    public static final String KEY_SP_PASSIVE_LOGIN = "passive_login";
    public static final String KEY_SP_SUPPORT_OVERSEA = "support_oversea";
    public static final String KEY_SP_EMAIL_REGISTER = "email_register";
    /**
     * Also the default returned by getEmailRegisterValue, so with nothing stored the NO_EMAIL
     * branch is taken.
     */
    public static int NO_EMAIL = 1;
    public static final String KEY_SP_TITLE_BAR_BACKGROUND = "title_bar_background";
    public static final String KEY_SP_AUTH_WECHAT = "auth_wechat";
    public static final String KEY_SP_AUTH_QQ = "auth_qq";
    public static final String KEY_SP_AUTH_SINA = "auth_sina";

    /**
     * 根据配置项生成初始化的登录、注册的参数
     */
    public static AccountLoginParamsBuilder getInitParams(Context context) {
        AccountLoginParamsBuilder params = new AccountLoginParamsBuilder();
        // A stored 1, or no entry, passes 255 to hasEmailRegister. Any other stored int, for
        // example 2, passes 65280.
        if (getEmailRegisterValue(context) == NO_EMAIL) {
            params.hasEmailRegister(255);
        } else {
            params.hasEmailRegister(65280);
        }
        params.smsCodeLoginTitle(LastLoginTypeTool.getSmsCodeTitle());
        // Falls back to "1" when nothing, or an empty string, is stored.
        params.completeUserInfo(readCompleteUserInfoSkip(context));
        params.isFullScreen(getIsFullStatus(context));
        return params;
    }

    /**
     * 根据配置生成初始化被动登录的参数
     */
    public static AccountLoginParamsBuilder getPassiveLoginParams(Context context) {
        // Reuses every setting from getInitParams. isPassiveLogin defaults to true when no
        // passive_login entry exists, so by default completeUserInfo ends up as "2" instead of the
        // stored value.
        AccountLoginParamsBuilder params = getInitParams(context);

        if (isPassiveLogin(context)) {
            params.completeUserInfo("2");
        }
        return params;
    }

    /**
     * Every accessor opens this same file, so all keys in this class share one namespace.
     */
    private static SharedPreferences getBasicConfigs(Context context) {
        return context.getSharedPreferences(KEY_SP_BASIC_CONFIGS_NAME, Context.MODE_PRIVATE);
    }

    public static String readCompleteUserInfoSkip(Context context) {
        SharedPreferences sp = getBasicConfigs(context);
        // This key is a literal repeated in setCompleteUserInfoSkip, so both must change together.
        String value = sp.getString("socialize_login_set_userinfo", "");
        if (TextUtils.isEmpty(value)) {
            value = "1";
        }
        return value;
    }

    public static void setCompleteUserInfoSkip(Context context, String value) {
        // apply writes to disk asynchronously, but a read right after it in the same process
        // already sees the new value.
        getBasicConfigs(context).edit().putString("socialize_login_set_userinfo", value).apply();
    }

    public static void setPassiveLogin(Context context, boolean value) {
        getBasicConfigs(context).edit().putBoolean(KEY_SP_PASSIVE_LOGIN, value).apply();
    }

    public static boolean isPassiveLogin(Context context) {
        // Defaults to true when the key is absent.
        return getBasicConfigs(context).getBoolean(KEY_SP_PASSIVE_LOGIN, true);
    }

    public static void setSupportOversea(Context context, boolean value) {
        getBasicConfigs(context).edit().putBoolean(KEY_SP_SUPPORT_OVERSEA, value).apply();
    }

    public static boolean isSupportOversea(Context context) {
        // Defaults to false when the key is absent.
        return getBasicConfigs(context).getBoolean(KEY_SP_SUPPORT_OVERSEA, false);
    }

    public static void setEmailRegister(Context context, int isSupport) {
        getBasicConfigs(context).edit().putInt(KEY_SP_EMAIL_REGISTER, isSupport).apply();
    }

    public static int getEmailRegisterValue(Context context) {
        return getBasicConfigs(context).getInt(KEY_SP_EMAIL_REGISTER, NO_EMAIL);
    }

    /**
     * 设置标题栏是否是透明
     */
    public static void setTitlebarBackgroundStatus(Context context, boolean isBackground) {
        getBasicConfigs(context).edit().putBoolean(KEY_SP_TITLE_BAR_BACKGROUND, isBackground).apply();
    }

    /**
     * 获取标题栏是否是透明
     */
    public static boolean getTitlebarBackgroundStatus(Context context) {
        // Defaults to false, unlike the three login-provider flags below, which default to true.
        return getBasicConfigs(context).getBoolean(KEY_SP_TITLE_BAR_BACKGROUND, false);
    }

    /**
     * 设置微信登录状态
     */
    public static void setWeChatStatus(Context context, boolean isWeChat) {
        getBasicConfigs(context).edit().putBoolean(KEY_SP_AUTH_WECHAT, isWeChat).apply();
    }

    /**
     * 获取微信登录状态
     */
    public static boolean getWeChatStatus(Context context) {
        // Reads true until false has been stored. The QQ and Sina getters follow the same rule.
        return getBasicConfigs(context).getBoolean(KEY_SP_AUTH_WECHAT, true);
    }

    /**
     * 设置qq登录状态
     */
    public static void setQQStatus(Context context, boolean isQq) {
        getBasicConfigs(context).edit().putBoolean(KEY_SP_AUTH_QQ, isQq).apply();
    }

    /**
     * 获取qq登录状态
     */
    public static boolean getQQStatus(Context context) {
        return getBasicConfigs(context).getBoolean(KEY_SP_AUTH_QQ, true);
    }

    /**
     * 设置新浪登录状态
     */
    public static void setSinaStatus(Context context, boolean isSina) {
        getBasicConfigs(context).edit().putBoolean(KEY_SP_AUTH_SINA, isSina).apply();
    }

    /**
     * 获取新浪登录状态
     */
    public static boolean getSinaStatus(Context context) {
        return getBasicConfigs(context).getBoolean(KEY_SP_AUTH_SINA, true);
    }

    /**
     * 获取是否全屏
     */
    public static boolean getIsFullStatus(Context context) {
        // "is_full" is a literal key shared with setIsFullStatus. It defaults to false, and
        // getInitParams passes the result to isFullScreen.
        return getBasicConfigs(context).getBoolean("is_full", false);
    }

    public static void setIsFullStatus(Context context, boolean full) {
        getBasicConfigs(context).edit().putBoolean("is_full", full).apply();
    }

}
