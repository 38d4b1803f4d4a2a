package com.qihoo.videocloud;

import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.Map;

/**
 * Stand-in for the video cloud player SDK's player interface: the calls and callbacks that
 * VideoPlayManager and FullVideoActivity use. QHVCPlayer implements it over android.media.MediaPlayer.
 */
public interface IQHVCPlayer {

    void setDataSource(int playType, String url, String channelId, Map<String, Object> options);

    void setDisplay(QHVCTextureView view);

    /** Throws IllegalStateException when no playable data source is set. */
    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int positionMs);

    boolean isPlaying();

    boolean isPaused();

    void setMute(boolean mute);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnProgressChangeListener(onProgressChangeListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    /** Total and position are in milliseconds. */
    interface onProgressChangeListener {
        void onProgressChange(int handle, int totalMs, int positionMs);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }
}
