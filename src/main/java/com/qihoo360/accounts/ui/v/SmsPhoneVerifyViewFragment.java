/*
 * Builds the screen where the user enters an SMS code, and a captcha when one is requested, for a
 * phone number shown in a text view. It relays input and button taps to SmsPhoneVerifyPersenter
 * through the ISmsPhoneVerifyView methods. onCreateView inflates the layout once and keeps it in
 * mRootView, and initViews then wires the title, input widgets and protocol view from the argument
 * bundle. The presenter reads values through getSmsCode, getCaptcha and isProtocolChecked and
 * installs its actions through the set and show methods. Every one of those methods dereferences a
 * widget field, so none may run before initViews.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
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
import com.qihoo360.accounts.ui.base.p.SmsPhoneVerifyPersenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(SmsPhoneVerifyPersenter.class)
public class SmsPhoneVerifyViewFragment extends ViewFragment implements ISmsPhoneVerifyView {
    private View mRootView;
    private TextView mMaskMobileView;
    private Button mLoginBtn;
    private TextView mAccountLoginTV;
    private Bundle mArgsBundle;
    private ProtocolView mProtocolView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private CaptchaInputView mCaptchaInputView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The bundle handed in here is treated as the fragment's arguments, not only as restored
        // state: initViews reads the license and privacy URL keys from it, so it must be non-null
        // on first inflation.
        mArgsBundle = savedInstanceState;
        // The layout is inflated only once per fragment instance, so widget fields and presenter
        // listeners survive later calls. On reuse the cached root is detached from its old parent,
        // because a View can have only one parent and adding it to the new container would
        // otherwise throw IllegalStateException.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_verify_view, container, false);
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
        specialTitleBar.updateSpecialTitle(savedInstanceState, "qihoo_account_phone_login_page_title",
                R.string.qihoo_accounts_sms_verify_login);
        mMaskMobileView = (TextView) mRootView.findViewById(R.id.mask_mobile);
        // The captcha view must exist before the SMS code view, because MobileSmsCodeInputView
        // takes it as a constructor argument.
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // The account-login link is hidden unconditionally on this screen.
        initAccountLoginTV();
        // getString returns null when a key is absent, and ProtocolView receives such nulls
        // unchanged.
        String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
        String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
        // Pressing Enter in either the captcha or the SMS code field simulates a tap on the login
        // button. A keyboard submit therefore goes through whatever listener setLoginListener
        // installed, and does nothing before one is set.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
                    @Override
                    public void execute() {
                        mLoginBtn.performClick();
                    }
                },
                mCaptchaInputView,
                mMobileSmsCodeInputView);
    }

    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        mAccountLoginTV.setVisibility(View.GONE);
    }

    @Override
    public void setPhoneNumber(String phone) {
        // The text is shown exactly as passed; no formatting happens here.
        mMaskMobileView.setText(phone);
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        // The send-code action is handed to the code input widget rather than to a button owned by
        // this fragment.
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void fillSmsCode(String smsCode) {
        // After filling, the cursor is moved to the end of the text actually held by the widget,
        // so a filled "123456" gets selection index 6.
        mMobileSmsCodeInputView.setInputValue(smsCode);
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue()
                .length());
    }

    @Override
    public void setLoginListener(final UserActionCallback callback) {
        // Each call replaces the previous click listener, and a null callback turns taps into
        // no-ops instead of crashing.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        // Both the captcha image and the action for requesting a new one are set together, so a
        // refresh always uses the callback from the latest call.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }
}
