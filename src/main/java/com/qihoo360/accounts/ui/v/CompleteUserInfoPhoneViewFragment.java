/*
 * Builds a screen that asks for a phone number, made of a title bar, a phone input with a country
 * picker, a send-SMS button and a skip view. The presenter reads the country code and number and
 * sets the shown country name. It also shows or hides the skip view and the country picker, and
 * installs the actions for skip, country selection and sending the code. The root view is inflated
 * and wired once and then reused, and on later calls it is detached from its old parent first.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPhonePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoPhoneView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(CompleteUserInfoPhonePresenter.class)
public class CompleteUserInfoPhoneViewFragment extends ViewFragment implements ICompleteUserInfoPhoneView {

    private View mRootView;

    // 手机号输入框
    private PhoneInputView mPhoneInputView;

    //控件
    private View mSendSmsView;//发送短信验证码
    private View mJumpView; //跳过

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info_phone,
                    container,
                    false);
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
     * The Enter action reads mSendSmsView when a key is pressed, not when the action is
     * registered. The field is assigned further down in this method, so it is set before any key
     * press after setup. The title bar, title and subtitle all read from the same bundle.
     */
    private void initView(Bundle savedInstanceState) {
        final SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView , savedInstanceState);
        //特殊文案的示例
        specialTitleBar
                .updateSpecialTitle(savedInstanceState, "qihoo_account_bind_mobile_page_title", R.string.qihoo_accounts_bind_phone_title);
        specialTitleBar.updateSpecialSubTitle(savedInstanceState, "qihoo_account_bind_mobile_top_tips");
        specialTitleBar.updateLogo(savedInstanceState);

        // 手机号输入框
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // 快捷键处理
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mSendSmsView.performClick();
            }
        },mPhoneInputView);

        // Puts focus on the phone edit text so that input starts there.
        EditTextUtil.setViewFocus(mPhoneInputView.getInputEditText());

        //发送短信按钮
        mSendSmsView = mRootView.findViewById(R.id.send_sms_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);

        EditTextUtil.setKeyBoardVisiable(getAppViewActivity(),mPhoneInputView.getInputEditText());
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
    public void setJumpClickListener(final UserActionCallback callback) {
        // Unlike the send-SMS listener, this callback is invoked without a null check, so the
        // presenter must pass a non-null one.
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void showCountry(String name, String countryCode) {
        mPhoneInputView.setCountryCode(name);
    }

    @Override
    public void setSelectCountryListener(UserActionCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void setSendSmsCodeListener(final UserActionCallback callback) {
        // A null callback makes the send-SMS click do nothing. Each call replaces the previous
        // listener.
        mSendSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }
}
