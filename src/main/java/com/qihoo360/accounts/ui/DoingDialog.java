/*
 * Supplies the loading view for IDoingDialog. onCreateDoingView inflates the layout and keeps it,
 * and getDoingTextView looks up the text inside that kept view, so it must be called after
 * onCreateDoingView. The dialog width comes from DialogWidthTools.
 */
package com.qihoo360.accounts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.tools.DialogWidthTools;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;

public class DoingDialog implements IDoingDialog {

    private View loadingView;

    @Override
    public TextView getDoingTextView() {
        return (TextView) loadingView.findViewById(R.id.dialog_rotate_text);
    }

    @Override
    public View onCreateDoingView(LayoutInflater inflater) {
        loadingView = inflater
                .inflate(R.layout.qihoo_accounts_dialog_doing, null, false);
        return loadingView;
    }

    /**
     * 返回对应的Dialog窗口大小
     *
     * @param context Context
     * @return Dialog窗口大小
     */
    @Override
    public int getLoadingViewWidth(Context context) {
        return DialogWidthTools.getWidthOfDialog(context);
    }
}
