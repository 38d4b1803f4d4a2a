package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

/**
 * Answer to an account-service authorization check (CommonAccount.checkMobileApp).
 */
public class AuthInfo {
    public int errno;
    public String errmsg;
    public List<CsAuthResult> mAppList;

    public AuthInfo(int errno) {
        this.errno = errno;
    }
}
