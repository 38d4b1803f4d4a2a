/*
 * Builds the error dialog view and its buttons. onCreateDialogView inflates the layout, hides the
 * three top-bar controls and keeps the inflater and child views. setDialogInfo then fills the
 * title, the message and one button per text, so it must come after onCreateDialogView. Each
 * button reports its index to the listener on click. An interceptor set before setDialogInfo
 * receives a handle for each button as it is created, letting it change that button's text or
 * enabled state.
 */
package com.qihoo360.accounts.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.v.IErrorDialog;

public class ErrorDialog implements IErrorDialog {

    private View dialogView;
    private LayoutInflater inflater;
    private TextView titleView;
    private LinearLayout buttonLayout;
    private TextView messageView;
    private OnErrorDialogClickListener clickListener;

    private OnErrorDialogBtnInterceptor btnInterceptor;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        this.inflater = inflater;
        dialogView = inflater.inflate(R.layout.qihoo_accounts_dialog_do_error, null, false);
        dialogView.findViewById(R.id.qihoo_accounts_top_back).setVisibility(View.GONE);
        dialogView.findViewById(R.id.qihoo_accounts_top_close).setVisibility(View.GONE);
        dialogView.findViewById(R.id.qihoo_accounts_top_right).setVisibility(View.GONE);
        buttonLayout = (LinearLayout) dialogView.findViewById(R.id.add_accounts_dialog_btn_layout);
        titleView = (TextView) dialogView.findViewById(R.id.qihoo_accounts_top_title);
        messageView = (TextView) dialogView.findViewById(R.id.add_accounts_dialog_error_message_text);
        return dialogView;
    }

    @Override
    public void setDialogInfo(OnErrorDialogClickListener listener, String title, CharSequence message, String... btnTexts) {
        this.clickListener = listener;
        // More than two buttons stack vertically, e.g. three texts give a vertical column, while
        // one or two sit side by side.
        if (btnTexts != null && btnTexts.length > 2)
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        else
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        final int length = btnTexts == null ? 0 : btnTexts.length;
        // A button's index is its position in btnTexts, e.g. the second text reports index 1 when
        // clicked.
        for (int i = 0; i < length; i++) {
            View btn = createButton(btnTexts[i], i);
            buttonLayout.addView(btn);
        }
        titleView.setText(title);
        // A null or empty message hides the message view instead of showing blank space.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void setOnErrorDialogBtnInterceptor(OnErrorDialogBtnInterceptor btnInterceptor) {
        this.btnInterceptor = btnInterceptor;
    }

    private View createButton(final String value, final int index) {
        TextView btn = (TextView) inflater.inflate(R.layout.error_dialog_btn_view, buttonLayout, false);
        final TextView view = btn;
        btn.setText(value);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the listener field at click time, so clicks go to the listener from the
                // latest setDialogInfo call.
                clickListener.onClick(index);
            }
        });
        // The interceptor is consulted only while buttons are created, so one set after
        // setDialogInfo does not reach buttons already built.
        if (btnInterceptor != null) {
            btnInterceptor.update(index, new ErrorDialogBtnView() {
                @Override
                public void setText(String text) {
                    view.setText(text);
                }

                @Override
                public void setEnable(boolean enable) {
                    view.setEnabled(enable);
                }

                @Override
                public String getText() {
                    // Returns the text the button was created with, not any text set later through
                    // setText.
                    return value;
                }
            });
        }
        return btn;
    }
}
