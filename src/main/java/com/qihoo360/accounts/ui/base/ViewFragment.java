package com.qihoo360.accounts.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the account screens. AppViewActivity creates it by its key, binds the presenters
 * named by its ViewPresenter annotation and shows the view it builds.
 */
public abstract class ViewFragment {
    protected AppViewActivity mActivity;
    /** The page key it was created for and its depth in the page stack. */
    String mKey;
    int mIndex;
    private IJump jump;
    private boolean firstPage;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args);

    void setActivity(AppViewActivity activity) {
        this.mActivity = activity;
    }

    void setJump(IJump jump) {
        this.jump = jump;
    }

    void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    /** Whether this page is the bottom of the page stack. */
    public boolean isFirstPage() {
        return firstPage;
    }

    /** The key the activity files this page under: page key and depth, e.g. "qihoo_account_web_view2". */
    public String generateCurrentKey() {
        return mKey + mIndex;
    }

    /** True when the page wants no back button in its title bar. */
    public boolean isNotShowBack() {
        return false;
    }

    /** Leaves this page for the one below it. */
    public void backView() {
        mActivity.backView();
    }

    public AppViewActivity getAppViewActivity() {
        return mActivity;
    }

    public void showView(String pageKey, Bundle args) {
        showView(pageKey, args, false);
    }

    public void showView(String pageKey, Bundle args, boolean firstPage) {
        jump.jump(pageKey, args, firstPage);
    }
}
