package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.PassiveAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.PassiveInputView;

/**
 * The small login dialog an app shows when a feature needs an account: one main login way and
 * up to three others, from the "|"-separated list in "qihoo_accounts_passive_login_items".
 */
@ViewPresenter(PassiveAuthLoginPresenter.class)
public class QihooAccountsPassiveLoginViewFragment extends ViewFragment implements IAuthLoginView {
    private View mRootView;
    private PassiveInputView mPassiveInputView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_passive_login, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle args) {
        TextView title = (TextView) mRootView.findViewById(R.id.qihoo_accounts_top_title);
        String text = args.getString("qihoo_accounts_passive_login_title");
        title.setText(TextUtils.isEmpty(text)
                ? ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_quick_login_default_title) : text);
        TextView subTitle = (TextView) mRootView.findViewById(R.id.qihoo_accounts_special_sub_title);
        String sub = args.getString("qihoo_accounts_passive_login_sub_title");
        subTitle.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
        subTitle.setText(sub);
        mRootView.findViewById(R.id.qihoo_accounts_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.exitForBack();
            }
        });
        mPassiveInputView = new PassiveInputView(this, mRootView);
        mPassiveInputView.updateView(args.getString("qihoo_accounts_passive_login_items"));
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mPassiveInputView.setAuthClickListener(listener);
    }
}
