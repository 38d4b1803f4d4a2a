/*
 * Manages players addressed by integer ids. create and prepare return an int, and every other call
 * takes a player id to play, stream bytes, query position or duration, pause, resume, seek, stop,
 * reset or release. getPlayer returns the TtsPlayer for an id.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface MediaPlayerService {
    int create(String url);
    int prepare(int playerId, String url);
    void play(int playerId);
    void playStream(int playerId, byte[] stream, int len);
    int getCurrentPosition(int playerId);
    int getDuration(int playerId);
    boolean isPlaying(int playerId);
    void resume(int playerId);
    void pause(int playerId);
    void reset(int playerId);
    void stop(int playerId);
    void seekTo(int playerId, int toPos);
    void release(int playerId);
    public TtsPlayer getPlayer(int playerId);
}
