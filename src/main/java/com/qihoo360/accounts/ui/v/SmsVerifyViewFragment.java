/*
 * Builds the screen for entering an SMS code sent to a phone number, with the masked number shown
 * in the subtitle. The country and the mobile number come from the argument bundle. The presenter
 * wires sending and login through setSendSmsListener and setLoginListener, reads the code with
 * getSmsCode, and can fill it with fillSmsCode. The root view is inflated once and reused, so
 * these listeners stay attached across later onCreateView calls.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.SmsVerifyPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.v.ISmsVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(SmsVerifyPresenter.class)
public class SmsVerifyViewFragment extends ViewFragment implements ISmsVerifyView {
    private View mRootView;
    private Button mLoginBtn;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private Bundle mArgsBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The bundle is stored before initViews because the title calls read mArgsBundle; it must
        // be non-null, since initViews also reads the country and mobile from it.
        mArgsBundle = savedInstanceState;
        // The layout is inflated once and reused afterwards, with the cached root detached from
        // its old parent so that it can be added again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_verify, container, false);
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
        specialTitleBar.updateSpecialTitle(mArgsBundle,
                "qihoo_account_sms_verify_page_title",
                R.string.qihoo_accounts_sms_input_login_item);
        specialTitleBar.updateSpecialSubTitle(mArgsBundle,
                "qihoo_account_sms_verify_page_sub_title");
        // When the bundle carries no country, the activity's default country is used instead, so
        // country is never null on the next line.
        Country country = savedInstanceState.getParcelable("key.sms.country");
        if (country == null) {
            country = CountrySelectUtil.getDefaultCountry(mActivity);
        }
        String countryCode = country.getCountryCode();
        // The mobile number defaults to "", so a missing key never puts the text null into the
        // masked string.
        String mobile = savedInstanceState.getString("key.sms.mobile", "");
        // The subtitle is the prompt string, then one space, then the masked value of the country
        // code and mobile number joined with no separator.
        StringBuffer sb = new StringBuffer(ResourceReadUtils.getString(getAppViewActivity(),
                R.string.qihoo_accounts_sms_input_login_sub_item));
        sb.append(" ")
                .append(MobileMaskUtil.mask(countryCode + mobile));
        specialTitleBar.updateSpecialSubTitle(mArgsBundle,
                "qihoo_account_sms_verify_page_sub_title",
                sb.toString());
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // This screen has no captcha, so null is passed where the other screens pass their
        // CaptchaInputView.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, null);
        // After each text change, EditTextUtil decides, using the argument 6, when to tap the
        // login button. The tap goes through the listener installed by setLoginListener.
        EditTextUtil.setAfterTextChangedAction(6, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mMobileSmsCodeInputView);
        // The keyboard is requested for the code field so input can start without a tap.
        EditTextUtil.setKeyBoardVisiable(getAppViewActivity(), mMobileSmsCodeInputView.getInputEditText());
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        // The send-code action is owned by the code input widget rather than by a button in this
        // fragment.
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void setLoginListener(final UserActionCallback callback) {
        // Each call replaces the previous listener, and a null callback makes taps no-ops.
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
    public void fillSmsCode(String smsCode) {
        // The cursor is placed after the last character actually held by the widget, so a filled
        // "123456" ends with selection index 6.
        mMobileSmsCodeInputView.setInputValue(smsCode);
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue()
                .length());
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

}
