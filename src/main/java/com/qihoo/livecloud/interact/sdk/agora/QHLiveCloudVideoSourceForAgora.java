/*
 * Feeds local video into an Agora RtcEngine in one of two modes. In mode 1 the caller pushes raw
 * frames through deliverFrame. In mode 2 a QHVCTextureRecord is installed as the engine's video
 * source, and callers draw into its SurfaceTexture. For mode 2 the calls run in order:
 * setVideoTransMode(2), then createSurfaceTexture, then getSurfaceTexture. detach releases the
 * texture source.
 */
package com.qihoo.livecloud.interact.sdk.agora;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.interact.sdk.agora.mediaio.QHVCTextureRecord;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.tools.Logger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;

public class QHLiveCloudVideoSourceForAgora implements QHVCInteractiveVideoSourceEvent {

  // 1: raw frames pushed through deliverFrame (VIDEO_FRAME_DATA), 2: surface texture source
  private int mVideoTransMode = 1;
  /**
   * Holds the texture most recently returned by getSurfaceTexture.
   */
  private SurfaceTexture mSurfaceTexture;
  /**
   * Built lazily by createSurfaceTexture in mode 2. detach releases and clears it, so the next
   * createSurfaceTexture builds a fresh one.
   */
  private QHVCTextureRecord qhvcTextureRecord;
  protected RtcEngine mRtcEngine;

  public QHLiveCloudVideoSourceForAgora(RtcEngine mRtcEngine) {
    this.mRtcEngine = mRtcEngine;
  }

  @Override
  public void attach() {

  }

  @Override
  public void detach() {
    if (qhvcTextureRecord != null) {
      qhvcTextureRecord.release();
      qhvcTextureRecord = null;
    }
  }

  @Override
  public void setVideoTransMode(int mode) {
    // Only 1 and 2 change the mode; any other value leaves it as it was.
    if (mode == 2) {
      mVideoTransMode = 2;
    } else if (mode == 1) {
      mVideoTransMode = 1;
    }
    // The engine's external source is switched on only for mode 1. Choosing mode 2 does not switch
    // it off here.
    if (mRtcEngine != null && mode == 1) {
      mRtcEngine.setExternalVideoSource(true, false, true);
    }
  }

  @Override
  public void deliverFrame(byte[] data, int width, int height,
                           int left, int top, int right, int bottom,
                           int rotation, long timestamp, int format) {
    AgoraVideoFrame frame = new AgoraVideoFrame();
    // Formats 1, 3 and 4 are copied through unchanged. Any other value leaves frame.format as the
    // AgoraVideoFrame constructor set it.
    switch (format) {
      case 1:
        frame.format = 1;
        break;
      case 3:
        frame.format = 3;
        break;
      case 4:
        frame.format = 4;
        break;
    }
    frame.timeStamp = timestamp;
    // The stride equals the width, so data must hold tightly packed rows; for example, a
    // 640-pixel-wide frame means each row starts 640 units after the previous one.
    frame.stride = width;
    frame.height = height;
    frame.buf = data;
    frame.syncMode = true;
    frame.rotation = rotation;
    frame.cropLeft = left;
    frame.cropTop = top;
    frame.cropRight = right;
    frame.cropBottom = bottom;

    // Without an engine, the frame is built and then dropped.
    if (null != mRtcEngine) {
      mRtcEngine.pushExternalVideoFrame(frame);
    }
  }

  @Override
  public void createSurfaceTexture(final int width, final int height) {
    // In mode 1 this call only logs an error, and no texture source is created.
    if (mVideoTransMode == 1) {
      Logger.e("LiveCloudInteract", "LiveCloudInteract, getSurfaceTexture error !! mVideoTransMode is VIDEO_FRAME_DATA");
    } else {
      // An existing record is kept, so new width and height values take effect only after detach
      // has cleared it.
      if (qhvcTextureRecord == null) {
        qhvcTextureRecord = new QHVCTextureRecord(width, height);
      }
      if (mRtcEngine != null) {
        mRtcEngine.setVideoSource(qhvcTextureRecord);
      }
    }
  }

  @Override
  public SurfaceTexture getSurfaceTexture() {
    if (mVideoTransMode == 1) {
      Logger.e("LiveCloudInteract", "LiveCloudInteract, getSurfaceTexture error !! mVideoTransMode is VIDEO_FRAME_DATA");
      return null;
    } else {
      // qhvcTextureRecord is set only by createSurfaceTexture, so in mode 2 that call must come
      // before this one.
      mSurfaceTexture = qhvcTextureRecord.getSurfaceTexture();
      InteractLogger.i("LiveCloudInteract", "QHLiveCloudConstant.TAG, getSurfaceTexture: "
              + mSurfaceTexture + " mRtcEngine: " + Thread.currentThread());
      return mSurfaceTexture;
    }


  }

}
