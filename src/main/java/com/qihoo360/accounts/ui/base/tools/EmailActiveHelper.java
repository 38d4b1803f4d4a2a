/*
 * Keeps the email url, name and password in static fields, so every caller in the process shares
 * one copy, and the Context parameters are ignored. openEmailUrl only forwards to
 * WebViewPageHelper.openBrowser.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;

public class EmailActiveHelper {


    public static final String MAIL_HEAD = "http://mail.";
    private static String emailUrl;
    private static String emailName;
    private static String emailPwd;

    public static void openEmailUrl(Context context, String url) {
        WebViewPageHelper.openBrowser(context, url);
    }

    public static void setEmailUrl(Context context, String url) {
        emailUrl = url;
    }

    public static String getEmailUrl(Context context) {
        return emailUrl;
    }

    public static void setEmailName(Context context, String name) {
        emailName = name;
    }

    public static String getEmailName(Context context) {
        return emailName;
    }

    /**
     * The value lives only in memory and is null again after the process restarts.
     */
    public static void setEmailPwd(Context context, String name) {
        emailPwd = name;
    }

    public static String getEmailPwd(Context context) {
        return emailPwd;
    }
}
