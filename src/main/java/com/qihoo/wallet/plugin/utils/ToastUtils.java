/*
 * Posts a ToastRunnable for the context and message to a Handler on the context's main looper, so
 * callers on any thread can use it; a null context or message does nothing.
 */
package com.qihoo.wallet.plugin.utils;

import android.content.Context;
import android.os.Handler;

public final class ToastUtils {
    private ToastUtils() {
        throw new AssertionError();
    }

    public static void show(Context context, CharSequence message) {
        if (context != null) {
            if (message == null) {
                return;
            }

            (new Handler(context.getMainLooper())).post(new ToastRunnable(context, message));
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
