package com.qihoo360.accounts.base.common;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * Where the app keeps its own copy of the accounts the account service shares.
 */
public interface ILocalAccountsCallback {
    void addAccount(Context context, QihooAccount account);

    void removeAccount(Context context, QihooAccount account);

    QihooAccount[] getSavedAccounts(Context context);
}
