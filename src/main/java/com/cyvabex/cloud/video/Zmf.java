/*
 * Bridges the Java side of the media stack to the native zmf library. A static block loads the
 * library, `initialize` and `terminate` reference-count native setup, and a name-to-class registry
 * lets Java codec classes be registered with the native layer. Native code reports events back
 * through the dispatch methods. Each one logs the event, hands a JSON payload to registered
 * observers and posts a direct call into ZmfVideo or ZmfAudio on `mainHandler`. The observer map
 * and the codec registry are shared static state, each guarded by locking on the collection
 * itself.
 */
package com.cyvabex.cloud.video;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Zmf {
    /**
     * Reference-counted. Only the call that moves `initCount` from 0 to 1 registers
     * `builtinCodecNames` with ZmfMediaCodec (API 21 and up) and starts the native library; any
     * later call just returns 0 without touching native code. Example: two successful calls leave
     * `initCount` at 2, and only the first reached `zmfInitialize`.
     */
    static int initialize(Context context) {
    	synchronized (Zmf.class) {
    		if (initCount++ == 0) {
        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        			ZmfMediaCodec.register(builtinCodecNames, false);
        		final int ret = zmfInitialize(context.getPackageName(), context.getApplicationInfo().nativeLibraryDir, android.os.Build.VERSION.SDK_INT);
        		// A failed native start must not count. Otherwise the next `initialize` would skip
        		// the native start, and a later `terminate` would run `zmfTerminate` for a library
        		// that never started. Undoing both the count and the codec registration lets a
        		// later call retry from scratch.
        		if (ret != 0) {
        			initCount--;
        			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        				ZmfMediaCodec.deregister(builtinCodecNames);
        		}
        		return ret;
    		}
    		return 0;
    	}
    }

    /**
     * Mirrors `initialize`: the builtin codecs and the native library are torn down only when the
     * count drops from 1 to 0. A call with the count already at 0 does nothing and returns 0, so
     * extra calls cannot drive it negative. Example: after two initializes, the first terminate
     * leaves 1 and returns 0, and the second reaches 0 and returns `zmfTerminate`'s result.
     */
    static int terminate() {
    	synchronized (Zmf.class) {
        	if (initCount > 0 && --initCount == 0) {
        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        			ZmfMediaCodec.deregister(builtinCodecNames);
        		return zmfTerminate();
        	}
        	return 0;
    	}
    }

    /**
     * Codec names for `codecRegister`. The zmf.builtin names make up `builtinCodecNames`, and
     * `FILE_ENCODER_H264` evaluates to "FILE.H264.encoder".
     */
    public final static String ENCODER_H264 = "H264.encoder";
    public final static String BUILTIN_ENCODER_H264 = "zmf.builtin.H264.encoder";
    public final static String FILE_ENCODER_H264 = "FILE." + ENCODER_H264;
    public final static String DECODER_H264 = "H264.decoder";
    public final static String BUILTIN_DECODER_H264 = "zmf.builtin.H264.decoder";
    public final static String ENCODER_H265 = "H265.encoder";
    public final static String BUILTIN_ENCODER_H265 = "zmf.builtin.H265.encoder";
    public final static String DECODER_H265 = "H265.decoder";
    public final static String BUILTIN_DECODER_H265 = "zmf.builtin.H265.decoder";

    /**
     * Registers a Java codec class under `codecName`. The class is first test-instantiated through
     * its no-argument constructor and the instance is discarded, so a class that cannot be built
     * that way is rejected before the native side hears of it. Native registration follows, and
     * only a non-negative result adds the class to `codecRegistry`, so the map never holds a name
     * the native layer refused. Registering a name again replaces the stored class if native
     * accepts it.
     */
    public static boolean codecRegister(String codecName, Class codecClass) {
    	if (codecName == null || codecClass == null) {
    		zmfLog(3, "codecRegister: null param");
    		return false;
    	}
    	
    	try {
			codecClass.newInstance();
		} catch (final Exception e) {
			// Some exceptions carry no message, so a fallback text naming the codec is logged
			// instead.
			String errorMsg = e.getLocalizedMessage();
			if (errorMsg == null) {
				errorMsg = "invalid newInstance " + codecName;
			}
			zmfLog(3, "codecRegister: " + errorMsg);
			return false;
		}

    	final int ret = codecRegister(codecName);
    	
    	if (ret < 0)
    		return false;
    	
    	synchronized (codecRegistry) {
    		codecRegistry.put(codecName, codecClass);
		}
    	
    	return true;
    }

    /**
     * Reverse of `codecRegister`: the Java entry is removed only after native deregistration
     * succeeds, so on failure `codecGetClass` still returns the class.
     */
    public static boolean codecDeregister(String codecName) {
    	if (codecName == null) {
    		zmfLog(3, "codecRegister: null param");
    		return false;
    	}
    	
    	final int ret = codecDeRegister(codecName);
    	
    	if (ret < 0)
    		return false;
    	
    	synchronized (codecRegistry) {
    		codecRegistry.remove(codecName);
		}
    	
    	return true;
    }
    
    /**
     * Returns the class stored by `codecRegister`, or null for a name never registered or since
     * deregistered.
     */
    public static Class codecGetClass(String codecName) {
    	synchronized (codecRegistry) {
    		return codecRegistry.get(codecName);
		}
    }

    /**
     * Notification codes passed as `what` to `ZmfObserver.handleNotification`. Within this class
     * the dispatch methods send `AudioErrorOccurred`, `VideoErrorOccurred` and the four render
     * codes `DidReceive`, `DidStart`, `DidResize` and `RequestRemove`.
     */
    public final static int AudioInputRequestStart = 1;
    public final static int AudioInputRequestStop = 2;
    public final static int AudioInputDidStart = 3;
    public final static int AudioOutputRequestStart = 4;
    public final static int AudioOutputRequestStop = 5;
    public final static int AudioOutputDidStart = 6;
    public final static int AudioErrorOccurred = 7;

    public final static int VideoCaptureRequestStart = 20;
    public final static int VideoCaptureRequestStop = 21;
    public final static int VideoCaptureDidStart = 22;

    public final static int VideoRenderRequestAdd = 25;
    public final static int VideoRenderDidReceive = 26;
    public final static int VideoRenderDidStart = 27;
    public final static int VideoRenderDidResize = 28;
    public final static int VideoRenderRequestRemove = 29;

    public final static int VideoCaptureRequestChange = 30;
    public final static int VideoErrorOccurred = 31;
    public final static int VideoCaptureStatus = 33;
    public final static int VideoSnapshotCompleted = 34;

    /**
     * JSON keys for notification payloads. The dispatch methods below fill `VideoError`,
     * `AudioError`, `Window`, `SourceType`, `Render`, `Width` and `Height`.
     */
    public final static String AudioOutput = "AudioOutput";
    public final static String AudioInput = "AudioInput";
    public final static String AudioError = "AudioError";
    public final static String VideoError = "VideoError";

    public final static String SamplingRate = "SamplingRate";
    public final static String ChannelNumber = "ChannelNumber";
    public final static String FrameRate = "FrameRate";

    public static final String Width = "Width";
    public static final String Height = "Height";

    public final static String Brightness = "Brightness";
    public final static String Face = "Face";
    public final static String Capture = "Capture";
    public final static String Render = "Render";
    public final static String Exposure = "Exposure";
    public final static String Backlot = "Backlot";
    public final static String AutoGainControl = "AutoGainControl";
    public final static String AcousticEchoCancel = "AcousticEchoCancel";
    public static final String SourceType = "SourceType";
    public static final String Window = "Window";
    public static final String Angle = "Angle";
    public static final String File = "File";

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * initializes Zmf. Loading the class on a thread without a Looper makes this throw.
     */
    final static Handler mainHandler = new Handler();
    
    /**
     * Video error path: logs at level 3, offers the message to observers under the `VideoError`
     * key, then posts `ZmfVideo.notifyVideoError`. Both deliveries go through `mainHandler`, and
     * `makeNotification` posts first, so observers run before the ZmfVideo call.
     */
    static void dispatchVideoError(final String error) {
		zmfLog(3, error);
		{
			JSONObject videoError = new JSONObject();
			try {
				videoError.put(VideoError, error);
				makeNotification(VideoErrorOccurred, videoError);
			} catch (JSONException e) {
				e.printStackTrace();
				zmfLog(3, e.getLocalizedMessage());
			}
		}
		// Posting instead of calling directly keeps ZmfVideo's listeners on `mainHandler`'s
		// thread, whatever thread reported the error.
		mainHandler.post(new Runnable() {
			public void run() {
				ZmfVideo.notifyVideoError(error);
			}
		});
    }

    /**
     * Audio counterpart of `dispatchVideoError`; it ends in `ZmfAudio.notifyAudioError`, which
     * reaches the `ZmfAudio.Callback` set.
     */
    static void dispatchAudioError(final String error) {
		zmfLog(3, error);
		{
			final JSONObject audioError = new JSONObject();
			try {
				audioError.put(AudioError, error);
				makeNotification(AudioErrorOccurred, audioError);
			} catch (JSONException e) {
				e.printStackTrace();
				zmfLog(3, e.getLocalizedMessage());
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				ZmfAudio.notifyAudioError(error);
			}
		});
    }

    static void dispatchVideoRenderStart(final View view, final int sourceType,
    		final String render, final int width, final int height) {
		// The log text is built by hand and holds only render, width and height. Example: render
		// "r1" at 640x480 logs `Evt:videoRendDidStat={"Render":"r1","Width":640,"Height":480}`.
		zmfLog(0, "Evt:videoRendDidStat={\"" + Render + "\":\"" + render + "\",\"" + Width + "\":" + String.valueOf(width) + ",\"" + Height + "\":" + String.valueOf(height) + "}");
		{
			try {
				final JSONObject videoRendDidStat = new JSONObject();
				// The payload stores the View object itself under `Window`, so observers get the
				// live view reference, not a serialized form.
				videoRendDidStat.put(Window, view);
				videoRendDidStat.put(SourceType, sourceType);
				videoRendDidStat.put(Render, render);
				videoRendDidStat.put(Width, width);
				videoRendDidStat.put(Height, height);
				makeNotification(VideoRenderDidStart, videoRendDidStat);
			} catch (JSONException e) {
				e.printStackTrace();
				zmfLog(3, e.getLocalizedMessage());
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				ZmfVideo.notifyRenderDidStart(view, sourceType, render, width, height);
			}
		});
    }
    
    /**
     * Same shape as `dispatchVideoRenderStart`, sent as `VideoRenderDidReceive` and forwarded to
     * `ZmfVideo.notifyRenderDidReceive`.
     */
    static void dispatchVideoRenderReceive(final View view, final int sourceType,
    		final String render, final int width, final int height) {
		zmfLog(0, "Evt:videoRendDidRecv={\"" + Render + "\":\"" + render + "\",\"" + Width + "\":" + String.valueOf(width) + ",\"" + Height + "\":" + String.valueOf(height) + "}");
		{
			try {
				final JSONObject videoRendDidRecv = new JSONObject();
				videoRendDidRecv.put(Window, view);
				videoRendDidRecv.put(SourceType, sourceType);
				videoRendDidRecv.put(Render, render);
				videoRendDidRecv.put(Width, width);
				videoRendDidRecv.put(Height, height);
				makeNotification(VideoRenderDidReceive, videoRendDidRecv);
			} catch (JSONException e) {
				e.printStackTrace();
				zmfLog(3, e.getLocalizedMessage());
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				ZmfVideo.notifyRenderDidReceive(view, sourceType, render, width, height);
			}
		});
    }
    
    /**
     * Same shape again for a size change; observers read the new size from the `Width` and
     * `Height` keys.
     */
    static void dispatchVideoRenderResize(final View view, final int sourceType,
    		final String render, final int width, final int height) {
		zmfLog(0, "Evt:videoRendDidResz={\"" + Render + "\":\"" + render + "\",\"" + Width + "\":" + String.valueOf(width) + ",\"" + Height + "\":" + String.valueOf(height) + "}");
		{
			try {
				final JSONObject videoRendDidResize = new JSONObject();
				videoRendDidResize.put(Window, view);
				videoRendDidResize.put(SourceType, sourceType);
				videoRendDidResize.put(Render, render);
				videoRendDidResize.put(Width, width);
				videoRendDidResize.put(Height, height);
				makeNotification(VideoRenderDidResize, videoRendDidResize);
			} catch (JSONException e) {
				e.printStackTrace();
				zmfLog(3, e.getLocalizedMessage());
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				ZmfVideo.notifyRenderDidResize(view, sourceType, render, width, height);
			}
		});
    }
    
    /**
     * Removal carries no size: the payload has only `Window`, `SourceType` and `Render`, and the
     * log shows only the render name.
     */
    static void dispatchVideoRenderRemove(final View view, final int sourceType, final String render) {
		zmfLog(0, "Evt:videoRendReqRemv={\"" + Render + "\":\"" + render + "\"}");
		{
			try {
				final JSONObject videoRendReqRemv = new JSONObject();
				videoRendReqRemv.put(Window, view);
				videoRendReqRemv.put(SourceType, sourceType);
				videoRendReqRemv.put(Render, render);
				makeNotification(VideoRenderRequestRemove, videoRendReqRemv);
			} catch (JSONException e) {
				e.printStackTrace();
				zmfLog(3, e.getLocalizedMessage());
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				ZmfVideo.notifyRenderRequestRemove(view, sourceType, render);
			}
		});
    }

	/**
	 * Observers are weak keys with unused values, so an observer that nothing else references can
	 * drop out without `removeObserver`. Callers must keep their own reference for delivery to
	 * continue.
	 */
	static WeakHashMap<ZmfObserver, Object> observers = new WeakHashMap<ZmfObserver, Object>();
    /**
     * Java classes registered through `codecRegister`, keyed by codec name; every access locks
     * this map.
     */
    private static Map<String, Class> codecRegistry = new HashMap<String, Class>();

    static {
		// A load failure is caught and only logged, so the class still initializes, but any later
		// native method call fails with `UnsatisfiedLinkError`.
		try {
			System.loadLibrary("zmf");
		} catch (Throwable e) {
			Log.e("ZMF", "loadLibrary libzmf.so failed!");
			e.printStackTrace();
		}
    	// The four builtin H264/H265 encoder and decoder names that `initialize` and `terminate`
    	// pass to ZmfMediaCodec.
    	builtinCodecNames = new String[] {
			BUILTIN_DECODER_H264, BUILTIN_ENCODER_H264, BUILTIN_DECODER_H265, BUILTIN_ENCODER_H265
		};
    }

    native public static String getVersion();

    native public static int getApiLevel();

    /**
     * Called only from `initialize`, under the `Zmf.class` lock, with the app's package name, its
     * native library directory and the device API level; non-zero means failure.
     */
    private native static int zmfInitialize(String packageName, String nativeLibraryDir, int apiLevel);

    private native static int zmfTerminate();

    native static String zmfTraits();

    native static int videoCaptureAddCallback(ZmfVideo.CaptureCallback callback);

    native static int videoCaptureRemoveCallback(int id);

    native static int videoRenderAddCallback(ZmfVideo.RenderCallback callback);

    native static int videoRenderRemoveCallback(int id);

    /**
     * Frame and stop hand-off entry points into native code. The audio ones are called from
     * `ZmfAudio.onInput`, `onOutput` and the two DidStop methods.
     */
    native static void onVideoCapture(String id, int width, int height, int flags, int[] rotate, ByteBuffer buffer,
    		String config, int[] sizes);

    native static void onVideoCaptureDidStop(String id);

    native static void onVideoRender(String id, int width, int height, int flags, int color, int key, ByteBuffer buffer);

    native static void onAudioInput(String id, int sampleRate, int channels, ByteBuffer buffer, int bytes, int flags, int volume);

    native static void onAudioInputDidStop(String id);

    native static void onAudioOutput(String id, int sampleRate, int channels, ByteBuffer buffer);

    native static void onAudioOutputDidStop(String id);

    native static int convertFromI420(ByteBuffer srcBuffer, int pixelFormat, ByteBuffer dstBuffer, int dstWidth, int dstHeight);

    native static int convertToI420(ByteBuffer srcBuffer, int srcWidth, ByteBuffer dstBuffer, int dstWidth, int dstHeight,
    		int pixelFormat, int rotate, int mirror, int[] cropRect);

    native static int videoSnapshot(String id, int width, int height, String fileName);

    native static int onCaptureEnhance(int enhance, String value);

    /**
     * Native logger used throughout the package: level 0 is debug, 1 info, 2 warn and 3 error,
     * matching `ZmfAudio.logDebug` through `logError`.
     */
    native static void zmfLog(int level, String message);

    native static int scaleI420(ByteBuffer srcBuffer, int srcWidth, int srcHeight,
    		ByteBuffer dstBuffer, int dstWidth, int dstHeight);

    /**
     * Private, so Java callers go through the public `codecRegister` and `codecDeregister`, which
     * keep `codecRegistry` in step with the native table; a negative return means failure.
     */
    private static native int codecRegister(String codecName);
    
    private static native int codecDeRegister(String codecName);
    
    public static native boolean codecHasClass(String codecName);

    /**
     * Called by `ZmfCodec.codecDone` with that codec's context and codec handles to pass an output
     * buffer back to native code.
     */
    static native void codecDoCallback(long udta, long buffAddr, ByteBuffer outBuffer, int size, long pts, boolean keyFrame);

    /**
     * Reads one parameter by key from the native parameter block at `buffAddr`;
     * `ZmfCodec.configGetString` and `configGetInt` wrap these two.
     */
    static native String codecParametersGetString(long buffAddr, String key);
    
    static native int codecParametersGetInt(long buffAddr, String key);

    /**
     * Guarded by `Zmf.class`; counts successful initializes not yet matched by a terminate.
     */
    static int initCount = 0;
    /**
     * Has no initializer of its own, so the array assigned in the static block above is kept;
     * adding an initializer here would overwrite it.
     */
    static String[] builtinCodecNames;
    
    /*************************************************************************************/
    /*************************************************************************************/
    /** Observer API */
    /*************************************************************************************/
    /*************************************************************************************/
    public static void addObserver(ZmfObserver observer) {
    	// Stored as a map key with a null value. Adding the same observer twice keeps one entry,
    	// and a null observer is accepted but skipped at delivery.
    	zmfLog(1, "addObserver: " + observer);
    	synchronized (observers) {
    		observers.put(observer, null);
		}
    }
    
    public static void removeObserver(ZmfObserver observer) {
    	synchronized (observers) {
    		// Removing an observer that is not present does nothing.
    		observers.remove(observer);
		}
    }

    /**
     * Skips posting when no observer is registered. Otherwise it posts one task that delivers
     * `what` and the shared payload object to every current observer on `mainHandler`'s thread,
     * holding the observer lock throughout.
     */
    static void makeNotification(final int what, final JSONObject payload) {
    	synchronized (observers) {
    		if (observers.size() == 0)
    			return;
    	}
        mainHandler.post(new Runnable() {
            public void run() {
            	synchronized (observers) {
            		// Iterates a snapshot array, not the live key set. An observer that calls
            		// `addObserver` or `removeObserver` from `handleNotification` re-enters the
            		// reentrant lock without a `ConcurrentModificationException`, and its change
            		// applies from the next notification.
            		final ZmfObserver[] keys = observers.keySet().toArray(new ZmfObserver[0]);
            		// A throw from an observer is logged and delivery continues with the rest.
            		for (ZmfObserver observer : keys) {
            			try {
	        				// A null key can be present because `addObserver` accepts null.
	        				if (observer != null)
	        					observer.handleNotification(what, payload);
            			} catch (Throwable e) {
            				zmfLog(3, "handleNotification: " + e);
            			}
            		}
            	}
            }
        });
    }
    
}
