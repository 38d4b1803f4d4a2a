package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.QihooAccount;

/**
 * The account-name login page, with the accounts signed in before on this device.
 */
public interface IAccountLoginView extends IPasswordLoginView {
    void setAccount(String account);

    void setPassword(String password);

    void showLastLoggedAccount(boolean show);

    void updateSavedAccounts(QihooAccount[] accounts);

    void onLoginSuccess();
}
