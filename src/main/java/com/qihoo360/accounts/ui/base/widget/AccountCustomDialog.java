package com.qihoo360.accounts.ui.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A dialog that can give up after a while: with a timeout set, the timeout listener is told once
 * the dialog has been showing that long.
 */
public class AccountCustomDialog extends Dialog {

    public interface ITimeoutListener {
        void onTimeout(Dialog dialog);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeoutMillis;
    private ITimeoutListener timeoutListener;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && timeoutListener != null) {
                timeoutListener.onTimeout(AccountCustomDialog.this);
            }
        }
    };

    public AccountCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setTimeout(long millis) {
        this.timeoutMillis = millis;
    }

    public void setTimeoutListener(ITimeoutListener listener) {
        this.timeoutListener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(timeoutTask);
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutTask, timeoutMillis);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
