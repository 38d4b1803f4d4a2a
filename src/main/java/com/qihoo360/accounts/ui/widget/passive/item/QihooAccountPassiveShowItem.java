/*
 * Describes the 360 account login option: resource IDs for its icons, labels and colour, the
 * platform key "default_360", and a processor that switches to the account login view instead of
 * creating an auth listener.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

public class QihooAccountPassiveShowItem implements PassiveShowItem {

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Built fresh on every call; the anonymous processor keeps no fields.
        return new IAuthListenerProcessor() {
            @Override
            public AuthListener createAuthListener(Context ctx, Bundle data,
                                                   AuthLoginListener listener) {
                // No auth listener is created; the option acts only through executeEvent.
                return null;
            }

            @Override
            public boolean isAuthLogin() {
                return false;
            }

            @Override
            public boolean executeEvent(String passiveName, AbsBasePresenter basePresenter,
                                        Bundle data) {
                // Shows the account login view and forwards data as given; passiveName is unused.
                basePresenter.showView("qihoo_account_login_view", data, false);
                return false;
            }
        };
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_account;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_360;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_account;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_360;
    }

    @Override
    public int getPassiveMainIconRes() {
        // Unlike the two phone items, this option uses its own account passive main icon.
        return R.drawable.icon_passive_main_account;
    }

    @Override
    public String getPlatformName() {
        // Same string as the "default_360" key in PassiveShowItemFactory, so create("default_360")
        // yields this class.
        return "default_360";
    }
}
