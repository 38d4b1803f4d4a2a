/*
 * Abstract base tying player implementations to TtsPlayer, adding no members.
 */
package com.almefen.q360.netlib.core.player;

import com.almefen.q360.netlib.core.ifaces.TtsPlayer;

public abstract class AudioPlayerBase implements TtsPlayer {
}
