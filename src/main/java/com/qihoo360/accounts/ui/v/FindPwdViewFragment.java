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
import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IFindPwdView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Resets a forgotten password: the phone number, an SMS code sent to it (after a captcha when the
 * server asks for one) and the new password.
 */
@ViewPresenter(FindPwdPresenter.class)
public class FindPwdViewFragment extends ViewFragment implements IFindPwdView {
    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private View mResetButton;
    private View mOtherWaysButton;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd, container, false);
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
        TitleBar titleBar = new TitleBar(this, mRootView, args);
        titleBar.updateTitle(R.string.qihoo_accounts_login_forget_password);
        mPhoneInputView = new PhoneInputView(this, mRootView);
        String defaultPhone = args.getString(FindPwdPresenter.KEY_DEFAULT_PHONE_NUMBER);
        if (defaultPhone != null) {
            mPhoneInputView.setInputValue(defaultPhone);
        }
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mResetButton = mRootView.findViewById(R.id.reset_pwd_btn);
        mOtherWaysButton = mRootView.findViewById(R.id.other_way_btn);
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mResetButton.performClick();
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
    public void setSendSmsListener(UserActionCallback callback) {
        mSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void setResetPasswordListener(final UserActionCallback callback) {
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setCountryAction(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setOtherWaysAction(final UserActionCallback callback) {
        mOtherWaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }
}
