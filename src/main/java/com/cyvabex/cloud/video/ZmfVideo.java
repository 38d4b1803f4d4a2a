/*
 * Provides one static entry point for camera capture, screen capture and view-based rendering,
 * with all state held in class fields, so initialize must run before almost any other call. Most
 * methods treat a null cameraCapture as "not initialized" and then log and return -1, 0 or
 * nothing. Capture calls are routed by name to ScreenCapture when the name equals CaptureScreen,
 * or to CameraCapture2 otherwise, each under a lock on that object. Render calls take a View
 * implementing Render, or for some calls a Surface handled by RenderNative, and the Render views
 * they touch are tracked so terminate can stop them. One OrientationEventListener, counted by
 * active captures and renders, snaps device tilt to 0, 90, 180 or 270 and feeds captureAngle,
 * renderAngle and screenOrient, while frame, event and conversion calls are forwarded to the Zmf
 * class and notify methods fan events out to Callback objects.
 */
package com.cyvabex.cloud.video;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ZmfVideo {

    /**
     * Listener registered with addCallback; the render and error methods are invoked by the notify
     * methods below on each registered listener, in HashSet iteration order, which is unspecified.
     */
    public interface Callback {
        void captureRequestStart(String name, int width, int height, int fps);
        void captureRequestChange(String name, int width, int height, int fps);
        void captureRequestStop(String name);
        void captureDidStart(String name, int width, int height, int fps, int format);
        void captureStatus(String name, int status);

        void renderRequestAdd(String name, int zorder);
        void renderRequestRemove(View who, int zorder, String name);
        void renderDidStart(View who, int zorder, String name, int width, int height);
        void renderDidReceive(View who, int zorder, String name, int width, int height);
        void renderDidResize(View who, int zorder, String name, int width, int height);

        void videoErrorOccurred(String path);
    }

    /**
     * Passed to Zmf.videoRenderAddCallback by renderAddCallback; a frame arrives with two plane
     * pitches, one buffer and a timestamp.
     */
    public interface RenderCallback {
        boolean onFrame(String name, int width, int height, int format, int pitch0, int pitch1, ByteBuffer data0, int timeStamp);
    }

    /**
     * Passed to Zmf.videoCaptureAddCallback by captureAddCallback; unlike RenderCallback it
     * carries every plane pitch in an array and no timestamp.
     */
    public interface CaptureCallback {
        boolean onFrame(String name, int width, int height, int format, int pitches[], ByteBuffer data);
    }

    public static final int SOURCE_PEER                 = 0;
    public static final int SOURCE_CAPTURE              = 1;
    public static final int SOURCE_FILE                 = 2;

    // pixel formats
    public static final int PIXEL_I420                  = 1;
    public static final int PIXEL_IYUV                  = 2;
    public static final int PIXEL_RGB24                 = 3;
    public static final int PIXEL_ABGR                  = 4;
    public static final int PIXEL_ARGB                  = 5;
    public static final int PIXEL_ARGB4444              = 6;
    public static final int PIXEL_RGB565                = 7;
    public static final int PIXEL_ARGB1555              = 8;
    public static final int PIXEL_YUY2                  = 9;
    public static final int PIXEL_YV12                  = 10;
    public static final int PIXEL_UYVY                  = 11;
    public static final int PIXEL_MJPG                  = 12;
    public static final int PIXEL_NV21                  = 13;
    public static final int PIXEL_NV12                  = 14;
    public static final int PIXEL_BGRA                  = 15;

    // face orientations
    public static final int FACE_FRONT                  = 1;
    public static final int FACE_BACK                   = 2;


    /**
     * Fill-mode values given to renderFillMode and passed on unchanged to
     * Render.videoRenderFillMode.
     */
    public static final int RENDER_AUTO                     = -1;
    public static final int RENDER_FULL_SCREEN              = 0;
    public static final int RENDER_FULL_CONTENT             = 1;

    /**
     * Match modes passed unchanged to Render.videoRenderMatch through renderMatch.
     */
    public static final int RENDER_MATCH_NONE               = 0;
    public static final int RENDER_MATCH_TIMESTAMP          = 1;

    /**
     * Effect codes passed unchanged to Render.videoRenderEffect through renderEffect.
     */
    public static final int RENDER_EFFECT_NONE              = 0;
    public static final int RENDER_EFFECT_BLUR              = 1;
    public static final int RENDER_EFFECT_GREY              = 2;
    public static final int RENDER_EFFECT_MASK              = 3;
    public static final int RENDER_EFFECT_MAGNIFIER         = 4;

    /**
     * MIRROR_FLIP_FROM_LEFT and MIRROR_FLIP_FROM_TOP occupy bits 2 and 3, clear of the 0 to 3
     * range used by the other codes.
     */
    public static final int MIRROR_NONE                     = 0;
    public static final int MIRROR_HORIZONTAL               = 1;
    public static final int MIRROR_VERTICAL                 = 2;
    public static final int MIRROR_AUTO                     = 3;
    public static final int MIRROR_FLIP_FROM_LEFT           = 4;
    public static final int MIRROR_FLIP_FROM_TOP            = 8;

    /**
     * Angles in degrees; the two negative values are markers, and the listen methods'
     * normalisation (angle + 360) % 360 would turn -1 into 359 and -2 into 358.
     */
    public static final int ROTATION_ANGLE_0                = 0;
    public static final int ROTATION_ANGLE_90               = 90;
    public static final int ROTATION_ANGLE_180              = 180;
    public static final int ROTATION_ANGLE_270              = 270;
    public static final int ROTATION_AUTO_SCREEN            = -1;
    public static final int ROTATION_FIXED_SCREEN           = -2;

    /**
     * One bit per quarter turn, matching applyRotation's 1 << (angle / 90): 0 gives 0x1, 90 gives
     * 0x2, 180 gives 0x4, 270 gives 0x8; ROTATION_MASK_ALL is their OR and equals the starting
     * value of both rotate masks.
     */
    public static final int ROTATION_MASK_0                 = 0x1;
    public static final int ROTATION_MASK_90                = 0x2;
    public static final int ROTATION_MASK_180               = 0x4;
    public static final int ROTATION_MASK_270               = 0x8;
    public static final int ROTATION_MASK_ALL               = 0xf;

    /**
     * Single-bit flags, so several effects fit in one int; passed as the effect argument to
     * captureEffect and on to CameraCapture2.handleCommand.
     */
    public static final int CAPTURE_EFFECT_NONE                 = 0;
    public static final int CAPTURE_EFFECT_SMART_EXPOSURE       = (1 << 0);
    public static final int CAPTURE_EFFECT_GAMMA_CORRECTION     = (1 << 1);
    public static final int CAPTURE_EFFECT_CONTRAST_ENHANCE     = (1 << 2);
    public static final int CAPTURE_EFFECT_FACE_ENHANCE         = (1 << 3);
    public static final int CAPTURE_EFFECT_VIRTUAL_BACKLOT      = (1 << 4);
    public static final int CAPTURE_EFFECT_ERT2RECT             = (1 << 5);
    public static final int CAPTURE_EFFECT_PREFER_H264          = (1 << 6);
    public static final int CAPTURE_EFFECT_BRIGHTNESS_NOTIFICATION = (1 << 7);

    /**
     * Camera names cached only by CaptureBack and CaptureFront; null until those run after
     * initialize.
     */
    public static String CAPTURE_FRONT = null;
    public static String CAPTURE_BACK = null;

    /**
     * Capture name that captureStart and captureStop compare against to send the call to
     * ScreenCapture instead of the camera; while null every name goes to the camera.
     */
    public static String CaptureScreen;
    /**
     * Last angle given to renderRotate(View, int), written just before the view is asked to
     * rotate.
     */
    public static int sCamAngle;

    /**
     * Non-null between a successful initialize and terminate; most methods use its null state as
     * the initialized check.
     */
    private static CameraCapture2 cameraCapture;
    /**
     * True only when the Zmf traits contain "RenderNative |" and RenderNative.nlInit returned 0;
     * enables the Surface and name-only native render paths.
     */
    private static boolean useNativeRender;
    /**
     * Created only on API 21 and later; while null every screen-capture path logs and returns -1.
     */
    private static ScreenCapture screenCapture;
    /**
     * Current angles for capture and render; each follows the device rotation only for angles
     * whose bit is set in the matching mask.
     */
    private static int captureAngle;
    private static int renderAngle;
    /**
     * Masks of ROTATION_MASK_* bits; 0x0f lets all four angles through, 0 keeps the angle at the
     * default given to the listen methods.
     */
    private static int captureRotateMask = 0x0f;
    private static int renderRotateMask = 0x0f;
    /**
     * Created once by initialize and never replaced; enabled and disabled by
     * updateRotationListener according to captureRequests + renderRequests.
     */
    private static OrientationEventListener orientationListener;
    /**
     * Last snapped device rotation (0, 90, 180 or 270) from the listener; re-applied whenever a
     * rotation mask changes.
     */
    private static int lastRotation;
    /**
     * Counts of camera captures and render views that asked for rotation tracking; the listener
     * runs while their sum is above zero.
     */
    private static int captureRequests;
    private static int renderRequests;
    /**
     * Render views seen by renderStart or renderAdd; renderStop and the remove calls drop a view
     * once it reports inactive, and terminate stops all remaining ones.
     */
    private static Set<Render> renders = new HashSet<Render>();
    /**
     * Listeners for the notify methods; a HashSet, so adding the same object twice keeps one
     * entry.
     */
    private static Set<Callback> callbacks = new HashSet<Callback>();
    /**
     * Default display the listener reads to derive screenOrient; screenOrientation sets it to null
     * so a fixed screen angle is not overwritten.
     */
    private static Display display;
    /**
     * Screen angle in degrees, from the display rotation or from screenOrientation;
     * handleFocusMetering uses it to map touch points.
     */
    static int screenOrient;


    /**
     * Package-level readers for the rotation state kept by applyRotation.
     */
    static int getCaptureAngle() { return captureAngle; }
    static int getRenderAngle() { return renderAngle; }
    static int getLastRotation() { return lastRotation; }

    /**
     * Builds three parts in order, each only while still null, so repeated calls skip finished
     * parts and a failed call can be retried: the orientation listener and display, then Zmf and
     * the camera capture, then screen capture. Returns -1 on a null context or when Zmf or
     * CameraCapture2 fails to start.
     */
    public static synchronized int initialize(Context context) {
        if (null == context) {
            logError("android context is null");
            return -1;
        }
        if (null == orientationListener) {
            orientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // OrientationEventListener reports a negative value (ORIENTATION_UNKNOWN) when
                    // the device lies flat; such readings change nothing.
                    if (orientation < 0)
                        return;

                    // Reverses the clockwise reading; a reading of 0 becomes 360, which the later
                    // % 360 folds back to 0.
                    orientation = 360 - orientation;
                    // Hysteresis: a new angle is taken only when the reading is more than 60
                    // degrees from lastRotation. While lastRotation is 0 the first test also
                    // treats readings of 300 and above as near 0, since 0 and 360 are the same
                    // direction; e.g. 350 with lastRotation 0 is ignored, while 250 passes both
                    // tests.
                    boolean rotated = (0 != lastRotation) || (orientation < (360-60) && orientation > 60);
                    if (rotated) {
                        rotated = ((orientation < lastRotation - 60) || (orientation > lastRotation + 60));
                    }
                    // screenOrient is refreshed on every reading, before the hysteresis exit,
                    // unless screenOrientation cleared display. getRotation returns 0 to 3 quarter
                    // turns, so rotation 1 gives (360 - 90) % 360 = 270 and rotation 0 gives 0.
                    if (display != null) {
                        int rotation = display.getRotation();
                        screenOrient = (360-rotation*90)%360;
                    }
                    if (!rotated) {
                        return;
                    }
                    // align to 0, 90, 180, 270
                    int midIndex = (orientation / 45) + ((orientation / 45) % 2);
                    orientation = (45 * midIndex) % 360;
                    applyRotation(orientation);
                }
            };
            // The display is taken only when the listener is first built; initialize never sets it
            // again once the listener exists.
            WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            display = window.getDefaultDisplay();
        }
        // Zmf is initialised before CameraCapture2 is created; if camera creation fails, Zmf stays
        // initialised and cameraCapture stays null, so later calls still report that video is not
        // initialized.
        if (null == cameraCapture) {
            if (Zmf.initialize(context) != 0)
                return -1;

            logInfo("initialize Video");
            // From here on context is the application context, which is also what ScreenCapture
            // receives when both are created in the same call.
            context = context.getApplicationContext();
            cameraCapture = CameraCapture2.create(context);
            if (null == cameraCapture) {
                return -1;
            }
            // Native rendering needs both the trait string from Zmf and a successful nlInit with
            // the native library directory and SDK level.
            useNativeRender = Zmf.zmfTraits().contains("RenderNative |");
            useNativeRender = useNativeRender && RenderNative.nlInit(context.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT) == 0;
        }
        if (null == screenCapture) {
            int sdk_ver = Build.VERSION.SDK_INT;
            // MediaProjection-based screen capture needs API 21 (LOLLIPOP); on older releases
            // screenCapture stays null.
            boolean enableScreenCapture = sdk_ver >= Build.VERSION_CODES.LOLLIPOP;
            if (enableScreenCapture) {
                screenCapture = new ScreenCapture(context);
                logInfo("init screen capture: SDK version " + sdk_ver);
            }
        }
        return 0;
    }

    /**
     * Tears down in dependency order: screen capture first, then the camera with its UVC and
     * CamDrv drivers before Zmf.terminate, and finally every tracked Render view. The orientation
     * listener and display are kept, so a later initialize reuses them. Always returns 0.
     */
    public static synchronized int terminate() {
        logTrace("terminate:");
        if (screenCapture != null) {
            screenCapture.destroyScreenCapture();
            screenCapture = null;
        }
        if (cameraCapture != null) {
            cameraCapture.release();
            UVCCamera.uvcCamTerm();
            CamDrv.camdrvTerm();
            cameraCapture.reset();
            cameraCapture = null;
            logInfo("terminate Video");
            Zmf.terminate();
        }
        for (Render renderView : renders) {
            renderView.videoRenderRemoveAll();
            renderView.videoRenderStop();
        }
        callbacks.clear();
        renders.clear();
        return 0;
    }

    /**
     * Queries the camera for the back camera name on each call and stores it in CAPTURE_BACK;
     * returns null before initialize.
     */
    public static String CaptureBack() {
        if (cameraCapture == null) {
            logError("video not initialized");
            return null;
        }
        CAPTURE_BACK = cameraCapture.getBackCameraName();
        return CAPTURE_BACK;
    }

    /**
     * Front-camera counterpart of CaptureBack, caching into CAPTURE_FRONT.
     */
    public static String CaptureFront() {
        if (cameraCapture == null) {
            logError("video not initialized");
            return null;
        }
        CAPTURE_FRONT = cameraCapture.getFrontCameraName();
        return CAPTURE_FRONT;
    }


    /**
     * Not gated on initialize, so callbacks registered early still receive later notifications;
     * terminate clears them all.
     */
    public static void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Locks on the ScreenCapture object, the same monitor used by destroyScreenCapture and the
     * screen branches of captureStart, captureStop and captureStopAll, so these calls do not
     * interleave.
     */
    public static int createScreenCapture(MediaProjection mediaProjection) {
        if (null == screenCapture) {
            logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
            return -1;
        }
        logTrace("createScreenCapture");
        synchronized (screenCapture) {
            return screenCapture.createScreenCapture(mediaProjection);
        }
    }

    public static int destroyScreenCapture() {
        if (null == screenCapture) {
            logError("screen capture not initialized");
            return -1;
        }
        logTrace("destoryScreenCapture");
        synchronized (screenCapture) {
            return screenCapture.destroyScreenCapture();
        }
    }

    public static int captureGetCount() { return cameraGetCount(); }
    /**
     * Returns 0 cameras rather than -1 before initialize, so a caller looping over indices does
     * nothing.
     */
    public static int cameraGetCount() {
        if (null == cameraCapture) {
            logError("video not initialized");
            return 0;
        }
        return cameraCapture.getCameraCount();
    }

    public static int captureGetName(int index, String names[]) { return cameraGetName(index, names); }
    /**
     * Fills names through CameraCapture2.getCameraInfo for the given index; -1 before initialize.
     */
    public static int cameraGetName(int index, String names[]) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return cameraCapture.getCameraInfo(index, names);
    }

    /**
     * Passes one of the FACE_* codes to CameraCapture2.setFacingMode for the named camera.
     */
    public static int captureFace(String name, int face) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        logTrace("captureFace: " + name + "," + face);
        return cameraCapture.setFacingMode(name, face);
    }

    /**
     * Forwards name and rotate to CameraCapture2.startCapture; captureAngle and the listener
     * counts are not changed here.
     */
    public static int captureRotate(String name, int rotate) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        if (null == name) {
            logError("null capture id");
            return -1;
        }
        logTrace("captureRotate: " + name + "," + rotate);
        return cameraCapture.startCapture(name, rotate);
    }

    /**
     * Parses json into a JSONObject before handing effect, object and older to
     * CameraCapture2.handleCommand; a null json passes a null object, and a parse error returns -1
     * without calling the camera.
     */
    public static int captureEffect(int effect, String json, Object older[]) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        logTrace("captureEffect: " + effect + "," + json);
        JSONObject jsonObj = null;
        if (null != json) {
            JSONTokener tokener = new JSONTokener(json);
            try {
                jsonObj = (JSONObject) tokener.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                logError("invalid:" + json);
                return -1;
            }
        }
        return cameraCapture.handleCommand(effect, jsonObj, older);
    }

    /**
     * Rotation by source name goes only to RenderNative; with useNativeRender false or a null name
     * this returns -1.
     */
    public static int renderRotate(String name, int rotate) {
        logTrace("renderRotate: " + name + "," + rotate);
        if (useNativeRender && name != null) {
            return RenderNative.rotate(name, rotate);
        }
        return -1;
    }

    /**
     * Does not check initialize; returns whatever holder CameraCapture2.swapPreviewHolder gives
     * back.
     */
    public static SurfaceHolder setPreviewDisplay(SurfaceHolder holder) {
        return CameraCapture2.swapPreviewHolder(holder);
    }

    /**
     * Routes by name: CaptureScreen goes to ScreenCapture.start, any other name to
     * CameraCapture2.configure. Both paths require initialize, since cameraCapture is checked
     * first even for screen capture.
     */
    public static int captureStart(String name, int width, int height, int fps) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        if (null == name) {
            logError("null capture id");
            return -1;
        }
        logTrace("captureStart: " + name + "," + width + "," + height + "," + fps);

        if(CaptureScreen != null && CaptureScreen.equals(name))
        {
            if (null == screenCapture) {
                logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
                return -1;
            }
            synchronized (screenCapture) {
                return screenCapture.start(width,height,fps);
            }
        }
        else
        {
            synchronized (cameraCapture) {
                // Counts one capture request before configure, whatever configure returns, and
                // enables the orientation listener when this is the first capture or render
                // request.
                updateRotationListener(true, false, false);
                return cameraCapture.configure(name, width, height, fps);
            }
        }
    }

    /**
     * Sets which device angles the capture angle follows, starts it at defaultAngle normalised,
     * then re-applies lastRotation so a currently allowed rotation wins at once. E.g. mask
     * ROTATION_MASK_90 with defaultAngle -90 gives captureAngle 270, which becomes 90 if
     * lastRotation is 90. Values below -360 stay negative, as Java's % keeps the sign: -450 gives
     * -90.
     */
    public static int captureListenRotation(int mask, int defaultAngle) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        logTrace("captureListenRotation: " + mask + defaultAngle);
        captureRotateMask = mask;
        defaultAngle = (defaultAngle + 360) % 360;
        captureAngle = defaultAngle;
        // applyRotation also rewrites renderAngle when the render mask allows lastRotation.
        applyRotation(lastRotation);
        return 0;
    }

    /**
     * Render counterpart of captureListenRotation, acting on renderRotateMask and renderAngle;
     * applyRotation may also update captureAngle.
     */
    public static int renderListenRotation(int mask, int defaultAngle) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        logTrace("renderListenRotation: " + mask + defaultAngle);
        renderRotateMask = mask;
        defaultAngle = (defaultAngle + 360) % 360;
        renderAngle = defaultAngle;
        applyRotation(lastRotation);
        return 0;
    }

    /**
     * Turns both masks fully on (0x0f) or off (0) and gives both the same starting angle, through
     * the two listen methods.
     */
    public static int captureEnableRotation(boolean enable, int defaultAngle) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        int mask = enable ? 0x0f : 0;
        captureListenRotation(mask, defaultAngle);
        renderListenRotation(mask, defaultAngle);
        return 0;
    }

    /**
     * Switches to a fixed screen angle: clearing display stops the listener from refreshing
     * screenOrient, and the angle is normalised, e.g. -90 gives 270.
     */
    public static int screenOrientation(int screenAngle) {
        logTrace("screenOrientation: " + screenAngle);
        display = null;
        screenOrient = (screenAngle+360)%360;
        return 0;
    }

    public static int captureSetScreenOrientation(int screenAngle) { return screenOrientation(screenAngle); }


    /**
     * Screen names go to ScreenCapture.stop; other names release one capture request from the
     * listener count under the camera lock before the camera call.
     */
    public static int captureStop(String name) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        if (null == name) {
            logError("null capture id");
            return -1;
        }
        logTrace("captureStop: " + name);

        if(CaptureScreen != null && CaptureScreen.equals(name))
        {
            if (null == screenCapture) {
                logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
                return -1;
            }
            synchronized (screenCapture) {
               return screenCapture.stop();
            }
        }
        else
        {
            synchronized (cameraCapture) {
                updateRotationListener(false, false, false);
                return cameraCapture.openCamera(name);
            }
        }

    }

    /**
     * Zeroes the capture request count while leaving render requests, so the listener keeps
     * running while started views remain; then stops screen capture if present and returns the
     * camera's release result.
     */
    public static int captureStopAll() {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        logTrace("captureStopAll");
        updateRotationListener(false, false, true);

        if(screenCapture != null) {
            synchronized (screenCapture) {
               screenCapture.stop();
            }
        }
        synchronized (cameraCapture) {
            return cameraCapture.release();
        }
    }

    public static SurfaceView renderNew(Context context, int reqGlEsVersion) { return surfaceView(context, reqGlEsVersion); }
    /**
     * ConfigurationInfo.reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is
     * OpenGL ES 2.0: e.g. 0x30000 gets an EffectView and 0x10001 an I420GLView.
     */
    public static SurfaceView surfaceView(Context context, int reqGlEsVersion) {
        logTrace("renderNew: " + reqGlEsVersion);
        if (reqGlEsVersion >= 0x20000) {
            return new EffectView(context);
        } else {
            return new I420GLView(context);
        }
    }

    public static SurfaceView renderNew(Context context) { return surfaceView(context); }
    /**
     * Reads the device's OpenGL ES version from ActivityManager to pick the view type.
     */
    public static SurfaceView surfaceView(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        return surfaceView(context, info.reqGlEsVersion);
    }

    /**
     * Defaults to ARGB_8888 bitmaps.
     */
    public static TextureView textureView(Context context) {
        return textureView(context, Bitmap.Config.ARGB_8888);
    }
    /**
     * Returns null below API 14 (ICE_CREAM_SANDWICH), where TextureView does not exist.
     */
    public static TextureView textureView(Context context, Bitmap.Config config) {
        logTrace("textureView: " + config);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }
        TextureViewRender textureView = new TextureViewRender(context, config);
        return textureView;
    }

    /**
     * Only Render views are accepted; each start counts one render request toward the orientation
     * listener and records the view for terminate.
     */
    public static int renderStart(View who) {
        logTrace("renderStart: ");
        if (who instanceof Render) {
            updateRotationListener(true, true, false);
            renders.add((Render)who);
            return ((Render)who).videoRenderStart();
        }
        logError("renderStart: not child of Zmf.Render");
        return -1;
    }

    /**
     * Non-Render views and views not in the tracked set return 0 without any work. A tracked view
     * releases one render request and leaves the set only when isActive reports false after
     * stopping.
     */
    public static int renderStop(View who) {
        logTrace("renderStop: ");
        if (who instanceof Render) {
            if (renders.contains(who)) {
                updateRotationListener(false, true, false);
                Render render = (Render)who;
                int ret = render.videoRenderStop();
                if (!render.isActive())
                    renders.remove(who);
                return ret;
            }
            return 0;
        }
        return 0;
    }

    /**
     * who is an Object so a Surface can be passed: a Render view is tracked and gets the source, a
     * Surface is used only when useNativeRender is set, and anything else returns -1. Unlike
     * renderStart this leaves the listener counts alone.
     */
    public static int renderAdd(Object who, String name, int format, int width) {
        if (null == name) {
            logError("render source is null");
            return -1;
        }
        logTrace("renderAdd: " + name + "," + format + "," + width);
        if (who instanceof Render) {
            renders.add((Render)who);
            return ((Render)who).videoRenderAdd(name, format, width);
        }
        if (useNativeRender) {
            if (who instanceof Surface) {
                return RenderNative.add((Surface)who, name);
            }
        }
        logError("renderAdd:not child of Zmf.Render");
        return -1;
    }

    /**
     * Both name and file must be non-null; the rest is left to Zmf.videoSnapshot, which runs even
     * before initialize.
     */
    public static int snapshot(String name, int width, int height, String file) {
        if ((null == name)||(null == file)) {
            logError("Snapshot param invalid is null");
            return -1;
        }
        return Zmf.videoSnapshot(name, width, height, file);
    }

    /**
     * Same as snapshot, with the file argument named path.
     */
    public static int renderSnapshot(String name, int width, int height, String path) {
        return snapshot(name, width, height, path);
    }

    /**
     * Passes a RENDER_AUTO, RENDER_FULL_SCREEN or RENDER_FULL_CONTENT value to the view; name is
     * checked before the view type.
     */
    public static int renderFillMode(View who, String name, int fillMode) {
        if (null == name) {
            logError("render source is null");
            return -1;
        }
        logTrace("renderFillMode: " + name + "," + fillMode);
        if (who instanceof Render) {
            return ((Render)who).videoRenderFillMode(name, fillMode);
        }
        logError("renderFillMode: not child of Zmf.Render");
        return -1;
    }

    /**
     * Replaces source name1 with name2 on the view; both names must be non-null.
     */
    public static int renderReplace(View who, String name1, String name2) {
        if ((null == name1)||(null == name2)) {
            logError("render source is null");
            return -1;
        }
        logTrace("renderReplace: " + name1 + "," + name2);
        if (who instanceof Render) {
            return ((Render)who).videoRenderReplace(name1, name2);
        }
        logError("renderReplace: not child of Zmf.Render");
        return -1;
    }

    /**
     * A Render view removes the source and leaves the tracked set once inactive; with no Render
     * view, the native renderer removes the source by name when enabled.
     */
    public static int renderRemove(View who, String name) {
        if (null == name) {
            logError("render source is null");
            return -1;
        }
        logTrace("renderRemove: " + name);
        if (who != null && who instanceof Render) {
            Render render = (Render)who;
            int ret = render.videoRenderRemove(name);
            if (!render.isActive())
                renders.remove(who);
            return ret;
        }
        if (useNativeRender) {
            if (name != null) {
                return RenderNative.remove(name);
            }
        }
        logError("renderRemove: not child of Zmf.Render");
        return -1;
    }

    /**
     * Removes every source from one view; the view leaves the tracked set only if it then reports
     * inactive.
     */
    public static int renderRemoveAll(View who) {
        logTrace("renderRemoveAll");
        if (who instanceof Render) {
            Render render = (Render)who;
            int ret = render.videoRenderRemoveAll();
            if (!render.isActive())
                renders.remove(who);
            return ret;
        }
        logError("renderRemoveAll: not child of Zmf.Render");
        return -1;
    }

    /**
     * Here the view type is checked before the name, so a non-Render view with a null name logs
     * the view error; xp, yp, xs and ys go to the view unchanged.
     */
    public static int renderMove(View who, String name, float xp, float yp, float xs, float ys) {
        logTrace("renderMove: " + name + "," + xp + "," + yp + "," + xs + "," + ys);
        if (who instanceof Render) {
            if (null == name) {
                logError("render source is null");
                return -1;
            }
            return ((Render)who).videoRenderMove(name, xp, yp, xs, ys);
        }
        logError("renderMove: not child of Zmf.Render");
        return -1;
    }

    /**
     * Same JSON handling as captureEffect: null json gives a null object, and a parse error
     * returns -1 before the view is called.
     */
    public static int renderEffect(View who, String name, int effect, String json, Object[] older) {
        logTrace("renderEffect: " + name + "," + effect + "," + json);
        if (who instanceof Render) {
            if (null == name) {
                logError("render source is null");
                return -1;
            }
            Render render = (Render)who;
            JSONObject jsonObj = null;
            if (null != json) {
                JSONTokener tokener = new JSONTokener(json);
                try {
                    jsonObj = (JSONObject) tokener.nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                    logError("invalid:" + json);
                    return -1;
                }
            }
            return render.videoRenderEffect(name, effect, jsonObj, older);
        }
        logError("renderEffect: not child of Zmf.Render");
        return -1;
    }

    /**
     * A RENDER_MATCH_* mode plus optional JSON options go to videoRenderMatch, with parsing as in
     * renderEffect.
     */
    public static int renderMatch(View who, String name, int matchMode, String json, Object[] older) {
        logTrace("renderMatch: " + name + "," + matchMode + "," + json);
        if (who instanceof Render) {
            if (null == name) {
                logError("render source is null");
                return -1;
            }
            Render render = (Render)who;
            JSONObject jsonObj = null;
            if (null != json) {
                JSONTokener tokener = new JSONTokener(json);
                try {
                    jsonObj = (JSONObject) tokener.nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                    logError("invalid:" + json);
                    return -1;
                }
            }
            return render.videoRenderMatch(name, matchMode, jsonObj, older);
        }
        logError("renderMatch: not child of Zmf.Render");
        return -1;
    }

    /**
     * The view writes its result into the caller's location array.
     */
    public static int renderGetLocation(View who, String name, float location[]) {
        logTrace("renderMatch: " + name);
        if (who instanceof Render) {
            if (null == name) {
                logError("render source is null");
                return -1;
            }
            return ((Render)who).videoRenderGetLocation(name, location);
        }
        logError("renderGetLocation: not child of Zmf.Render");
        return -1;
    }

    /**
     * Applies one MIRROR_* value to a named source on the view.
     */
    public static int renderMirror(View who, String name, int mirror) {
        logTrace("renderMirror: " + name + "," + mirror);
        if (who instanceof Render) {
            if (null == name) {
                logError("render source is null");
                return -1;
            }
            return ((Render)who).videoRenderMirror(name, mirror);
        }
        logError("renderMirror: not child of Zmf.Render");
        return -1;
    }

    /**
     * Passes the freeze flag for a named source to the view.
     */
    public static int renderFreeze(View who, String name, boolean freeze) {
        logTrace("renderFreeze: " + name + "," + freeze);
        if (who instanceof Render) {
            if (null == name) {
                logError("render source is null");
                return -1;
            }
            return ((Render)who).videoRenderFreeze(name, freeze);
        }
        logError("renderFreeze: not child of Zmf.Render");
        return -1;
    }
    /**
     * Acts on the whole view rather than one source, and records the angle in sCamAngle before the
     * view call, whatever that call returns.
     */
    public static int renderRotate(View who,int rotateAngle) {
        logTrace("renderRotate: " + rotateAngle);
        if (who instanceof Render) {
            Render render = (Render) who;
            sCamAngle = rotateAngle;
            return render.videoRenderRotate(rotateAngle);
        }
        logError("renderRotate: not child of Zmf.Render");
        return -1;
    }



    /**
     * Writes the camera's orientation into orient through CameraCapture2; -1 before initialize.
     */
    public static int captureGetOrient(String name, int orient[]) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return cameraCapture.getCameraOrientation(name, orient);
    }

    /**
     * Index of the named camera as CameraCapture2 reports it.
     */
    public static int captureGetIndex(String name) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return cameraCapture.findCameraIndex(name);
    }

    /**
     * Frame sinks: each forwards a frame to Zmf.onVideoCapture only after initialize; otherwise
     * the frame is dropped with an error log.
     */
    public static void onCapture(String name, int width, int height, int format, int pitches[], ByteBuffer data) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        Zmf.onVideoCapture(name, width, height, format, pitches, data, null, null);
    }

    /**
     * Two-plane variant: packs pitchY and pitchUV into a two-element pitch array and sends no
     * extra data.
     */
    public static void onCapture(String name, int width, int height, int format, int pitchY, int pitchUV, ByteBuffer data) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        int pitches[] = new int[2];
        pitches[0] = pitchY;
        pitches[1] = pitchUV;
        Zmf.onVideoCapture(name, width, height, format, pitches, data, null, null);
    }

    /**
     * Full variant that also forwards an extra string and its pitches.
     */
    public static void onVideoCapture(String name, int width, int height, int format, int pitches[], ByteBuffer data, String extra, int extraPitches[]) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        Zmf.onVideoCapture(name, width, height, format, pitches, data, extra, extraPitches);
    }

    /**
     * Forwards a frame to Zmf.onVideoRender with separate Y and UV pitches.
     */
    public static void onRender(String name, int width, int height, int format, int pitchY, int pitchUV, ByteBuffer data) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        Zmf.onVideoRender(name, width, height, format, pitchY, pitchUV, data);
    }

    public static void onCaptureDidStop(String name) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        logTrace("onCaptureDidStop: " + name);
        Zmf.onVideoCaptureDidStop(name);
    }

    /**
     * Callback registration goes through Zmf; the matching remove methods take a listenFormats
     * value rather than the callback object.
     */
    public static int renderAddCallback(RenderCallback callback) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoRenderAddCallback(callback);
    }

    public static int captureAddCallback(CaptureCallback callback) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoCaptureAddCallback(callback);
    }

    public static int renderRemoveCallback(int listenFormats) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoRenderRemoveCallback(listenFormats);
    }

    public static int captureRemoveCallback(int listenFormats) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoCaptureRemoveCallback(listenFormats);
    }

    /**
     * Format conversions are delegated to Zmf, with fourCC naming the other format.
     */
    public static int convertFromI420(ByteBuffer src0, int srcPitch0, ByteBuffer dst0, int dstPitch0, int fourCC) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertFromI420(src0, srcPitch0, dst0, dstPitch0, fourCC);
    }

    /**
     * Converts without cropping (offsets 0, 0) and fills dstPitches.
     */
    public static int convertToI420(ByteBuffer src0, int srcPitch0, ByteBuffer dst0
            , int fourCC, int width, int height, int dstPitches[]) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertToI420(src0, srcPitch0, dst0, fourCC, width, height, 0, 0, dstPitches);
    }

    public static int convertToI420(ByteBuffer src0, int srcPitch0, ByteBuffer dst0
            , int fourCC, int width, int height, int cropX, int cropY, int dstPitches[]) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertToI420(src0, srcPitch0, dst0, fourCC, width, height, cropX, cropY, dstPitches);
    }

    /**
     * Converts without cropping and passes null for the destination pitches.
     */
    public static int convertToI420(ByteBuffer src0, int srcPitch0, ByteBuffer dst0
            , int fourCC, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertToI420(src0, srcPitch0, dst0, fourCC, width, height, 0, 0, null);
    }

    /**
     * Scales between two I420 buffers of the given sizes through Zmf.
     */
    public static int scaleI420(ByteBuffer src, int srcWidth, int srcHeight, ByteBuffer dst, int dstWidth, int dstHeight) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.scaleI420(src, srcWidth, srcHeight, dst, dstWidth, dstHeight);
    }

    /**
     * The onRender* methods pass view events to Zmf's dispatchers; the notify* methods below are
     * what reach registered Callback objects.
     */
    public static void onRenderDidReceive(View who, int zorder, String name, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        logTrace("onRenderDidReceive: " + name + "," + width + "," + height);
        Zmf.dispatchVideoRenderReceive(who, zorder, name, width, height);
    }

    public static void onRenderDidResize(View who, int zorder, String name, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        logTrace("onRenderDidResize: " + name + "," + width + "," + height);
        Zmf.dispatchVideoRenderResize(who, zorder, name, width, height);
    }

    public static void onRenderDidStart(View who, int zorder, String name, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        logTrace("onRenderDidStart: " + name + "," + width + "," + height);
        Zmf.dispatchVideoRenderStart(who, zorder, name, width, height);
    }

    public static void onRenderRequestRemove(View who, int zorder, String name) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        logTrace("onRenderRequestRemove: " + name);
        Zmf.dispatchVideoRenderRemove(who, zorder, name);
    }

    /**
     * Unlike the other event forwarders, this one runs without the initialize check.
     */
    public static void onErrorOccurred(String info) {
        Zmf.dispatchVideoError(info);
    }

    /**
     * Each notify method calls no one before initialize. A callback that adds or removes callbacks
     * during the loop changes the HashSet mid-iteration, which its iterator reports with
     * ConcurrentModificationException.
     */
    static void notifyRenderRemoveRequest(View who, int zorder, String name) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        for (Callback callback : callbacks) {
            callback.renderRequestRemove(who, zorder, name);
        }
    }

    static void notifyRenderReceive(View who, int zorder, String name, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        for (Callback callback : callbacks) {
            callback.renderDidReceive(who, zorder, name, width, height);
        }
    }

    static void notifyRenderResize(View who, int zorder, String name, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        for (Callback callback : callbacks) {
            callback.renderDidResize(who, zorder, name, width, height);
        }
    }

    static void notifyRenderStart(View who, int zorder, String name, int width, int height) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        for (Callback callback : callbacks) {
            callback.renderDidStart(who, zorder, name, width, height);
        }
    }

    /**
     * Delivers an error description to every callback's videoErrorOccurred.
     */
    static void notifyError(String info) {
        if (null == cameraCapture) {
            logError("video not initialized");
            return;
        }
        for (Callback callback : callbacks) {
            callback.videoErrorOccurred(info);
        }
    }


    /**
     * rotation is expected as 0, 90, 180 or 270 so the shift picks one ROTATION_MASK_* bit: 270 /
     * 90 = 3 gives 0x8. Each angle updates only when its mask has that bit, while lastRotation
     * always records the device rotation so a later mask change can re-apply it.
     */
    static void applyRotation(int rotation) {
        int mask = (0x01 << (rotation / 90));
        if ((captureRotateMask & mask) != 0) {
            captureAngle = rotation;
        }
        if ((renderRotateMask & mask) != 0) {
            renderAngle = rotation;
        }
        lastRotation = rotation;
    }

    /**
     * Counts interest in rotation: capture=true adds one render (render=true) or capture request;
     * capture=false removes one, or zeroes the chosen count when stopAll is set, never going below
     * 0. Static synchronized, so it shares the class lock with initialize and terminate.
     */
    private synchronized static void updateRotationListener(boolean capture, boolean render, boolean stopAll) {
        if (null == orientationListener)
            return;
        if (capture) {
            if(render) {
                renderRequests++;
            }
            else{
                captureRequests++;
            }
            // Checking for exactly 1 enables the listener once, on the move from zero requests;
            // further requests only raise the counts.
            if ((captureRequests+renderRequests) == 1) {
                logTrace("start listening rotation");
                orientationListener.enable();
            }
        }
        else {
            // With nothing counted there is nothing to release, so an unmatched stop does not
            // disable the listener again.
            if ((captureRequests+renderRequests) == 0)
                return;
            if(render) {
                if (stopAll) {
                    renderRequests = 0;
                } else {
                    if (renderRequests > 0)
                        renderRequests--;
                }
            }
            else {
                if (stopAll) {
                    captureRequests = 0;
                } else {
                    if (captureRequests > 0)
                        captureRequests--;
                }
            }

            // The listener stops only when both counts are zero, so a running capture keeps it
            // alive after all views stop and the other way round.
            if ((captureRequests+renderRequests) == 0) {
                logTrace("stop listening rotation");
                orientationListener.disable();
            }
        }
    }

    /**
     * Needs a Render view, a non-null camera id and an initialized camera. The view supplies the
     * source's rect and actual fill mode, and a null rect or fill mode -1 ends the call with -1.
     * Touch coordinates are treated as fractions from 0 to 1, rotated by screenOrient and passed
     * with rect and fill mode to CameraCapture2.applyEffect.
     */
    public static int handleFocusMetering(String devId, View who, float touchX, float touchY) {
        if ((who instanceof Render) && (null != devId) && (null != cameraCapture)) {
            Render render = (Render) who;
            float rect[] = render.videoRenderRectPara(devId);
            int fillMode = render.videoRenderActualFillMode(devId);

            if ((rect != null) && (fillMode != -1)) {
                logTrace("videoRenderRectPara： " + rect[0] + " " + rect[1] + " " + rect[2] + " " + rect[3]);
                logTrace("videorenderMode： " + fillMode);

                logTrace("sScreenOrient： " + screenOrient);
                // touchPosition.
                float xPos = 0;
                float yPos = 0;

                // Example: with screenOrient 90 a touch at (0.2, 0.7) maps to (0.7, 0.8); at 180
                // it maps to (0.8, 0.3). An angle that is not a multiple of 90, such as 45 set
                // through screenOrientation, leaves the point at (0, 0).
                switch (screenOrient) {
                    case 0:
                        xPos = touchX;
                        yPos = touchY;
                        break;
                    case 90:
                        xPos = touchY;
                        yPos = (1.0f - touchX);
                        break;
                    case 180:
                        xPos = (1.0f - touchX);
                        yPos = (1.0f - touchY);
                        break;
                    case 270:
                        xPos = (1.0f - touchY);
                        yPos = touchX;
                        break;

                    default:
                        break;
                }
                return cameraCapture.applyEffect(devId, rect, fillMode, xPos, yPos);
            }
            logError("para of render rect is null");
            return -1;
        }
        logError("handleFocusMetering error");
        return -1;
    }

    // log
    private static void logTrace(String log) {
        // Trace messages go out at info level.
        logInfo(log);
    }

    /**
     * Levels passed to Zmf.zmfLog pair as the method names show: 3 error, 2 warning, 1 info, 0
     * debug.
     */
    public static void logError(String log) {
        Zmf.zmfLog(3, log);
    }

    public static void logWarn(String log) {
        Zmf.zmfLog(2, log);
    }

    public static void logInfo(String log) {
        Zmf.zmfLog(1, log);
    }

    public static void logDebug(String log) {
        Zmf.zmfLog(0, log);
    }
}
