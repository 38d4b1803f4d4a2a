/*
 * Builds a row of third-party login icons, one inflated item per platform key that AuthUiApi
 * returns for a given value string. updateView clears and rebuilds the row on each call and skips
 * "qq" in landscape. bindItemView turns each key into a PassiveShowItem, hides auth-login
 * platforms that have no AuthApi handler, sets the icon, and marks the platform saved as the last
 * login. Clicks go to the listener from setAuthClickListener, which is read at click time, so it
 * can be set before or after updateView.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.oauth.AuthUiApi;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

import java.util.ArrayList;
import java.util.Locale;

public class AuthLoginInputView {

    private ViewFragment viewFragment;
    private LinearLayout inputLayout;
    private LayoutInflater layoutInflater;
    private final String lastLoginPlatform;
    private IAuthLoginView.IAuthClickListener clickListener = null;
    private LinearLayout titleLayout;

    public AuthLoginInputView(ViewFragment viewFragment, View rootView) {
        // The last login platform is read only once, here, so a newer login moves the marker only
        // in a new instance.
        lastLoginPlatform = new LastLoginPlatformSaver(viewFragment.getAppViewActivity()).getData();
        this.viewFragment = viewFragment;
        inputLayout = (LinearLayout) rootView.findViewById(R.id.auth_login_input_layout);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.auth_login_input_title_layout);

        layoutInflater = LayoutInflater.from(viewFragment.getAppViewActivity());
    }

    public void updateView(String values) {
        // Clearing comes before the null check, so a null platform list leaves the row empty
        // rather than showing stale icons.
        inputLayout.removeAllViews();
        ArrayList<String> platforms = AuthUiApi.getInstance().getItems(values);
        if (platforms == null) {
            return;
        }
        boolean isLand = viewFragment.getAppViewActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        for (String item : platforms) {
            // QQ login is hidden in landscape
            if (isLand && item.equals("qq")) {
                continue;
            }

            // The item is inflated against the container for its layout params but not attached,
            // then added before binding. A key with no PassiveShowItem therefore stays in the row
            // with no icon and no click handler.
            View view = layoutInflater.inflate(R.layout.auth_login_input_item, inputLayout, false);
            inputLayout.addView(view);

            bindItemView(view, item);
        }
    }

    private boolean isLastLoginPlatform(String currentPlatform) {
        // A null saved platform simply never matches, because equals returns false for a null
        // argument.
        return currentPlatform.equals(lastLoginPlatform);
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener listener) {
        clickListener = listener;
    }

    private void bindItemView(View view, final String value) {
        final PassiveShowItem item = PassiveShowItemFactory.getInstance().create(value);
        Log.d("LZC", "item:" + value);
        if (item == null) {
            Log.d("LZC", "null item:" + value);
            return;
        }
        // 不支持的平台不显示
        if (item.getProcessor().isAuthLogin()) { // 所有联合登录的图标
            AuthApi authApi = AuthApi.get(inputLayout.getContext().getApplicationContext());
            // Only auth-login processors are checked here; other items always stay visible. The
            // title row is shown once any auth-login item has a handler, and nothing here hides it
            // again on a later updateView.
            if (authApi.getHandler(item.getPlatformName()) == null) {
                Log.d("LZC", "gone item:" + value);
                view.setVisibility(View.GONE);
                return;
            } else {
                view.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
        ImageView icon = (ImageView) view.findViewById(R.id.auth_login_icon);
        Drawable icn = ResourceReadUtils.getDrawable(viewFragment.getAppViewActivity(), item.getMainIconRes());
        // The main icon is set as the ImageView's background, not its image.
        icon.setBackgroundDrawable(icn);

        ImageView lastIcon = (ImageView) view.findViewById(R.id.last_auth_login_icon);
        if (isLastLoginPlatform(item.getPlatformName())) {
            lastIcon.setVisibility(View.VISIBLE);
            // In a Chinese-language locale the marker keeps whatever image the item layout gives
            // it; any other language swaps in icon_last_auth_login.
            if (!"zh".equals(Locale.getDefault().getLanguage())) {
                lastIcon.setImageResource(R.drawable.icon_last_auth_login);
            }
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so items with and without the
            // marker take the same room.
            lastIcon.setVisibility(View.INVISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at tap time, so taps before a listener is set are ignored.
                if (clickListener != null) {
                    clickListener.call(item.getPlatformName(), item.getProcessor());
                }
            }
        });
    }

}
