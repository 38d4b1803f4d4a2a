package com.qihoo360.accounts.api.http;

import java.util.Map;

/**
 * Stand-in for the account SDK's description of one POST to the account server.
 */
public interface IHttpPostHelper {
    String getUri();

    Map<String, String> getCryptedParams();

    /** The request's cookie header ("Q=...; T=..."), or "" without cookies. */
    String getCookie();
}
