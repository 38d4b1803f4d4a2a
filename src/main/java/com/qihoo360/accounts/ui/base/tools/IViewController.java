/*
 * Declares only constants, no methods: string keys for the account screens and flows, and two
 * integer result codes, so any class can reference them by name through this interface or by
 * implementing it.
 */
package com.qihoo360.accounts.ui.base.tools;

public interface IViewController {
	String KEY_FIRST_PAGE = "qihoo_account_first_page";
    String KEY_QIHOO_ACCOUNT_WEB_VIEW = "qihoo_account_web_view";
	String KEY_QIHOO_ACCOUNT_LOGIN_VIEW = "qihoo_account_login_view";
	String KEY_QIHOO_ACCOUNT_MULTI_BIND_VIEW = "qihoo_account_multi_bind_view";
	String KEY_QIHOO_ACCOUNT_SMS_VERIFY_VIEW = "qihoo_account_sms_verify_view";
	String KEY_QIHOO_ACCOUNT_DIRECT_OAUTH_LOGIN = "qihoo_account_direct_oauth_login";
	/**
	 * Values don't always mirror the constant names: this one has no _view suffix, and the SMS
	 * login key below holds sms_phone_login_view, so anything matching on the stored string must
	 * use the value, not a name built from the constant.
	 */
	String KEY_QIHOO_ACCOUNT_AUTH_BIND_VIEW = "qihoo_account_auth_bind";
	String KEY_QIHOO_ACCOUNT_SMS_LOGIN_VIEW = "qihoo_account_sms_phone_login_view";
	String KEY_QIHOO_ACCOUNT_PHONE_PWD_LOGIN_VIEW = "qihoo_account_phone_pwd_login_view";
	String KEY_QIHOO_ACCOUNT_SMS_PHONE_VERIFY_VIEW = "qihoo_account_sms_phone_verify_view";
	String KEY_QIHOO_ACCOUNT_MODIFY_PASSWORD_VIEW = "qihoo_account_modify_password_view";
	String KEY_QIHOO_ACCOUNT_SMS_CAPTCHA_VERIFY_VIEW = "qihoo_account_sms_captcha_verify_view";
	String KEY_QIHOO_ACCOUNT_UMC_CM_LOGIN_VIEW = "qihoo_account_umc_cm_login_view";
	String KEY_QIHOO_ACCOUNT_UMC_CT_LOGIN_VIEW = "qihoo_account_umc_ct_login_view";
	String KEY_QIHOO_ACCOUNT_COMPLETE_USER_INFO = "qihoo_account_complete_user_info";
	String KEY_QIHOO_ACCOUNT_SELECT_COUNTRY = "qihoo_account_select_country";
	String KEY_QIHOO_ACCOUNT_MOBILE_REGISTER = "qihoo_account_mobile_register";
	String KEY_QIHOO_ACCOUNT_EMAIL_REGISTER = "qihoo_account_email_register";
	String KEY_REGISTER_EMAIL_ACTIVE = "qihoo_account_register_email_active";
    String KEY_QIHOO_ACCOUNT_FIND_PWD = "qihoo_account_find_pwd";
    String KEY_QIHOO_ACCOUNT_BIND_MOBILE = "qihoo_account_bind_mobile";				//绑定手机号
    String KEY_QIHOO_ACCOUNT_VERIFY_SEC_WAY_EMAIL = "qihoo_account_verify_sec_way_email";//选择安全验证中的email
    String KEY_QIHOO_ACCOUNT_SEC_WAYS = "qihoo_account_sec_ways";
    String KEY_QIHOO_ACCOUNT_FLOW_BIND_MOBILE_EMPTY = "qihoo_account_flow_bind_mobile_empty";
    String KEY_QIHOO_ACCOUNT_PASSIVE_LOGIN_VIEW = "qihoo_account_passive_login_view";
    /**
     * The two result codes differ by one, 2834 for a successful mobile bind and 2835 for a failed
     * one, so a receiver must compare against each constant exactly.
     */
    int RESULT_CODE_BIND_MOBILE_SUCCESS = 2834;
    int RESULT_CODE_BIND_MOBILE_ERROR = 2835;
}
