package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Outcome of a QucRpc request.
 */
public interface IQucRpcListener {
    void onRpcSuccess(RpcResponseInfo response);

    void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo response);
}
