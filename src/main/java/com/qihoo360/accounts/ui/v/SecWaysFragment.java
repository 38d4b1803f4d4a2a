package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;
import com.qihoo360.accounts.ui.widget.SecWayView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Lists the ways the account can be verified before a mobile number is bound; each way is a
 * row that opens its verification.
 */
@ViewPresenter(SecWaysPresenter.class)
public class SecWaysFragment extends ViewFragment implements ISecWaysView {
    private View mRootView;
    private LinearLayout mWaysLayout;
    private SecWayView mLoginEmailWay;
    private SecWayView mSecEmailWay;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sec_ways, container, false);
            TitleBar titleBar = new TitleBar(this, mRootView, args);
            titleBar.updateTitle(R.string.qihoo_accounts_sec_ways_title);
            mWaysLayout = (LinearLayout) mRootView.findViewById(R.id.qihoo_accounts_sec_ways_layout);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void showLoginEmailView(String email, UserActionCallback callback) {
        if (mLoginEmailWay == null) {
            mLoginEmailWay = new SecWayView(mActivity, mWaysLayout);
            mWaysLayout.addView(mLoginEmailWay.getRootView());
        }
        mLoginEmailWay.update(R.drawable.qihoo_accounts_sec_way_email,
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sec_ways_login_email), email, callback);
    }

    @Override
    public void showSecEmailView(String email, UserActionCallback callback) {
        if (mSecEmailWay == null) {
            mSecEmailWay = new SecWayView(mActivity, mWaysLayout);
            mWaysLayout.addView(mSecEmailWay.getRootView());
        }
        mSecEmailWay.update(R.drawable.qihoo_accounts_sec_way_email,
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sec_ways_sec_email), email, callback);
    }
}
