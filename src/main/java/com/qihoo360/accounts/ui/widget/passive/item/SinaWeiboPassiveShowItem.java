/*
 * Describes the Sina Weibo login option: resource IDs for its icons, labels and colour, the
 * platform key "Sina", and a processor whose only custom step is building a SinaWeiboAuthListener.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.oauth.listener.SinaWeiboAuthListener;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;

public class SinaWeiboPassiveShowItem implements PassiveShowItem {

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Extends SampleAuthProcessor and overrides only createAuthListener, so every other
        // processor method comes from that base class.
        return new SampleAuthProcessor() {
            @Override
            public AuthListener createAuthListener(Context ctx, Bundle data,
                                                   AuthLoginListener listener) {
                // Creates a new listener on each call from the caller's context, bundle and login
                // listener.
                return new SinaWeiboAuthListener(ctx, data, listener);
            }
        };
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_weibo;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_sina;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_weibo;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_sina;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_weibo;
    }

    @Override
    public String getPlatformName() {
        // Matches the "Sina" key in PassiveShowItemFactory; map keys are case-sensitive, so "sina"
        // would not find this class.
        return "Sina";
    }
}
