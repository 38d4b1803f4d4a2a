package com.qihoo.videocloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.videocloud.IQHVCPlayerAdvanced;

/**
 * Stand-in for the player SDK's video view: a TextureView that the player renders into. It keeps
 * the video's aspect ratio inside the space its layout gives it. The stand-in player's MediaPlayer
 * draws into the view's surface itself, so the render calls (render_proc, pauseSurface) have
 * nothing to draw.
 */
public class QHVCTextureView extends TextureView {

    private IQHVCPlayerAdvanced player;
    private float videoRatio;

    public QHVCTextureView(Context context) {
        super(context);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new playback starts in this view: the shape of the previous video no longer holds. */
    public void onPlay() {
        videoRatio = 0;
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        this.player = player;
    }

    /** Width over height of the video; the view fits that shape into its bounds. */
    public void setVideoRatio(float ratio) {
        if (ratio > 0 && ratio != videoRatio) {
            videoRatio = ratio;
            requestLayout();
        }
    }

    public void render_proc(int mode, int flags) {
    }

    public void pauseSurface() {
    }

    /** The view lets go of its player; the caller stops and releases it. */
    public void stopRender() {
        player = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        if (width > height * videoRatio) {
            width = Math.round(height * videoRatio);
        } else {
            height = Math.round(width / videoRatio);
        }
        setMeasuredDimension(width, height);
    }
}
