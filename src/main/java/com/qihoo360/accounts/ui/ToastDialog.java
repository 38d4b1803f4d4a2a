/*
 * Builds a toast-style dialog view with an optional message and a set of buttons that report their
 * index to a listener. onCreateDialogView inflates the layout and keeps the views and inflater
 * that setDialogInfo later fills. An optional interceptor, if set before setDialogInfo, gets a
 * handle to each button as it is created, so it can relabel or disable it.
 */
package com.qihoo360.accounts.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.v.IErrorDialog;

public class ToastDialog implements IErrorDialog {
    private View rootView;
    private OnErrorDialogClickListener clickListener;
    /**
     * Read only inside createButton, so an interceptor set after setDialogInfo affects no existing
     * button.
     */
    private OnErrorDialogBtnInterceptor btnInterceptor;
    private LayoutInflater inflater;
    private LinearLayout buttonLayout;
    private TextView toastText;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.qihoo_accounts_dialog_do_toast, null, false);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.add_accounts_dialog_btn_layout);
        toastText = (TextView) rootView.findViewById(R.id.add_accounts_dialog_toast_message_text);
        return rootView;
    }

    @Override
    public void setDialogInfo(OnErrorDialogClickListener l, String title, CharSequence message, String... buttons) {
        this.clickListener = l;
        // More than two buttons stack vertically and two or fewer sit side by side: three buttons
        // give a vertical column, two give a row.
        if (buttons != null && buttons.length > 2) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // A null array counts as zero buttons, so the loop is skipped.
        int length = buttons == null ? 0 : buttons.length;
        for (int i = 0; i < length; i++) {
            buttonLayout.addView(createButton(buttons[i], i));
        }
        // A null or empty message hides the text view entirely, with GONE, so it takes no space,
        // rather than showing blank.
        if (TextUtils.isEmpty(message)) {
            toastText.setVisibility(View.GONE);
        } else {
            toastText.setVisibility(View.VISIBLE);
            toastText.setText(message);
        }
    }

    @Override
    public void setOnErrorDialogBtnInterceptor(OnErrorDialogBtnInterceptor interceptor) {
        btnInterceptor = interceptor;
    }

    private View createButton(final String text, final int index) {
        final TextView view = (TextView) inflater.inflate(R.layout.error_dialog_btn_view,
                buttonLayout, false);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(index);
            }
        });

        if (btnInterceptor != null) {
            // The interceptor receives the button index and a handle that writes straight to this
            // button view.
            btnInterceptor.update(index, new ErrorDialogBtnView() {
                @Override
                public void setText(String btnText) {
                    view.setText(btnText);
                }

                @Override
                public void setEnable(boolean enable) {
                    view.setEnabled(enable);
                }

                @Override
                public String getText() {
                    // Returns the label passed to createButton, not the view's current text, so it
                    // stays the same after the interceptor calls setText.
                    return text;
                }
            });
        }

        return view;
    }
}
