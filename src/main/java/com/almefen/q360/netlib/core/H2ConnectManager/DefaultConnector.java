/*
 * Connector that simply calls connect on the proxy it receives.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

public class DefaultConnector implements IConnector {
	@Override
	public void process(ConnectorProxy delegated) {
		// just a forwarder
		delegated.connect();
	}
}
