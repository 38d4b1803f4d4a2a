package com.qihoo.wallet.plugin.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast; ToastUtils posts it to the main thread.
 */
public class ToastRunnable implements Runnable {

    private final Context context;
    private final CharSequence message;

    public ToastRunnable(Context context, CharSequence message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
