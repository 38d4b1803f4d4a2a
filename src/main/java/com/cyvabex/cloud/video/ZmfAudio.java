/*
 * Static front end for audio. `initialize` takes one Zmf reference and creates an AudioBackend
 * from the application context, and the start, stop and query methods forward to that backend,
 * returning an error value when it does not exist. The backend feeds frames back through `onInput`
 * and `onOutput`, which pass them both to native code and to the registered frame callbacks; stop
 * events go to native code only. Zmf's audio error path reaches the `Callback` set through
 * `notifyAudioError`.
 */
package com.cyvabex.cloud.video;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ZmfAudio {
    public final static String OUTPUT_DTMF					= "STREAM_DTMF";
    public final static String OUTPUT_VOICE_CALL			= "STREAM_VOICE_CALL";
    public final static String OUTPUT_RING					= "STREAM_RING";
    public final static String OUTPUT_SYSTEM				= "STREAM_SYSTEM";
    public final static String OUTPUT_NOTIFICATION			= "STREAM_NOTIFICATION";
    public final static String OUTPUT_ALARM				= "STREAM_ALARM";
    public final static String OUTPUT_MUSIC				= "STREAM_MUSIC";
    
    public final static String INPUT_DEFAULT				= "DEFAULT";
    public final static String INPUT_MIC					= "MIC";
    public final static String INPUT_CAMCORDER				= "CAMCORDER";
    public final static String INPUT_VOICE_RECOGNITION		= "VOICE_RECOGNITION";
    public final static String INPUT_VOICE_COMMUNICATION	= "VOICE_COMMUNICATION";
    public final static String INPUT_VOICE_CALL				= "VOICE_CALL";
    public final static String INPUT_VOICE_UPLINK			= "VOICE_UPLINK";
    public final static String INPUT_VOICE_DOWNLINK			= "VOICE_DOWNLINK";
    
    /**
     * Non-null only between a successful `initialize` and the next `terminate`; the audio methods
     * test it before touching the backend.
     */
    private static AudioBackend audioEngine;
    
	/**
	 * Status and error listeners. `terminate` clears this set, unlike the two frame-callback sets
	 * below, which keep their entries across terminate.
	 */
	private static Set<Callback> callbacks = new HashSet<Callback>();

	/**
	 * Copy-on-write, so `onOutput` and `onInput` iterate a stable snapshot while other threads add
	 * or remove callbacks.
	 */
	private static Set<OutputCallback> outputCallbacks = new CopyOnWriteArraySet<OutputCallback>();
	private static Set<InputCallback> inputCallbacks = new CopyOnWriteArraySet<InputCallback>();

	public static interface Callback {
		public void outputRequestStart(String id, int sampleRate, int channels);
		public void outputRequestStop(String id);
		public void outputDidStart(String id, int sampleRate, int channels);

		public void inputRequestStart(String id, int sampleRate, int channels, int bytes, int flags);
		public void inputRequestStop(String id);
		public void inputDidStart(String id, int sampleRate, int channels);

		public void audioErrorOccurred(String error);
	}

	public static interface OutputCallback {
		public void onAudioOutputFrame(String id, int sampleRate, int channels, ByteBuffer buffer);
	}

	public static interface InputCallback {
		public void onAudioInputFrame(String id, int sampleRate, int channels, ByteBuffer buffer, int bytes, int flags, int volume);
	}
	
    /**
     * Repeat calls return 0 without taking another Zmf reference, so the audio module holds at
     * most one. If the backend cannot be created, the Zmf reference just taken is released, and
     * the method returns -1.
     */
    public synchronized static int initialize(Context context) {
    	if (context == null) {
			logError("android context is null");
			return -1;
		}
    	if (audioEngine == null) {
    		if (Zmf.initialize(context) != 0)
    			return -1;

    		logInfo("initialize Audio");
    		audioEngine = AudioBackend.create(context.getApplicationContext());
    		if (audioEngine == null)
    			Zmf.terminate();

			return audioEngine == null ? -1 : 0;
    	}
    	return 0;
    }
    
    /**
     * Stops every output and input before dropping the backend, then releases the single Zmf
     * reference. Callbacks are cleared even when audio was never initialized, and the result is
     * always 0.
     */
    public synchronized static int terminate() {
    	logCall("terminate:");
    	if (audioEngine != null) {
    		logInfo("terminate Audio");
    		audioEngine.outputStopAll();
    		audioEngine.inputStopAll();
    		audioEngine = null;
    		Zmf.terminate();
    	}
    	callbacks.clear();
    	return 0;
    }
    
    public static void addCallback(Callback callback) {
    	// These are sets, so adding the same callback twice keeps one entry and removing an absent
    	// one does nothing.
    	callbacks.add(callback);
    }
    
    public static void removeCallback(Callback callback) {
    	callbacks.remove(callback);
    }
    
    public static void outputAddCallback(OutputCallback callback) {
    	outputCallbacks.add(callback);
    }

    public static void outputRemoveCallback(OutputCallback callback) {
    	outputCallbacks.remove(callback);
    }

    public static void inputAddCallback(InputCallback callback) {
    	inputCallbacks.add(callback);
    }

    public static void inputRemoveCallback(InputCallback callback) {
    	inputCallbacks.remove(callback);
    }

    /**
     * Queries return 0 when audio is not initialized, while the name getters and the start and
     * stop methods return -1 in that case.
     */
    public static int inputGetAudioSource(String inputName) {
    	logCall("inputGetAudioSource:" + inputName);
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return 0;
    	}
    	return audioEngine.getAudioSource(inputName);
    }

    public static int outputGetStreamType(String inputName) {
    	logCall("outputGetStreamType:" + inputName);
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return 0;
    	}
    	return audioEngine.getStreamType(inputName);
    }

    public static int outputGetCount() {
    	logCall("outputGetCount:");
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return 0;
    	}
    	return audioEngine.outputGetCount();
    }
    
    public static int outputGetName(int index, String[] name) {
    	logCall("outputGetName:" + index + "," + name);
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	return audioEngine.outputGetName(index, name);
    }
    
    public static int outputStart(String id, int sampleRate, int channels) {
    	logCall("outputStart:" + id + "," + sampleRate + "," + channels);
    	// The field is read once into a local, so a concurrent `terminate` that nulls
    	// `audioEngine` cannot cause a `NullPointerException` between the check and the call.
    	// Locking on the backend serializes start and stop calls made through this class.
    	AudioBackend engine = audioEngine;
    	if (engine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	if (id == null) {
    		logError("no audio output id");
    		return -1;
    	}
    	synchronized (engine) {
    		return engine.outputStart(id, sampleRate, channels);
		}
    }

    public static int outputStop(String id) {
    	logCall("outputStop:" + id);
    	AudioBackend engine = audioEngine;
    	if (engine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	if (id == null) {
    		logError("no audio output id");
    		return -1;
    	}
    	synchronized (engine) {
    		return engine.outputStop(id);
		}
    }

    public static int outputStopAll() {
    	logCall("outputStopAll:");
    	AudioBackend engine = audioEngine;
    	if (engine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	synchronized (engine) {
    		return engine.outputStopAll();
		}
    }

    public static int inputGetCount() {
    	logCall("inputGetCount:");
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return 0;
    	}
    	return audioEngine.inputGetCount();
    }

    public static int inputGetName(int index, String[] name) {
    	logCall("inputGetName:" + index + "," + name);
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	return audioEngine.inputGetName(index, name);
    }
    
    public static int inputStart(String id, int sampleRate, int channels, int bytes, int flags) {
    	logCall("inputStart:" + id + "," + sampleRate + "," + channels + "," + bytes + "," + flags);
    	AudioBackend engine = audioEngine;
    	if (engine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	if (id == null) {
    		logError("no audio input id");
    		return -1;
    	}
    	synchronized (engine) {
    		return engine.inputStart(id, sampleRate, channels, bytes, flags);
		}
    }

    public static int inputStop(String id) {
    	logCall("inputStop:" + id);
    	AudioBackend engine = audioEngine;
    	if (engine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	if (id == null) {
    		logError("no audio input id");
    		return -1;
    	}
    	synchronized (engine) {
    		return engine.inputStop(id);
		}
    }

    public static int inputStopAll() {
    	logCall("inputStopAll:");
    	AudioBackend engine = audioEngine;
    	if (engine == null) {
    		logError("audio not initialized");
    		return -1;
    	}
    	synchronized (engine) {
    		return engine.inputStopAll();
		}
    }

    /**
     * Native code gets the played frame before the Java callbacks do.
     */
    public static void onOutput(String id, int sampleRate, int channels, ByteBuffer buf) {
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return;
    	}
    	Zmf.onAudioOutput(id, sampleRate, channels, buf);
    	for (OutputCallback callback : outputCallbacks)
    		callback.onAudioOutputFrame(id, sampleRate, channels, buf);
    }

    /**
     * Java callbacks see the captured frame before native code, and they share the same
     * ByteBuffer, so any change they make to its contents or position is what `Zmf.onAudioInput`
     * receives.
     */
    public static void onInput(String id, int sampleRate, int channels, ByteBuffer buf, int size, int style, int volume) {
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return;
    	}
    	for (InputCallback callback : inputCallbacks)
    		callback.onAudioInputFrame(id, sampleRate, channels, buf, size, style, volume);
    	Zmf.onAudioInput(id, sampleRate, channels, buf, size, style, volume);
    }
    
    /**
     * Stop events go to native code only; no Java callback is told.
     */
    public static void onInputDidStop(String id) {
    	logCall("onInputDidStop:" + id);
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return;
    	}
    	Zmf.onAudioInputDidStop(id);
    }

    public static void onOutputDidStop(String id) {
    	logCall("onOutputDidStop:" + id);
    	if (audioEngine == null) {
    		logError("audio not initialized");
    		return;
    	}
    	Zmf.onAudioOutputDidStop(id);
    }

    /**
     * Unlike the other methods, this one still delivers when audio is not initialized and only
     * logs that fact, since callbacks can be registered without a backend.
     */
    static void notifyAudioError(String error) {
    	if (audioEngine == null) {
    		logError("audio not initialized");
    	}
    	for (Callback callback : callbacks)
    		callback.audioErrorOccurred(error);
    }
    
    public final static int AEC_AUTO = -1;
    public final static int AEC_OFF = 0;
    public final static int AEC_ON = 1;
    
    public final static int AGC_AUTO = -1;
    public final static int AGC_OFF = 0;
    public final static int AGC_ON = 1;
    
    /**
     * Prefixes the class name, so a call trace reads like "ZmfAudio.outputStart:id,48000,1".
     */
    private static void logCall(String log) {
    	logInfo("ZmfAudio." + log);
    }
    
    /**
     * Level numbers passed to `Zmf.zmfLog`: 3 error, 2 warn, 1 info and 0 debug.
     */
    public static void logError(String error) {
    	Zmf.zmfLog(3, error);
    }
    
    public static void logWarn(String warn) {
    	Zmf.zmfLog(2, warn);
    }
    
    public static void logInfo(String info) {
    	Zmf.zmfLog(1, info);
    }
    
    public static void logDebug(String debug) {
    	Zmf.zmfLog(0, debug);
    }
}
