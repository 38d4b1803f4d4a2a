package com.almefen.q360.netlib.core.H2ConnectManager;

/**
 * What an IConnector gets to drive the long-lived connection: connect, disconnect and the state,
 * passed on to the ConnectManager.
 */
public class ConnectorProxy implements Connectable {
    private final ConnectManager manager;

    public ConnectorProxy(ConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void connect() {
        manager.connect();
    }

    @Override
    public void disconnect() {
        manager.disconnect();
    }

    @Override
    public boolean isConnected() {
        return manager.isConnected();
    }
}
