/*
 * Player callbacks: audio bytes with a length for a player id, event strings, and text.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface PlayerListener {
    public void onAudio(int playerId, byte[] audio, int length);
    public void onEvent(String message);
    public void onText(String text);
}
