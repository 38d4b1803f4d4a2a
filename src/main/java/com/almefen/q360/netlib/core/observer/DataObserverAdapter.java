/*
 * No-op DataObserver base; accept always returns false, and both callbacks do nothing.
 */
package com.almefen.q360.netlib.core.observer;

public class DataObserverAdapter implements DataObserver {


    public boolean accept(int type, Object data) {
        return false;
    }

    @Override
    public void onDataChanged(int type, Object data) {

    }

    @Override
    public void onCleared() {

    }

}
