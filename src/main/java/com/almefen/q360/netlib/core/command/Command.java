/*
 * Implements TextCommand by passing each trimmed query, and each event's space, name and payload
 * fields, straight to native methods.
 */
package com.almefen.q360.netlib.core.command;

import com.almefen.q360.netlib.core.bean.CustomEvent;

public class Command implements TextCommand {
    @Override
    public void requestQuery(String query) {
        requestQuery2c(query.trim());
    }

    @Override
    public void sendSelfEvent(CustomEvent event) {
        nativeSendSelfEvent(event.space, event.name, event.payload);
    }

    private native void nativeSendSelfEvent(String namespace, String name, String payload);

    private native void requestQuery2c(String query);
}
