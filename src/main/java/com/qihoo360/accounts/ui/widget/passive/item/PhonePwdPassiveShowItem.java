/*
 * Describes the phone-and-password login option: resource IDs for its icons, labels and colour,
 * the platform key "PhonePwd", and a processor that opens the phone password login view rather
 * than producing an auth listener.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

public class PhonePwdPassiveShowItem implements PassiveShowItem {

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Each call returns a new anonymous processor with no state.
        return new IAuthListenerProcessor() {
            @Override
            public AuthListener createAuthListener(Context ctx, Bundle data, AuthLoginListener listener) {
                // No auth listener is produced; this option acts only through executeEvent below.
                return null;
            }

            @Override
            public boolean executeEvent(String passiveName, AbsBasePresenter basePresenter, Bundle data) {
                // Shows the named view with the caller's bundle; passiveName is not read.
                basePresenter.showView("qihoo_account_phone_pwd_login_view", data, false);
                return false;
            }

            @Override
            public boolean isAuthLogin() {
                return false;
            }
        };
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_phone;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_phone_pwd;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_phone;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_phone_pwd;
    }

    @Override
    public int getPassiveMainIconRes() {
        // Reuses the same passive main icon as PhonePassiveShowItem.
        return R.drawable.icon_passive_main_sms;
    }

    @Override
    public String getPlatformName() {
        // Matches the "PhonePwd" key registered in PassiveShowItemFactory.
        return "PhonePwd";
    }
}
