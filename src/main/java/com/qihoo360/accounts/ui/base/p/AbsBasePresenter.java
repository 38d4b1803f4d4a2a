package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The logic of one page. AppViewActivity binds it to the page's view (T, which the page
 * implements), runs its lifecycle and gives it the back key and activity results first.
 */
public abstract class AbsBasePresenter<T> {
    protected T mView;
    protected AppViewActivity mActivity;
    protected IJump mJump;

    public void setActivity(AppViewActivity activity) {
        this.mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public void setView(ViewFragment view) {
        this.mView = (T) view;
    }

    public void setJumpManager(IJump jumpManager) {
        this.mJump = jumpManager;
    }

    public void onCreate(Bundle args) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** True when the presenter has handled the back key itself. */
    public boolean onBackPress() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showView(String pageKey, Bundle args) {
        showView(pageKey, args, false);
    }

    public void showView(String pageKey, Bundle args, boolean firstPage) {
        mJump.jump(pageKey, args, firstPage);
    }

    public void showView(String pageKey, Bundle args, int requestCode) {
        mJump.jump(pageKey, args, requestCode);
    }

    /** Opens the web page described by args (WebViewPageHelper.generateBundle). */
    public void toWebView(Bundle args, int requestCode) {
        showView("qihoo_account_web_view", args, requestCode);
    }
}
