/*
 * Serves as the capture device that the Zego kit drives for QHLiveCloudVideoSourceForZego, but
 * does no capturing of its own. The kit hands it a client in allocateAndStart, the video source
 * fetches that client through getClient to push frames or get a surface texture, and
 * stopAndDeAllocate destroys and forgets it. The camera, preview and view controls all return 0
 * without acting. supportBufferType tells the kit which buffer kind to expect, based on the
 * source's trans mode.
 */
package com.qihoo.livecloud.interact.sdk.zego;

import android.view.View;

import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

public class VideoCaptureDevice extends ZegoVideoCaptureDevice {
    /**
     * Null before allocateAndStart and after stopAndDeAllocate; while it is null, the video source
     * drops frames and returns no surface texture.
     */
    private ZegoVideoCaptureDevice.Client mClient = null;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    public static final String TAG = "QHLiveCloudVideoSourceForZego";
    public static final int    PIXEL_BUFFER_TYPE_UNKNOWN = 0;
    public static final int    PIXEL_BUFFER_TYPE_MEM = 1;
    public static final int    PIXEL_BUFFER_TYPE_CV_PIXEL_BUFFER = 2;
    public static final int    PIXEL_BUFFER_TYPE_SURFACE_TEXTURE = 4;
    public static final int    PIXEL_BUFFER_TYPE_GL_TEXTURE_2D = 8;

    public VideoCaptureDevice(QHLiveCloudVideoSourceForZego videoSource) {
        mVideoSource = videoSource;
    }

    @Override
    protected void allocateAndStart(ZegoVideoCaptureDevice.Client client) {
        mClient = client;
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG,"QHLiveCloudVideoSourceForZego, allocateAndStart.....");
        }
    }

    @Override
    protected void stopAndDeAllocate() {
        try {
            // If destroy throws, or mClient is already null, the exception is logged and mClient
            // keeps its value.
            mClient.destroy();
            mClient = null;
        } catch (Exception e) {
            Logger.e("LiveCloudInteract",e.getMessage());
        }
    }

    public ZegoVideoCaptureDevice.Client getClient() {
        return mClient;
    }

    @Override
    protected int startPreview() {
        // Preview and capture share one path, and both are no-ops that return 0.
        return startCapture();
    }

    @Override
    protected int startCapture() {
        return 0;
    }

    @Override
    protected int stopPreview() {
        return stopCapture();
    }

    @Override
    protected int stopCapture() {
        return 0;
    }
	
    @Override
    protected int setFrontCam(int i) {
        return 0;
    }

    @Override
    protected int enableTorch(boolean b) {
        return 0;
    }

    @Override
    protected int takeSnapshot() {
        return 0;
    }

    @Override
    protected int setCaptureRotation(int i) {
        return 0;
    }

    @Override
    protected int setView(View view) {
        return 0;
    }

    @Override
    protected int setViewRotation(int i) {
        return 0;
    }

    @Override
    protected int setViewMode(int i) {
        return 0;
    }

    @Override
    protected int setResolution(int i, int i1) {
        return 0;
    }

    @Override
    protected int setFrameRate(int i) {
        return 0;
    }

    @Override
    protected int setPowerlineFreq(int i) {
        return 0;
    }

    @Override
    protected int supportBufferType() {
        // Without a video source the device reports texture delivery, which matches the source's
        // default mode 2.
        if (mVideoSource != null) {
            int type = mVideoSource.getVideoTransMode();
            // trans mode 2 delivers frames through a surface texture
            if (type == 2) {
                if (Logger.LOG_ENABLE) {
                    Logger.d(TAG,"QHLiveCloudVideoSourceForZego, supportBufferType: " + PIXEL_BUFFER_TYPE_SURFACE_TEXTURE);
                }
                return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
            } else {
                if (Logger.LOG_ENABLE) {
                    Logger.d(TAG,"QHLiveCloudVideoSourceForZego, supportBufferType: " + PIXEL_BUFFER_TYPE_MEM);
                }
                return PIXEL_BUFFER_TYPE_MEM;
            }
        } else {
            return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
        }
    }
}
