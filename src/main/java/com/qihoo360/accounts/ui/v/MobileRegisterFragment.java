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
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * Registers an account for a mobile number: the number, an SMS code sent to it, a password and
 * the agreement; a link leads to e-mail registration.
 */
@ViewPresenter(MobileRegisterPresenter.class)
public class MobileRegisterFragment extends ViewFragment implements IMobileRegisterView {
    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private ProtocolView mProtocolView;
    private View mRegisterButton;
    private View mEmailRegisterLink;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_mobile_register, container, false);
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
        titleBar.updateSpecialTitle(args, "qihoo_account_mobile_register_page_title",
                R.string.qihoo_accounts_register_top_title);
        titleBar.updateSpecialSubTitle(args, "qihoo_account_mobile_register_page_sub_title");
        titleBar.updateLogo(args);
        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mProtocolView = new ProtocolView(this, mRootView, args.getString("qihoo_account_license_url"),
                args.getString("qihoo_account_privacy_url"));
        mRegisterButton = mRootView.findViewById(R.id.register_btn);
        mEmailRegisterLink = mRootView.findViewById(R.id.qihoo_accounts_register_email_link);
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mRegisterButton.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mSmsCodeInputView.getInputValue();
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
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public int getRegisterAccountColor() {
        return ResourceReadUtils.getColor(mActivity, R.color.qihoo_accounts_register_account_color);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.showCountryCode(show);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mSmsCodeInputView.setInputValue(smsCode);
        mSmsCodeInputView.inputSelectionEnd();
    }

    @Override
    public void setCountryAction(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setSendSmsListener(UserActionCallback callback) {
        mSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void setRegisterAction(final UserActionCallback callback) {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void showEmailRegisterLink(boolean show, final UserActionCallback callback) {
        mEmailRegisterLink.setVisibility(show ? View.VISIBLE : View.GONE);
        mEmailRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }
}
