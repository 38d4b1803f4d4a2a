/*
 * Connection control combined with directive callbacks, plus a setter for the directive callback
 * receiver.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;

public interface ConnectManager extends Connectable, IDirectiveCallback {
	void setDirectiveCallback(IDirectiveCallback callback);
}
