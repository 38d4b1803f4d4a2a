/*
 * Names the string keys that sub-pages use to put and read values in a Bundle, as interface
 * constants, which Java makes public, static and final. Each value is a plain string, so two pages
 * agree on an extra only if they use the same string. The constant name itself never reaches the
 * Bundle.
 */
package com.qihoo360.accounts.ui.base.tools;

/**
 * Sub Page Use bundle keys
 */
public interface IBundleKeys {
    /**
     * Most keys share the qihoo_account_ prefix. The prefix is part of each key string and is not
     * added anywhere in this interface.
     */
    String KEY_QIHOO_ACCOUNTS_CALLBACK_LISTENER = "qihoo_account_callback_listener";
    String KEY_CUSTOME_REQUEST_PARAMS = "qihoo_account_custome_request_params";
    String KEY_VERIFY_EMAIL = "qihoo_account_verify_email";
    String KEY_VERIFY_EMAIL_TYPE = "qihoo_account_verify_email_type";
    String KEY_VERIFY_EMAIL_TOP_TIPS = "qihoo_account_verify_email_top_tips";
    String KEY_IS_FULL_PAGE = "qihoo_account_is_full_page";
    /**
     * Separate from the _DEFAULT key below. The two strings differ only by that suffix, so reading
     * one never returns the other's value.
     */
    String KEY_FULL_PAGE_TITLE_LOGO = "qihoo_account_full_page_title_logo";
    /**
     * 完整的一页的Title的资源
     */
    String KEY_FULL_PAGE_TITLE_LOGO_DEFAULT = "qihoo_account_full_page_title_logo_default";
    String KEY_SEC_WAYS = "qihoo_account_sec_ways";
    String KEY_SEC_WAYS_VT = "qihoo_account_sec_ways_vt";
    String KEY_T = "qihoo_account_t";
    String KEY_BIND_MOBILE_VT = "qihoo_account_bind_mobile_vt";
    String KEY_ACCCOUNT_VERIFY_MOBILE = "qihoo_account_verify_mobile";
    /**
     * The string ends in country_code. A Bundle lookup matches this string, whatever the constant
     * is called.
     */
    String KEY_ACCCOUNT_VERIFY_MOBILE_COUNTER_CODE = "qihoo_account_verify_mobile_country_code";
    String KEY_REGISTER_EMAIL_FROM_SMS = "qihoo_account_register_email_from_sms";
    String KEY_REGISTER_SMS_FROM_EMAIL = "qihoo_account_register_sms_from_email";
    String KEY_BIND_MOBILE_CALLBACK = "qihoo_account_bind_mobile_callback";
    String KEY_BIND_MOBILE_PAGE_TITLE = "qihoo_account_bind_mobile_page_title";
    String KEY_BIND_MOBILE_TOP_TIPS = "qihoo_account_bind_mobile_top_tips";
    String KEY_SMS_CAPTCHA_VERIFY_PAGE_TITLE = "qihoo_account_sms_captcha_verify_page_title";
    String KEY_SMS_CAPTCHA_VERIFY_PAGE_SUB_TITLE = "qihoo_account_sms_captcha_verify_page_sub_title";
    /**
     * Uses qihoo_accounts_ (plural), as do the login and passive-login title keys further down,
     * while the other keys use qihoo_account_ or _quc_.
     */
    String KEY_AUTH_LOGIN_TYPE = "qihoo_accounts_auth_login_type";
    /**
     * Has no qihoo_account prefix at all.
     */
    String KEY_SMS_PHONE_LOGIN_SHOW_PROTOCOL = "sms_phone_login_show_protocol";

    /**
     * 短信验证码登陆页与二次验证页面的标题和子标题等文案自定义
     */
    String KEY_SMS_PHONE_LOGIN_PAGE_SUB_TITLE = "qihoo_account_phone_login_page_sub_title";
    String KEY_SMS_PHONE_LOGIN_PAGE_TITLE = "qihoo_account_phone_login_page_title";
    String KEY_SMS_VERIFY_PAGE_TITLE = "qihoo_account_sms_verify_page_title";
    String KEY_SMS_VERIFY_PAGE_SUB_TITLE = "qihoo_account_sms_verify_page_sub_title";

    /**
     * 邮箱注册页文案修改
     */
    String KEY_EMAIL_REGISTER_PAGE_TITLE = "qihoo_account_email_register_page_title";
    String KEY_EMAIL_REGISTER_PAGE_SUB_TITLE = "qihoo_account_email_register_page_sub_title";
    //手机号注册页文案修改
    String KEY_MOBILE_REGISTER_PAGE_TITLE = "qihoo_account_mobile_register_page_title";
    String KEY_MOBILE_REGISTER_PAGE_SUB_TITLE = "qihoo_account_mobile_register_page_sub_title";

    /**
     * 一键登录的方式、手机号、标题和子标题
     */
    String KEY_UMC_LOGIN_WAY = "qihoo_account_umc_login_way";
    String KEY_UMC_LOGIN_PHONE_NUMBER = "qihoo_account_umc_login_phone_number";
    /**
     * These two title keys use qihoo_accounts_, while the way and phone-number keys above use
     * qihoo_account_.
     */
    String KEY_QIHOO_UMC_LOGIN_TITLE = "qihoo_accounts_umc_login_title";
    String KEY_QIHOO_UMC_LOGIN_SUB_TITLE = "qihoo_accounts_umc_login_sub_title";

    /**
     * 账号密码登录页标题信息
     */
    String KEY_QIHOO_ACCOUNT_LOGIN_TITLE = "qihoo_accounts_account_login_title";
    String KEY_QIHOO_ACCOUNT_LOGIN_SUB_TITLE = "qihoo_accounts_account_login_sub_title";

    /**
     * 设置被动登录认证页标题
     */
    String KEY_QIHOO_ACCOUNTS_PASSIVE_LOGIN_TITLE = "qihoo_accounts_passive_login_title";
    String KEY_QIHOO_ACCOUNTS_PASSIVE_LOGIN_SUB_TITLE = "qihoo_accounts_passive_login_sub_title";
    /**
     * 被动登录页的可选项
     */
    String KEY_QIHOO_ACCOUNTS_PASSIVE_LOGIN_ITEMS = "qihoo_accounts_passive_login_items";

    /**
     * 手机号密码登录页标题信息
     */
    String KEY_QIHOO_ACCOUNT_PHONE_PWD_LOGIN_TITLE = "qihoo_accounts_phone_pwd_login_title";
    String KEY_QIHOO_ACCOUNT_PHONE_PWD_LOGIN_SUB_TITLE = "qihoo_accounts_phone_pwd_login_sub_title";

    /**
     * 设置支持多绑定的手机号的标识
     * true:支持多绑定
     */
    String KEY_IS_SUPPORT_MULTI_BIND_MOBILE = "qihoo_account_support_multi_bind";

    /**
     * 用户的Q信息
     */
    String KEY_Q = "qihoo_account_q";

    /**
     * 是否只展示手机一键登录
     */
    String KEY_IS_ONLY_PHONE_LOGIN = "qihoo_account_is_only_phone_login";

    /**
     * 用户的QID
     */
    String KEY_QID = "qihoo_account_qid";
    /**
     * 授权登录页面的用户信息
     */
    String KEY_QIHOO_ACCOUNT_USER_INFO = "qihoo_account_user_info";

    /**
     * 隐藏掉授权登录页的账号登录项
     */
    String KEY_IS_HIDE_ACCOUNT_LOGIN = "qihoo_account_is_hide_account_login";

    /**
     * 隐藏授权登录页的关闭按钮
     */
    String KEY_IS_HIDE_CLOSE_IMG = "qihoo_account_is_hide_close_img";

    /**
     * 是否隐藏状态栏
     */
    String KEY_IS_HIDE_STATUS_BAR = "qihoo_account_is_hide_status_bar";

    //隐私协议链接
    String KEY_PRIVACY_URL = "qihoo_account_privacy_url";

    //用户许可协议链接
    String KEY_LICENSE_URL = "qihoo_account_license_url";

    /**
     * 是否强制横屏
     */
    String KEY_IS_FORCE_LANDSCAPE = "qihoo_account_is_force_landscape";

    /**
     * 是否支持横屏
     */
    String KEY_IS_SUPPORT_LANDSCAPE = "qihoo_account_is_support_landscape";

    /**
     * SDK自动登录
     */
    String KEY_AUTO_LOGIN = "_quc_subpage_auto_login";

    /**
     * SDK自动登录的账户
     */
    String KEY_AUTO_LOGIN_ACCOUNT = "_quc_subpage_auto_login_account";

    /**
     * SDK自动登录的国家区号
     */
    String KEY_AUTO_LOGIN_COUNTRY = "_quc_subpage_auto_login_country";

    /**
     * 扫码登录的字段
     */
    String KEY_QR_CODE = "_quc_accounts_qr_code";
    /**
     * The QR keys share _quc_accounts_, while the auto-login keys above use _quc_subpage_.
     */
    String KEY_QR_ACCOUNT_SHOW_NAME = "_quc_accounts_show_name";
    String KEY_QR_ACCOUNT_INFO = "_quc_accounts_info";

    /**
     * 在第一个页面强制显示返回按钮
     */
    String KEY_FORCE_SHOW_BACK_IN_FIRST_PAGE = "qihoo_account_force_show_back";
}
