package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page listing the ways to verify the account before a mobile number is bound.
 */
public interface ISecWaysView {
    void showLoginEmailView(String email, UserActionCallback callback);

    void showSecEmailView(String email, UserActionCallback callback);
}
