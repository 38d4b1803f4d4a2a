/*
 * Builds the screen for completing account info, made of a phone input with a country picker, an
 * image captcha, an SMS code input, a password input, a complete button and a skip view. The
 * presenter reads the phone, country code, SMS code, captcha and password values. It shows the
 * captcha, starts the SMS countdown, and toggles the password input, skip view and country picker.
 * It also installs callbacks for phone focus changes, sending SMS, completing, skipping and
 * country selection. The root view is inflated and wired once and then reused.
 */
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
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(CompleteUserInfoPresenter.class)
public class CompleteUserInfoViewFragment extends ViewFragment implements ICompleteUserInfoView {

    private View mRootView;

    // 手机号输入框
    private PhoneInputView mPhoneInputView;
    // 验证码输入框
    private CaptchaInputView mCaptchaInputView;
    // 短信验证码输入框
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    // 密码输入框
    private PasswordInputView mPasswordInputView;
    //控件
    private View mCompleteView;//完成按钮
    private View mJumpView; //跳过按钮

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and builds the widgets. Later calls only detach the
        // kept root from its old parent so the new container can add it.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info, container, false);
            initView(savedInstanceState);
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
     * Uses a plain title bar with a fixed title and no bundle-driven texts. Pressing Enter in any
     * of the four inputs clicks mCompleteView. The action reads that field when the key is
     * pressed, which is after it is assigned at the end of this method.
     */
    private void initView(Bundle savedInstanceState) {
        final TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.updateTitle(R.string.qihoo_accounts_bind_phone_title);

        // 手机号输入框
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // 验证码输入框
        mCaptchaInputView = new CaptchaInputView(this, mRootView);

        // 短信验证码输入框
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);

        //用户密码输入框
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.setIsShowPsw(true);

        // 快捷键处理
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mCompleteView.performClick();
            }
        },mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);

        //完成按钮
        mCompleteView = mRootView.findViewById(R.id.login_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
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
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void showSmsCountdown() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void showPasswordView(boolean isVisiable) {
        // GONE rather than INVISIBLE, so a hidden password input takes no space in the layout.
        if(isVisiable) {
            mPasswordInputView.setVisibility(View.VISIBLE);
        } else {
            mPasswordInputView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPhoneFocusChangeListener(final UserActionCallback callback) {
        // The listener fires both when the field gains focus and when it loses it, and hasFocus is
        // not passed on. For example, tapping into the phone field and then out of it calls the
        // callback twice.
        EditTextUtil.setOnFocusChangeListener(mPhoneInputView.getInputEditText(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsCodeListener(UserActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void setCompleteUserInfoListener(final UserActionCallback callback) {
        // The callback is called without a null check, so the presenter must supply a non-null
        // one. Each call replaces the previous listener.
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setJumpClickListener(final UserActionCallback callback) {
        // As with the complete button, the callback must be non-null, because it is invoked
        // directly on click.
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void showCountry(String name, String number) {
        // The phone input's country field is set from the name argument.
        mPhoneInputView.setCountryCode(name);
    }

    @Override
    public void setSelectCountryListener(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }
}
