package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs: a Dialog in the given theme that tells its kind
 * (0: road event, 2: introduction guide).
 */
public abstract class MainBaseDialog extends Dialog {

    public MainBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract int getDialogType();
}
