package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IEmailRegisterView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * Registers an account for an e-mail address: the address, a password, a captcha when the server
 * asks for one and the agreement; a link leads back to mobile registration.
 */
@ViewPresenter(EmailRegisterPresenter.class)
public class EmailRegisterFragment extends ViewFragment implements IEmailRegisterView {
    private View mRootView;
    private QihooAccountInputView mEmailInputView;
    private PasswordInputView mPasswordInputView;
    private CaptchaInputView mCaptchaInputView;
    private ProtocolView mProtocolView;
    private View mRegisterButton;
    private View mMobileRegisterLink;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_email_register, container, false);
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
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, args);
        titleBar.updateSpecialTitle(args, "qihoo_account_email_register_page_title",
                R.string.qihoo_accounts_register_email);
        titleBar.updateSpecialSubTitle(args, "qihoo_account_email_register_page_sub_title");
        titleBar.updateLogo(args);
        mEmailInputView = new QihooAccountInputView(this, mRootView);
        mEmailInputView.getInputEditText().setHint(ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_register_email_input_hint));
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mProtocolView = new ProtocolView(this, mRootView, args.getString("qihoo_account_license_url"),
                args.getString("qihoo_account_privacy_url"));
        mRegisterButton = mRootView.findViewById(R.id.register_btn);
        mMobileRegisterLink = mRootView.findViewById(R.id.qihoo_accounts_register_mobile_link);
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mRegisterButton.performClick();
            }
        }, mEmailInputView, mPasswordInputView, mCaptchaInputView);
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public int getRegisterAccountColor() {
        return ResourceReadUtils.getColor(mActivity, R.color.qihoo_accounts_register_account_color);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public void setRegisterAction(final UserActionCallback action) {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public void setMobileRegisterAction(final UserActionCallback action) {
        mMobileRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }
}
