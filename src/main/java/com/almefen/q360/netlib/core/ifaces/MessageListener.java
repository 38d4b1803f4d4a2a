/*
 * Two callbacks: one for each incoming text message, and one carrying a message when the channel
 * closes.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface MessageListener {
    void onMessage(String message);
    void onClose(String message);
}
