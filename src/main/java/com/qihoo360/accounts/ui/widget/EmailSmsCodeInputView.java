package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The code row of a page that mails its codes; it has no captcha row.
 */
public class EmailSmsCodeInputView extends SmsCodeInputView {

    public EmailSmsCodeInputView(ViewFragment viewFragment, View view) {
        super(viewFragment, view, null);
    }

    /** A code has just been mailed: the resend countdown starts. */
    @Override
    public void showSmsCountdown120s() {
        super.showSmsCountdown120s();
        showSmsCountDown(System.currentTimeMillis());
    }
}
