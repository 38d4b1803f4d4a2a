/*
 * Shows a prompt dialog whose view and buttons come from a pluggable IPromptDialog class
 * registered on the shared instance. showPromptDialog instantiates that class by reflection and
 * returns null if it is unset or cannot be created. It then wires button clicks to the caller's
 * listener together with the dialog, sizes the window with DialogWidthTools and shows it unless
 * the activity is finishing.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;

public class PromptDialogManager {
    private Class<? extends IPromptDialog> promptDialogClazz = null;

    private PromptDialogManager() {
    }

    private static class InstanceHolder {
        private static final PromptDialogManager instance = new PromptDialogManager();
    }

    public static PromptDialogManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setPromptDialog(Class<? extends IPromptDialog> promptDialog) {
        this.promptDialogClazz = promptDialog;
    }

    public Dialog showPromptDialog(final Activity activity, CharSequence contentMsg, final OnDialogClickEvent listener,
                                   String ...buttons) {
        Dialog errorDialog = null;
        IPromptDialog iPromptDialog = null;
        try {
            iPromptDialog = promptDialogClazz.newInstance();
        }catch (Exception e) {
            iPromptDialog = null;
        }
        if (iPromptDialog == null) {
            return errorDialog;
        }
        final Dialog alertdialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
        // Only touches outside are ignored; the dialog keeps its default cancel behaviour for the
        // back key.
        alertdialog.setCanceledOnTouchOutside(false);
        View inflate = iPromptDialog.onCreateDialogView(activity.getLayoutInflater());
        iPromptDialog.setDialogInfo(new IPromptDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int id) {
                // The listener is called without a null check, so callers must pass one; it
                // receives the dialog so it can dismiss it.
                listener.onClick(alertdialog, id);
            }
        }, contentMsg, buttons);
        alertdialog.setContentView(inflate);
        Window window = alertdialog.getWindow();
        window.setLayout(DialogWidthTools.getWidthOfDialog(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            alertdialog.show();
            return alertdialog;
        }
        return errorDialog;
    }
}
