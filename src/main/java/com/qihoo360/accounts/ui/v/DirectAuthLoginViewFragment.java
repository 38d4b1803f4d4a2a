package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

/**
 * A third-party login with no page of its own: as soon as the presenter is ready, the login way
 * named by "qihoo_accounts_auth_login_type" is started, once.
 */
@ViewPresenter(DirectAuthLoginPresenter.class)
public class DirectAuthLoginViewFragment extends ViewFragment implements IAuthLoginView {
    private View mRootView;
    private String mLoginType;
    private boolean mStarted;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        mLoginType = args.getString("qihoo_accounts_auth_login_type", "");
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        PassiveShowItem item = PassiveShowItemFactory.getInstance().create(mLoginType);
        if (item != null) {
            listener.call(item.getPlatformName(), item.getProcessor());
        } else {
            mActivity.exitForBack(0, null);
        }
    }
}
