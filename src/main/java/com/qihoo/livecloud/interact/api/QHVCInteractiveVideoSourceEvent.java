/*
 * Declares how an external video source feeds frames to the engine. Frames arrive either as raw
 * buffers through deliverFrame or through a SurfaceTexture made by createSurfaceTexture.
 * setVideoTransMode chooses between the two, and attach and detach bracket the source's use.
 */
package com.qihoo.livecloud.interact.api;

import android.graphics.SurfaceTexture;

public interface QHVCInteractiveVideoSourceEvent {

    public static interface VideoTransMode {
        /**
         * These values are passed to setVideoTransMode and as the transMode argument of
         * deliverFrame.
         */
        int VIDEO_FRAME_DATA = 1;    // RGBA 格式
        int SURFACE_TEXTURE = 2;    // GL TEXTURE_2D 格式
    }

    /**
     * frame data 方式传入视频帧
     */
    void deliverFrame(byte[] yuvFrame, int width, int height, int bufferLength, int rotation, int ffmpegFormat,
                              int pixelFormat, int texId, long timestampUs, int transMode);

    SurfaceTexture getSurfaceTexture();

    /**
     * surface texture 方式构造
     */
    void createSurfaceTexture(int textureWidth, int textureHeight);

    void setVideoTransMode(int mode);

    void attach();

    void detach();
}
