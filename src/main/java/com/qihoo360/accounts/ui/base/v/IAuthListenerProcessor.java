package com.qihoo360.accounts.ui.base.v;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

/**
 * What a login way does when tapped: a third-party authorization (isAuthLogin, with the listener
 * it creates) or a custom event such as opening another login page.
 */
public interface IAuthListenerProcessor {
    AuthListener createAuthListener(Context context, Bundle args, AuthLoginListener listener);

    boolean isAuthLogin();

    boolean executeEvent(String platformName, AbsBasePresenter presenter, Bundle args);
}
