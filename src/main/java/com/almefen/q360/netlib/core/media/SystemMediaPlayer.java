/*
 * Plays media files through an Android MediaPlayer as the SDK's MEDIA-type TtsPlayer. start()
 * lazily creates the platform player and registers its callbacks. Each callback records a
 * PlayerEvent in the shared state field under stateLock, reports its ordinal to the QhClient with
 * the MEDIA type id, and then hands the event to the listener stored in AbstractMediaPlayer.
 * setSource resets the player, loads a path and prepares it asynchronously, and resume then begins
 * playback. pause stops and releases the platform player, after which most methods return early or
 * report zero until start() runs again.
 */
package com.almefen.q360.netlib.core.media;

import android.media.MediaPlayer;
import android.media.MediaTimestamp;
import android.os.Build;
import android.support.annotation.NonNull;

import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.io.IOException;

public class SystemMediaPlayer extends AbstractMediaPlayer {
    private static final String TAG = "c";

    private MediaPlayer mediaPlayer;

    /**
     * Holds the last event recorded; its ordinal is the number passed to client.setState, so
     * reordering the PlayerEvent constants changes what the client receives.
     */
    private TtsPlayer.PlayerEvent state;
    /**
     * Guards writes to state, which come both from platform callbacks and from setSource and
     * prepare.
     */
    private Object stateLock = new Object();

    /**
     * Dereferenced in every state-reporting callback without a null check, so the constructor must
     * receive a non-null client.
     */
    private QhClient client;

    public SystemMediaPlayer(QhClient client) {
        this.client = client;
    }

    /**
     * Does nothing; this player receives audio only as a file path through setSource.
     */
    @Override
    public void feed(byte[] data, int size) {

    }

    /**
     * Creates the player only when none exists, so repeated start() calls keep the current player
     * and its state. After pause() drops the player, the next call builds a new one with fresh
     * callbacks.
     */
    private void initPlayer(){
        if (this.mediaPlayer==null){
           this.mediaPlayer = new MediaPlayer();

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    synchronized (SystemMediaPlayer.this.stateLock){
                        // Android calls onCompletion after an error listener returns false, so
                        // this check keeps MEDIA_ERROR in place instead of reporting completion;
                        // the registered completion listener is still called either way.
                        if (SystemMediaPlayer.this.state != PlayerEvent.MEDIA_ERROR){
                            SystemMediaPlayer.this.state = PlayerEvent.MEDIA_PLAYBACK_COMPLETE;
                            SystemMediaPlayer.this.client.setState(PlayerType.MEDIA.getTypeId(),SystemMediaPlayer.this.state.ordinal());
                        }
                    }
                    if (SystemMediaPlayer.this.getCompletionListener()!=null){
                        SystemMediaPlayer.this.getCompletionListener().onCompletion(player);
                    }
                }
            });
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(MediaPlayer player) {
                    synchronized (SystemMediaPlayer.this.stateLock){
                        SystemMediaPlayer.this.state = PlayerEvent.MEDIA_SEEK_COMPLETE;
                    }
                    SystemMediaPlayer.this.client.setState(PlayerType.MEDIA.getTypeId(),SystemMediaPlayer.this.state.ordinal());
                    if (SystemMediaPlayer.this.getSeekCompleteListener()!=null){
                        SystemMediaPlayer.this.getSeekCompleteListener().onSeekComplete(player);
                    }
                }
            });
            this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer player,int percent) {
                    if (SystemMediaPlayer.this.getBufferingUpdateListener()!=null){
                        SystemMediaPlayer.this.getBufferingUpdateListener().onBufferingUpdate(player,percent);
                    }
                }
            });
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int error_code, int extra_code) {
                    // Returns the platform player to its idle state so that a later setSource can
                    // reuse it.
                    player.reset();
                    LogPrinter.d(TAG, "OnError - Error code: " + error_code + " Extra code: " + extra_code);

                    synchronized (SystemMediaPlayer.this.stateLock){
                        SystemMediaPlayer.this.state = PlayerEvent.MEDIA_ERROR;
                    }
                    SystemMediaPlayer.this.client.setState(PlayerType.MEDIA.getTypeId(),SystemMediaPlayer.this.state.ordinal());
                    if (SystemMediaPlayer.this.getErrorListener()!=null){
                        SystemMediaPlayer.this.getErrorListener().onError(player,error_code,extra_code);
                    }
                    // Returning false lets the platform follow up with onCompletion, where the
                    // MEDIA_ERROR check handles it.
                    return false;
                }
            });
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    synchronized (SystemMediaPlayer.this.stateLock){
                        SystemMediaPlayer.this.state = PlayerEvent.MEDIA_PREPARED;
                    }
                    SystemMediaPlayer.this.client.setState(PlayerType.MEDIA.getTypeId(),SystemMediaPlayer.this.state.ordinal());
                    if (SystemMediaPlayer.this.getPreparedListener()!=null){
                        SystemMediaPlayer.this.getPreparedListener().onPrepared(player);
                    }
                }
            });


            // The discontinuity callback exists only from API 28, so on older devices a listener
            // set through the setter is never called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.mediaPlayer.setOnMediaTimeDiscontinuityListener(new MediaPlayer.OnMediaTimeDiscontinuityListener() {
                    public void onMediaTimeDiscontinuity(@NonNull MediaPlayer player,@NonNull MediaTimestamp ts) {
                        if (SystemMediaPlayer.this.getMediaTimeDiscontinuityListener()!=null){
                            SystemMediaPlayer.this.getMediaTimeDiscontinuityListener().onMediaTimeDiscontinuity(player,ts);
                        }
                    }
                });
            }

            this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer player,int what, int extra) {

                    if (SystemMediaPlayer.this.getInfoListener()!=null){
                        SystemMediaPlayer.this.getInfoListener().onInfo(player,what,extra);
                    }

                    // The registered listener's own return value is discarded; the platform always
                    // gets false from here.
                    return false;
                }
            });
        }
    }

    /**
     * Only makes sure a platform player exists; playback itself starts in resume once preparation
     * has finished.
     */
    @Override
    public void start() {
        this.initPlayer();
    }

    @Override
    public void setSource(String filePath) {
        synchronized (SystemMediaPlayer.this.stateLock){
            // Set without telling the client; prepare() checks for this value to tell a pending
            // preparation apart from a prepared or playing player.
            SystemMediaPlayer.this.state = PlayerEvent.MEDIA_PREPARE;
        }
        // mediaPlayer is null until start() runs, and again after pause(), so start() must come
        // first. Only IOException is caught, and then the client is told MEDIA_ERROR, as onError
        // does.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);// 设置数据源
            // Returns at once; the onPrepared callback later records MEDIA_PREPARED and notifies
            // the client, and playback should be started with resume only after that.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (SystemMediaPlayer.this.stateLock){
                SystemMediaPlayer.this.state = PlayerEvent.MEDIA_ERROR;
            }
            SystemMediaPlayer.this.client.setState(PlayerType.MEDIA.getTypeId(),SystemMediaPlayer.this.state.ordinal());
        }
    }

    /**
     * Stops and releases the platform player and drops the reference. After that, isPlaying gives
     * false and getDuration and getPosition give 0 until start() builds a new player.
     */
    @Override
    public void pause() {
        if (this.isReleased()){
            return;
        }
        mediaPlayer.stop();;
        mediaPlayer.release();
        this.mediaPlayer = null;
    }

    private boolean isReleased(){

        return this.mediaPlayer==null;
    }

    @Override
    public boolean isPlaying() {

        return this.isReleased()? false:mediaPlayer.isPlaying();
    }

    @Override
    public void resume() {
        if (this.isReleased()){
            return;
        }
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        if (this.isReleased()){
            return;
        }
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        if (this.isReleased()){
            return;
        }
        mediaPlayer.start();
    }

    @Override
    public void reset() {
        if (this.isReleased()){
            return;
        }
        mediaPlayer.pause();
    }

    @Override
    public void prepare() {
        if (this.isReleased()){
            return;
        }
        // Holding the lock keeps state from changing between the check and the call on the player.
        synchronized (SystemMediaPlayer.this.stateLock){
            if (SystemMediaPlayer.this.state==PlayerEvent.MEDIA_PREPARE){
                mediaPlayer.reset();
            } else {
                mediaPlayer.stop();
            }
        }
    }


    @Override
    public void setPosition(int seekTo) {
        if (this.isReleased()){
            return;
        }
        // The position is in milliseconds, as MediaPlayer.seekTo expects; the onSeekComplete
        // callback then records MEDIA_SEEK_COMPLETE and informs the client.
        mediaPlayer.seekTo(seekTo);
    }

    @Override
    public int getDuration() {
        return this.isReleased()? 0: mediaPlayer.getDuration();
    }

    @Override
    public int getPosition() {
        return this.isReleased()? 0: mediaPlayer.getCurrentPosition();
    }

}
