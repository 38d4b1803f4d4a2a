/*
 * Builds the bind-mobile screen from a title bar, a phone input with a country picker, an image
 * captcha input, an SMS code input and a bind button. The presenter named in the annotation drives
 * the screen through the view interface. It reads the typed values and installs callbacks for the
 * country picker, SMS sending, captcha refresh and the bind button. The root view is inflated once
 * and kept across onCreateView calls, so the widgets built on it and the listeners set on them
 * stay with the same view when the fragment's view is created again.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(BindMobilePresenter.class)
public class BindMobileFragment extends ViewFragment implements IBindMobileView {

    //控件
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;//图片验证码输入框
    private MobileSmsCodeInputView mMobileSmsCodeInputView;//短信验证码输入框
    private Button mLoginBtn;//绑定按钮

    private View mRootView;

    /**
     * Holds the bundle passed into onCreateView, so that initViews can read the special title
     * texts from it.
     */
    private Bundle mArgsBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.mArgsBundle = savedInstanceState;
        // The first call inflates the layout and wires the widgets. Later calls reuse the kept
        // view and only detach it from its old parent, because a View can have one parent and
        // returning it while it is still attached would fail when the container adds it.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_bind_mobile, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent vp = mRootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * Runs once per inflated root. The SMS code input receives the captcha input as a constructor
     * argument. Pressing Enter in any of the three inputs clicks the bind button, so a keyboard
     * submit goes through the same listener as a tap.
     */
    private void initViews(Bundle mSavedInstanceState) {

        final SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView , mSavedInstanceState);
        //特殊文案的示例
        specialTitleBar
                .updateSpecialTitle(mArgsBundle, "qihoo_account_bind_mobile_page_title", R.string.qihoo_accounts_bind_phone_title);
        // Unlike the title call above, the subtitle call passes no fallback string resource.
        specialTitleBar
                .updateSpecialSubTitle(mArgsBundle,
                        "qihoo_account_bind_mobile_top_tips");
        specialTitleBar.updateLogo(mSavedInstanceState);

        // 手机号输入框
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // 验证码输入框
        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        // 短信验证码输入框
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);

        //绑定按钮
        mLoginBtn = (Button) mRootView.findViewById(R.id.bind_btn);

        // 快捷键处理
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }

    @Override
	public String getPhoneNumber() {
		return mPhoneInputView.getInputValue();
	}

    @Override
    public void setPhoneNumber(String phoneNum) {
        // After the number is set, the cursor is moved to the end of the phone edit text so that
        // further typing appends to it.
        mPhoneInputView.setInputValue(phoneNum);
        EditTextUtil.selectionEnd(mPhoneInputView.getInputEditText());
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
    public void setSendSmsListener(UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mMobileSmsCodeInputView.setInputValue(smsCode);
        // Places the cursor after the filled code. For example, a 6-character code leaves the
        // selection at index 6.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public void setBindMobileListener(final UserActionCallback callback) {
        // Replaces any earlier click listener on the button. A null callback makes a click do
        // nothing.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        // Shows the bitmap and registers the callback as the action for requesting a new captcha,
        // so each call replaces both.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public void updateSelectedCountryInfo(String name, String countryCode) {
        // The phone input's country field is set from the name argument.
        mPhoneInputView.setCountryCode(name);
    }


}
