package com.qihoo360.accounts.ui.base;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * Where the accounts shared between apps are read, added and deleted.
 */
public interface IAccountManager {

    interface IAccountManagerListener<T> {
        void onResult(T result);
    }

    void getAccounts(Context context, IAccountManagerListener<QihooAccount[]> listener);

    void addAccounts(Context context, QihooAccount account, IAccountManagerListener<Boolean> listener);

    void deleteAccounts(Context context, QihooAccount account, IAccountManagerListener<Boolean> listener);
}
