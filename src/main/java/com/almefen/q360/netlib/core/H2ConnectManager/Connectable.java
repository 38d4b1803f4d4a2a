/*
 * Minimal contract to open, close and query a connection.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

public interface Connectable {
	void connect();

	void disconnect();

	boolean isConnected();
}
