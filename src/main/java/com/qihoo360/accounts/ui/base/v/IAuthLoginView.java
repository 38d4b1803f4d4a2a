package com.qihoo360.accounts.ui.base.v;

/**
 * A page that offers third-party logins (QQ, WeChat, Weibo).
 */
public interface IAuthLoginView {

    interface IAuthClickListener {
        void call(String platformName, IAuthListenerProcessor processor);
    }

    void setAuthClickListener(IAuthClickListener listener);
}
