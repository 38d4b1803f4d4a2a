/*
 * Builds a prompt dialog view that shows a message and a row of buttons, each of which reports its
 * own position to one shared click listener. onCreateDialogView must run first, because it
 * inflates the layout and keeps the inflater, message view and button container that setDialogInfo
 * and createButton then use.
 */
package com.qihoo360.accounts.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.v.IPromptDialog;

public class PromptDialog implements IPromptDialog {
    private View rootView;
    private TextView messageText;
    private LinearLayout buttonLayout;
    private LayoutInflater inflater;
    private OnErrorDialogClickListener clickListener;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.qihoo_accounts_dialog_prompt, null, false);
        messageText = (TextView) rootView.findViewById(R.id.qihoo_accounts_dialog_prompt_message);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.add_accounts_dialog_btn_layout);
        return rootView;
    }

    @Override
    public void setDialogInfo(OnErrorDialogClickListener listener, CharSequence message, String... buttons) {
        this.clickListener = listener;
        messageText.setText(message);
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttonLayout.addView(createButton(buttons[i], i));
            }
        }
    }

    private View createButton(String text, final int index) {
        // Inflating with buttonLayout as parent but without attaching gives the button layout
        // params suited to that container, and addView in setDialogInfo attaches it.
        TextView btn = (TextView) inflater.inflate(R.layout.prompt_dialog_btn_view,
                buttonLayout, false);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured index is the button's position in the array: for buttons ("Cancel",
                // "OK"), tapping OK reports 1.
                clickListener.onClick(index);
            }
        });
        return btn;
    }
}
