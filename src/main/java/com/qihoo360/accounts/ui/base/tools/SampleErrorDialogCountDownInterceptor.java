/*
 * Disables one chosen error-dialog button for six seconds, showing the remaining seconds after its
 * label, then restores it.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.os.CountDownTimer;

import com.qihoo360.accounts.ui.base.v.IErrorDialog;

/**
 * 一个简单的错误提示框 按钮倒计时实现
 */
public class SampleErrorDialogCountDownInterceptor implements IErrorDialog.OnErrorDialogBtnInterceptor {
    private int buttonIndex = -1;
    private CountDownTimer countDownTimer;
    private String savedText;

    public SampleErrorDialogCountDownInterceptor(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void update(int index, IErrorDialog.ErrorDialogBtnView commonBtnView) {
        if (index == buttonIndex) {
            startCountDown(commonBtnView);
        }
    }

    private void startCountDown(final IErrorDialog.ErrorDialogBtnView button) {
        button.setEnable(false);
        // A restart cancels the running timer and keeps the saved label, since the button now
        // shows countdown text that must not become the new label.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        } else {
            savedText = button.getText();
        }
        final String originalText = savedText;
        // %s takes the whole seconds left, so a label OK reads OK(3s) with 3 s remaining.
        final String countDownFormat = originalText + "(%ss)";
        countDownTimer = new CountDownTimer(6000L, 1000) {

            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                button.setText(String.format(countDownFormat, String.valueOf(second)));
            }

            public void onFinish() {
                button.setEnable(true);
                button.setText(originalText);
                countDownTimer = null;
            }
        }.start();
    }
}
