package com.qihoo360.accounts.ui.base.p;

/**
 * A user action (a tap) that a view hands to its presenter.
 */
public interface UserActionCallback {
    void call();
}
