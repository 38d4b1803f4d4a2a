/*
 * One tappable row for a security-check option, with an icon, a title and a subtitle. The row is
 * inflated once in the constructor without being attached, so the caller must add getRootView() to
 * a parent itself. update can be called again to fill or refill the row.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * <pre>
 *     desc   : 密保验证方式的view
 * </pre>
 */
public class SecWayView {
    private View rootView;
    private ImageView labelView;
    private TextView titleView;
    private TextView subtitleView;

    public SecWayView(final Context context, final ViewGroup root) {
        initViews(context, root);
    }

    private void initViews(Context context, ViewGroup root) {
        rootView = LayoutInflater.from(context).inflate(R.layout.sec_way_view, root, false);
        labelView = rootView.findViewById(R.id.qihoo_accounts_sec_way_label);
        titleView = rootView.findViewById(R.id.qihoo_accounts_sec_way_title);
        subtitleView = rootView.findViewById(R.id.qihoo_accounts_sec_way_subtitle);
    }

    /**
     * Each call replaces the click listener; a null callback gives a row that does nothing when
     * tapped.
     */
    public void update(@DrawableRes final int labelResId, String title, String subtitle, final UserActionCallback callback) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.call();
                }
            }
        });

        // -1 means keep the current label; any other id is first mapped through
        // ResourceReadUtils.getImageResId before use.
        if (labelResId != -1) {
            int resId = ResourceReadUtils.getImageResId(rootView.getContext(), labelResId);
            labelView.setBackgroundResource(resId);
        }

        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public View getRootView() {
        return rootView;
    }
}
