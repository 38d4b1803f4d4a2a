/*
 * Builds the row of alternative login options shown under a login screen. updateView rebuilds the
 * row from scratch on each call: it inflates three items from one layout (carrier one-tap, SMS
 * code, account/password), hides some based on flags in args, and tints their icons. It then adds
 * only the items that fit the screen named by enterViewKey. Each item click forwards a target view
 * key plus the same args to the listener from setClickListener, which may be set before or after
 * updateView because clicks read the field when they fire.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;

public class QihooLoginWayView {
    private ViewFragment fragment;
    private LinearLayout layout;
    private LayoutInflater inflater;
    private Bundle args;
    private ILoginWayView.ILoginWayClickListener clickListener;

    public QihooLoginWayView(ViewFragment fragment, View layout, Bundle args) {
        this.fragment = fragment;
        // Only the login_way_layout container inside the given view is kept; every item is added
        // to it.
        this.layout = layout.findViewById(R.id.login_way_layout);
        this.inflater = LayoutInflater.from(fragment.getAppViewActivity());
        this.args = args;
    }

    /**
     * 更新进入视图
     *
     * @param enterViewKey 当前进入的视图
     */
    public void updateView(String enterViewKey) {
        // Clears items from any earlier call, so repeated updateView calls don't stack duplicates.
        layout.removeAllViews();
        // Inflated with attachToRoot false so each item can be added conditionally below; items
        // not added for this screen are simply dropped.
        final View umcView = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, layout, false);
        final View smsView = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, layout, false);
        final View accountView = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, layout, false);

        // The carrier option shows only when args name a supported carrier way, ct_login or
        // cm_login; any other value or a missing key hides it.
        if ("ct_login".equals(args.getString("qihoo_account_umc_login_way"))
                || "cm_login".equals(args.getString("qihoo_account_umc_login_way"))) {
            umcView.setVisibility(View.VISIBLE);
        } else {
            umcView.setVisibility(View.GONE);
        }

        // Phone-only mode hides the account/password option; the flag defaults to false, so the
        // option shows when the key is absent.
        if (args.getBoolean("qihoo_account_is_only_phone_login", false)) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setVisibility(View.VISIBLE);
        }

        ImageView iconView = umcView.findViewById(R.id.qihoo_accounts_login_way_icon);
        // Wrapping with DrawableCompat lets the tint below work on older API levels as well.
        Drawable drawable = DrawableCompat.wrap(ResourceReadUtils.getDrawable(fragment.getAppViewActivity(), R.drawable.but_icon_umc));
        // A tint is applied only when the configured tint color is not fully transparent;
        // transparent leaves the drawable's own colors. The same tint color is used for all three
        // icons.
        if (ResourceReadUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != Color.TRANSPARENT) {
            // Despite its name, this holds a resolved color value, not a resource id, and it
            // becomes a single-state ColorStateList.
            int colorResId = ResourceReadUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint);
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorResId));
        }
        iconView.setImageDrawable(drawable);
        TextView textView = umcView.findViewById(R.id.qihoo_accounts_login_way_text);
        textView.setText(ResourceReadUtils.getString(fragment.getAppViewActivity(), R.string.qihoo_accounts_umc_login));

        iconView = smsView.findViewById(R.id.qihoo_accounts_login_way_icon);
        drawable = DrawableCompat.wrap(ResourceReadUtils.getDrawable(fragment.getAppViewActivity(), R.drawable.but_icon_sms));
        if (ResourceReadUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != Color.TRANSPARENT) {
            int colorResId = ResourceReadUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint);
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorResId));
        }
        iconView.setImageDrawable(drawable);
        textView = smsView.findViewById(R.id.qihoo_accounts_login_way_text);
        textView.setText(ResourceReadUtils.getString(fragment.getAppViewActivity(), R.string.qihoo_accounts_sms_verify_login_item));

        iconView = accountView.findViewById(R.id.qihoo_accounts_login_way_icon);
        drawable = DrawableCompat.wrap(ResourceReadUtils.getDrawable(fragment.getAppViewActivity(), R.drawable.but_icon_account));
        if (ResourceReadUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != Color.TRANSPARENT) {
            int colorResId = ResourceReadUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint);
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorResId));
        }
        iconView.setImageDrawable(drawable);
        textView = accountView.findViewById(R.id.qihoo_accounts_login_way_text);
        textView.setText(ResourceReadUtils.getString(fragment.getAppViewActivity(), R.string.qihoo_accounts_login_top_title));

        umcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    // Reads args at click time, so the target depends on the carrier way then.
                    // With neither value nothing is called, though updateView hides the item in
                    // that case.
                    if ("ct_login".equals(args.getString("qihoo_account_umc_login_way"))) {
                        clickListener.call("qihoo_account_umc_ct_login_view", args);
                    } else if ("cm_login".equals(args.getString("qihoo_account_umc_login_way"))) {
                        clickListener.call("qihoo_account_umc_cm_login_view", args);
                    }
                }
            }
        });

        smsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.call("qihoo_account_sms_phone_login_view", args);
                }
            }
        });

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.call("qihoo_account_login_view", args);
                }
            }
        });

        // Each branch adds, in a fixed order, the options other than the screen the user is
        // already on. The phone-password screen matches none of the three and gets all three, and
        // any unmatched key leaves the row empty.
        if ("qihoo_account_login_view".equals(enterViewKey)) {
            layout.addView(umcView);
            layout.addView(smsView);
        }

        if ("qihoo_account_umc_cm_login_view".equals(enterViewKey) || "qihoo_account_umc_ct_login_view".equals(enterViewKey)) {
            layout.addView(smsView);
            layout.addView(accountView);
        }

        if ("qihoo_account_sms_phone_login_view".equals(enterViewKey)) {
            layout.addView(umcView);
            layout.addView(accountView);
        }

        if ("qihoo_account_phone_pwd_login_view".equals(enterViewKey)) {
            layout.addView(umcView);
            layout.addView(smsView);
            layout.addView(accountView);
        }
    }

    /**
     * May be null; each click handler then does nothing.
     */
    public void setClickListener(ILoginWayView.ILoginWayClickListener listener) {
        this.clickListener = listener;
    }
}
