/*
 * Hosts a WebView for account web pages and turns custom-scheme callbacks from those pages into
 * screen results. onCreate reads the arguments, adds client, skin, language and source query
 * parameters to the URL unless it is a whitelisted license or privacy page, then configures the
 * WebView, sets Q/T cookies and loads it. The inner WebPageClient maps callback URLs to result
 * codes via mJump.backView, copying their query into Intent extras, and sends web links on other
 * hosts to an outside browser. On destroy it clears session cookies when opened from login, then
 * tears the WebView down.
 */
package com.qihoo360.accounts.ui.base.p;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.QihooMsecUtil;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.v.IWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewPresenter extends AbsBasePresenter<IWebView> {
    /**
     * Result codes handed to mJump.backView: success, notify and cancel.
     */
    public static final int RESULT_CODE_OPT_OK = 1;
    public static final int RESULT_CODE_NOTIFY = 2;
    public static final int RESULT_CODE_OPT_CANCEL = 3;

    public static final String KEY_TITILE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_QID = "qid";
    public static final String KEY_CALL_BACK_URL = "callbackurl";
    public static final String KEY_ERROR_NO = "errno";
    public static final String KEY_ERROR_MESSAGE = "errmsg";
    public static final String KEY_COOKIE_Q = "Q";
    public static final String KEY_COOKIE_T = "T";
    public final static String KEY_TO_WHITE = "white_url";

    public static final String SUCC_CB_URL = "qucsdk://";
    public static final String SUCC_CB_NOTIFY_URL = "qucsdknotify://";
    public static final String SUCC_CB_OPEN_QCMS = "qucsdknotify://Client/goAccountGuard";
    public static final String SUCC_CB_ACCOUNT_CLOSE_SUCCESS = "qucsdk://Client/accountCloseSuccess";
    public static final String SUCC_CB_ACCOUNT_CLOSE_CANCEL = "qucsdk://Client/accountCloseCancel";

    public static final String KEY_IS_FROM_LOGIN = "leak.pwd.from.login";

    private String title = "";
    private String cookieQ = "";
    private String cookieT = "";
    private String qid = "";
    private String url = "";
    private boolean whiteUrl = false;
    private String licenseUrl = "";
    private String privacyUrl = "";
    private boolean fromLogin = false;

    /**
     * Taken from the view in onCreate; later methods assume it is non-null.
     */
    private WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupWebView, because it sets url and the cookie values that setup uses.
        readArguments(savedInstanceState);

        webView = mView.getWebView();
        setupWebView(url, cookieQ, cookieT);
    }

    private void readArguments(Bundle args) {
        title = args.getString(KEY_TITILE);
        url = args.getString(KEY_URL);
        cookieQ = args.getString(KEY_COOKIE_Q);
        cookieT = args.getString(KEY_COOKIE_T);
        qid = args.getString(KEY_QID);
        whiteUrl = args.getBoolean(KEY_TO_WHITE, false);
        licenseUrl = args.getString("qihoo_account_license_url", "");
        privacyUrl = args.getString("qihoo_account_privacy_url", "");
        fromLogin = args.getBoolean(KEY_IS_FROM_LOGIN, false);

        // A whitelisted license or privacy URL is loaded exactly as given; any other URL gets the
        // extra query parameters.
        if (whiteUrl && (TextUtils.equals(url, licenseUrl) || TextUtils.equals(url, privacyUrl))) {
            return;
        }

        buildUrl();
    }

    private void buildUrl() {
        Uri uri = Uri.parse(url);
        String dskin = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_dskin);
        String qucLang = ResourceReadUtils.getString(mActivity, R.string.quc_lang);
        // encodedQuery keeps the existing query's escaping, while appendQueryParameter encodes
        // each new value.
        Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).encodedQuery(uri.getEncodedQuery()).path(uri.getPath());
        Uri newUri = builder.appendQueryParameter("client", "app")
            .appendQueryParameter("dskin", dskin)
            .appendQueryParameter("quc_lang", qucLang)
            .appendQueryParameter("src", ClientAuthKey.getInstance().getFrom())
            .build();
        url = newUri.toString();
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared before the WebView is destroyed, and only when the page was opened
        // from login.
        if (fromLogin) {
            clearCookies();
        }

        forceDestroy();
        super.onDestroy();
    }

    /**
     * Detaches the WebView from its parent, stops loading, turns JavaScript off and destroys it;
     * any throwable from these steps is swallowed.
     */
    public void forceDestroy() {
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            // 销毁前关闭JS
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable ex) {

        }
    }

    /**
     * Removes session cookies (those without an expiry) and expired ones; unexpired persistent
     * cookies remain.
     */
    private void clearCookies() {
        try {
            if (mActivity == null) return;

            CookieSyncManager.createInstance(mActivity.getApplicationContext()); //Create a singleton CookieSyncManager within a context
            CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
            cookieManager.removeSessionCookie();// Removes all session cookies, which are cookies without an expiration date.
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync(); // forces sync manager to sync now
        } catch (Throwable e) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url, String q, String t) {
        // Whitelisted pages get neither the extra user-agent token nor the Q/T cookies.
        if (whiteUrl == false) {
            appendUserAgent();
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        //5.0以上按兼容模式加载http和https混合的页面，不安全的脚本等主动内容不加载(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The client is set before loadUrl so the first navigation already goes through
        // WebPageClient.
        webView.setWebViewClient(new WebPageClient());

        if (whiteUrl == false) {
            // Cookies are written before loadUrl so the first request carries them.
            syncCookies(url, q, t);
        }
        // The url field loaded here already has the query parameters added by readArguments.
        webView.loadUrl(url);

        // set gray color
        webView.setBackgroundColor(0xFF888888);
    }

    /**
     * Writes T as an httponly cookie and Q as a normal one, both scoped to path "/" on the fixed
     * account domain; nothing is written unless both values are non-empty.
     */
    private void syncCookies(String url, String q, String t) {
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            return;
        }

        CookieSyncManager.createInstance(mActivity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, KEY_COOKIE_T + "=" + t + ";path=/; domain=accounts.example; httponly");
        cookieManager.setCookie(url, KEY_COOKIE_Q + "=" + q + ";path=/;domain=accounts.example");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Appends a fixed token with the source id and a version tag to the existing user-agent
     * string.
     */
    private void appendUserAgent() {
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        ua = new StringBuffer(ua).append(" qucsdk_i360_32B0A432031C68C5/" + ClientAuthKey.getInstance().getFrom()).append(" ver/v3.1.0").toString();
        settings.setUserAgentString(ua);
    }

    /**
     * Reads the cookie header for the current url field and keeps only Q and T; for example
     * "Q=abc; T=xyz" yields {Q=abc, T=xyz}, a later duplicate overwrites an earlier one, and an
     * absent cookie leaves its key out.
     */
    private HashMap<String, String> readCookies() {
        HashMap<String, String> cookies = new HashMap<String, String>();

        CookieSyncManager.createInstance(mActivity.getApplicationContext());
        // A sync is forced before reading so the WebView's latest cookies are visible.
        CookieSyncManager.getInstance().sync();

        CookieManager cookieMgr = CookieManager.getInstance();
        String allCookies = cookieMgr.getCookie(url);
        if (!TextUtils.isEmpty(allCookies)) {
            String[] allCookiesSplit = allCookies.split(";");
            for (String cookie : allCookiesSplit) {
                cookie = cookie.trim();
                if (cookie.startsWith("T=")) {
                    cookies.put("T", cookie.substring(2));
                }

                if (cookie.startsWith("Q=")) {
                    cookies.put("Q", cookie.substring(2));
                }
            }
        }

        return cookies;
    }

    private class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("ACCOUNT.WebViewActivity", "shouldOverrideUrlLoading: ");
            // Every non-web scheme ends at the final return true, so the WebView never loads it; a
            // scheme matching no prefix is simply ignored.
            if (!url.startsWith("http") && !url.startsWith("https")) {

                if (url.startsWith(SUCC_CB_ACCOUNT_CLOSE_CANCEL)) {
                    Intent i = new Intent();
                    i.putExtra(KEY_CALL_BACK_URL, url);
                    appendQueryToIntent(i, url);

                    mJump.backView(RESULT_CODE_OPT_CANCEL, i);
                } else if (url.startsWith(SUCC_CB_ACCOUNT_CLOSE_SUCCESS)) {
                    Intent i = new Intent();
                    i.putExtra(KEY_CALL_BACK_URL, url);
                    appendQueryToIntent(i, url);

                    mJump.backView(RESULT_CODE_OPT_OK, i);
                } else if (url.startsWith(SUCC_CB_URL)) {
                    Intent i = new Intent();
                    i.putExtra(KEY_CALL_BACK_URL, url);
                    appendQueryToIntent(i, url);

                    try {
                        Uri uri = Uri.parse(url);
                        String qid = uri.getQueryParameter("qid");
                        // Q and T are attached only when the callback's qid equals the qid
                        // argument; otherwise the result is still sent, without them.
                        if (qid != null && qid.equals(WebViewPresenter.this.qid)) {
                            HashMap<String, String> cookies = WebViewPresenter.this.readCookies();
                            String qidS = TextUtils.isEmpty(cookies.get("Q")) ? "" : cookies.get("Q");
                            String tidS = TextUtils.isEmpty(cookies.get("T")) ? "" : cookies.get("T");

                            i.putExtra(KEY_COOKIE_Q, qidS);
                            i.putExtra(KEY_COOKIE_T, tidS);
                        }
                    } catch (Throwable t) {
                    }
                    mJump.backView(RESULT_CODE_OPT_OK, i);
                } else if (url.startsWith(SUCC_CB_OPEN_QCMS)) {
                    // When the guard app cannot be launched, the callback's "url" query value is
                    // decoded and passed to the download page, or an empty string if it is absent.
                    if (!QihooMsecUtil.launchAppQucMsec(mActivity)) {
                        String query = Uri.parse(url).getQuery();
                        Map<String, String> valueMap = new HashMap<String, String>();
                        if (!TextUtils.isEmpty(query)) {
                            String arrParma[] = query.split("\\&");
                            String arr[] = new String[0];
                            for (String str : arrParma) {
                                arr = str.split("=");
                                if (arr.length > 1) {
                                    valueMap.put(arr[0], arr[1]);
                                }
                            }
                        }
                        String qcmsChannel = valueMap.containsKey("url") ? URLDecoder.decode(valueMap.get("url")) : "";
                        QihooMsecUtil.toDownloadQucMsecWebView(mActivity, qcmsChannel);
                    }
                } else if (url.startsWith(SUCC_CB_NOTIFY_URL)) {
                    Intent i = new Intent();
                    i.putExtra(KEY_CALL_BACK_URL, url);
                    appendQueryToIntent(i, url);

                    mJump.backView(RESULT_CODE_NOTIFY, i);
                }
            } else {
                // Returning false lets the WebView load allowed hosts, and any host when whiteUrl
                // is set; other web links open in an outside browser and are consumed.
                if (isAllowedHost(Uri.parse(url).getHost()) || whiteUrl == true) {
                    return false;
                }
                WebViewPageHelper.openBrowser(mActivity, url);
            }

            return true;
        }

        /**
         * Accepts a host ending in ".accounts.example", or one inside either listed domain; the
         * check is case-insensitive, and a null or empty host is refused.
         */
        private boolean isAllowedHost(String host) {
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            String h = host.toLowerCase(Locale.US);
            return h.endsWith(".accounts.example") || isHostInDomain(h, "cmpassport.com") || isHostInDomain(h, "189.cn");
        }

        /**
         * For domain d, matches host d itself or any host ending in "." + d, so a host like "xd"
         * does not match.
         */
        private boolean isHostInDomain(String host, String domain) {
            return host.equals(domain) || host.endsWith("." + domain);
        }

        private void appendQueryToIntent(Intent i, String url) {
            try {
                Uri uri = Uri.parse(url);

                String query = uri.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    String arrParma[] = query.split("\\&");
                    String arr[] = new String[0];
                    for (String str : arrParma) {
                        arr = str.split("=");
                        if (arr.length > 1) {
                            i.putExtra(arr[0], URLDecoder.decode(arr[1], "UTF-8"));
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The title is set at page start, so it changes as soon as navigation begins.
            updateTitleForUrl(url);

            if (mView != null) {
                mView.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mView != null) {
                mView.onPageFinished();
            }
        }

        /**
         * Picks the first matching keyword: if the initial URL contains it too, the title argument
         * is shown, otherwise a localized string. URLs with none of the keywords leave the title
         * unchanged.
         */
        private void updateTitleForUrl(String url) {
            if (url.contains("loginrecord")) {
                if (urlContains("loginrecord")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_loginrecords));
                }
            } else if (url.contains("accountCheck")) {
                if (urlContains("accountCheck")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_seccheck));
                }
            } else if (url.contains("chuserpwdwap")) {
                if (urlContains("chuserpwdwap")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd));
                }
            } else if (url.contains("accountPwdSec")) {
                if (urlContains("accountPwdSec")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_sectools));
                }
            } else if (url.contains("accountguard")) {
                if (urlContains("accountguard")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_accountguard));
                }
            }
        }

        // checks the initially loaded url, not the current page
        private boolean urlContains(String by) {
            return url.contains(by);
        }
    }

    @Override
    public boolean onBackPress() {
        // Back moves through the WebView's history first; the presenter's default back handling
        // runs only when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onBackPress();
    }
}
