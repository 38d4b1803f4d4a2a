package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Content of an error dialog: a title, a message and a row of buttons.
 */
public interface IErrorDialog {

    interface OnErrorDialogClickListener {
        /** index: the button's position among the texts given to setDialogInfo. */
        void onClick(int index);
    }

    /** Lets a caller change a button as it is created (its text, whether it is enabled). */
    interface OnErrorDialogBtnInterceptor {
        void update(int index, ErrorDialogBtnView button);
    }

    interface ErrorDialogBtnView {
        void setText(String text);

        void setEnable(boolean enable);

        String getText();
    }

    View onCreateDialogView(LayoutInflater inflater);

    void setDialogInfo(OnErrorDialogClickListener listener, String title, CharSequence message, String... buttons);

    void setOnErrorDialogBtnInterceptor(OnErrorDialogBtnInterceptor interceptor);
}
