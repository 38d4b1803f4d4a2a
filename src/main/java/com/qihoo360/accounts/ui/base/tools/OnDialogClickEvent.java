package com.qihoo360.accounts.ui.base.tools;

import android.app.Dialog;

/**
 * A tap on a dialog button; which is the button's index or id, as the dialog defines it.
 */
public interface OnDialogClickEvent {
    void onClick(Dialog dialog, int which);
}
