package com.qihoo360.accounts.sso.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;

/**
 * Creates the account list of the SSO dialog, at most three and a half rows high.
 */
public class MaxHeightListViewHelper implements QihooAccountFactory.ViewHelper {
    private static final float MAX_HEIGHT_DP = 3.5f * 56;

    @Override
    public View createView(Context context, AttributeSet attrs) {
        MaxHeightListView view = new MaxHeightListView(context, attrs);
        view.setMaxHeight((int) (MAX_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f));
        return view;
    }
}
