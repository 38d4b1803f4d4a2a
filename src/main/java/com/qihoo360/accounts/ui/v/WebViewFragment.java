/*
 * Hosts a WebView page under a title bar that has a back button and a loading indicator.
 * WebViewPresenter drives the page through getWebView and reports progress back through
 * onPageStarted, onPageFinished and onUpdateTitle. Unlike the other screens here, onCreateView
 * reruns initView on every call, not only on first inflation. Each call therefore re-reads the
 * title from the bundle, attaches a new back listener, builds a new TitleBar and shows the loading
 * indicator again.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.WebViewPresenter;
import com.qihoo360.accounts.ui.base.v.IWebView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(WebViewPresenter.class)
public class WebViewFragment extends ViewFragment implements IWebView {
    private String mTitle;
    private View mRootView;
    private TitleBar mTitleBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the inflation is cached; the title and view setup below run on every call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_webview,
                    container,
                    false);
        } else {
            ViewParent vParent = mRootView.getParent();
            if (vParent != null) {
                ((ViewGroup) vParent).removeView(mRootView);
            }
        }

        // The bundle must be non-null here; a missing "title" key leaves mTitle null.
        mTitle = savedInstanceState.getString("title");
        initView(savedInstanceState);
        return mRootView;
    }

    private void initView(Bundle savedInstanceState) {
        // The top back button calls onBackPressed, the same action that backView performs.
        mRootView.findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        mTitleBar = new TitleBar(this, mRootView, savedInstanceState);
        mTitleBar.updateTitle(mTitle);
        // Loading is shown from the start and stays visible until onPageFinished calls endLoading.
        mTitleBar.showLoading();
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public void backView() {
        mActivity.onBackPressed();
    }

    @Override
    public WebView getWebView() {
        // The WebView is looked up from the root on every call rather than kept in a field.
        return (WebView) mRootView.findViewById(R.id.web_view);
    }

    @Override
    public void onPageFinished() {
        mTitleBar.endLoading();
    }

    @Override
    public void onPageStarted() {
        mTitleBar.showLoading();
    }

    @Override
    public void onUpdateTitle(String newTitle) {
        mTitleBar.updateTitle(newTitle);
    }
}
