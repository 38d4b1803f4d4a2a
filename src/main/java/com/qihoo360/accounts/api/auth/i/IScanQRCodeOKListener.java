package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Outcome of confirming a scanned login QR code.
 */
public interface IScanQRCodeOKListener {
    void onSuccess(RpcResponseInfo info);

    void onErrorQRExpire(int errorType, int errorCode, String errorMessage);

    void onErrorQRUsed(int errorType, int errorCode, String errorMessage);

    void onErrorNotLogin(int errorType, int errorCode, String errorMessage);

    void onErrorLackUserInfo(int errorType, int errorCode, String errorMessage);

    void onOthersError(int errorType, int errorCode, String errorMessage);
}
