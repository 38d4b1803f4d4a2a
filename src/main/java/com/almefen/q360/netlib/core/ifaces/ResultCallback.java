/*
 * Outcome callback: onResult carries a typed result, and onFailure carries an error string.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface ResultCallback<T> {
    void onResult(T result);
    void onFailure(String error);
}
