/*
 * Callback contract: receive typed data changes and a clearing notice.
 */
package com.almefen.q360.netlib.core.observer;

public interface DataObserver {

    void onDataChanged(int type, Object data);

    void onCleared();
}
