/*
 * Texture-based video source that the engine pulls from. Each OES frame drawn into its texture is
 * handed on to the attached consumer. The capturer lifecycle hooks only log and return true, so
 * opening and starting always proceed.
 */
package com.qihoo.livecloud.interact.sdk.agora.mediaio;

import com.qihoo.livecloud.interact.utils.InteractLogger;

import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.TextureSource;

public class QHVCTextureRecord extends TextureSource {
  private int rotation = 0;
  public QHVCTextureRecord(int width, int height) {
    // No shared EGL context is passed, only the frame size.
    super(null, width, height);
  }

  @Override
  public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
    // After the base class has handled the frame, it is forwarded to the consumer if one is
    // attached and its reference still resolves.
    super.onTextureFrameAvailable(oesTextureId, transformMatrix, timestampNs);
    if (mConsumer != null && mConsumer.get() != null) {
      // Rotation is always 0, and the timestamp is wall-clock milliseconds, not the nanosecond
      // timestampNs that was passed in.
      mConsumer.get().consumeTextureFrame(
              oesTextureId,
              MediaIO.PixelFormat.TEXTURE_OES.intValue(),
              mWidth,
              mHeight,
              rotation,
              System.currentTimeMillis(),
              transformMatrix
      );
    }
  }

  @Override
  protected boolean onCapturerOpened() {

    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onCapturerOpened()....");
    return true;
  }

  @Override
  protected boolean onCapturerStarted() {
    InteractLogger.i("LiveCloudInteract","LiveCloudInteract, onCapturerStarted()....");
    return true;
  }

  @Override
  protected void onCapturerStopped() {

    InteractLogger.i("LiveCloudInteract","LiveCloudInteract, onCapturerStopped()....");
  }

  @Override
  protected void onCapturerClosed() {

    InteractLogger.i("LiveCloudInteract","LiveCloudInteract, onCapturerClosed()....");
  }
}
