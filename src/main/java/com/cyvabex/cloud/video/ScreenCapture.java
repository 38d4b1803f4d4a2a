/*
 * Captures the screen through a MediaProjection into a virtual display backed by an RGBA
 * ImageReader, throttles frames to the requested rate, strips row padding, converts each kept
 * frame to I420 and passes it to ZmfVideo.onCapture. start needs a projection. Without one it
 * launches ZmfActivity and records the request as pending, and createScreenCapture later supplies
 * the projection and replays start with the stored size and rate. Orientation callbacks recompute
 * the rotation sent with each frame. When the display's aspect flips, they also swap width and
 * height and rebuild the reader. stop tears down the display, reader, handler thread and settings
 * observer, and reports the stop once.
 */
package com.cyvabex.cloud.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScreenCapture extends OrientationEventListener {
    Context context;

    private static int instanceCount = 0;
    /**
     * Static, so a projection handed to one instance is seen by every instance.
     */
    private static MediaProjection projection = null;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private Handler handler;

    private int width, height, fps;
    /**
     * Start of the current frame slot, advanced in whole steps of frameIntervalMs by the image
     * listener.
     */
    private long lastFrameTime;
    private int frameIntervalMs;

    /**
     * True while waiting for createScreenCapture after start launched ZmfActivity, so repeated
     * start calls do not launch it again.
     */
    private Boolean pendingStart;
    private Boolean started;

    private Display display;
    private int displayRotation = 0;
    private int orientationAngle = 0;
    /**
     * Degrees passed to ZmfVideo.onCapture with every frame, updated only while autoRotate is
     * non-zero.
     */
    private int captureRotation = 0;

    /**
     * Mirrors the system accelerometer-rotation setting; 0 freezes orientationAngle and
     * captureRotation at their last values.
     */
    private int autoRotate = 1;
    private ContentObserver rotationObserver = null;

    /**
     * When the system ends the projection, unregisters itself and runs stop on this instance; the
     * static projection field is left as it was.
     */
    @SuppressLint("NewApi")
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            if (projection != null) {
                projection.unregisterCallback(ProjectionCallback.this);
            }
            stop();
        }
    }
    
    /**
     * Runs on the capture HandlerThread for each new image, keeping at most one frame per
     * interval.
     */
    @SuppressLint("NewApi")
    private class ImageListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (!started) {
                return;
            }

            Image image = null;

            try {
                // acquireLatestImage drops any older queued image, so a slow consumer always sees
                // the newest frame.
                image = imageReader.acquireLatestImage();

                if (image != null) {
                    long now = SystemClock.elapsedRealtime();

                    // At fps 10 the interval is 100 ms, so an image arriving 40 ms after
                    // lastFrameTime is closed and skipped.
                    if (now - lastFrameTime < frameIntervalMs) {
                        image.close();
                        return;
                    }

                    // Moves the slot forward on the fixed grid rather than to now: with
                    // lastFrameTime 1000, interval 100 and now 1350 it ends at 1300, so the next
                    // frame is accepted from 1400 and a long gap causes no burst.
                    do {
                        lastFrameTime += frameIntervalMs;
                    } while (lastFrameTime + frameIntervalMs <= now);

                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();

                    final int width = image.getWidth();
                    final int height = image.getHeight();
                    final int pixelStride = planes[0].getPixelStride();
                    final int rowStride = planes[0].getRowStride();
                    // rowBytes is the packed row length without padding, and frameSize is the size
                    // after padding is removed.
                    final int rowBytes = pixelStride * width;
                    final int frameSize = rowBytes * height;

                    // A padded buffer holds at least frameSize bytes, so a shorter buffer means an
                    // incomplete image and is dropped.
                    if (buffer == null || buffer.remaining() < frameSize) {
                        image.close();
                        return;
                    }

                    // Scratch buffer reused across frames and only ever grown.
                    if (rawBuffer == null || rawBuffer.capacity() < frameSize) {
                        rawBuffer = ByteBuffer.allocateDirect(frameSize).order(ByteOrder.nativeOrder());
                    }
                    ((Buffer) rawBuffer).position(0);

                    // With no padding the whole frame is copied in one put, with the source limit
                    // clamped to frameSize.
                    if (rowStride == rowBytes) {
                        ((Buffer) buffer).limit(buffer.position() + frameSize);
                        rawBuffer.put(buffer);
                    } else {
                        if (rowBuffer == null || rowBuffer.length < rowStride) {
                            rowBuffer = new byte[rowStride];
                        }
                        
                        // remove the rowPadding
                        for (int i = 0; i < height; i++) {
                            // Each row but the last is read with its padding, and only rowBytes are kept. At
                            // width 720 with pixelStride 4, rowBytes is 2880 whatever the
                            // rowStride.
                            buffer.get(rowBuffer, 0, i < height - 1 ? rowStride : rowBytes);
                            rawBuffer.put(rowBuffer, 0, rowBytes);
                        }
                    }

                    // i420Buffer was sized in start from width*height; a later orientation swap
                    // keeps that product, so the buffer still fits.
                    ZmfVideo.convertToI420(i420Buffer, rowAlign, rawBuffer, width, height, 0);

                    // Checked again because stop can run on another thread while the conversion is
                    // in progress.
                    if (started) {
                        ZmfVideo.onCapture(ZmfVideo.CaptureScreen, 0, captureRotation, 0, width, height, i420Buffer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Returns the image to the reader on every path, including exceptions; otherwise
                // the reader's two slots fill and no more images are delivered.
                if (image != null) {
                    image.close();
                }
            }
        }
    }

    ScreenCapture(Context context) {
        super(context);
        this.context = context;
        started = false;
        pendingStart = false;
        // The default display supplies rotation and size to both start and the orientation
        // callback.
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Shared capture name used as the virtual display name and in every ZmfVideo callback.
        ZmfVideo.CaptureScreen = "Screen_Capture_0";
        instanceCount++;
    }

    public int createScreenCapture(MediaProjection projection) {
        // A null projection means permission was refused, so the pending request is dropped and an
        // error is reported.
        if (projection == null) {
            pendingStart = false;
            ZmfVideo.onErrorOccurred("Screen:user denied");
            return -1;
        }
        if (ScreenCapture.projection != null) {
            stop();
        }
        ScreenCapture.projection = projection;

        ZmfVideo.logInfo("create screen capture");

        // Replays the start request recorded while no projection existed, using the width, height
        // and clamped fps stored then.
        if (pendingStart) {
            pendingStart = false;
            start(width, height, fps);
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public int destroyScreenCapture() {
        stop();

        if (projection != null) {
            projection.stop();
            projection = null;

            ZmfVideo.logInfo("destroy screen capture");
        }

        return 0;
    }

    /**
     * A missing setting is treated as auto-rotate enabled.
     */
    private void loadAutoRotate() {
        try {
            this.autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            this.autoRotate = 1;
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onOrientationChanged(int orientation) {
        // Orientation events are handled one at a time under this object's lock.
        synchronized (this) {
            try {
                if (autoRotate != 0) {
                    // Hysteresis: the angle changes only when the reading is more than 60 degrees
                    // from the current one, and leaving 0 needs a reading between 61 and 299; -1
                    // (unknown) is ignored.
                    if (orientation >= 0 && (orientationAngle != 0 || orientation < 300 && orientation > 60) && (orientation < orientationAngle - 60 || orientation > orientationAngle + 60)) {
                        // Rounds to the nearest quarter turn, with halves rounding up: 100 gives 2
                        // and then 90, 140 gives 3 and then 180, 330 gives 7 and then 360 % 360 =
                        // 0.
                        int rounded = orientation / 45;
                        this.orientationAngle = ((rounded + rounded % 2) * 45) % 360;
                    }
                }

                this.displayRotation = display.getRotation(); //0~3 0:portrait 1:landscrape-left 2.invert portrait 3.invert landscrape
                if (autoRotate != 0) {
                    // Display rotation 1 (90 degrees) with orientationAngle 270 gives (90 + 270) %
                    // 360 = 0.
                    this.captureRotation = (displayRotation * 90 + orientationAngle) % 360;
                }

                Point size = new Point();
                display.getSize(size);

                // Swaps the capture size when its aspect no longer matches the display's, then
                // rebuilds the pipeline at the new size.
                if (size.x > size.y && this.width < this.height || size.x < size.y && this.width > this.height) {
                    int tmp = this.width;
                    this.width = this.height;
                    this.height = tmp;

                    if (this.virtualDisplay != null) {
                        // The surface is detached before the resize and the old reader is closed
                        // before a new one is attached on the same handler, so frames never go to
                        // a closed reader.
                        this.virtualDisplay.setSurface(null);
                        this.virtualDisplay.resize(this.width, this.height, DisplayMetrics.DENSITY_HIGH);
                        if (this.imageReader != null) {
                            this.imageReader.setOnImageAvailableListener(null, null);
                            this.imageReader.close();
                            this.imageReader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, 2);
                            imageReader.setOnImageAvailableListener(new ImageListener(), handler);
                            this.virtualDisplay.setSurface(this.imageReader.getSurface());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scratch buffers for the image listener: the I420 output, one padded row and the packed RGBA
     * frame.
     */
    ByteBuffer i420Buffer;
    byte[] rowBuffer;
    ByteBuffer rawBuffer;
    /**
     * Row alignment passed to the I420 converter; set to 4 in start.
     */
    int rowAlign;

    @SuppressLint("NewApi")
    public int start(int width, int height, int fps) {
        if (started) {
            ZmfVideo.logInfo("screen capture already started.");
            return 0;
        }

        // Clamps fps to 1..30, with non-positive values meaning 4; fps 60 becomes 30, for an
        // interval of 1000 / 30 = 33 ms.
        if (fps <= 0) {
            fps = 4;
        } else if (fps > 30) {
            fps = 30;
        }

        this.fps = fps;
        this.lastFrameTime = SystemClock.elapsedRealtime();
        this.frameIntervalMs = 1000 / this.fps;

        if (projection != null) {
            pendingStart = false;
            //start rotation handling.
            this.enable();
            loadAutoRotate();

            // Reloads autoRotate on the main handler whenever the user toggles the system setting.
            rotationObserver = new ContentObserver(Zmf.mainHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    loadAutoRotate();
                }
            };
            Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
            context.getContentResolver().registerContentObserver(uri, false, rotationObserver);

            this.displayRotation = display.getRotation();

            Point size = new Point();
            display.getSize(size);

            // A zero dimension selects the full display size. A landscape request on a landscape
            // display is kept, and every other case is swapped: on a 1080x2340 display, 1280x720
            // becomes width 720, height 1280.
            if (width == 0 || height == 0) {
                this.width = size.x;
                this.height = size.y;
            } else if (size.x > size.y && width > height) {
                this.width = width;
                this.height = height;
            } else {
                this.width = height;
                this.height = width;
            }

            // 720x1280 needs 921600 luma bytes plus two quarter-size chroma planes, 1382400 in
            // total.
            final int i420BufferSize = this.width * this.height * 3 / 2;

            if (i420Buffer == null || i420BufferSize > i420Buffer.capacity()) {
                i420Buffer = ByteBuffer.allocateDirect(i420BufferSize).order(ByteOrder.nativeOrder());
            }

            // RGBA_8888 gives a pixelStride of 4 for the listener's row arithmetic; two images can
            // be held at once.
            this.imageReader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, 2);
            rowAlign = 4;
            try {
                this.virtualDisplay = projection.createVirtualDisplay(ZmfVideo.CaptureScreen, this.width, this.height, DisplayMetrics.DENSITY_HIGH, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.imageReader.getSurface(), null, null);
            } catch (Exception e) {
                ZmfVideo.onErrorOccurred("screen capture:" + e.getLocalizedMessage());
                stop();
                return -1;
            }
            
            // A dedicated thread receives image and projection callbacks; stop ends it through its
            // looper.
            HandlerThread thread = new HandlerThread("ScreenCapture");
            thread.start();
            handler = new Handler(thread.getLooper());
            
            imageReader.setOnImageAvailableListener(new ImageListener(), handler);
            
            projection.registerCallback(new ProjectionCallback(), handler);
            
            // Set last, so the listener ignores any image delivered before setup is complete.
            started = true;

            ZmfVideo.logInfo("screen capture started");

            return 0;
        } else {
            // Only the first start without a projection launches ZmfActivity; later calls just
            // update the stored size.
            if (!pendingStart) {
                try {
                    Intent intent = new Intent(this.context, ZmfActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ZmfVideo.onErrorOccurred("Screen:failed to start ZmfActivity!");
                    return -1;
                }
            }
            pendingStart = true;
            // The raw requested size is kept; it is resolved against the display when
            // createScreenCapture replays start.
            this.width = width;
            this.height = height;
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public int stop() {
        // Stops orientation callbacks before the display and reader they touch are released.
        disable();

        // Each resource is null-checked and cleared, so a repeated call only logs.
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }

        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }

        if (handler != null) {
            // quitSafely lets callbacks already queued finish and then ends the thread.
            handler.getLooper().quitSafely();
            handler = null;
        }

        if (rotationObserver != null) {
            this.context.getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
        }

        // onCaptureDidStop is reported only on the change from started to stopped.
        if (started) {
            started = false;
            ZmfVideo.onCaptureDidStop(ZmfVideo.CaptureScreen);
            ZmfVideo.logInfo("screen capture stopped");
        } else {
            ZmfVideo.logInfo("screen capture already stopped");
        }

        return 0;
    }
}
