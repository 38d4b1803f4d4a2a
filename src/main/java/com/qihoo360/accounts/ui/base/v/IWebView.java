package com.qihoo360.accounts.ui.base.v;

import android.webkit.WebView;

/**
 * A page that shows a web page of the account service.
 */
public interface IWebView {
    WebView getWebView();

    void onPageFinished();

    void onPageStarted();

    void onUpdateTitle(String title);
}
