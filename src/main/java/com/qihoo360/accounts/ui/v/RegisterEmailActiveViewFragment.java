package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.RegisterEmailActivePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IRegisterEmailActiveView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * After an e-mail registration: names the address the activation mail went to and opens the
 * mailbox.
 */
@ViewPresenter(RegisterEmailActivePresenter.class)
public class RegisterEmailActiveViewFragment extends ViewFragment implements IRegisterEmailActiveView {
    private View mRootView;
    private TextView mEmailView;
    private View mActiveButton;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_register_email_active, container, false);
            TitleBar titleBar = new TitleBar(this, mRootView, args);
            titleBar.updateTitle(R.string.qihoo_accounts_register_email);
            mEmailView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_active_email);
            mActiveButton = mRootView.findViewById(R.id.qihoo_accounts_active_email_btn);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setEmail(String email) {
        mEmailView.setText(email);
    }

    @Override
    public void setActiveAction(final UserActionCallback action) {
        mActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }
}
