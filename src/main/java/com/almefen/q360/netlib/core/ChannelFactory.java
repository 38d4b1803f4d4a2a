/*
 * Chooses the TTS player: target 1 gives an AudioPlayer that ignores the client, and any other
 * value gives a SystemMediaPlayer built on the given client.
 */
package com.almefen.q360.netlib.core;

import com.almefen.q360.netlib.core.player.AudioPlayer;
import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;
import com.almefen.q360.netlib.core.media.SystemMediaPlayer;

public class ChannelFactory {

    public static TtsPlayer create(int target, QhClient tts) {
        if (target == 1) {
            return new AudioPlayer();
        }
        return new SystemMediaPlayer(tts);
    }

}
