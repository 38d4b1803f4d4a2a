/*
 * Gathers the account web page addresses used by the UI and offers two ways to open them. One
 * packs a title and an address into a Bundle for an in-app page. The other hands the address to an
 * external viewer through an ACTION_VIEW intent. When PmUtils.updateIntentPriorityPackage reports
 * false, nothing is started and a toast explains that no browser is available.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.qihoo360.accounts.base.utils.PmUtils;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * 统一跳转链接地址
 */
public class WebViewPageHelper {

    //协议
    public static final String LISENCE_URL = "https://i.account.example/reg/protocol";
    //隐私
    public static final String PRIVACY_URL = "https://i.account.example/reg/privacy";
    //修改密码
    public static final String CH_PWD_URL = "https://i.account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
    //找回密码
    public static final String FIND_PWD_URL = "https://i.account.example/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
    //设置登录邮箱
    public static final String BIND_LOGING_EMAIL_URL = "https://i.account.example/active/setemailwap?client=app&appJumpNotify=1";
    //修改登录邮箱
    public static final String MODIFY_LOGIN_EMAIL_URL = "https://i.account.example/active/modifyemailwap?client=app&appJumpNotify=1";
    //注销
    public static final String ACCOUNT_CLOSE = "https://i.account.example/cancel/wap?client=app&appJumpNotify=1";
    //绑定手机
    public static final String BIND_MOBILE_URL = "https://i.account.example/security/bindmobilewap?client=app&appJumpNotify=2&isShowSuccess=1";
    //修改手机
    public static final String MODIFY_MOBILE_URL = "https://i.account.example/security/changemobilewap?client=app&appJumpNotify=2";
    //账号扫描
    public static final String SECURITY_CHECK_URL = "https://i.account.example/profile/accountCheck?client=app&appJumpNotify=1";
    //登录记录
    public static final String LOGIN_RECORDS_URL = "https://i.account.example/activity/loginrecord?client=app&appJumpNotify=1";
    //QCMS下载页地址
    public static final String QCMS_DWONLOAD_URL = "https://i.account.example/security/downloadGuard";
    //遇到问题
    public static final String ENCOUNTER_PROBLEMS_URL = "https://i.account.example/findpwdwap/customerhelper?client=app";


    /**
     * The keys are fixed as "title" and "url". Whatever screen reads this Bundle must use the same
     * strings.
     */
    public static Bundle generateBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }

    /**
     * url must parse as a Uri. The intent is only started after PmUtils has adjusted it with a
     * preferred package and two true flags.
     */
    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity is reached only when this returns true. A false result always takes the
        // message branch instead.
        if (PmUtils.updateIntentPriorityPackage(context,intent, true, true, "com.qihoo.browser")) {
            context.startActivity(intent);
        } else {
            // The message is read through ResourceReadUtils and shown by ToastManager. If
            // notifications are off and the context is not an Activity, ToastManager shows
            // nothing.
            String msg = ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_email_error_no_browser);
            ToastManager.getInstance().showToast(context, msg);
        }
    }
}
