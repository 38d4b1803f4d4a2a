package com.norbelix.mobile.lbs.aitraffic.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a confirm and a cancel button. Either button closes the dialog and then tells the
 * callback which one was pressed.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    public interface OnCallback {
        void onClick(boolean confirm);
    }

    private final String mMessage;
    private final String mConfirmText;
    private final String mCancelText;
    private final OnCallback mCallback;
    private Button mConfirmButton;

    public CustomDialog(Context context, String message, OnCallback callback) {
        this(context, message, "确定", "取消", callback);
    }

    public CustomDialog(Context context, String message, String confirmText, String cancelText, OnCallback callback) {
        super(context);
        mMessage = message;
        mConfirmText = confirmText;
        mCancelText = cancelText;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView message = new TextView(context);
        message.setText(mMessage);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, padding);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(mCancelText);
        cancel.setOnClickListener(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mConfirmButton = new Button(context);
        mConfirmButton.setText(mConfirmText);
        mConfirmButton.setOnClickListener(this);
        buttons.addView(mConfirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mCallback != null) {
            mCallback.onClick(v == mConfirmButton);
        }
    }
}
