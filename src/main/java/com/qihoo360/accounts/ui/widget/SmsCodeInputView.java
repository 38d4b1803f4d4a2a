/*
 * Input row for an SMS verification code that adds a delete view and a send-code button to the
 * base InputLayout field. initView finds these views and sets the default button texts; callers
 * may replace the normal, countdown and send-again texts before calling showSmsCountDown, which
 * hands the button to SmsObserverUtil's timer. Tapping the send button only forwards to the
 * UserActionCallback given through setSendSmsCodeAction, so the caller decides when the countdown
 * starts.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class SmsCodeInputView extends InputLayout implements android.view.View.OnClickListener {

    protected View mDelView;

    protected TextView mSendSmsCodeView;

    protected UserActionCallback mSendSmsCodeAction;

    protected String mSendAgainText;

    /**
     * Countdown label template. It must contain %s, which the timer fills with the remaining
     * count.
     */
    protected String mCountDownFormatStr;

    protected Context mContext;

    /**
     * Optional captcha row that this view hides; it may be null.
     */
    private CaptchaInputView captchaInputView;

    public SmsCodeInputView(ViewFragment viewFragment, View view, CaptchaInputView captchaInput) {
        super(viewFragment, view);
        this.captchaInputView = captchaInput;
    }

    @Override
    protected void initView() {
        super.initView();

        // 查找删除按钮
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_sms_del);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(),
                mInputEditText,
                mDelView);                       

        // 查找发送验证码view
        mSendSmsCodeView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_send_sms_code);
        mSendSmsCodeView.setOnClickListener(this);

        mContext = mViewFragment.getAppViewActivity();
        // The default template is built here, so setSendCountDownTextFormat only matters after
        // initView has run.
        mCountDownFormatStr = buildCountDownFormat();
        // 缺省的文案
        mSendAgainText = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                R.string.qihoo_accounts_sms_code_send);
    }

    /**
     * Puts a %s placeholder between the localized text that goes before and after the number,
     * producing the default countdown template.
     */
    private String buildCountDownFormat() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                R.string.qihoo_accounts_register_down_sms_captcha_send_time_first));
        stringBuilder.append("%s");
        stringBuilder.append(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                R.string.qihoo_accounts_register_down_sms_captcha_send_time_last));
        return stringBuilder.toString();
    }

    public void setSendSmsCodeAction(UserActionCallback action) {
        mSendSmsCodeAction = action;
    }

    /*
     * @param messages @String: 正常的文案描述
     */
    public void setSendNormalText(String messages) {
        // Null or empty text is ignored, so the button keeps its current label.
        if (!TextUtils.isEmpty(messages)) {
            mSendSmsCodeView.setText(messages);
        }
    }

    /*
     * @param mesages @String: 倒数阶段的文案描述的模板%s 一定好是包含着%s的. 因为倒数过程中需要填充倒数的数字.
     */
    public void setSendCountDownTextFormat(String mesages) {
        if (TextUtils.isEmpty(mesages)) {
            return;
        }
        // 校验模板的规范性.
        if (!mesages.contains("%s")) {
            return;
        }
        mCountDownFormatStr = mesages;
    }

    /**
     * Null or empty text keeps the current send-again label, which defaults to the normal send
     * text.
     */
    public void setSendAgainText(String messages) {
        if (!TextUtils.isEmpty(messages)) {
            mSendAgainText = messages;
        }
    }

    /**
     * The template and send-again text are read at call time, so setters must run before this call
     * to affect this countdown.
     */
    public void showSmsCountDown(long time) {
        SmsObserverUtil.startCodeTimer(mSendSmsCodeView,
                time,
                mCountDownFormatStr,
                mSendAgainText);
    }

    @Override
    public void onClick(View view) {
        // With no action set, taps on the send button do nothing.
        if (mSendSmsCodeAction != null) {
            mSendSmsCodeAction.call();
        }
    }

    /**
     * Starts no timer here; it only hides the captcha input when that view exists and is visible.
     */
    protected void showSmsCountdown120s() {
        hideCaptchaInput();
    }

    /**
     * Tells the base InputLayout which edit text and layout ids to use for this row.
     */
    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_sms_code;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_sms_code_input_layout;
    }

    public void setInputEditTextSelection(int position) {
        getInputEditText().setSelection(position);
    }

    public void setInputEditTextHint(String hint) {
        getInputEditText().setHint(hint);
    }

    private void hideCaptchaInput() {
        if (null != captchaInputView) {
            if (captchaInputView.isVisible()) {
                captchaInputView.setVisibility(View.GONE);
            }
        }
    }

}
