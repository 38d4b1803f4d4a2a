/*
 * Holds shared constants for the accounts UI: one bundle key, dialog type values numbered 1 to 17,
 * two values in the 0x1100 range and a few numeric status codes grouped by login, registration,
 * password recovery and SMS code.
 */
package com.qihoo360.accounts.ui.base;

/**
 * 本地状态常量
 */

public class LocalStatus {

    //[状态]
    public static final String KEY_ADD_ACCOUNTS_DIALOG_TYPE = "add_accounts_dialog_type";

    /**
     * The dialog type values run consecutively from 1 to 17, with no gaps or repeats.
     */
    public static final int VALUE_DIALOG_LOGIN = 1;
    public static final int VALUE_DIALOG_REGISTER = 2;
    public static final int VALUE_DIALOG_COMMIT = 3;
    public static final int VALUE_DIALOG_SEND_AGIAN = 4;
    public static final int VALUE_DIALOG_SEND = 5;
    public static final int VALUE_DIALOG_EMAIL_ACTIVE = 6;
    public static final int VALUE_DIALOG_WEBVIEW = 7;
    public static final int VALUE_DIALOG_GET_COUNTRY_LIST = 8;
    public static final int VALUE_DIALOG_SET_USER_INFO = 9;
    public static final int VALUE_DIALOG_QR_LOGIN = 10;
    public static final int VALUE_DIALOG_BIND_MOBILE = 11;
    public static final int VALUE_DIALOG_LOGOUT = 12;
    public static final int VALUE_DIALOG_UPLOAD = 13;
    public static final int VALUE_DIALOG_REFRESH = 14;
    public static final int VALUE_DIALOG_UNBIND = 15;
    public static final int VALUE_DIALOG_SWITCH = 16;
    public static final int VALUE_DIALOG_BIND = 17;


    /**
     * 0x1100 is 4352, well outside the dialog type range, and so is the next value.
     */
    public static final int VALUE_ACCOUNTS_LISENCE = 0x1100;
    public static final int VALUE_ACCOUNTS_FINDPWD = 0x1101;

    // [状态码]
    public static final int VALUE_LOGIN_PWD_ERROR = 5009; // 密码错误

    /**
     * These status codes are plain numbers known here only by name; they do not overlap the dialog
     * type values or each other.
     */
    public static final int VALUE_REGISTER_UP_AND_EMAIL_EXIST = 1037;
    public static final int VALUE_REGISTER_DOWN_EXIST = 1106;

    public static final int VALUE_FINDPWD_MOBILE_NOT_EXIST = 1105;
    public static final int VALUE_FINDPWD_MOBILE_NOT_BIND = 1660; // 无绑定手机

    public static final int VALUE_SMS_CODE_ERROR = 1351; // 验证码不对
}
