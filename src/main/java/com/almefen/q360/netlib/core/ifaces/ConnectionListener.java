/*
 * Callbacks for one connection request, each naming the RequestHandle it concerns. They cover the
 * connection opening, numeric status changes, failures with a code and a message, and parsed
 * ApiResult responses.
 */
package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.H2ConnectManager.RequestHandle;
import com.almefen.q360.netlib.core.request.ApiResult;

public interface ConnectionListener {
    void onOpen(RequestHandle handle);
    void onStatus(RequestHandle handle, int what);
    void onFailure(RequestHandle handle, int code, String error);
    void onResponse(RequestHandle handle, ApiResult result);
}
