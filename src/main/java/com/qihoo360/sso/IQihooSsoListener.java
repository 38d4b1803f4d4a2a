package com.qihoo360.sso;

/**
 * State of the connection to the account service.
 */
public interface IQihooSsoListener {
    void onServiceConnected();

    void onServiceDisconnected();

    void onServiceError(int errorCode);
}
