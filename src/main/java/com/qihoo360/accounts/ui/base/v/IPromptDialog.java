package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Content of a prompt dialog: a message and a list of choices.
 */
public interface IPromptDialog {

    interface OnErrorDialogClickListener {
        void onClick(int index);
    }

    View onCreateDialogView(LayoutInflater inflater);

    void setDialogInfo(OnErrorDialogClickListener listener, CharSequence message, String... buttons);
}
