/*
 * Binds the IMediaController calls to the SDK's media player. The constructor fetches the player
 * registered for the MEDIA type from SdkContext.client and keeps it, and the listener setters
 * store each listener on that player. The six transport methods are native, so their work happens
 * in a loaded native library rather than in Java. An instance can only be built once the SDK
 * client exists.
 */
package com.almefen.q360.netlib.core.media;

import android.support.annotation.Keep;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;

@Keep
public class MediaController implements IMediaController{



    /**
     * Set in the constructor and never null afterwards, since the lookup throws rather than
     * returning null.
     */
    private AbstractMediaPlayer cMediaPlayer;

    public MediaController() {
        cMediaPlayer = this.getSDKMediaPlayer();
    }

    @Override
    public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener) {
        this.cMediaPlayer.setErrorListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(android.media.MediaPlayer.OnBufferingUpdateListener listener) {
        this.cMediaPlayer.setBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener listener) {
        this.cMediaPlayer.setCompletionListener(listener);
    }

    @Override
    public void setOnInfoListener(android.media.MediaPlayer.OnInfoListener listener) {
        this.cMediaPlayer.setInfoListener(listener);
    }

    @Override
    public void setOnMediaTimeDiscontinuityListener(android.media.MediaPlayer.OnMediaTimeDiscontinuityListener listener) {
        this.cMediaPlayer.setMediaTimeDiscontinuityListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(android.media.MediaPlayer.OnSeekCompleteListener listener) {
        this.cMediaPlayer.setSeekCompleteListener(listener);
    }

    @Override
    public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener listener) {
        this.cMediaPlayer.setPreparedListener(listener);
    }



    /**
     * Like the other native methods below, calling it before the library that provides its
     * implementation is loaded throws UnsatisfiedLinkError.
     */
    @Override
    public native void next();


    @Override
    public native void previous();

    @Override
    public native void pauseOrResume();

    @Override
    public native void pause();

    @Override
    public native void resume();

    @Override
    public native boolean isPlaying();

    /**
     * A missing client, no player for the MEDIA type id, or a player of another class all end in
     * the same IllegalArgumentException.
     */
    private AbstractMediaPlayer getSDKMediaPlayer(){
        if (SdkContext.client!=null){
            TtsPlayer player = SdkContext.client.getPlayer(TtsPlayer.PlayerType.MEDIA.getTypeId());
            if (player!=null && player instanceof AbstractMediaPlayer){
                return (AbstractMediaPlayer) player;
            }
        }
        throw new IllegalArgumentException("SDK需要初始化后才能获取多媒体播放器");
    }

}
