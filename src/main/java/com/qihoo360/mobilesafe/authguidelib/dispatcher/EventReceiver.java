package com.qihoo360.mobilesafe.authguidelib.dispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * Turns the library's broadcasts (from the permission request screen and from status changes)
 * into events of the dispatcher, with the broadcast's extras as the event's data.
 */
public class EventReceiver {

    /** A runtime permission request came back (extras of ACTION_REQUEST_AUTH_RESULT). */
    public static final int EVENT_AUTH_RESULT = 1;
    /** The request screen closed: queued requests may go. */
    public static final int EVENT_REQUEST_QUEUE = 2;
    /** A special grant's settings screen (66 or 71) came back. */
    public static final int EVENT_SPEC_AUTH_RESULT = 3;
    /** A code's status was changed through setAuthStatus. */
    public static final int EVENT_AUTH_CHANGED = 4;

    private static final String[] ACTIONS = {
            "ACTION_REQUEST_AUTH_RESULT",
            "action_start_request_auth_in_queue",
            "action_spec_auth_request_result",
            "AUTH_ON_CHANGE_ACTION"};

    public void init(final EventDispatcher dispatcher) {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        SdkEnv.broadcastProxy.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (int i = 0; i < ACTIONS.length; i++) {
                    if (ACTIONS[i].equals(intent.getAction())) {
                        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                        dispatcher.request(i + 1, data);
                        return;
                    }
                }
            }
        }, filter);
    }
}
