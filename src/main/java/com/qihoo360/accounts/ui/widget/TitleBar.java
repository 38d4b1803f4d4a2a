package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * The title row of a page: back (hidden on the first page unless "qihoo_account_force_show_back"),
 * close (hidden with "qihoo_account_is_hide_close_img"), the title and a loading bar.
 */
public class TitleBar {
    protected final ViewFragment mViewFragment;
    private final TextView titleView;
    private final View loadingView;
    private final View backView;

    public TitleBar(final ViewFragment viewFragment, View rootView, Bundle args) {
        this.mViewFragment = viewFragment;
        titleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_top_title);
        loadingView = rootView.findViewById(R.id.qihoo_accounts_horizonal_progressbar);
        View back = rootView.findViewById(R.id.qihoo_accounts_top_back);
        backView = back;
        View close = rootView.findViewById(R.id.qihoo_accounts_top_close);
        boolean forceBack = args != null && args.getBoolean("qihoo_account_force_show_back", false);
        boolean hideClose = args != null && args.getBoolean("qihoo_account_is_hide_close_img", false);
        if (back != null) {
            back.setVisibility(viewFragment.isNotShowBack() || viewFragment.isFirstPage() && !forceBack
                    ? View.GONE : View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewFragment.getAppViewActivity().onBackPressed();
                }
            });
        }
        if (close != null) {
            close.setVisibility(hideClose ? View.GONE : View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewFragment.getAppViewActivity().exitForBack();
                }
            });
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        if (backView != null) {
            backView.setOnClickListener(listener);
        }
    }

    public void updateTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void updateTitle(int titleResId) {
        updateTitle(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), titleResId));
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void endLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
