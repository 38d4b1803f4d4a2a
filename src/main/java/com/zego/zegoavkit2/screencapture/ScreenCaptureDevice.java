/*
 * Captures the screen through a MediaProjection virtual display and shows each frame on the
 * client's SurfaceTexture at a fixed interval. startCapture and startPreview set their flags and
 * call startDisplay, which sizes the capture, builds two EGL contexts on a dedicated handler
 * thread while the caller blocks on a latch, and then points a virtual display at inputSurface.
 * Each new screen frame reaches onFrameAvailable, which copies the external OES texture into an
 * RGB texture held by an offscreen framebuffer. On the handler thread, RenderLoop resizes if
 * needed, draws that RGB texture onto the preview surface and reposts itself. allocateAndStart
 * must run before any start call because it creates the handler, and teardown happens only once
 * both preview and capture are stopped.
 */
package com.zego.zegoavkit2.screencapture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.screencapture.ve_gl.EglBase;
import com.zego.zegoavkit2.screencapture.ve_gl.EglBase14;
import com.zego.zegoavkit2.screencapture.ve_gl.GlRectDrawer;
import com.zego.zegoavkit2.screencapture.ve_gl.GlUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements the capture device on top of two EGL contexts. The preview context is created with
 * the capture context's share context, so both can use the same rgbTextureId.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCaptureDevice extends ZegoVideoCaptureDevice implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Set in allocateAndStart and cleared in stopAndDeAllocate. startDisplay does nothing while it
     * is null, and initEgl takes the preview SurfaceTexture from it.
     */
    private volatile Client client = null; //video capture client
    private HandlerThread handlerThread = null;
    private Handler handler = null;

    private WindowManager windowManager;
    private volatile MediaProjection mediaProjection;
    private DisplayMetrics displayMetrics;
    private volatile VirtualDisplay virtualDisplay = null;

    /**
     * Requested capture size. Zero in either dimension means the real size of the default display
     * is used instead.
     */
    private int configuredWidth;
    private int configuredHeight;

    /**
     * Current size of the virtual display, the capture SurfaceTexture buffer and the RGB texture.
     */
    private int captureWidth;
    private int captureHeight;
    /**
     * Zero means unset. updateSize copies the capture size into it only once, and after that only
     * setPreviewSize changes it.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * Zero means not allocated. drawCapturedFrame creates them lazily, and resizeIfNeeded deletes
     * them so they are recreated at the new size.
     */
    private int frameBufferId;
    private int rgbTextureId;
    private int oesTextureId;
    private boolean egl14Supported;

    /**
     * Set before EGL and the virtual display are built and cleared in stopDisplay. Frames that
     * arrive while it is false are ignored.
     */
    private volatile boolean running = false;
    private volatile boolean previewStarted = false;
    private volatile boolean captureStarted = false;

    private volatile Surface inputSurface = null;

    private SurfaceTexture captureSurfaceTexture;
    private EglBase captureEgl;
    private GlRectDrawer captureDrawer;

    private SurfaceTexture previewSurfaceTexture;
    private EglBase previewEgl;
    private GlRectDrawer previewDrawer;

    /**
     * Identity matrix, so the RGB texture is drawn to the preview without any extra transform.
     */
    private float[] mvpMatrix = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    private float[] transformMatrix = new float[16];
    /**
     * Delay between render ticks. For example, setFrameRate(30) gives 1000 / 30 = 33 ms because of
     * integer division.
     */
    private volatile int frameDelayMs = 66; // 15 fps
    private RenderLoop renderRunnable = new RenderLoop();

    ScreenCaptureDevice(Context context, MediaProjection mediaProjection, int width, int height) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();

        this.mediaProjection = mediaProjection;

        configuredWidth = width;
        configuredHeight = height;
    }

    @Override
    protected void allocateAndStart(Client client) {
        this.client = client;

        // All GL work runs on this thread's looper. initEgl, releaseEgl and setResolution post to
        // the handler, so they need this method to have run first.
        handlerThread = new HandlerThread("ZegoScreenCapture");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void stopAndDeAllocate() {
        if (this.client != null) {
            this.client.destroy();;
            this.client = null;
        }

        // The handler is set to null after quitting, so a RenderLoop tick that is still running
        // does not repost itself through it.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    private void startDisplay() {
        // A second start call, such as preview after capture, returns here and reuses the display
        // that is already running. The caller's flag stays set.
        if (this.client == null || running) {
            return;
        }

        if (mediaProjection != null) {
            running = true;
            // Size comes first because initEgl sizes the capture buffer. initEgl must finish
            // before createVirtualDisplay because it creates inputSurface. The density passed is
            // 1.
            updateSize();
            initEgl();
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", captureWidth, captureHeight,
                    1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null, handler);
        }
    }

    private boolean isAutoResolution() {
        return (configuredWidth == 0) || (configuredHeight == 0);
    }

    /**
     * For example, a configured size of 0x720 counts as automatic, so the real display metrics,
     * say 1080x2340, become the capture size and also the first preview size.
     */
    private void updateSize() {
        int tempWidth;
        int tempHeight;

        if (isAutoResolution()) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            tempWidth = displayMetrics.widthPixels;
            tempHeight = displayMetrics.heightPixels;
        } else {
            tempWidth = configuredWidth;
            tempHeight = configuredHeight;
        }

        captureWidth = tempWidth;
        captureHeight = tempHeight;

        if (previewWidth == 0 && previewHeight == 0) {
            previewWidth = tempWidth;
            previewHeight = tempHeight;
        }
    }

    /**
     * Runs on every render tick. If the target size differs from the capture size, it deletes the
     * framebuffer and RGB texture so the next frame reallocates them, then resizes the capture
     * buffer and the virtual display. The capture context is made current first because the GL
     * deletes act on that context's objects.
     */
    private void resizeIfNeeded() {
        int tempWidth = configuredWidth;
        int tempHeight = configuredHeight;

        if (isAutoResolution()) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            tempWidth = displayMetrics.widthPixels;
            tempHeight = displayMetrics.heightPixels;
        }

        if ((captureWidth != tempWidth) || (captureHeight != tempHeight)) {
            captureWidth = tempWidth;
            captureHeight = tempHeight;

            if (captureEgl != null) {
                captureEgl.makeCurrent();
            }

            if (frameBufferId != 0) {
                GLES20.glDeleteFramebuffers(1, new int[] { frameBufferId }, 0);
                frameBufferId = 0;
            }

            if (rgbTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[] { rgbTextureId }, 0);
                rgbTextureId = 0;
            }

            if (captureSurfaceTexture != null) {
                captureSurfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);
            }

            if (virtualDisplay != null) {
                virtualDisplay.resize(captureWidth, captureHeight, 1);
            }

            if (captureEgl != null) {
                captureEgl.detachCurrent();
            }
        }
    }

    /**
     * Only records the size. It takes effect on the next render tick through resizeIfNeeded, or on
     * the next startDisplay.
     */
    void setSize(int width, int height) {
        configuredWidth = width;
        configuredHeight = height;
    }

    private void stopDisplay() {
        // Keeps the display alive while either preview or capture is still active.
        if (previewStarted || captureStarted) {
            return;
        }

        running = false;

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        releaseEgl();
    }

    @Override
    protected int startCapture() {
        // The flag is set before startDisplay, so a stopPreview called later will not tear down a
        // display that capture still uses.
        captureStarted = true;
        startDisplay();
        return 0;
    }

    @Override
    protected int stopCapture() {
        captureStarted = false;
        stopDisplay();
        return 0;
    }

    @Override
    protected int startPreview() {
        previewStarted = true;
        startDisplay();
        return 0;
    }

    @Override
    protected int stopPreview() {
        previewStarted = false;
        stopDisplay();
        return 0;
    }

    /**
     * Posts all EGL setup to the handler thread and blocks the caller until the latch opens. Every
     * exit path counts down first. A failure on the capture surface is rethrown on the handler
     * thread, not in the caller, while a failure on the preview surface returns without starting
     * the render loop.
     */
    private void initEgl() {
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // capture
                if (captureEgl == null) {
                    // The capture context uses a dummy pbuffer surface because it only renders
                    // into the offscreen framebuffer.
                    captureEgl = EglBase.create(null, EglBase.CONFIG_PIXEL_BUFFER);
                }
                if (!captureEgl.hasSurface()) {
                    try {
                        captureEgl.createDummyPbufferSurface();
                        captureEgl.makeCurrent();
                        captureDrawer = new GlRectDrawer();
                    } catch (RuntimeException e) {
                        captureEgl.releaseSurface();
                        e.printStackTrace();
                        latch.countDown();
                        throw e;
                    }
                }

                // Checked once here. presentFrame uses it to choose between the timestamped swap
                // and the plain swap.
                egl14Supported = EglBase14.isEGL14Supported();
                oesTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

                captureSurfaceTexture = new SurfaceTexture(oesTextureId);
                captureSurfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);

                inputSurface = new Surface(captureSurfaceTexture);
                captureSurfaceTexture.setOnFrameAvailableListener(ScreenCaptureDevice.this);

                // preview
                if (previewEgl == null) {
                    // Shares the capture context so the preview drawer can sample rgbTextureId.
                    previewEgl = EglBase.create(captureEgl.getEglBaseContext(), EglBase.CONFIG_RECORDABLE);
                }
                if (!previewEgl.hasSurface()) {
                    // The preview target belongs to the client. Its buffer is sized to the preview
                    // size, not the capture size.
                    previewSurfaceTexture = client.getSurfaceTexture();
                    previewSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                    try {
                        previewEgl.createSurface(previewSurfaceTexture);
                        previewEgl.makeCurrent();
                        previewDrawer = new GlRectDrawer();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        previewEgl.releaseSurface();
                        latch.countDown();
                        return;
                    }
                }
                // The render loop starts only after both surfaces exist. The first tick comes one
                // frame delay later.
                handler.postDelayed(renderRunnable, frameDelayMs);
                latch.countDown();
            }
        });

        try {
            // If the thread is interrupted, the exception is only logged and the method returns.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with presentFrame on the same monitor, so copying into the RGB texture and
     * drawing from it never interleave.
     */
    private synchronized void drawCapturedFrame() {
        // make the capture context current before updating the texture
        if (captureEgl != null) {
            captureEgl.makeCurrent();
        }
        // Latches the newest screen frame into the OES texture. This needs the capture context to
        // be current.
        captureSurfaceTexture.updateTexImage();

        // GL_TEXTURE_EXTERNAL_OES texture
        captureSurfaceTexture.getTransformMatrix(transformMatrix);

        // On the first frame after start or after a resize, this allocates an empty RGBA texture
        // at the capture size and attaches a framebuffer to it. Later frames only rebind the
        // existing framebuffer.
        if (rgbTextureId == 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            rgbTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    captureWidth, captureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            frameBufferId = GlUtil.generateFrameBuffer(rgbTextureId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        captureDrawer.drawOes(oesTextureId, transformMatrix,
                captureWidth, captureHeight, 0, 0, captureWidth, captureHeight);
        // Rebinds the default framebuffer so later drawing on this context does not land in the
        // offscreen texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private synchronized void presentFrame() {
        // draw the RGB texture onto the preview surface and swap
        try {
            previewEgl.makeCurrent();
            // Timestamp from elapsedRealtime converted to nanoseconds. For example, 12345 ms
            // becomes 12,345,000,000 ns, which the EGL14 swap uses as the presentation time.
            final long timestampNS = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Draws the full capture-size texture scaled into a rectangle the size of the preview.
            previewDrawer.drawRgb(rgbTextureId, mvpMatrix, captureWidth, captureHeight, 0, 0, previewWidth, previewHeight);
            if (egl14Supported) {
                ((EglBase14) previewEgl).swapBuffers(timestampNS);
            } else {
                previewEgl.swapBuffers();
            }

            previewEgl.detachCurrent();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void releaseEgl() {
        final CountDownLatch latch = new CountDownLatch(1);
        // Pending render ticks are removed before the release is posted, so no tick runs against
        // contexts being destroyed. The caller then waits on the latch as in initEgl.
        handler.removeCallbacks(renderRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // preview
                if (previewEgl != null && previewEgl.hasSurface()) {
                    previewEgl.makeCurrent();
                    previewEgl.releaseSurface();
                    previewEgl.detachCurrent();
                    previewEgl.release();
                    previewEgl = null;
                }

                // capture
                if (captureEgl != null && captureEgl.hasSurface()) {
                    captureEgl.makeCurrent();

                    // Textures and the framebuffer are deleted while the capture context is
                    // current, since they belong to it.
                    if (frameBufferId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[] { frameBufferId }, 0);
                        frameBufferId = 0;
                    }

                    if (rgbTextureId != 0) {
                        GLES20.glDeleteTextures(1, new int[] { rgbTextureId }, 0);
                        rgbTextureId = 0;
                    }

                    if (oesTextureId != 0) {
                        GLES20.glDeleteTextures(1, new int[] { oesTextureId }, 0);
                        oesTextureId = 0;
                    }

                    captureEgl.releaseSurface();
                    captureEgl.detachCurrent();
                    captureEgl.release();
                    captureEgl = null;
                }

                // The input Surface and capture SurfaceTexture are released after the contexts,
                // and the virtual display was already released by stopDisplay.
                if (inputSurface != null) {
                    inputSurface.release();
                    inputSurface = null;
                }

                if (captureSurfaceTexture != null) {
                    captureSurfaceTexture.release();
                    captureSurfaceTexture = null;
                }

                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames arriving after stopDisplay has cleared the flag are dropped before any GL work.
        if (!running) {
            return;
        }

        drawCapturedFrame();
    }

    @Override
    protected int enableTorch(boolean enable) {
        return 0;
    }

    @Override
    protected int setFrameRate(int fps) {
        // Only updates the delay. RenderLoop picks up the new value on its next repost.
        frameDelayMs = 1000 / fps;
        return 0;
    }

    @Override
    protected int setCaptureRotation(int rotation) {
        return 0;
    }

    @Override
    protected int setFrontCam(int cameraPosition) {
        return 0;
    }

    @Override
    protected int setPowerlineFreq(int frequency) {
        return 0;
    }

    @Override
    protected int setView(View view) {
        return 0;
    }

    @Override
    protected int setViewMode(int mode) {
        return 0;
    }

    @Override
    protected int setViewRotation(int rotation) {
        return 0;
    }

    @Override
    protected int supportBufferType() {
        // Reports the buffer type this device supports to the caller.
        return 4;
    }

    @Override
    protected int setResolution(final int width, final int height) {
        // Posted to the handler so that changing the preview size runs on the GL thread, in order
        // with render ticks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setPreviewSize(width, height);
            }
        });

        return 0;
    }

    @Override
    protected int takeSnapshot() {
        return 0;
    }

    /**
     * Does nothing when the size is unchanged. Otherwise it resizes the preview buffer with the
     * preview context current.
     */
    private void setPreviewSize(int width, int height) {
        if ((previewWidth == width) && (previewHeight == height)) {
            return;
        }

        previewWidth = width;
        previewHeight = height;

        if (previewEgl != null) {
            previewEgl.makeCurrent();
        }

        if (previewSurfaceTexture != null) {
            previewSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
        }

        if (previewEgl != null) {
            previewEgl.detachCurrent();
        }
    }

    // recreates the virtual display if capture is already running
    void setMediaProjection(MediaProjection mediaProjection) {
        // When the display is not running, the projection is only stored and startDisplay uses it
        // later.
        this.mediaProjection = mediaProjection;

        if (running && client != null) {
            if (this.mediaProjection != null && inputSurface != null) {
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }

                // Reuses the existing inputSurface and the current capture size, so the EGL
                // contexts and textures stay untouched.
                virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", captureWidth, captureHeight,
                        1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null, handler);
            }
        }
    }

    /**
     * Each tick on the handler thread runs resize, then present, then reschedules itself. It stops
     * when releaseEgl removes it or when the handler has been set to null.
     */
    private class RenderLoop implements Runnable {
        @Override
        public void run() {
            resizeIfNeeded();
            presentFrame();
            if (handler != null) handler.postDelayed(renderRunnable, frameDelayMs);
        }
    }
}
