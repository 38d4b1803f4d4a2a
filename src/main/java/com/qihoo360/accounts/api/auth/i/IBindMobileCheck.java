package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Outcome of checking a mobile number before it is bound: whether it is free, bound to another
 * account (which may or may not give it up), or may be bound to several accounts.
 */
public interface IBindMobileCheck {
    void onMobileUnregister(RpcResponseInfo info);

    void onMobileExistCanNotUnBind(RpcResponseInfo info);

    void onMobileExistCanUnBind(RpcResponseInfo info);

    void onMobileCouldMultiBindWithTips(RpcResponseInfo info);

    void onMobileCouldMultiBindNoTips(RpcResponseInfo info);

    void onErrorNoSuchStatus(int errorType, RpcResponseInfo info);

    void onError(int errorType, int errorCode, String errorMessage);
}
