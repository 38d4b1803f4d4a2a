/*
 * Background task that, for one broadcast action, reads the current network type and connection
 * state once and passes them to every listener registered in ConnectivityReceiver. The callback is
 * chosen by the action string, and ConnectivityReceiver creates one task per broadcast it receives
 * and runs it on the reporting executor.
 */
package com.norbelix.mobile.lbs.report.support;

import android.content.Context;

import com.norbelix.mobile.lbs.report.BackgroundTask;

import java.util.Iterator;

final class ConnectivityNotifier extends BackgroundTask {
    final Context context;
    final String action;

    ConnectivityNotifier(Context context, String action) {
        super(false);
        this.context = context;
        this.action = action;
    }

    @Override
    public void runTask() throws Throwable {
        try {
            // Network state is read once, before the loop, so every listener sees the same values
            // for this broadcast.
            int netType = Logger2.getNetworkType(this.context);
            boolean connected = Logger2.isNetworkConnected(this.context);
            for (Iterator<ConnectivityReceiver.ConnectivityListener> iterator = ConnectivityReceiver.listeners.iterator(); iterator.hasNext(); ) {
                ConnectivityReceiver.ConnectivityListener listener = iterator.next();
                if (this.action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
                    listener.onNetworkChanged(connected, netType);
                else if (this.action.equals("android.intent.action.SCREEN_ON"))
                    listener.onScreenOn(connected, netType);
                else if (this.action.equals("android.intent.action.SCREEN_OFF"))
                    listener.onScreenOff();
            }

        } catch (Throwable e) {
            // A failure, including one thrown by a listener, stops the remaining listeners and is
            // only logged.
            Logger2.error("BM", "", e);
        }
        return;
    }
}
