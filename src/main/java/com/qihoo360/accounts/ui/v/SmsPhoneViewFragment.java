/*
 * Builds the phone-number entry screen that starts SMS login. It contains a country-code selector
 * with a phone field, a send-code button, an optional link to password login, alternative login
 * ways, an auth-login area and a protocol checkbox. The fragment serves three presenters at once
 * through IAuthLoginView, ILoginWayView and ISmsPhoneView, and each presenter reaches the widgets
 * through its own getters and setters. onCreateView inflates once and caches the root; initViews
 * then reads the argument bundle, which mArgsBundle must already hold because initAccountLoginTV
 * and initLoginWay read the field rather than a parameter.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter({SmsPhonePresenter.class,
        AuthLoginByAutoCompleteInfoPresenter.class,
        LoginWayPresenter.class})
public class SmsPhoneViewFragment extends ViewFragment implements IAuthLoginView, ILoginWayView,
        ISmsPhoneView {
    private View mRootView;
    private TextView mAccountLoginTV;
    private TextView mAccounhelpTV;
    private Bundle mArgsBundle;
    private PhoneInputView mPhoneInputView;
    private Button mSendMsgBtn;
    private AuthLoginInputView mAuthLoginInputView;
    private QihooLoginWayView mLoginWayView;
    private ProtocolView mProtocolView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // This must be assigned before initViews runs, since the title calls and the helper
        // methods read mArgsBundle instead of the parameter.
        mArgsBundle = savedInstanceState;
        // The root is inflated once and reused on later calls, after detaching it from any
        // previous parent, which keeps the listeners set by all three presenters attached.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent vParent = mRootView.getParent();
            if (vParent != null) {
                ((ViewGroup) vParent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle savedInstanceState) {
        SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView, savedInstanceState);
        // mArgsBundle and savedInstanceState refer to the same object at this point, so mixing
        // them across these title calls makes no difference.
        specialTitleBar.updateSpecialTitle(mArgsBundle,
                "qihoo_account_phone_login_page_title",
                R.string.qihoo_accounts_sms_verify_login_item);
        specialTitleBar.updateSpecialSubTitle(mArgsBundle,
                "qihoo_account_phone_login_page_sub_title",
                R.string.qihoo_accounts_default_sub_title);
        specialTitleBar.updateLogo(savedInstanceState);
        mPhoneInputView = new PhoneInputView(this, mRootView);
        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // Both helpers read mArgsBundle, which is why onCreateView sets it before calling
        // initViews.
        initAccountLoginTV();
        initLoginWay();
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        // This widget receives the same screen key that initLoginWay passes to the login-way view.
        mAuthLoginInputView.updateView("qihoo_account_sms_phone_login_view");
        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
        // Pressing Enter in the phone field taps the send button, so it follows the listener
        // installed by setSendSmsListener.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
                    @Override
                    public void execute() {
                        mSendMsgBtn.performClick();
                    }
                },
                mPhoneInputView);
    }

    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        // The flag defaults to false, so the password-login link is shown whenever the key is
        // missing. A tap switches to the phone-password login view and passes it the same argument
        // bundle.
        if (mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false)) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView("qihoo_account_phone_pwd_login_view",
                            mArgsBundle,
                            true);
                }
            });
        }
    }

    private void initLoginWay() {
        // The login-way widget gets the full argument bundle, so its configuration comes from the
        // same keys as the rest of this screen.
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_sms_phone_login_view");
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(final UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.showCountryCode(show);
    }

    @Override
    public void updateSelectedCountryInfo(String selectedCountryCode,
                                          String selectedCountryName) {
        // Only the country code is applied to the input; the country name argument is ignored.
        mPhoneInputView.setCountryCode(selectedCountryCode);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public void setPhoneNumber(String phone) {
        mPhoneInputView.setInputValue(phone);
        // The cursor is moved to the end after filling. setLastLoginPhoneNumber does not do this,
        // so its selection is whatever setInputValue leaves.
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
    }

    @Override
    public void setLastLoginPhoneNumber(String lastLoginCountryCode,
                                        String lastLoginCountryName, String lastLoginPhoneNumber) {
        // The last-used country code and number are prefilled together; the country name is not
        // used.
        mPhoneInputView.setCountryCode(lastLoginCountryCode);
        mPhoneInputView.setInputValue(lastLoginPhoneNumber);
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        // Each call replaces the previous listener, and a null callback makes taps no-ops.
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener listener) {
        mLoginWayView.setClickListener(listener);
    }
}
