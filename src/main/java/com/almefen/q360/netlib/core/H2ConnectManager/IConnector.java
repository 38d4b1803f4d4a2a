package com.almefen.q360.netlib.core.H2ConnectManager;

/**
 * Decides when the connection opens: it is handed the proxy once the login succeeds.
 */
public interface IConnector {
    void process(ConnectorProxy proxy);
}
