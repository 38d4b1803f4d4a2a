/*
 * Player contract for both TTS and network media. A source is set by URL or data is fed in byte
 * chunks, then the player is prepared, started, paused, resumed, positioned in milliseconds,
 * stopped, reset and released. The nested enums give the two player kinds and the lifecycle events
 * a player names.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface TtsPlayer {

    /**
     * AUDIO carries id 1 and name TTS, and MEDIA carries id 2 and name NET_PLAYER. Both pairs are
     * fixed in the constructor and have no setters.
     */
    public enum PlayerType {
        AUDIO(1, "TTS"),
        MEDIA(2, "NET_PLAYER");
        private int typeId;
        private String typeName;

        private PlayerType(int id, String name) {
            this.typeId = id;
            this.typeName = name;
        }

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    enum PlayerEvent {
        MEDIA_PREPARE,
        MEDIA_PREPARED,
        MEDIA_SEEK_COMPLETE,
        MEDIA_PLAYBACK_COMPLETE,
        MEDIA_ERROR
    }

    public void start();

    public void setSource(String url);

    public void feed(byte[] data, int len);

    public void setPosition(int millis);

    public void pause();

    public boolean isPlaying();

    public void resume();

    public void stop();

    public void release();

    public void reset();

    public void prepare();

    public int getDuration();

    public int getPosition();
}
