/*
 * Shows a loading placeholder view and turns the login type read from the fragment's bundle into a
 * platform item when the presenter supplies a click listener. The listener then receives that
 * item's platform name and processor. onCreateView must run before setAuthClickListener, because
 * it stores the login type that the lookup uses.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthBindPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

@ViewPresenter(AuthBindPresenter.class)
public class AuthBindViewFragment extends ViewFragment implements IAuthLoginView {
    private View mRootView;

    private String mLoginType;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            ViewParent vp = mRootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mRootView);
            }
        }
        // This is read again on every onCreateView. A missing key gives an empty string, and the
        // factory then receives that as the type.
        mLoginType = savedInstanceState.getString("qihoo_accounts_auth_login_type", "");
        return mRootView;
    }

    @Override
    public void setAuthClickListener(final IAuthClickListener l) {
        PassiveShowItem item = PassiveShowItemFactory.getInstance().create (mLoginType);
        if(item != null) {
            l.call(item.getPlatformName(),item.getProcessor());
        } else {
            // If the factory finds no item for this type, the listener is never called, and the
            // activity is asked to exit back with code 0 and no data.
            mActivity.exitForBack(0,null);
        }
    }
}
