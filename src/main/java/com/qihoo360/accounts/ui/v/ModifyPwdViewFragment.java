/*
 * Shows the password-change form and acts as the view for ModifyPwdPresenter. The presenter reads
 * the captcha, SMS code and new password through getters and fills in the masked mobile, a captcha
 * image or a received SMS code through setters. It also registers callbacks for the reset button,
 * the send-SMS action, the captcha refresh and the other-ways link. onCreateView builds or reuses
 * the root view and then wires the input helpers in initViews, so every getter and setter depends
 * on onCreateView having run first. Pressing enter in any of the three inputs clicks the reset
 * button, which runs whatever callback setResetPasswordListener installed.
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
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.ModifyPwdPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IModifyPwdView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter({ModifyPwdPresenter.class})
public class ModifyPwdViewFragment extends ViewFragment implements IModifyPwdView {

    private CaptchaInputView mCaptchaInputView;
    private TextView mMaskMobileView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private Button mModifyPwdBtn;
    private TextView mOtherWaysTV;
    private TitleBar mTitleBar;

    // Kept across onCreateView calls so the same inflated layout is reused instead of being
    // inflated again.
    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle args) {

        if (mRootView == null) {
            mRootView = inflater
                    .inflate(R.layout.view_fragment_modify_pwd,
                            container, false);
        } else {
            // A reused root may still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so the root is detached here before it is
            // returned.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // Runs on every call, not only after the first inflation, so the title bar and input
        // helpers are rebuilt each time around the same root view.
        initViews(args);

        return mRootView;
    }

    private void initViews(final Bundle args) {
        mTitleBar = new TitleBar(this, mRootView, args);
        mTitleBar.updateTitle(R.string.qihoo_accounts_modify_pwd_title);
        mMaskMobileView = (TextView) mRootView.findViewById(R.id.mask_mobile);
        // Created before the SMS code helper because that helper receives this captcha helper in
        // its constructor.
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);
        mModifyPwdBtn = ((Button) mRootView.findViewById(R.id.reset_pwd_btn));
        mOtherWaysTV = ((TextView) mRootView.findViewById(R.id.other_way_btn));

        // Binds enter on the captcha, SMS code and password inputs to a click on the reset button,
        // so enter only has an effect once setResetPasswordListener has installed a callback.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mModifyPwdBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public void setMobile(String mobile) {
        mMaskMobileView.setText(mobile);
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mMobileSmsCodeInputView.setInputValue(smsCode);
        // Puts the cursor after the filled code; for example, after filling 123456 the selection
        // is at index 6.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public void setResetPasswordListener(final UserActionCallback callback) {
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback leaves the button clickable but without effect.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap captcha, UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(captcha);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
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
    public void setOtherWaysAction(final UserActionCallback action) {
        mOtherWaysTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setOnBackClickListener(listener);
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

}
