package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * The account guard app that hands out dynamic passwords: opens it, or its download page.
 */
public class QihooMsecUtil {
    public static final String ACTION_QUC_MSEC = "com.qihoo360.accounts.action.QUC_MSEC";

    /** Opens the account guard app; false when it isn't installed. */
    public static boolean launchAppQucMsec(Activity activity) {
        Intent intent = new Intent(ACTION_QUC_MSEC);
        PackageManager pm = activity.getPackageManager();
        if (pm.resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows the account guard's download page, or the default one without a url. */
    public static void toDownloadQucMsecWebView(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            url = WebViewPageHelper.QCMS_DWONLOAD_URL;
        }
        if (activity instanceof AppViewActivity) {
            ((AppViewActivity) activity).showView("qihoo_account_web_view", WebViewPageHelper.generateBundle(
                    ResourceReadUtils.getString(activity, R.string.qihoo_accounts_webview_accountguard), url));
        } else {
            WebViewPageHelper.openBrowser(activity, url);
        }
    }
}
