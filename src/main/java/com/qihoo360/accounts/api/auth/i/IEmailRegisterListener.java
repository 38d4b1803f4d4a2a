package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of an e-mail registration; one that needs activation succeeds with the mail host.
 */
public interface IEmailRegisterListener extends IRegisterListener {
    void onRegSuccess(String mailHostUrl);
}
