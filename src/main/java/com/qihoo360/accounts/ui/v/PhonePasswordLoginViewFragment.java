/*
 * Shows the phone-and-password login page and serves as the view for three presenters at once:
 * phone-password login, auth login from autocomplete info, and the list of other login ways. The
 * presenters read the account, password and captcha through getters. They push captcha images,
 * country codes and the last used phone through setters and install click callbacks. The page
 * itself opens the forgotten-password and register screens. The layout is inflated and wired once,
 * and later onCreateView calls reuse it after detaching it from any old parent.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.base.v.IOverseaPhoneLoginView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * IOverseaPhoneLoginView 的实现类
 * 手机号密码登录界面
 *
 * @see IOverseaPhoneLoginView
 */
@ViewPresenter({PhonePasswordLoginPresenter.class, 
    AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class PhonePasswordLoginViewFragment extends ViewFragment implements
        IAuthLoginView, ILoginWayView, IOverseaPhoneLoginView {

    private AuthLoginInputView mAuthLoginInputView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private View mLoginBtn;
    private QihooLoginWayView mLoginWayView;

    private Bundle mArgsBundle;

    private SpecialTitleBar mTitleBar;

    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle args) {
        // Set before inflation because initViews and initLoginWay read it. It is updated on every
        // call, so the forgotten-password and register links, which read it at click time, pass on
        // the newest bundle.
        mArgsBundle = args;

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_phone_password_login,
                    container, false);

            // Runs only on the first inflation, so the title, subtitle and logo reflect the first
            // bundle's values.
            initViews(args);
        } else {
            // Detaches the reused root, since Android will not add a view that already has a
            // parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initViews(final Bundle args) {
        mTitleBar = new SpecialTitleBar(this, mRootView, args);
        mTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_phone_pwd_login_title",
                R.string.qihoo_accounts_phone_password_login_top_title);
        mTitleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_phone_pwd_login_sub_title");
        mTitleBar.updateLogo(args);

        initLoginWay();

        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_sms_phone_login_view");

        mPhoneInputView = new PhoneInputView(this, mRootView);
        // Starts with an empty country code, so until a code is set getAccount returns just the
        // trimmed phone digits.
        mPhoneInputView.setCountryCode("");
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mLoginBtn = mRootView.findViewById(R.id.login_btn);

        mRootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });

        // Enter in the phone, password or captcha input clicks the login button, so it only acts
        // once setLoginBtnOnClickListener has installed an action.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mPasswordInputView, mCaptchaInputView);

        TextView registerLink = (TextView) mRootView.findViewById(R.id.qihoo_accounts_register_link);
        setRegisterLink(registerLink);
    }

    private void initLoginWay() {
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_phone_pwd_login_view");
    }

    private void setRegisterLink(TextView view) {
        SpannableString spannableString = new SpannableString(
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_register_link_first));
        // Greys the whole first part. With a five-character first string the span covers 0 to 5,
        // and because it is exclusive at both ends, the text appended next does not take the grey
        // colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0,
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
        spannableStringBuilder.append(ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_register_link_end));
        view.setText(spannableStringBuilder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_mobile_register", mArgsBundle);
            }
        });
    }

    @Override
    public String getAccount() {
        // Joins the country code and the trimmed phone number with no separator; for example, code
        // +1 and input " 5551234 " give +15551234. getPhoneNumber below returns the raw input
        // without the code or trimming.
        return mPhoneInputView.getCountryCode() + mPhoneInputView.getInputValue().trim();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getInputValue().trim();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue().trim();
    }

    @Override
    public void showCaptcha(Bitmap captcha, UserActionCallback reCaptchAction) {
        mCaptchaInputView.showCaptcha(captcha);
        mCaptchaInputView.setReCaptchAction(reCaptchAction);
    }

    @Override
    public void setLoginBtnOnClickListener(final UserActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is called on each click without a null check, so the caller has to
                // pass a non-null one.
                action.call();
            }
        });
    }

    /**
     * @param code 区号
     * @param displayName 国家信息
     */
    @Override
    public void updateSelectedCountryInfo(String code, String displayName) {
        // Only the code reaches the phone input; displayName is not used here.
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    public void setCountryAction(UserActionCallback action) {
        mPhoneInputView.setCountryCodeClickAction(action);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public void setLastLoginPhone(String phoneCode, String phoneName, String phone) {
        // phoneName is not used. The cursor goes to the end of the restored number and focus then
        // moves to the password field, since the phone is already filled.
        mPhoneInputView.setCountryCode(phoneCode);
        mPhoneInputView.setInputValue(phone);

        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
        EditTextUtil.setViewFocus(mPasswordInputView.getInputEditText());
    }

    @Override
    public void setClickListener(ILoginWayView.ILoginWayClickListener clickListener) {
        mLoginWayView.setClickListener(clickListener);
    }

    @Override
    public void setAuthClickListener(IAuthLoginView.IAuthClickListener clickListener) {
        mAuthLoginInputView.setAuthClickListener(clickListener);
    }
}
