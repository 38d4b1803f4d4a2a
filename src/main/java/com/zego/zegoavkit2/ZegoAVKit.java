/*
 * Wraps a native audio/video engine: public methods check arguments, keep some settings in fields
 * and forward to ZegoAVKitJNI, while the implemented callback methods receive engine events for
 * the listeners stored by the setters. Most events are re-posted through a main-looper Handler, so
 * listeners run on the UI thread, and liveCallback2 is preferred over the deprecated liveCallback.
 * init stores the app ID, sign, context and log settings that restoreEngine replays when
 * setLiveMode rebuilds the native engine. Aux, audio processing and external render hooks run
 * synchronously and hand their result back to the native caller.
 */
package com.zego.zegoavkit2;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zego.zegoavkit2.callback.IZegoAudioPostpCallback;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoavkit2.callback.ZegoAVEngineCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRouteCallback;
import com.zego.zegoavkit2.callback.ZegoDeviceEventCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback2;
import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.callback.ZegoMediaSideCallback;
import com.zego.zegoavkit2.callback.ZegoNetTypeCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.utils.ZegoLogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Native engine events enter through the ZegoLiveCallback_jni methods in the lower part of this
 * class, after the constructor registers this instance with jniBridge.setCallback.
 */
public class ZegoAVKit implements ZegoLiveCallback_jni {

	public static final int LOG_LEVEL_GRIEVOUS = 0;
	public static final int LOG_LEVEL_ERROR = 1;
	public static final int LOG_LEVEL_WARNING = 2;
	public static final int LOG_LEVEL_GENERIC = 3;
	public static final int LOG_LEVEL_DEBUG = 4;

    /**
     * 3145728 bytes is 3 * 1024 * 1024, i.e. 3 MiB; the logSize field below defaults to 5 MiB
     * instead.
     */
    public static final int LOG_FILE_MAX_SIZE = 3145728;

	/**
	 * setLiveMode switches between these two values and also accepts 101, which only turns echo
	 * cancellation off and does not rebuild the engine.
	 */
	public static final int LIVE_MODE_CAMERA = 1;
	public static final int LIVE_MODE_SCREEN_CAPTURE = 2;

    /**
     * Static, so it is shared by every instance of this class; written only by setSDKContext.
     */
    private static SDKContext sdkContext;
    /**
     * Listener fields are written by the setters and read both when a native event arrives and
     * again inside the posted Runnables on the main thread.
     */
    private ZegoLiveCallback liveCallback = null;
    private ZegoLiveCallback2 liveCallback2 = null;
    private ZegoExternalRenderCallback externalRenderCallback = null;
    @Deprecated
    private ZegoAudioRecordCallback audioRecordCallback = null;
    private ZegoAudioRecordCallback2 audioRecordCallback2 = null;
    private ZegoLiveEventCallback liveEventCallback = null;
    private ZegoDeviceEventCallback deviceEventCallback = null;
    /**
     * Volatile listeners are copied into a local before the null check in their event methods, so
     * a concurrent set to null between check and call cannot cause a NullPointerException.
     */
    private volatile ZegoAVEngineCallback avEngineCallback = null;
    private ZegoAudioRouteCallback audioRouteCallback = null;
    private ZegoNetTypeCallback netTypeCallback = null;
    private Context context = null;
    private volatile ZegoMediaSideCallback mediaSideCallback = null;
    private volatile IZegoAudioPostpCallback audioPostpCallback = null;
    private volatile IZegoAudioPrepCallback2 audioPrepCallback2 = null;

    @Deprecated
    private volatile IZegoAudioPrepCallback2 legacyAudioPrepCallback = null;

    /**
     * Pending publish-target listeners keyed by the sequence number returned from the native add
     * or delete call; each entry is removed when onUpdatePublishTargetState arrives with that
     * number. A ConcurrentHashMap because puts come from the caller of add/deletePublishTarget
     * while removals come from the native event path.
     */
    private Map<Integer, IZegoUpdatePublishTargetCallback> publishTargetCallbacks = null;

    /**
     * liveMode through avConfig are kept so restoreEngine can resend them to a rebuilt native
     * engine.
     */
    private int liveMode = LIVE_MODE_CAMERA;
    /**
     * Held as long, but init accepts only values up to 0xFFFFFFFF and passes them as (int), so
     * 4294967295 reaches native code as -1 with the same 32 bits.
     */
    private long appId = 0L;
    private byte[] appSign = null;

    private String logDir = null;
    /**
     * Default 5 * 1024 * 1024 = 5242880 bytes; applyLogSettings replaces it only after its
     * directory steps succeed.
     */
    private int logSize = 5 * 1024 * 1024;
    private String logSubFolder = null;

    /**
     * Only a config set for channel 0 lands here; restoreEngine reapplies it and setLiveMode reads
     * its encode size for the screen-capture factory.
     */
    private ZegoAvConfig avConfig = null;

    /**
     * Typed as Object and used only through reflection, so this class needs the screen-capture
     * classes only at run time.
     */
    private Object screenCaptureFactory = null;

    private boolean testEnv = false;
    private int businessType = 0;

    private int lastError = -1;

    /**
     * Bound to the main looper, so listener calls posted through it run on the UI thread whichever
     * thread posted them.
     */
    private Handler mainHandler = null;

    /**
     * Singleton from getInstance; instance methods go through it, while many other calls use
     * static ZegoAVKitJNI methods directly.
     */
    private ZegoAVKitJNI jniBridge = ZegoAVKitJNI.getInstance();


    /**
     * Registers this object as the receiver of native events before anything else, then creates
     * the main-thread Handler and the publish-target map that those events rely on.
     */
    public ZegoAVKit() {
        jniBridge.setCallback(this);
        mainHandler = new Handler(Looper.getMainLooper());

        publishTargetCallbacks = new ConcurrentHashMap<>();
    }

    /**
     * Loads the native library from the path the SDKContext supplies and stores the context
     * statically. A negative result is logged as a load failure and a positive one as a successful
     * reload; zero is returned without a log line. A null context throws NullPointerException at
     * getAppContext.
     */
    public static int setSDKContext(SDKContext context) {
        sdkContext = context;

        int ret = ZegoAVKitJNI.loadNativeLibrary(context.getAppContext(), context.getSoFullPath());
        if (ret < 0) {
            Log.e("Java_ZegoAVKit", "load zegoavkit native library failed, errorCode: " + ret);
        }

        if (ret > 0) {
            Log.v("Java_ZegoAVKit", "Reload zegoavkit native library success with code: " + ret);
        }

        return ret;
    }

    /**
     * Both listener versions may be set at once; each event goes to liveCallback2 when it is
     * non-null and otherwise to this deprecated one, which for some events is only called for
     * error code 0 or channel 0.
     */
    @Deprecated
    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        liveCallback = callback;
    }

    public void setZegoLiveCallback(ZegoLiveCallback2 callback) {
        liveCallback2 = callback;
    }

    public void setZegoExternalRenderCallback(ZegoExternalRenderCallback callback) {
        externalRenderCallback = callback;
    }

    @Deprecated
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback callback) {
        audioRecordCallback = callback;
    }

    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback2 callback) {
        audioRecordCallback2 = callback;
    }

    public void setZegoLiveEventCallback(ZegoLiveEventCallback callback) { liveEventCallback = callback; }

    public void setZegoDeviceEventCallback(ZegoDeviceEventCallback callback) {
        deviceEventCallback = callback;
    }

    /**
     * Native audio-route reporting is switched on exactly when a listener is present, so passing
     * null also stops the events at the native side.
     */
    public void setZegoAudioRouteCallback(ZegoAudioRouteCallback callback) {
        audioRouteCallback = callback;

        if (callback != null) {
            ZegoAVKitJNI.enableAudioRouteCallback(true);
        }
        else {
            ZegoAVKitJNI.enableAudioRouteCallback(false);
        }
    }

    /**
     * Same pairing as the audio-route setter: a non-null listener enables native network-type
     * reporting and null disables it.
     */
    public void setZegoNetTypeCallback(ZegoNetTypeCallback callback) {
        netTypeCallback = callback;

        if (callback != null) {
            ZegoAVKitJNI.enableNetTypeCallback(true);
        }
        else {
            ZegoAVKitJNI.enableNetTypeCallback(false);
        }
    }

    /**
     * A non-null listener enables native media-side delivery and null disables it;
     * onRecvMediaSideInfo then calls the listener directly instead of posting.
     */
    public void setZegoMediaSideCallback(ZegoMediaSideCallback callback) {
        mediaSideCallback = callback;

        if (callback != null) {
            ZegoAVKitJNI.setMediaSideCallback(true);
        }
        else {
            ZegoAVKitJNI.setMediaSideCallback(false);
        }
    }

    /**
     * No native switch is paired with this setter; onAVEngineStart and onAVEngineStop simply post
     * nothing while it is null.
     */
    public void setZegoAVEngineCallback(ZegoAVEngineCallback callback) {
        avEngineCallback = callback;
    }

    /**
     * Init sdk
     *
     * @param appId
     * @param appSign
     * @param context
     * @return true for success, false for failed.
     */
    public boolean init(long appId, byte[] appSign, Context context) {

        // Validates, stores the credentials and context, configures logging, then initializes the
        // native engine; the stored values are what restoreEngine later reuses.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init]"
                + ", appID:" + appId
                + ", appSign:" + appSign
                + ", context:" + context);

        // Throws instead of returning false when the native library reports a version string
        // different from the one expected here, so mismatched Java and native parts fail on the
        // first init.
        if (!"200427_175235_master-0-g055180512_bn347_12_video".equals(version())) {
            throw new RuntimeException("the zegoavkit.jar can't match the libzegoavkit.so file");
        }

        // The upper bound keeps appId within 32 bits for the (int) cast below; a null context is
        // rejected before any field changes.
        if (appId > 0xFFFFFFFFL || context == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init] invalid params, context is null or appID overflow");

            return false;
        }

        this.context = context;
        this.appId = appId;
        this.appSign = appSign;

        // Runs before initAVKit so logging is configured first; with no earlier setLogDirAndSize
        // call logDir is null and applyLogSettings falls back to ZegoLogUtil.getLogPath(context).
        setLogInfo(this.context, logDir, logSize, logSubFolder);

        return jniBridge.initAVKit((int)appId, appSign, context);
    }

    /**
     * Uninit sdk
     *
     * @return true for success, false for failed.
     */
    public boolean unInit() {
        // Java state is reset inside a try so an exception here is only printed and the native
        // uninit below still runs. logSize and logSubFolder are not reset and carry over to the
        // next init.
        try {
            context = null;
            appId = 0L;
            appSign = null;
            screenCaptureFactory = null;
            avConfig = null;
            logDir = null;
            liveMode = LIVE_MODE_CAMERA;
            testEnv = false;
            businessType = 0;
            liveCallback = null;
            liveCallback2 = null;
            externalRenderCallback = null;
            audioRecordCallback = null;
            audioRecordCallback2 = null;
            liveEventCallback = null;
            deviceEventCallback = null;
            mediaSideCallback = null;
            avEngineCallback = null;
            legacyAudioPrepCallback = null;
            audioRouteCallback = null;
            netTypeCallback = null;

            // Pending publish-target listeners are dropped, so completions that arrive afterwards
            // find no entry and are ignored.
            publishTargetCallbacks.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return jniBridge.unInitAVKit();
    }

    /**
     * Set live mode
     *
     * @param liveMode
     *
     * @return None
     */
    @Deprecated
    public void setLiveMode(int liveMode) {

        // Switching modes tears down and rebuilds the native engine for modes 1 and 2, swapping
        // the video capture factory; mode 101 only changes echo cancellation.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode]" + ", liveMode:" + liveMode + ", currentLiveMode:" + this.liveMode);

        // && binds tighter than ||, so this returns when the mode is none of 1, 2 or 101, or when
        // it equals the current mode; e.g. current 1 and argument 1 returns without any restart.
        if (liveMode != LIVE_MODE_CAMERA && liveMode != LIVE_MODE_SCREEN_CAPTURE && liveMode != 101 || this.liveMode == liveMode) {
            return;
        }

        // Stored before the engine work below, so getLiveMode reports the new mode even if the
        // screen-capture factory could not be created.
        this.liveMode = liveMode;

        if (liveMode == LIVE_MODE_CAMERA) {

            // The native engine is torn down first; restoreEngine at the end of this branch
            // re-creates it with the saved settings.
            jniBridge.unInitAVKit();

            // Null detaches any custom capture factory. The following setMediaProjection(null)
            // only logs and returns false, since it rejects a null projection.
            setVideoCaptureFactory(null);

            setMediaProjection(null);
            screenCaptureFactory = null;

            // true turns AEC back on, reversing the false set when entering screen capture.
            restoreEngine(true);
        }
        else if (liveMode == LIVE_MODE_SCREEN_CAPTURE) {
            jniBridge.unInitAVKit();

            // The factory is created once and reused on later switches back to screen capture,
            // unless a switch to camera mode cleared it.
            if (screenCaptureFactory == null) {
                try {
                    // Loaded by name, so a missing screen-capture module shows up as
                    // ClassNotFoundException and a log line rather than a link error.
                    Class<?> clz = Class.forName("com.zego.zegoavkit2.screencapture.ZegoScreenCaptureFactory");

                    screenCaptureFactory = clz.newInstance();
                } catch (ClassNotFoundException e) {
                    ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, can't found class ZegoScreenCaptureFactory");
                } catch (Exception e) {
                    ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, new ZegoScreenCaptureFactory instance exception");
                }
            }

            // If the class was missing or failed to instantiate, the engine is still rebuilt
            // below, only without a screen-capture factory.
            if (screenCaptureFactory != null) {
                setVideoCaptureFactory(screenCaptureFactory);

                // The factory receives the encode width and height of the saved channel-0 config;
                // with no saved config this step is skipped.
                if (avConfig != null) {
                    try {
                        Method method = screenCaptureFactory.getClass()
                                .getMethod("setVideoResolution", int.class, int.class);

                        method.invoke(screenCaptureFactory,
                                avConfig.getVideoEncodeResolutionWidth(),
                                avConfig.getVideoEncodeResolutionHeight());
                    }
                    catch (NoSuchMethodException e) {
                        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, no such method setVideoResolution in ZegoScreenCaptureFactory");
                    }
                    catch (Exception e) {
                        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, invoke setVideoResolution exception");
                    }
                }
            }

            // Screen capture runs with AEC disabled.
            restoreEngine(false);
        }
        else if (liveMode == 101) {
            // 关闭 aec
            ZegoAVKitJNI.enableAEC(false);
        }
    }

    /**
     * Resends state to a freshly uninitialized engine: business type and test environment go out
     * before native init, the channel-0 AV config after it, and AEC last.
     */
    private void restoreEngine(boolean reEnableAEC) {
        setBusinessType(businessType);

        setTestEnv(testEnv);

        setLogInfo(context, logDir, logSize, logSubFolder);

        // Uses the stored credentials; after unInit they are 0 and null, and setLogInfo above has
        // already returned false for the null context.
        jniBridge.initAVKit((int)appId, appSign, context);

        // Replays channel-0 settings only; configs set for other channels are not restored.
        if (avConfig != null) {
            setAVConfig(avConfig);
        }

        ZegoAVKitJNI.enableAEC(reEnableAEC);
    }

    /**
     * Hands the projection to the screen-capture factory by reflection, so it only has an effect
     * after setLiveMode created that factory. Returns true only when the invoke completes; a
     * missing method or a throwing invoke is logged and yields false.
     */
    @TargetApi(21)
    public boolean setMediaProjection(MediaProjection mediaProjection) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection]" + ", mediaProjection:" + mediaProjection
                    + ", mZegoScreenCaptureFactory:" + screenCaptureFactory);

        if (mediaProjection == null || screenCaptureFactory == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] invalid params, mediaProjection is null or mZegoScreenCaptureFactory is null");

            return false;
        }

        try {
            Method method = screenCaptureFactory.getClass()
                    .getMethod("setMediaProjection", MediaProjection.class);

            method.invoke(screenCaptureFactory, mediaProjection);

            return true;
        }
        catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] failed, no setMediaProjection method");
        }
        catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] failed, invoke setMediaProjection exception");
        }

        return false;
    }

    /**
     * Get live mode
     *
     * @return liveMode
     */
    public int getLiveMode() {
        return liveMode;
    }

    /**
     * Stored as well as sent so restoreEngine can resend it after a mode switch.
     */
    public void setBusinessType(int businessType) {
        this.businessType = businessType;

        jniBridge.setBusinessType(businessType);
    }

    public boolean setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex, Object textureView) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView]" + ", idx:" + viewIndex + ", view:" + textureView);

        if (viewIndex == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView] invalid params, viewIndex is null");

            return false;
        }

        // viewIndex.code selects the native view slot; textureView is passed through as given,
        // including null.
        return jniBridge.setRemoteView(viewIndex.code, textureView);
    }

    /**
     * Set view mode.
     *
     * @param viewIndex
     * @param mode
     */
    public boolean setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex, ZegoAVKitCommon.ZegoVideoViewMode mode) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode]" + ", idx:" + viewIndex + ", mode:" + mode);

        if (viewIndex == null || mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode] invalid params, viewIndex or mode is null");

            return false;
        }

        return jniBridge.setRemoteViewMode(viewIndex.code, mode.code);
    }

    /**
     * Set view background color.
     *
     * @param viewIndex
     * @param color
     */
    public boolean setRemoteViewBackgroundColor(ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex, int color) {
        if (viewIndex == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewBackgroundColor] invalid params, viewIndex is null");

            return false;
        }

        return jniBridge.setRemoteViewBackgroundColor(viewIndex.code, color);
    }

    /**
     * Overloads without a channel index target channel 0; the channel-index forms address other
     * capture channels.
     */
    public boolean setLocalView(Object textureView) {
        return jniBridge.setLocalView(textureView, 0);
    }

    public boolean setLocalView(Object textureView, int channelIndex) {
        return jniBridge.setLocalView(textureView, channelIndex);
    }

    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        return setLocalViewMode(mode, 0);
    }

    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode, int channelIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode]" + ", mode:" + mode + "; chn: " + channelIndex);

        if (mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode] invalid params, mode is null");

            return false;
        }

        return jniBridge.setLocalViewMode(mode.code, channelIndex);
    }

    public boolean setLocalViewBackgroundColor(int color) {
        return jniBridge.setLocalViewBackgroundColor(color, 0);
    }

    public boolean setLocalViewBackgroundColor(int color, int channelIndex) {
        return jniBridge.setLocalViewBackgroundColor(color, channelIndex);
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        return setAVConfig(config, 0);
    }

    /**
     * Sends encode resolution, capture resolution, frame rate and bitrate for one channel and
     * reports whether all were accepted.
     */
    public boolean setAVConfig(ZegoAvConfig config, int channelIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig]" + ", config:" + config + "; chn: " + channelIndex);

        if (config == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig] invalid params, config is null");

            return false;
        }

        // Saved before the native calls, so a channel-0 config is kept for restoreEngine even if a
        // native setter rejects it.
        if (channelIndex == 0) {
            avConfig = config;
        }

        // Chained with &&, so the first failure stops the rest; e.g. if the encode resolution
        // fails, capture resolution, FPS and bitrate are never sent.
        boolean ret = jniBridge.setVideoEncodeResolution(config.getVideoEncodeResolutionWidth(), config.getVideoEncodeResolutionHeight(), channelIndex);

        ret = ret && jniBridge.setVideoCaptureResolution(config.getVideoCaptureResolutionWidth(), config.getVideoCaptureResolutionHeight(), channelIndex);

        ret = ret && jniBridge.setVideoFPS(config.getVideoFPS(), channelIndex);

        ret = ret && jniBridge.setVideoBitrate(config.getVideoBitrate(), channelIndex);

        return ret;
    }

    public boolean startPreview() {
        return jniBridge.startPreview(0);
    }

    public boolean startPreview(int channelIndex) {
        return jniBridge.startPreview(channelIndex);
    }

    public boolean stopPreview() {
        return jniBridge.stopPreview(0);
    }

    public boolean stopPreview(int channelIndex) {
        return jniBridge.stopPreview(channelIndex);
    }

    public boolean setFrontCam(boolean isFrontCam) {
        return jniBridge.setFrontCam(isFrontCam, 0);
    }

    public boolean setFrontCam(boolean isFrontCam, int channelIndex) {
        return jniBridge.setFrontCam(isFrontCam, channelIndex);
    }

    public boolean enableMic(boolean enable) {
        return jniBridge.enableMic(enable);
    }

    public boolean takeRemoteViewSnapshot(ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot]" + ", idx:" + viewIndex);

        if (viewIndex == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot] invalid params, viewIndex is null");

            return false;
        }

        return jniBridge.takeRemoteViewSnapshot(viewIndex.code);
    }

    public boolean takeLocalViewSnapshot() {
        return jniBridge.takeLocalViewSnapshot(0);
    }

    public boolean takeLocalViewSnapshot(int channelIndex) {
        return jniBridge.takeLocalViewSnapshot(channelIndex);
    }

    public boolean enableTorch(boolean enable) {
        return jniBridge.enableTorch(enable, 0);
    }

    public boolean enableTorch(boolean enable, int channelIndex) {
        return jniBridge.enableTorch(enable, channelIndex);
    }

    public boolean enableSpeaker(boolean enable) {
        return jniBridge.enableSpeaker(enable);
    }

    public boolean setBuiltInSpeakerOn(boolean enable) {
        return jniBridge.setBuiltInSpeakerOn(enable);
    }

    public boolean loginChannel(ZegoUser user, String channelID) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel]" + ", user:" + user + ", liveChannel:" + channelID);

        if (user == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel] invalid params, user is null");
            return false;
        }

        // Login always carries a fixed audio bitrate of 32; setAudioBitrate is the separate call
        // for changing bitrate.
        int audio_bitrate = 32;

        return jniBridge.loginChannel(user.getUserId(), user.getUserName(), channelID, audio_bitrate);
    }

    public boolean logoutChannel() {
        return jniBridge.logoutChannel();
    }

    public boolean startPublish(String streamId, String streamInfo) {
        return jniBridge.startPublishWithTitle(streamId, streamInfo, 0);
    }

    public boolean startPublish(String streamId, String streamInfo, int channelIndex) {
        return jniBridge.startPublishWithTitle(streamId, streamInfo, channelIndex);
    }

    @Deprecated
    public boolean startPublishMixStream(String channelId, String title, String streamId, int streamWidth, int streamHeight, int bitrate) {
        return jniBridge.startPublishMixStream(channelId, title, streamId, streamWidth, streamHeight, bitrate);
    }

    @Deprecated
    public boolean updateMixStreamConfig(MixStreamInfo[] mixInfo) {
        return jniBridge.updateMixStreamConfig(mixInfo);
    }

    /**
     * The plain stop sends error code 0 and a null stream ID; stopPublishWithMsg supplies both.
     */
    public boolean stopPublish() {
        return jniBridge.stopPublish(0, null, 0);
    }

    public boolean stopPublish(int channelIndex) {
        return jniBridge.stopPublish(0, null, channelIndex);
    }

    public boolean stopPublishWithMsg(int errorCode, String streamId) {
        return jniBridge.stopPublish(errorCode, streamId, 0);
    }

    public boolean stopPublishWithMsg(int errorCode, String streamId, int channelIndex) {
        return jniBridge.stopPublish(errorCode, streamId, channelIndex);
    }

    /**
     * viewIndex is required because its code picks the native view slot; this overload passes null
     * as extra play info.
     */
    public boolean startPlayStream(String streamId, ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream]" + ", streamID:" + streamId + ", index:" + viewIndex);

        if (viewIndex == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream] invalid params, viewIndex is null");

            return false;
        }

        return jniBridge.startPlayStream(streamId, viewIndex.code, null);
    }

    public boolean startPlayStream(String streamId,
                                   ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex,
                                   ZegoStreamExtraPlayInfo extraPlayInfo) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream]" + ", streamID:" + streamId + ", index:" + viewIndex + "with extra info");

        if (viewIndex == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream] invalid params, viewIndex is null");

            return false;
        }

        return jniBridge.startPlayStream(streamId, viewIndex.code, extraPlayInfo);
    }

    public boolean stopPlayStream(String streamId) {
        return jniBridge.stopPlayStream(streamId);
    }

    public boolean setPlayStreamFocus(int streamIndex) {
        return jniBridge.setPlayStreamFocus(streamIndex);
    }

    public boolean enableBeautifying(int feature) {
        return jniBridge.enableBeautifying(feature, 0);
    }

    public boolean enableBeautifying(int feature, int channelIndex) {
        return jniBridge.enableBeautifying(feature, channelIndex);
    }

    public boolean setFilter(ZegoAVKitCommon.ZegoFilter filter) {
        return setFilter(filter, 0);
    }

    public boolean setFilter(ZegoAVKitCommon.ZegoFilter filter, int channelIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter]" + ", filter:" + filter + "; chn: " + channelIndex);

        if (filter == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter] invalid params, filter is null");

            return false;
        }

        return jniBridge.setFilter(filter.code, channelIndex);
    }

    public boolean setPolishStep(float step) {
        return jniBridge.setPolishStep(step, 0);
    }

    public boolean setPolishStep(float step, int channelIndex) {
        return jniBridge.setPolishStep(step, channelIndex);
    }

    public boolean setPolishFactor(float factor) {
        return jniBridge.setPolishFactor(factor, 0);
    }

    public boolean setPolishFactor(float factor, int channelIndex) {
        return jniBridge.setPolishFactor(factor, channelIndex);
    }

    public boolean setWhitenFactor(float factor) {
        return jniBridge.setWhitenFactor(factor, 0);
    }

    public boolean setWhitenFactor(float factor, int channelIndex) {
        return jniBridge.setWhitenFactor(factor, channelIndex);
    }

    public boolean setSharpenFactor(float factor) {
        return jniBridge.setSharpenFactor(factor, 0);
    }

    public boolean setSharpenFactor(float factor, int channelIndex) {
        return jniBridge.setSharpenFactor(factor, channelIndex);
    }

    @Deprecated
    public boolean setLogLevel(Context context, int level, String logDir) {

        // The level argument appears only in this log line; the call resolves to setLogInfo with a
        // 5 MiB size and no subfolder, which leaves any earlier logSubFolder in place.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogLevel]"
                + ", context:" + context
                + ", logLevel:" + level
                + ", logDir:" + logDir);

        return setLogInfo(context, logDir, 5 * 1024 * 1024, null);
    }

    public boolean setLogDirAndSize(Context context, String logDir, int sizeInByte, String subFolder) {

        // Works before init: with a non-null context it configures native logging at once, and the
        // resolved directory, size and subfolder are stored so init and restoreEngine reuse them.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogDirAndSize]"
                + ", context:" + context
                + ", logDir:" + logDir
                + ", logSize: " + sizeInByte
                + ", subFolder: " + subFolder);

        return setLogInfo(context, logDir, sizeInByte, subFolder);
    }

    private boolean setLogInfo(Context context, String logDir, int sizeInByte, String subFolder) {

        // Shared entry for init, restoreEngine and the public log setters; a null context returns
        // false before any log field changes.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogInfoInner]"
                + ", context:" + context
                + ", logDir:" + logDir
                + ", logSize: " + sizeInByte
                + ", subFolder: " + subFolder);

        if (context == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogInfoInner] invalid params, context is null");

            return false;
        }

        return applyLogSettings(context, logDir, sizeInByte, subFolder);
    }

    public void uploadLog() {
        jniBridge.uploadLog();
    }

    @Deprecated
    public boolean setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureRotation]" + ", rotation:" + rotation);

        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureRotation] invalid params, rotation is null");

            return false;
        }

        return jniBridge.setCaptureRotation(rotation.code);
    }

    @Deprecated
    public boolean setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDisplayRotation]" + ", rotation:" + rotation);

        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDisplayRotation] invalid params, rotation is null");

            return false;
        }

        return jniBridge.setDisplayRotation(rotation.code);
    }

    public boolean setRemoteViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation, ZegoAVKitCommon.ZegoRemoteViewIndex index) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation]" + ", rotation:" + rotation + ", index:" + index);

        if (rotation == null || index == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation] invalid params, rotation or index is null");

            return false;
        }

        return jniBridge.setRemoteViewRotation(rotation.code, index.code);
    }

    @Deprecated
    public boolean setLocalViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation]" + ", rotation:" + rotation);

        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation] invalid params, rotation is null");

            return false;
        }

        return jniBridge.setLocalViewRotation(rotation.code);
    }

    public boolean setAppOrientation(int orientation) {
        return setAppOrientation(orientation, 0);
    }

    public boolean setAppOrientation(int orientation, int channelIndex) {
        // Accepts only Surface.ROTATION_0 to Surface.ROTATION_270, i.e. 0 to 3; a degree value
        // such as 90 is rejected, Surface.ROTATION_90 (1) is accepted.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation]" + ", orientation:" + orientation + "; chn: " + channelIndex);

        if (orientation < Surface.ROTATION_0 || orientation > Surface.ROTATION_270) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation] invalid params, " +
                    " orientation < Surface.ROTATION_0 or orientation > Surface.ROTATION_270");

            return false;
        }

        return jniBridge.setAppOrientation(orientation, channelIndex);
    }

    public boolean enableCamera(boolean enabled) {
        return jniBridge.enableCamera(enabled, 0);
    }

    public boolean enableCamera(boolean enabled, int channelIndex) {
        return jniBridge.enableCamera(enabled, channelIndex);
    }

    public boolean enableNoiseSuppress(boolean enabled) {
        return jniBridge.enableNoiseSuppress(enabled);
    }

    public String version() {
        return jniBridge.version();
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;

        jniBridge.setTestEnv(testEnv);
    }

    @Deprecated
    public boolean enableAux(boolean enabled) { return jniBridge.enableAux(enabled); }

    public void setVerbose(boolean bOn) {
        jniBridge.setVerbose(bOn);
    }

    public void setExternalRender(boolean enable) {
        jniBridge.setExternalRender(enable);
    }

    public boolean enableAudioRecord(boolean enable) {
        return jniBridge.enableAudioRecord(enable);
    }

    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        if (config == null)
            return false;

        // A null config returns false without a native call; otherwise its mask, sample rate and
        // channel count are sent as they are.
        return ZegoAVKitJNI.enableSelectedAudioRecord(config.mask, config.sampleRate, config.channels);
    }

    public boolean enablePreviewMirror(boolean enable) {
        return jniBridge.enablePreviewMirror(enable, 0);
    }

    public boolean enablePreviewMirror(boolean enable, int channelIndex) {
        return jniBridge.enablePreviewMirror(enable, channelIndex);
    }

    public boolean enableCaptureMirror(boolean enable) {
        return jniBridge.enableCaptureMirror(enable, 0);
    }

    public boolean enableCaptureMirror(boolean enable, int channelIndex) {
        return jniBridge.enableCaptureMirror(enable, channelIndex);
    }

    public float getCaptureSoundLevel() {
        return jniBridge.getCaptureSoundLevel();
    }

    public float getRemoteSoundLevel(ZegoAVKitCommon.ZegoRemoteViewIndex index) {

        // A null index returns 0, which a caller cannot tell apart from a silent stream.
        if (index == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_getRemoteSoundLevel] invalid params, index is null");
            return 0;
        }

        return jniBridge.getRemoteSoundLevel(index.code);
    }

    public boolean enableRateControl(boolean enable) {
        return jniBridge.enableRateControl(enable, 0);
    }

    public boolean enableRateControl(boolean enable, int channelIndex) {
        return jniBridge.enableRateControl(enable, channelIndex);
    }

    public void setVideoEncoderRateControlConfig(ZegoAVKitCommon.VideoEncoderRateControlStrategy strategy, int param) {
        // strategy.code is read without a null check, so a null strategy throws
        // NullPointerException.
        jniBridge.setVideoEncoderRateControlConfig(strategy.code, param, 0);
    }

    public void setVideoEncoderRateControlConfig(ZegoAVKitCommon.VideoEncoderRateControlStrategy strategy, int param, int channelIndex) {
        jniBridge.setVideoEncoderRateControlConfig(strategy.code, param, channelIndex);
    }

    @Deprecated
    public boolean setVideoCaptureFactory(Object factory) {
        // Calls the static ZegoExternalVideoCapture.setVideoCaptureFactory by reflection, always
        // for channel 0; setLiveMode uses it both to install the screen-capture factory and, with
        // null, to remove it.
        try {
            // The parameter class is looked up too because getMethod needs the exact signature
            // (factory type, int) to find the method.
            Class<?> zegoVideoCaptureFactoryCls = Class.forName("com.zego.zegoavkit2.ZegoVideoCaptureFactory");

            Class<?> zegoExternalVideoCaptureCls = Class.forName("com.zego.zegoavkit2.ZegoExternalVideoCapture");

            Method method = zegoExternalVideoCaptureCls.getMethod(
                    "setVideoCaptureFactory", zegoVideoCaptureFactoryCls, int.class);

            // Static method, so the receiver is null; the Boolean result is unboxed as the return
            // value, and any invoke failure is logged and yields false below.
            return (Boolean)method.invoke(null, factory, 0);
        }
        catch (ClassNotFoundException e1) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoCaptureFactory] failed, class not found exception");
        }
        catch (NoSuchMethodException e2) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoCaptureFactory] failed, no such method exception");
        }
        catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoCaptureFactory] failed, invoke method exception: " + e);
        }

        return false;
    }

    @Deprecated
    public boolean setVideoFilterFactory(Object videoFilterFactory) {
        // Same reflective pattern as setVideoCaptureFactory, applied to ZegoExternalVideoFilter
        // and fixed to channel 0.
        try {
            Class<?> zegoVideoFilterFactoryCls = Class.forName("com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory");

            Class<?> zegoExternalVideoFilterCls = Class.forName("com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter");

            Method method = zegoExternalVideoFilterCls.getMethod(
                    "setVideoFilterFactory", zegoVideoFilterFactoryCls, int.class);

            return (Boolean)method.invoke(null, videoFilterFactory, 0);
        }
        catch (ClassNotFoundException e1) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, class not found exception");
        }
        catch (NoSuchMethodException e2) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, no such method exception");
        }
        catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, invoke method exception: " + e);
        }

        return false;
    }

    public static boolean setPlayQualityMonitorCycle(int cycleInMS) { return ZegoAVKitJNI.setPlayQualityMonitorCycle(cycleInMS); }

    public static boolean setWaterMarkImagePath(String filePath) {
        return setWaterMarkImagePath(filePath, 0);
    }

    public static boolean setWaterMarkImagePath(String filePath, int channelIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath]" + ", imagePath:" + filePath + "; chn: " + channelIndex);

        // Null and empty paths are rejected; after that the method returns true without consulting
        // the native result, so true means only that the path was non-empty.
        if (TextUtils.isEmpty(filePath)) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath] invalid params, imagePath is null");

            return false;
        }

        ZegoAVKitJNI.setWaterMarkImagePath(filePath, channelIndex);

        return true;
    }

    public static boolean setPreviewWaterMarkRect(Rect pos) {
        return setPreviewWaterMarkRect(pos, 0);
    }

    public static boolean setPreviewWaterMarkRect(Rect pos, int channelIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect]" + ", rect:" + pos + "; chn: " + channelIndex);

        if (pos == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect] invalid params, rect is null");

            return false;
        }

        // The Rect's edges are sent as left, top, right, bottom, not as width and height; e.g.
        // Rect(10, 20, 110, 70) arrives as 10, 20, 110, 70.
        ZegoAVKitJNI.setPreviewWaterMarkRect(pos.left, pos.top, pos.right, pos.bottom, channelIndex);

        return true;
    }

    public static boolean setPublishWaterMarkRect(Rect pos) {
        return setPublishWaterMarkRect(pos, 0);
    }

    public static boolean setPublishWaterMarkRect(Rect pos, int channelIndex) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect]" + ", rect:" + pos + "; chn: " + channelIndex);

        if (pos == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect] invalid params, rect is null");

            return false;
        }

        // Same edge order and return rule as the preview watermark rectangle.
        ZegoAVKitJNI.setPublishWaterMarkRect(pos.left, pos.top, pos.right, pos.bottom, channelIndex);

        return true;
    }

    public static boolean requireHardwareEncoder(boolean require) {
        return ZegoAVKitJNI.requireHardwareEncoder(require);
    }

    public static boolean requireHardwareDecoder(boolean require) {
        return ZegoAVKitJNI.requireHardwareDecoder(require);
    }

    public static int getMaxPlayChannelCount() {
        return ZegoAVKitJNI.getMaxPlayChannelCount();
    }

    public void setCapturePipelineScaleMode(int mode) {
        ZegoAVKitJNI.setCapturePipelineScaleMode(mode);
    }

    public boolean enableAGC(boolean enabled) {
        return ZegoAVKitJNI.enableAGC(enabled);
    }

    public void setMixStreamOutputAudioConfig(int config) {
        ZegoAVKitJNI.setMixStreamOutputAudioConfig(config);
    }

    public boolean setAudioBitrate(int bitrate) {
        return ZegoAVKitJNI.setAudioBitrate(bitrate);
    }

    public static void enableCheckPoc(boolean enable) {
        ZegoAVKitJNI.enableCheckPoc(enable);
    }

    public void setMediaSideFlags(boolean mediaSideFlag, boolean sei) {
        // The two-argument form sends 0 for both notifyOnRecv and sendType.
        ZegoAVKitJNI.setMediaSideFlags(mediaSideFlag, sei, 0, 0);
    }

    public void setMediaSideFlags(boolean mediaSideFlag, boolean sei, int notifyOnRecv, int sendType) {
        ZegoAVKitJNI.setMediaSideFlags(mediaSideFlag, sei, notifyOnRecv, sendType);
    }

    public void setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode latencyMode) {

        if (latencyMode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLatencyMode] invalid params, mode is null");

            return;
        }

        ZegoAVKitJNI.setLatencyMode(latencyMode.code);
    }

    public void sendMediaSideInfo(ByteBuffer data, int len, boolean ext) {
        ZegoAVKitJNI.sendMediaSideInfo(data, len, ext);
    }

    public void setPublishConfig(Map<String, Object> config) {
        setPublishConfig(config, 0);
    }

    public void setPublishConfig(Map<String, Object> config, int channelIndex) {

        if (config == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishConfig] invalid params, config is null");

            return;
        }

        // Only the two string keys read here matter; any other key is ignored, and a non-String
        // value under either key throws ClassCastException at the cast.
        String customTarget = (String) config.get("publish_custom_target");

        // Each target is forwarded only when non-empty, so one call can set the custom target, the
        // CDN target, both or neither.
        if (!TextUtils.isEmpty(customTarget)) {
            ZegoAVKitJNI.setPublishConfig(customTarget, channelIndex);
        }

        String cdnTarget = (String) config.get("publish_cdn_target");

        if (!TextUtils.isEmpty(cdnTarget)) {
            ZegoAVKitJNI.setCDNPublishTarget(cdnTarget, channelIndex);
        }
    }

    public boolean addPublishTarget(String url, String streamID, IZegoUpdatePublishTargetCallback callback) {

        // Null listeners are rejected before the native call, so every stored sequence number has
        // a listener to notify.
        if (callback == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget] failed, callback is null");

            return false;
        }

        int seq = ZegoAVKitJNI.addPublishTarget(url, streamID);

        // -1 is the native failure value; any other number is the sequence that
        // onUpdatePublishTargetState will later report.
        if (seq != -1) {
            IZegoUpdatePublishTargetCallback pcb = publishTargetCallbacks.get(seq);

            if (pcb != null) {
                ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget]" + ", unfinished add publish target, seq:" + seq);
            }

            // A pending listener under the same sequence is replaced, so only the newest one is
            // notified for that number.
            publishTargetCallbacks.put(seq, callback);

            return true;
        }
        else {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget] failed" + ", seq:" + seq);

            return false;
        }
    }

    public boolean deletePublishTarget(String url, String streamID, IZegoUpdatePublishTargetCallback callback) {

        // Same bookkeeping as addPublishTarget, sharing the map and the completion path through
        // onUpdatePublishTargetState.
        if (callback == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget] failed, callback is null");

            return false;
        }

        int seq = ZegoAVKitJNI.deletePublishTarget(url, streamID);

        if (seq != -1) {
            IZegoUpdatePublishTargetCallback pcb = publishTargetCallbacks.get(seq);

            if (pcb != null) {
                ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget]" + ", unfinished delete publish target, seq:" + seq);
            }

            publishTargetCallbacks.put(seq, callback);

            return true;
        }
        else {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget] failed" + ", seq:" + seq);

            return false;
        }
    }

    @Deprecated
    public void setAuxVolume(int volume) {
        ZegoAVKitJNI.setAuxVolume(volume);
    }

    public void enableDTX(boolean enable) {
        ZegoAVKitJNI.enableDTX(enable);
    }

    public void enableVAD(boolean enable) {
        ZegoAVKitJNI.enableVAD(enable);
    }

    public void enableTrafficControl(int property, boolean enable) {
        ZegoAVKitJNI.enableTrafficControl(property, enable);
    }

    public void setMinVideoBitrateForTrafficControl(int bitrate, int streamType) {
        ZegoAVKitJNI.setMinVideoBitrateForTrafficControl(bitrate, streamType);
    }

    public static void setAudioDeviceMode(int audioMode) {
        ZegoAVKitJNI.setAudioDeviceMode(audioMode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean setAudioDevice(int direction, String deviceID) {
        // Only directions 0 and 1 reach native code; any other value is logged as a warning and
        // returns false.
        if (direction != 0 && direction != 1) {
            Log.w("ZEGO", String.format("deviceType: %d invalid when setAudioDevice", direction));

            return false;
        }

        return ZegoAVKitJNI.setAudioDevice(direction, deviceID);
    }

    public void setPlayVolume(int volume) {
        ZegoAVKitJNI.setPlayVolume(volume);
    }

    public boolean setPlayVolume(int volume, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        // A null index returns false; otherwise the method returns true after the native call
        // without checking its result.
        if (index == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPlayVolume] invalid params, viewIndex is null");

            return false;
        }

        ZegoAVKitJNI.setPlayVolume2(volume, index.code);

        return true;
    }

    public boolean enableLoopback(boolean enable) {
        return ZegoAVKitJNI.enableLoopback(enable);
    }

    public void pauseModule(int module) {
        ZegoAVKitJNI.pauseModule(module);
    }

    public void resumeModule(int module) {
        ZegoAVKitJNI.resumeModule(module);
    }

    public boolean enableMicDevice(boolean enable) {
        return ZegoAVKitJNI.enableMicDevice(enable);
    }

    public void setAudioChannelCount(int count) {
        ZegoAVKitJNI.setAudioChannelCount(count);
    }

    public int activateAudioPlayStream(int streamIndex, boolean active) {
        return jniBridge.activateAudioPlayStream(streamIndex, active);
    }

    public int activateVideoPlayStream(int streamIndex, boolean active) {
        return jniBridge.activateVideoPlayStream(streamIndex, active);
    }

    public int activateVideoPlayStream(int streamIndex, boolean active, ZegoAVKitCommon.VideoStreamLayer layer) {
        // layer.code is read without a null check, so a null layer throws NullPointerException.
        return jniBridge.activateVideoPlayStreamEx(streamIndex, active, layer.code);
    }

    public int muteVideoPublish(boolean bMute) {
        return muteVideoPublish(bMute, 0);
    }

    public int muteVideoPublish(boolean bMute, int channelIndex) {
        return jniBridge.muteVideoPublish(bMute, channelIndex);
    }

    public int muteAudioPublish(boolean bMute) {
        return muteAudioPublish(bMute, 0);
    }

    public int muteAudioPublish(boolean bMute, int channelIndex) {
        return jniBridge.muteAudioPublish(bMute, channelIndex);
    }

    public boolean setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc codecId) {
        // codecId.code is read directly, so a null codec throws NullPointerException in both
        // overloads.
        return jniBridge.setVideoCodecId(codecId.code, 0);
    }

    public boolean setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc codecId, int channelIndex) {
        return jniBridge.setVideoCodecId(codecId.code, channelIndex);
    }

    public void enableAECWhenHeadsetDetected(boolean enabled) {
        ZegoAVKitJNI.enableAECWhenHeadsetDetected(enabled);
    }

    public void enableAEC(boolean enabled) {
        ZegoAVKitJNI.enableAEC(enabled);
    }

    public static void setConfig(String config) {
        ZegoAVKitJNI.setConfig(config);
    }

    public void setChannelExtraParam(String paramName, int channelIndex) {
        ZegoAVKitJNI.setChannelExtraParam(paramName, channelIndex);
    }

    /**
     * Resolves the log directory and subfolder, creating them when needed, then stores the size
     * and configures native logging. A non-empty logDir must exist or be creatable; an empty or
     * null one falls back to ZegoLogUtil.getLogPath. E.g. logDir D exists and subFolder S does
     * not: D/S is created, then native receives (D, size, S).
     */
    private boolean applyLogSettings(Context context, String logDir, int sizeInByte, String subFolder) {
        boolean ret;

        if (!TextUtils.isEmpty(logDir)) {
            File workDirectory = new File(logDir);

            // mkdirs returns true only when it created the directory, and the extra exists check
            // guards the case where creation reports success but the directory is not there.
            if (!workDirectory.exists()) {
                if (workDirectory.mkdirs() && workDirectory.exists()) {
                    this.logDir = workDirectory.toString();
                }
                else {
                    // Fails before logSize, logSubFolder or the native setting change; this.logDir
                    // keeps its previous value.
                    ret = false;
                    return ret;
                }
            }
            else {
                this.logDir = workDirectory.toString();
            }
        }
        else {
            this.logDir = ZegoLogUtil.getLogPath(context);
        }

        // The subfolder is created under the directory just resolved; an empty subFolder leaves
        // logSubFolder unchanged from earlier calls.
        if (!TextUtils.isEmpty(subFolder)) {
            File subFolderPath = new File(this.logDir, subFolder);

            if (!subFolderPath.exists()) {
                if (subFolderPath.mkdirs() && subFolderPath.exists()) {
                    logSubFolder = subFolder;
                }
                else {
                    // At this point this.logDir has already been updated, but logSubFolder,
                    // logSize and the native setting have not.
                    ret = false;
                    return ret;
                }
            }
            else {
                logSubFolder = subFolder;
            }
        }

        // The size is stored as given and sent together with whatever logSubFolder currently
        // holds.
        this.logSize = sizeInByte;

        ret = jniBridge.setLogLevel(this.logDir, logSize, logSubFolder, context);

        return ret;
    }

    /**
     * Pattern shared by the live events below: a quick check on the calling thread skips posting
     * when no listener is set, and the Runnable on the main thread then picks liveCallback2 first
     * and the deprecated listener second.
     */
    @Override
    public void onLoginChannel(final String roomId, final int errorCode) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Checked again inside run because the listeners may have been replaced or
                    // cleared, for example by unInit, between posting and running.
                    if (liveCallback2 != null) {
                        liveCallback2.onLoginChannel(roomId, errorCode);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onLoginChannel(roomId, errorCode);
                    }
                }
            });
        }
    }

    /**
     * The deprecated listener has no error code parameter, so it is told only about successes
     * (errCode 0); failures reach only liveCallback2.
     */
    @Override
    public void onPublishSucc(final String streamId, final HashMap<String, Object> info, final int errCode) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onPublishSucc(streamId, info, errCode);
                    }
                    else if (liveCallback != null && errCode == 0) {
                        liveCallback.onPublishSucc(streamId, info);
                    }
                }
            });
        }
    }

    /**
     * As with publish success, the deprecated listener hears about a stop only when errorCode is
     * 0.
     */
    @Override
    public void onPublishStop(final int stateCode, final String streamId, final int errorCode) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onPublishStop(stateCode, streamId, errorCode);
                    }
                    else if (liveCallback != null && errorCode == 0) {
                        liveCallback.onPublishStop(stateCode, streamId);
                    }
                }
            });
        }
    }

    /**
     * Both listener versions receive identical arguments for mix-stream updates.
     */
    @Override
    public void onMixStreamConfigUpdate(final int errorCode, final String mixStreamId, final HashMap<String, Object> info) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onMixStreamConfigUpdate(errorCode, mixStreamId, info);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onMixStreamConfigUpdate(errorCode, mixStreamId, info);
                    }
                }
            });
        }
    }

    @Override
    public void onPlaySucc(final String streamId, final String streamUrl) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onPlaySucc(streamId, streamUrl);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onPlaySucc(streamId, streamUrl);
                    }
                }
            });
        }
    }

    @Override
    public void onPlayStop(final int stateCode, final String streamId, final String streamUrl) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onPlayStop(stateCode, streamId, streamUrl);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onPlayStop(stateCode, streamId, streamUrl);
                    }
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(final String streamId, final int width, final int height) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onVideoSizeChanged(streamId, width, height);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onVideoSizeChanged(streamId, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onTakeRemoteViewSnapshot(final Bitmap bitmap, final ZegoAVKitCommon.ZegoRemoteViewIndex index) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onTakeRemoteViewSnapshot(bitmap, index);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onTakeRemoteViewSnapshot(bitmap, index);
                    }
                }
            });
        }
    }

    /**
     * The deprecated listener has no channel parameter and is called only for channel 0 snapshots.
     */
    @Override
    public void onTakeLocalViewSnapshot(final Bitmap bitmap, final int channelIndex) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onTakeLocalViewSnapshot(bitmap, channelIndex);
                    }
                    else if (liveCallback != null && channelIndex == 0) {
                        liveCallback.onTakeLocalViewSnapshot(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Channel 0 only for the deprecated listener, which receives the size through its
     * onCaptureVideoSize method.
     */
    @Override
    public void onCaptureVideoSizeChanged(final int width, final int height, final int channelIndex) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onCaptureVideoSizeChanged(width, height, channelIndex);
                    }
                    else if (liveCallback != null && channelIndex == 0) {
                        liveCallback.onCaptureVideoSize(width, height);
                    }
                }
            });
        }
    }

    /**
     * Channel 0 only for the deprecated listener.
     */
    @Override
    public void onCaptureVideoFirstFrame(final int channelIndex) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onCaptureVideoFirstFrame(channelIndex);
                    }
                    else if (liveCallback != null && channelIndex == 0) {
                        liveCallback.onCaptureVideoFirstFrame();
                    }
                }
            });
        }
    }

    /**
     * remove makes each sequence number fire at most once; an unknown or already used number finds
     * nothing and the event is dropped.
     */
    @Override
    public void onUpdatePublishTargetState(final int errCode, final String url, int seq) {

        final IZegoUpdatePublishTargetCallback callback = publishTargetCallbacks.remove(seq);

        if (callback != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onUpdatePublishTargetState(errCode, url);
                }
            });
        }
    }

    @Override
    public void onPlayQualityUpdate(final String streamId, final ZegoPlayStreamQuality quality) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onPlayQualityUpdate(streamId, quality);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onPlayQualityUpdate(streamId, quality);
                    }
                }
            });
        }
    }

    /**
     * Channel 0 only for the deprecated listener.
     */
    @Override
    public void onPublishQualityUpdate(final String streamId, final ZegoPublishStreamQuality quality, final int channelIndex) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onPublishQualityUpdate(streamId, quality, channelIndex);
                    }
                    else if (liveCallback != null && channelIndex == 0) {
                        liveCallback.onPublishQualityUpdate(streamId, quality);
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously because the native caller needs the returned AuxData; listeners are
     * snapshotted into locals, and null is returned when neither is set.
     */
    @Override
    public AuxData onAuxCallback(int dataLen) {

        ZegoLiveCallback2 callback2 = liveCallback2;
        ZegoLiveCallback callback = liveCallback;
        if (callback2 != null) {
            return callback2.onAuxCallback(dataLen);
        }
        else if (callback!= null) {
            return callback.onAuxCallback(dataLen);
        }

        return null;
    }

    /**
     * Synchronous like the other external render hooks; returns 0 when no listener is set.
     */
    @Override
    public int dequeueInputBuffer(int captureWidth, int captureHeight, int strides) {
        ZegoExternalRenderCallback callback = externalRenderCallback;
        if (callback != null) {
            return callback.dequeueInputBuffer(captureWidth, captureHeight, strides);
        }

        return 0;
    }

    /**
     * Returns null when no external render listener is set.
     */
    @Override
    public ByteBuffer getInputBuffer(int index) {
        ZegoExternalRenderCallback callback = externalRenderCallback;
        if (callback != null) {
            return callback.getInputBuffer(index);
        }

        return null;
    }

    /**
     * With no listener the frame is dropped here.
     */
    @Override
    public void queueInputBuffer(int index, int videoFormat, int strides, int context, int elapsed_time) {
        ZegoExternalRenderCallback callback = externalRenderCallback;
        if (callback != null) {
            callback.queueInputBuffer(index, videoFormat, strides, context, elapsed_time);
        }
    }

    /**
     * liveCallback2-style preference again: audioRecordCallback2 wins and receives the bit depth;
     * the deprecated listener is used only when it is null and gets no bit depth. The posted
     * Runnable holds the same data array it received.
     */
    @Override
    public void onAudioRecordCallback(final byte[] data, final int dataLength, final int sampleRate, final int channelCount, final int bitDepth) {

        final ZegoAudioRecordCallback2 callback2 = audioRecordCallback2;

        if (callback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback2.onAudioRecordCallback(data, dataLength, sampleRate, channelCount, bitDepth);
                }
            });
        }
        else {

            final ZegoAudioRecordCallback callback = audioRecordCallback;

            if (callback != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onAudioRecordCallback(data, dataLength, sampleRate, channelCount);
                    }
                });
            }
        }
    }

    /**
     * The listener is captured into a final local, so the posted Runnable calls the listener
     * present when the event arrived even if the field changes before it runs.
     */
    @Override
    public void onLiveEvent(final int code, final HashMap<String, String> event) {

        final ZegoLiveEventCallback callback = liveEventCallback;

        if (callback != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onLiveEvent(code,event);
                }
            });
        }

    }

    @Override
    public void onDeviceError(final String code, final int status) {

        final ZegoDeviceEventCallback callback = deviceEventCallback;

        if (callback != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onDeviceError(code,status);
                }
            });
        }

    }

    /**
     * Unlike most events this one is not posted; the listener runs on the calling thread during
     * the native call.
     */
    @Override
    public void onRecvMediaSideInfo(final ByteBuffer data, final int len) {

        ZegoMediaSideCallback callback = mediaSideCallback;

        if (callback != null) {
            callback.onRecvMediaSideInfo(data, len);
        }

    }

    /**
     * Engine start and stop are posted with the listener captured at arrival time.
     */
    @Override
    public void onAVEngineStart() {

        final ZegoAVEngineCallback callback = avEngineCallback;

        if (callback != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onAVEngineStart();
                }
            });
        }
    }

    @Override
    public void onAVEngineStop() {

        final ZegoAVEngineCallback callback = avEngineCallback;

        if (callback != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onAVEngineStop();
                }
            });
        }
    }

    /**
     * The native post-processing hook is enabled exactly when a listener is given; null disables
     * it along with the listener.
     */
    public void setAudioPostpCallback(IZegoAudioPostpCallback callback, ZegoExtPrepSet extProcessSet) {
        audioPostpCallback = callback;

        ZegoAVKitJNI.setAudioPostpCallback(callback != null, extProcessSet);
    }

    public void enableAudioPostp(boolean enabled, String channelName) {
        ZegoAVKitJNI.enableAudioPostp(enabled, channelName);
    }

    /**
     * Synchronous; with no listener the input frame is returned unchanged.
     */
    @Override
    public ZegoAudioFrame onAudioPostp(ZegoAudioFrame zegoAudioFrame, String channelName) {
        IZegoAudioPostpCallback callback = audioPostpCallback;
        if (callback != null) {
            return callback.onAudioPostp(zegoAudioFrame, channelName);
        }

        return zegoAudioFrame;
    }

    /**
     * The native pre-processing hook is enabled exactly when a listener is given; onAudioPrepNew
     * delivers the frames.
     */
    public void setAudioPrepCallback(IZegoAudioPrepCallback2 callback, ZegoExtPrepSet extProcessSet) {
        audioPrepCallback2 = callback;

        ZegoAVKitJNI.setAudioPrepCallback(callback != null, extProcessSet);
    }

    /**
     * Synchronous and must hand a frame back; with neither listener set the input frame is
     * returned unchanged.
     */
    @Override
    public ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame zegoAudioFrame) {
        // Prefer the callback set via setAudioPrepCallback, fall back to the deprecated one
        IZegoAudioPrepCallback2 callback = audioPrepCallback2;
        if (callback == null) {
            callback = legacyAudioPrepCallback;
        }
        if (callback != null) {
            return callback.onAudioPrep(zegoAudioFrame);
        }

        return zegoAudioFrame;
    }

    /**
     * Only stores the listener; turning the matching native hook on is a separate call to the
     * static enableAudioPrep2.
     */
    @Deprecated
    public void setZegoAudioPrepCallback2(IZegoAudioPrepCallback2 callback) {
        legacyAudioPrepCallback = callback;
    }

    @Deprecated
    public static void enableAudioPrep2(boolean enabled, ZegoExtPrepSet extProcessSet) {
        ZegoAVKitJNI.enableAudioPrep2(enabled, extProcessSet);
    }

    /**
     * Serves only the deprecated listener; returns the input frame unchanged when it is null.
     */
    @Deprecated
    @Override
    public ZegoAudioFrame onAudioPrep2(ZegoAudioFrame zegoAudioFrame) {

        IZegoAudioPrepCallback2 callback = legacyAudioPrepCallback;

        if (callback != null) {
            return callback.onAudioPrep(zegoAudioFrame);
        }

        return zegoAudioFrame;
    }

    /**
     * Same main-thread dispatch as the other live events, with no channel or error filtering for
     * the deprecated listener.
     */
    @Override
    public void onLogWillOverwrite() {
        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onLogWillOverwrite();
                    }
                    else if (liveCallback != null) {
                        liveCallback.onLogWillOverwrite();
                    }
                }
            });
        }
    }

    /**
     * Camera status, mic status and the first-frame events below reach both listener versions with
     * identical arguments.
     */
    @Override
    public void onRemoteCameraStatusUpdate(final String streamId, final int status, final int reason) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onRemoteCameraStatusUpdate(streamId, status, reason);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onRemoteCameraStatusUpdate(streamId, status, reason);
                    }
                }
            });
        }

    }

    @Override
    public void onRemoteMicStatusUpdate(final String streamId, final int status, final int reason) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onRemoteMicStatusUpdate(streamId, status, reason);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onRemoteMicStatusUpdate(streamId, status, reason);
                    }
                }
            });
        }
    }

    @Override
    public void onRecvRemoteAudioFirstFrame(final String streamId) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onRecvRemoteAudioFirstFrame(streamId);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onRecvRemoteAudioFirstFrame(streamId);
                    }
                }
            });
        }
    }

    @Override
    public void onRecvRemoteVideoFirstFrame(final String streamId) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onRecvRemoteVideoFirstFrame(streamId);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onRecvRemoteVideoFirstFrame(streamId);
                    }
                }
            });
        }
    }

    @Override
    public void onRenderRemoteVideoFirstFrame(final String streamId) {

        if (liveCallback != null || liveCallback2 != null) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (liveCallback2 != null) {
                        liveCallback2.onRenderRemoteVideoFirstFrame(streamId);
                    }
                    else if (liveCallback != null) {
                        liveCallback.onRenderRemoteVideoFirstFrame(streamId);
                    }
                }
            });
        }
    }

    /**
     * Captured-listener dispatch as in onLiveEvent; events only arrive while
     * setZegoAudioRouteCallback has reporting enabled.
     */
    @Override
    public void onAudioRouteChange(final int route) {

        final ZegoAudioRouteCallback callback = audioRouteCallback;

        if (callback != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAudioRouteChange(route);
                }
            });
        }
    }

    /**
     * Events arrive only while setZegoNetTypeCallback has reporting enabled; the captured listener
     * is posted to the main thread.
     */
    @Override
    public void onNetTypeChange(final int netType) {

        final ZegoNetTypeCallback callback = netTypeCallback;

        if (callback != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNetTypeChange(netType);
                }
            });
        }
    }

    /**
     * Supplied to setSDKContext: the Application is passed to the native loader together with the
     * full path of the native library file to load.
     */
    public interface SDKContext {

        Application getAppContext();

        String getSoFullPath();
    }
}
