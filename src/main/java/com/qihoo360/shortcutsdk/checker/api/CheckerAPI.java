/*
 * Public entry point that passes a shortcut existence check, with its callback and extras, to
 * CheckerImpl.
 */
package com.qihoo360.shortcutsdk.checker.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo360.shortcutsdk.checker.impl.CheckerImpl;

public class CheckerAPI {
    public static int check(Context context, Handler.Callback callback, Bundle extra) {
        return CheckerImpl.check(context,callback,extra);
    }
}
