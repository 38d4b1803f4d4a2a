package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The SMS code row of a page that sends codes to a mobile number.
 */
public class MobileSmsCodeInputView extends SmsCodeInputView {

    public MobileSmsCodeInputView(ViewFragment viewFragment, View view, CaptchaInputView captchaInput) {
        super(viewFragment, view, captchaInput);
    }

    /** A code has just been sent: the captcha row goes and the resend countdown starts. */
    @Override
    public void showSmsCountdown120s() {
        super.showSmsCountdown120s();
        showSmsCountDown(System.currentTimeMillis());
    }
}
