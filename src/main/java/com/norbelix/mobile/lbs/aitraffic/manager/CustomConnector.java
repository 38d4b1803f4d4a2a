/*
 * Library connector hook that stores the proxy passed to process in the shared ConnectorHelper for
 * later connect calls.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import com.almefen.q360.netlib.core.H2ConnectManager.ConnectorProxy;
import com.almefen.q360.netlib.core.H2ConnectManager.IConnector;

class CustomConnector implements IConnector {

    @Override
    public void process(ConnectorProxy proxy) {
        ConnectorHelper.getInstance().init(proxy);
    }


}
