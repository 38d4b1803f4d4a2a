/*
 * Produces a value of type T from a request's RequestParams2.
 */
package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.request.RequestParams2;

public interface ValueProvider<T> {
   public T provide(RequestParams2 params);
}
