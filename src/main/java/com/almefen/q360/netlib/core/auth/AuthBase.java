package com.almefen.q360.netlib.core.auth;

/**
 * Signs the SDK in and then opens the connection.
 */
public abstract class AuthBase {
    public abstract void fetchAndConnect();
}
