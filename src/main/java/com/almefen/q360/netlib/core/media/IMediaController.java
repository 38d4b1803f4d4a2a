/*
 * Declares the transport commands and the platform listener registration that callers use to drive
 * the SDK's media playback; MediaController implements it and DelegatingMediaController wraps that
 * implementation.
 */
package com.almefen.q360.netlib.core.media;

import android.support.annotation.Keep;

@Keep
public interface IMediaController {


    void next();


    void previous();


    void pauseOrResume();


    void pause();

    void resume();

    boolean isPlaying();


    /**
     * In MediaController each setter keeps a single listener, so a second call replaces the first
     * rather than adding to it.
     */
    void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener);

    void setOnBufferingUpdateListener(android.media.MediaPlayer.OnBufferingUpdateListener listener);

    void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener listener);

    void setOnInfoListener(android.media.MediaPlayer.OnInfoListener listener);

    void setOnMediaTimeDiscontinuityListener(android.media.MediaPlayer.OnMediaTimeDiscontinuityListener listener);

    void setOnSeekCompleteListener(android.media.MediaPlayer.OnSeekCompleteListener listener);

    void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener listener);
}
