package com.qihoo360.accounts.sso.cli;

/**
 * What QihooAmMonitor hears from the account service's broadcasts.
 */
public interface IQihooAmMonitorListener {
    /** reason: 1 added, 2 removed, 3 updated; account: the account's hashCode. */
    void onAccountsChanged(int reason, int account);

    void onOperationCanceled(long requestSn);
}
