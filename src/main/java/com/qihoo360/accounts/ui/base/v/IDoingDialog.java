package com.qihoo360.accounts.ui.base.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Content of the loading ("doing") dialog.
 */
public interface IDoingDialog {
    View onCreateDoingView(LayoutInflater inflater);

    TextView getDoingTextView();

    int getLoadingViewWidth(Context context);
}
