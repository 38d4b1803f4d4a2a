/*
 * Logs in and then connects. fetchAndConnect reads config option 100 as the login type and runs
 * the matching LoginHandler. On a message it reports status 210 and processes a connector built
 * from the config through a ConnectorProxy on the connect manager. On close it reports 211 and
 * makes no connection.
 */
package com.almefen.q360.netlib.core.auth;

import com.almefen.q360.netlib.core.H2ConnectManager.ConnectorFactory;
import com.almefen.q360.netlib.core.H2ConnectManager.ConnectorProxy;
import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.ifaces.MessageListener;
import com.almefen.q360.netlib.core.login.LoginHandler;

public class TokenConnectAuth extends AuthBase {


    @Override
    public void fetchAndConnect() {

        Object o = SdkContext.config.getOption(100);
        // Without option 100, nothing runs and no status is reported.
        if (o != null) {
            LoginHandler handler = AuthFactory.create((Integer) o);
            handler.handle(new MessageListener() {
                @Override
                public void onMessage(String message) {
                    SdkContext.connectManager.onStatusChange(210);
                    connect();
                }

                @Override
                public void onClose(String reason) {
                    SdkContext.connectManager.onStatusChange(211);
                }

            });
        }
    }


    private void connect() {
        // A new connector is built from the current config on each successful login.
        ConnectorFactory.create(SdkContext.config).process(new ConnectorProxy(SdkContext.connectManager));
    }

}
