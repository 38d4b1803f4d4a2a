/*
 * Outcome callback: success carries a typed response, and failure carries a message string.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface ResponseCallback<T> {
    void success(T response);
    void failure(String message);
}
