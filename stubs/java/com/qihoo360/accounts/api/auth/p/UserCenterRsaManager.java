package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.AccountServer;

/**
 * Stand-in for the account SDK's holder of the account server's RSA public key, with which
 * passwords are encrypted before they are sent. The key comes from the in-process server.
 */
public class UserCenterRsaManager {
    private String rsaPubKey;

    public void initPubKey(Context context) {
        rsaPubKey = AccountServer.rsaPublicKey();
    }

    public String getRsaPubKey() {
        return rsaPubKey;
    }
}
