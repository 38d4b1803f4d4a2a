package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Outcome of a token refresh.
 */
public interface IRefreshListener {
    void onRefreshSuccess(UserTokenInfo info);

    void onRefreshError(int errorType, int errorCode, String errorMessage);

    /** The server no longer accepts the Q/T pair. */
    void onInvalidQT(int errorType, int errorCode, String errorMessage);

    void onInvalidQT(String errorMessage);
}
