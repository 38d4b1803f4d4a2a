package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;

/**
 * Closes the dialogs a page opened.
 */
public class CloseDialogUtil {

    /** From a callback: only while the activity is still alive. */
    public static void closeDialogsOnCallback(Activity activity, Dialog... dialogs) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        closeDialogsOnDestroy(dialogs);
    }

    /** While the page goes away: every dialog still showing is dismissed. */
    public static void closeDialogsOnDestroy(Dialog... dialogs) {
        if (dialogs == null) {
            return;
        }
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
