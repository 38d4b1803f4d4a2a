/*
 * Lays out the passive login screen from a '|'-separated list of platform keys. The first key that
 * resolves is bound to the large main login button, and up to three more are added as equal-weight
 * items in the other-methods layout. updateView removes only the views it added before, which it
 * tracks in otherItemViews, so other children of that layout survive repeated calls. getItem turns
 * keys into PassiveShowItem through a per-instance cache. Every click, on the main button or
 * another item, goes to the one listener from setAuthClickListener, which is read at tap time.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassiveInputView {

    /**
     * This count includes the main button, so at most three other items are added.
     */
    public static final int MAX_SHOW_AUTH_ITEMS = 4;

    private final ViewGroup otherLoginLayout;
    private final ImageView loginButtonIcon;
    private final View loginButton;
    private final TextView loginButtonName;
    private final View rootView;

    private Map<String, PassiveShowItem> itemCache = new HashMap<String, PassiveShowItem>();

    private final List<View> otherItemViews = new ArrayList<View>();

    private ViewFragment viewFragment;

    private IAuthLoginView.IAuthClickListener clickListener = null;

    public PassiveInputView(ViewFragment viewFragment, View rootView) {
        this.viewFragment = viewFragment;
        this.rootView = rootView;

        loginButton = this.rootView.findViewById(R.id.qihoo_accounts_main_login_btn);
        loginButtonIcon = (ImageView) this.rootView.findViewById(R.id.qihoo_accounts_main_login_btn_img);
        loginButtonName = (TextView) this.rootView.findViewById(R.id.qihoo_accounts_main_login_btn_show_name);

        otherLoginLayout = (ViewGroup) this.rootView.findViewById(R.id.qihoo_accounts_other_login_methods_layout);
    }

    public void updateView(String values) {
        if (TextUtils.isEmpty(values)) {
            return;
        }
        // split takes a regex, so the pipe must be escaped. Trailing empty strings are dropped, so
        // "a|b|" gives two keys.
        String[] items = values.split("\\|");
        if (items == null || items.length < 0) {
            return;
        }

        for (View oldView : otherItemViews) {
            otherLoginLayout.removeView(oldView);
        }
        otherItemViews.clear();

        int index = 0;
        // If no key resolves, this returns items.length. The loop below then does not run, and the
        // main button keeps its earlier binding.
        index = updateMainItem(items, 0);
        int size = 1;
        // size starts at 1 for the main button and grows only for resolved items, so unknown keys
        // use no slot. Example: "a|x|b|c|d|e" with x unknown puts a on the main button, skips x,
        // adds b, c and d, then stops at size 4, so e is dropped.
        for (index = index + 1; index < items.length && size < MAX_SHOW_AUTH_ITEMS; index++) {
            PassiveShowItem item = getItem(items[index]);
            if (item != null) {
                size++;
            }
            addOtherItem(item);
        }

    }

    /**
     * Binds the first available item to the main login button and returns its index.
     */
    private int updateMainItem(String[] items, int index) {
        // Each call moves one index forward, so the recursion goes at most items.length deep.
        if (index >= items.length) {
            return index;
        }
        final PassiveShowItem item = getItem(items[index]);
        if (item == null) {
            return updateMainItem(items, index + 1);
        }
        // A new listener replaces the old one on every update, so only the current main item
        // responds.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.call(item.getPlatformName(), item.getProcessor());
                }
            }
        });
        loginButtonIcon.setImageDrawable(ResourceReadUtils.getDrawable(viewFragment.getAppViewActivity(),
                item.getPassiveMainIconRes()));
        // The main icon is tinted with the item's own show colour.
        loginButtonIcon.setColorFilter(ResourceReadUtils.getColor(viewFragment.getAppViewActivity(),
                item.getShowColorResId()));

        loginButtonName.setText(ResourceReadUtils.getString(viewFragment.getAppViewActivity(), item.getMainShowNameRes()));

        return index;
    }

    private PassiveShowItem getItem(String value) {
        PassiveShowItem item = itemCache.get(value);
        // A key that resolved to null is stored as null; get then returns null again, so the
        // factory is asked anew on each lookup.
        if (item == null) {
            item = PassiveShowItemFactory.getInstance().create(value);
        }
        itemCache.put(value, item);
        return item;
    }

    private void addOtherItem(final PassiveShowItem item) {
        if (item == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(viewFragment.getAppViewActivity());
        View authShowItem = inflater.inflate(R.layout.qihoo_accounts_other_login_item, otherLoginLayout, false);

        ImageView icon = (ImageView) authShowItem.findViewById(R.id.qihoo_accounts_other_login_icon);
        icon.setImageDrawable(ResourceReadUtils.getDrawable(viewFragment.getAppViewActivity(), item.getIconRes()));

        TextView name = (TextView) authShowItem.findViewById(R.id.qihoo_accounts_other_show_name);
        name.setText(ResourceReadUtils.getString(viewFragment.getAppViewActivity(), item.getShowNameRes()));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on each item makes them share the container's space equally when it is a
        // LinearLayout.
        layoutParams.weight = 1;

        authShowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.call(item.getPlatformName(), item.getProcessor());
                }
            }
        });

        otherLoginLayout.addView(authShowItem, layoutParams);
        // This record is what lets the next updateView remove exactly these views.
        otherItemViews.add(authShowItem);
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener listener) {
        clickListener = listener;
    }

}
