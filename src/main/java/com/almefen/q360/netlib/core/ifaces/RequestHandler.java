/*
 * Runs requests described by RequestParams2. directive reports through a ConnectionListener and
 * returns an Object, while execute and login report through a ResultCallback.
 */
package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.request.RequestParams2;

public interface RequestHandler {
    Object directive(RequestParams2 params, ConnectionListener listener);
    void execute(RequestParams2 params, ResultCallback<?> callback);
    void login(RequestParams2 params, ResultCallback<?> callback);
}
