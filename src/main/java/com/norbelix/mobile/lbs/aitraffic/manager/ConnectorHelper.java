/*
 * Process-wide singleton that holds the ConnectorProxy given to init and passes connect,
 * disconnect and isConnected calls on to it. Until init runs, connect and disconnect do nothing
 * and isConnected returns false.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import com.almefen.q360.netlib.core.H2ConnectManager.ConnectorProxy;

class ConnectorHelper {

    private ConnectorProxy mConnector;

    private ConnectorHelper() {
    }

    public static ConnectorHelper getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void init(ConnectorProxy proxy) {
        mConnector = proxy;
    }

    public void connect() {
        if (mConnector != null) {
            mConnector.connect();
        }
    }

    public void disconnect() {
        if (mConnector != null) {
            mConnector.disconnect();
        }
    }

    public boolean isConnected() {
        if (mConnector != null) {
            return mConnector.isConnected();
        }
        return false;
    }

    /**
     * The holder class creates INSTANCE lazily and thread-safely on the first getInstance call.
     */
    public static class SingletonHelper {

        static final ConnectorHelper INSTANCE = new ConnectorHelper();
    }
}
