package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.H2ConnectManager;
import com.almefen.q360.netlib.core.request.ApiResult;

/**
 * Every callback receives the handle, which tells which request an event belongs to.
 */
public interface ConnectionListener {
    void onOpen(H2ConnectManager.RequestHandle handle);
    void onStatus(H2ConnectManager.RequestHandle handle, int what);
    void onFailure(H2ConnectManager.RequestHandle handle, int code, String error);
    void onResponse(H2ConnectManager.RequestHandle handle, ApiResult result);
}
