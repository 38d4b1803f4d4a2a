package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page that asks the user to activate the registered e-mail address.
 */
public interface IRegisterEmailActiveView {
    void setEmail(String email);

    void setActiveAction(UserActionCallback action);
}
