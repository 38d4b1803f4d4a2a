package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the video cloud SDK's player, over android.media.MediaPlayer. Callback order as the
 * SDK gives it: onPrepared, then onVideoSizeChanged (the media's size, or 1280x720 when the media
 * reports none), onInfo(2010) once playback starts rendering, onProgressChange(total, position) in
 * milliseconds about once a second while playing, onCompletion at the end. After completion a
 * seekTo and pause leave it paused. stop and release end all callbacks. Callbacks arrive on the
 * thread that made the player.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {

    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private static final int INFO_RENDER_FRAME = 2010;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, RELEASED }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final int handle = System.identityHashCode(this);

    private State state = State.IDLE;
    private String url;
    private boolean rendered;
    private Surface surface;

    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnInfoListener onInfoListener;
    private onProgressChangeListener onProgressChangeListener;
    private OnCompletionListener onCompletionListener;
    private OnAudioPCMListener onAudioPCMListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            if (onProgressChangeListener != null) {
                onProgressChangeListener.onProgressChange(handle, mediaPlayer.getDuration(),
                        mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public QHVCPlayer(Context context) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (state != State.PREPARING) {
                    return;
                }
                state = State.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();
                if (width <= 0 || height <= 0) {
                    width = DEFAULT_WIDTH;
                    height = DEFAULT_HEIGHT;
                }
                if (onVideoSizeChangedListener != null && state != State.RELEASED && state != State.STOPPED) {
                    onVideoSizeChangedListener.onVideoSizeChanged(handle, width, height);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (state != State.STARTED) {
                    return;
                }
                state = State.COMPLETED;
                handler.removeCallbacks(progressTick);
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressChange(handle, mp.getDuration(), mp.getDuration());
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        });
    }

    @Override
    public void setDataSource(int playType, String url, String channelId, Map<String, Object> options) {
        this.url = url;
    }

    /** Renders into the view's surface once it is available. */
    @Override
    public void setDisplay(QHVCTextureView view) {
        if (view == null) {
            return;
        }
        if (view.isAvailable()) {
            attachSurface(view.getSurfaceTexture());
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                attachSurface(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (state != State.RELEASED) {
                    mediaPlayer.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    private void attachSurface(SurfaceTexture texture) {
        if (state == State.RELEASED || texture == null) {
            return;
        }
        surface = new Surface(texture);
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        if (state != State.IDLE) {
            throw new IllegalStateException("prepareAsync called in state " + state);
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("no data source");
        }
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot open " + url + ": " + e.getMessage());
        }
        state = State.PREPARING;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (state != State.PREPARED && state != State.PAUSED && state != State.COMPLETED) {
            return;
        }
        mediaPlayer.start();
        state = State.STARTED;
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
        if (!rendered) {
            rendered = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == State.STARTED && onInfoListener != null) {
                        onInfoListener.onInfo(handle, INFO_RENDER_FRAME, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (state != State.STARTED && state != State.COMPLETED && state != State.PREPARED) {
            return;
        }
        if (state != State.PREPARED) {
            mediaPlayer.pause();
        }
        state = State.PAUSED;
        handler.removeCallbacks(progressTick);
    }

    @Override
    public void stop() {
        if (state == State.RELEASED || state == State.IDLE) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (state != State.PREPARING) {
            mediaPlayer.stop();
        }
        state = State.STOPPED;
    }

    @Override
    public void release() {
        if (state == State.RELEASED) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        state = State.RELEASED;
    }

    @Override
    public void seekTo(int positionMs) {
        if (state == State.PREPARED || state == State.STARTED || state == State.PAUSED
                || state == State.COMPLETED) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == State.STARTED;
    }

    @Override
    public boolean isPaused() {
        return state == State.PAUSED;
    }

    @Override
    public void setMute(boolean mute) {
        float volume = mute ? 0f : 1f;
        if (state != State.RELEASED) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        onProgressChangeListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** MediaPlayer hands out no decoded audio, so this listener is kept but never called. */
    @Override
    public void setOnAudioPCMListener(OnAudioPCMListener listener) {
        onAudioPCMListener = listener;
    }
}
