package com.qihoo360.accounts.sso;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

/**
 * Stands in front of the app's account listener on the SSO login screens: an account that signs
 * in or registers is first shared through the account service, then the app's listener (if any)
 * decides as before.
 */
public class ProxyAccountListener implements IAccountListener {
    private transient QihooSsoAPI ssoApi;
    private final IAccountListener listener;

    public ProxyAccountListener(QihooSsoAPI ssoApi, IAccountListener listener) {
        this.ssoApi = ssoApi;
        this.listener = listener;
    }

    @Override
    public boolean handleLoginError(int errorType, int errorCode, String errorMessage) {
        return listener != null && listener.handleLoginError(errorType, errorCode, errorMessage);
    }

    @Override
    public boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo info) {
        share(activity, info);
        return listener != null && listener.handleLoginSuccess(activity, info);
    }

    @Override
    public boolean handleRegisterError(int errorType, int errorCode, String errorMessage) {
        return listener != null && listener.handleRegisterError(errorType, errorCode, errorMessage);
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo info) {
        share(activity, info);
        return listener != null && listener.handleRegisterSuccess(activity, info);
    }

    private void share(AppViewActivity activity, UserTokenInfo info) {
        if (info == null) {
            return;
        }
        if (ssoApi == null && activity != null) {
            ssoApi = QihooSsoAPI.getInstance(activity);
        }
        if (ssoApi != null) {
            ssoApi.attachAccount(info.toQihooAccount());
        }
    }
}
