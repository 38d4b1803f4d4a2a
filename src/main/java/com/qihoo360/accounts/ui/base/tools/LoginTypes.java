/*
 * Holds the string codes for login types and joins several of them into one pipe-separated value.
 */
package com.qihoo360.accounts.ui.base.tools;

public class LoginTypes {
    /**
     * Same value as TYPE_SMS_LOGIN, so the two compare equal.
     */
    @Deprecated
    public static final String TYPE_PHONE = "SMS";
    public static final String TYPE_WE_CHAT = "weixin";
    public static final String TYPE_SINA_WEIBO = "Sina";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_ACCOUNT = "default_360";
    public static final String TYPE_PHONE_PWD = "PhonePwd";
    public static final String TYPE_SMS_LOGIN = "SMS";
    public static final String TYPE_DOUYIN = "douyin";
    //中国移动免密登录
    public static final String TYPE_CM = "cm_login";

    //中国电信免密登录
    public static final String TYPE_CT = "ct_login";
    
    /**
     * 根据给定的登录类型组合passive参数值
     * @param types 参数示例："default_360", "Sina", "qq", "weixin"
     * @return 上述参数以"|"分隔的字符串
     */
    public static String getPassiveLoginTypes(String... types) {
        // Each type is followed by a pipe, including the last: ("qq", "weixin") gives
        // "qq|weixin|"; a null array or no arguments gives an empty string.
        if (types != null) {
            StringBuffer sBuf = new StringBuffer();
            for (String type : types) {
                sBuf.append(type);
                sBuf.append("|");
            }
            return sBuf.toString();
        }
        return "";
    }
}
