package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Outcome of an account-server request that hands back its answer as it is.
 */
public interface ICommonListener {
    void onSuccess(RpcResponseInfo response);

    void onError(int errorType, int errorCode, String errorMessage);
}
