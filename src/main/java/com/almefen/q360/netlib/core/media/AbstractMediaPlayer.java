/*
 * Stores one listener for each of seven Android MediaPlayer callbacks so that a TtsPlayer
 * implementation can forward platform events to whoever registered them. MediaController writes
 * the fields through the setters. SystemMediaPlayer reads them through the getters each time an
 * event fires, so a listener set or replaced after the platform player exists still receives later
 * events. No field starts with a value, so every getter returns null until its setter runs.
 */
package com.almefen.q360.netlib.core.media;

import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnMediaTimeDiscontinuityListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;

import com.almefen.q360.netlib.core.ifaces.TtsPlayer;

/**
 * 自定义播放器
 */
public abstract class AbstractMediaPlayer implements TtsPlayer {


    /**
     * A null field means no one is told of that event: SystemMediaPlayer checks each getter for
     * null before calling it, and passing null to a setter clears an earlier listener.
     */
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnMediaTimeDiscontinuityListener mediaTimeDiscontinuityListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnPreparedListener preparedListener;

    public OnBufferingUpdateListener getBufferingUpdateListener() {
        return bufferingUpdateListener;
    }

    public void setBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    public OnCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public OnErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public OnInfoListener getInfoListener() {
        return infoListener;
    }

    public void setInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * SystemMediaPlayer forwards to this listener only on API 28 and later, because it registers
     * the platform callback only there.
     */
    public OnMediaTimeDiscontinuityListener getMediaTimeDiscontinuityListener() {
        return mediaTimeDiscontinuityListener;
    }

    public void setMediaTimeDiscontinuityListener(OnMediaTimeDiscontinuityListener mediaTimeDiscontinuityListener) {
        this.mediaTimeDiscontinuityListener = mediaTimeDiscontinuityListener;
    }

    public OnSeekCompleteListener getSeekCompleteListener() {
        return seekCompleteListener;
    }

    public void setSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public OnPreparedListener getPreparedListener() {
        return preparedListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }
}
