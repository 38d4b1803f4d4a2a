/*
 * Bridges externally produced video into the Zego kit by acting as its capture factory. The kit
 * calls create to get the single VideoCaptureDevice, and that device receives the kit's client in
 * allocateAndStart. Both deliverFrame and getSurfaceTexture reach the kit only through that
 * client. So frames delivered before then, or after destroy clears the device, are dropped, and
 * getSurfaceTexture returns null. setVideoTransMode picks byte-buffer or texture delivery, and the
 * device reads that choice back through getVideoTransMode when the kit asks for its buffer type.
 */
package com.qihoo.livecloud.interact.sdk.zego;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

public class QHLiveCloudVideoSourceForZego extends ZegoVideoCaptureFactory implements QHVCInteractiveVideoSourceEvent {
    /**
     * Null until create runs and again after destroy; every frame and texture path checks it
     * before use.
     */
    public  VideoCaptureDevice mDevice = null;
    // 2: texture mode, 1: raw data mode
    private int mVideoTransMode = 2;
    private int mPreviewWidth;
    private int mPreviewHeight;

    @Override
    protected ZegoVideoCaptureDevice create(String deviceId) {
        // Repeated create calls return the same device, whatever deviceId is passed, until destroy
        // releases it.
        if (mDevice == null) {
            mDevice = new VideoCaptureDevice(this);
        }

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudInteract","LiveCloudInteract, QHLiveCloudVideoSourceForZego create().....");
        }

        return mDevice;
    }

    @Override
    protected void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        // Only the device this factory handed out is forgotten; any other object passed in leaves
        // mDevice unchanged.
        if (zegoVideoCaptureDevice == mDevice) {
            mDevice = null;
        }
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void setVideoTransMode(int mode) {
        // Values other than 1 and 2 are ignored, so the mode keeps its previous setting.
        if (mode == 2 || mode == 1) {
            mVideoTransMode = mode;
        }
    }

    public int getVideoTransMode() {
        return mVideoTransMode;
    }
    @Override
    public void deliverFrame(byte[] data, int width, int height, int len, int top, int right, int bottom, int angle, long timestamp, int pixelFormat) {
        ZegoVideoCaptureDevice.VideoCaptureFormat format = new ZegoVideoCaptureDevice.VideoCaptureFormat();
        format.width = width;
        format.height = height;
        // Default byte count, used for cases 1 and 3 and for unknown formats: 640x480 gives 460800
        // bytes.
        int dataSize = width * height * 3 /2;
        switch (pixelFormat) {
            case 1: {
                format.pixel_format = 1;
                // The row stride is forced even, and each other stride is width/4 rounded down,
                // times two: width 641 gives strides 640, 320, 320 and 0.
                format.strides[0] = width %2 == 1 ? width -1 : width;
                format.strides[1] = width /4 * 2;
                format.strides[2] = format.strides[1];
                format.strides[3] = 0;
                break;
            }
            // Only this case passes the frame's angle on as rotation, and both of its strides
            // equal the width.
            case 3: {
                format.width = width;
                format.height = height;
                format.strides[0] = width;
                format.strides[1] = width;
                format.rotation = angle;
                format.pixel_format = 3;
                break;
            }
            case 4: {
                // single packed plane, one stride per row
                dataSize = width * height * 4;
                format.width = width;
                format.height = height;
                format.strides[0] = width * 4;
                format.strides[1] = 0;
                format.strides[2] = 0;
                format.strides[3] = 0;
                // Input format 4 is reported to the kit as pixel_format 5, with four bytes per
                // pixel, e.g. 640x480 gives 1228800 bytes.
                format.pixel_format = 5;
                break;
            }
            // Other pixelFormat values leave pixel_format and strides as the new format object set
            // them, and the frame is still delivered.
            default:
                break;
        }

        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client clientCaptureCallback = mDevice.getClient();
            if (clientCaptureCallback != null) {
                clientCaptureCallback.onByteBufferFrameCaptured(data, dataSize, format, timestamp, 1000);
            }
        }
    }

    @Override
    public void createSurfaceTexture(int width, int height) {
        // The size is only stored here and no texture is created; getSurfaceTexture ignores it
        // unless both values are positive.
        mPreviewWidth = width;
        mPreviewHeight= height;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public SurfaceTexture getSurfaceTexture() {
        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client clientCaptureCallback = mDevice.getClient();
            if (clientCaptureCallback != null) {
                SurfaceTexture surfaceTexture = clientCaptureCallback.getSurfaceTexture();
                // The recorded size is applied only when both sides are positive, e.g. after
                // createSurfaceTexture(1280, 720); otherwise the buffer size is left as it is, and
                // the texture is returned either way, even if null.
                if (surfaceTexture != null && mPreviewHeight > 0 && mPreviewWidth > 0) {
                    surfaceTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
                }
	            return surfaceTexture;
            } else {
                Logger.e("LiveCloudInteract","LiveCloudInteract,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, client is null!");
            }
        } else {
            Logger.e("LiveCloudInteract","LiveCloudInteract,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, mDevice is null!");
        }

        return null;
    }
}
