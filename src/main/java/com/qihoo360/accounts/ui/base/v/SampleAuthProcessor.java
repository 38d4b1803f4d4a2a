package com.qihoo360.accounts.ui.base.v;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

/**
 * A third-party authorization login way: subclasses only create the listener.
 */
public abstract class SampleAuthProcessor implements IAuthListenerProcessor {
    @Override
    public boolean isAuthLogin() {
        return true;
    }

    @Override
    public boolean executeEvent(String platformName, AbsBasePresenter presenter, Bundle args) {
        return false;
    }
}
