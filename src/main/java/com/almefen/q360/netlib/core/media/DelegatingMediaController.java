/*
 * Passes every IMediaController call straight through to a MediaController that it builds in its
 * constructor, and returns that controller's isPlaying result unchanged. Listener registrations
 * therefore end up in the fields of the SDK's media player, and transport calls reach
 * MediaController's native methods.
 */
package com.almefen.q360.netlib.core.media;

import android.media.MediaPlayer;

public class DelegatingMediaController implements IMediaController{

    /**
     * Assigned once in the constructor and never replaced, so all calls on one instance reach the
     * same controller and the same SDK player.
     */
    private IMediaController controller;

    /**
     * Must run after the SDK client is set up, because MediaController looks up the media player
     * while it is being built and throws IllegalArgumentException if none is available.
     */
    public DelegatingMediaController(){
        controller = new MediaController();
    }


    @Override
    public void next() {
        this.controller.next();
    }

    @Override
    public void previous() {
        this.controller.previous();
    }


    @Override
    public void pauseOrResume() {
        this.controller.pauseOrResume();
    }

    @Override
    public void pause() {
        this.controller.pause();
    }

    @Override
    public void resume() {
        this.controller.resume();
    }

    @Override
    public boolean isPlaying() {
        return this.controller.isPlaying();
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.controller.setOnErrorListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.controller.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.controller.setOnCompletionListener(listener);
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.controller.setOnInfoListener(listener);
    }

    @Override
    public void setOnMediaTimeDiscontinuityListener(MediaPlayer.OnMediaTimeDiscontinuityListener listener) {
        this.controller.setOnMediaTimeDiscontinuityListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.controller.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.controller.setOnPreparedListener(listener);
    }
}
