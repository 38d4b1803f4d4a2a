/*
 * Base class for Java codec implementations registered through `Zmf.codecRegister`. A subclass
 * implements `enqueue`, `set`, `get`, `reset` and `release`, and hands its output to `codecDone`.
 * `codecDone` forwards the output to native code through `Zmf.codecDoCallback`, using the context
 * and codec handles recorded by `init`.
 */
package com.cyvabex.cloud.video;

import java.nio.ByteBuffer;

public abstract class ZmfCodec {
	private String name;
	private long contextHandle;
	private long codecHandle;
	private boolean encoder;

	protected abstract int enqueue(ByteBuffer buf, long timestamp, long duration, boolean keyframe);
	final protected boolean isEncoder() { return encoder; }
	final protected String getCodecName() { return name; }
	final protected int configGetInt(long buffID, String key) { return Zmf.codecParametersGetInt(buffID, key); }
	final protected String configGetString(long buffID, String key) { return Zmf.codecParametersGetString(buffID, key); }

	protected static final int PARAM_KEYFRAME = 0;
	protected static final int PARAM_BITRATE = 1;
	protected static final int PARAM_FRAMERATE = 2;
	protected static final int PARAM_AMRBANDMODE = 3;
	protected static final int PARAM_WIDTH = 4;
	protected static final int PARAM_HEIGHT = 5;
	protected static final int PARAM_PACKETLOSS = 6;
	protected static final int PARAM_RTT = 7;
	protected static final int PARAM_ERRORCONCEAL = 8;
	protected static final int PARAM_STREAM = 9;
	protected static final int PARAM_H264SPS = 10;
	protected static final int PARAM_H264PPS = 11;
	/**
	 * The H265 SPS and PPS keys share the values 10 and 11 with the H264 ones; only
	 * `PARAM_H265VPS` has its own key, 12.
	 */
	protected static final int PARAM_H265SPS = 10;
	protected static final int PARAM_H265PPS = 11;
	protected static final int PARAM_H265VPS = 12;
	protected abstract int set(int key, int value);
	protected abstract int set(int type, byte[] value);
	protected abstract int get(int type);
	protected abstract int get(int type, byte[] value);
	protected abstract int reset(long timestamp);

	/**
	 * A subclass that overrides `init` must call this one, or `codecDone` passes zero handles to
	 * native code.
	 */
	protected int init(boolean encoder, String name, long contextHandle, long codecHandle) {
		this.encoder = encoder;
		this.name = name;
		this.contextHandle = contextHandle;
		this.codecHandle = codecHandle;
		return 0;
	}

	protected abstract int release();

	protected void codecDone(ByteBuffer out, int size, long timestamp, boolean keyframe) {
		// Empty output, meaning a null buffer or a size of 0 or less, is dropped without calling
		// into native code.
		if (out != null && size > 0)
			Zmf.codecDoCallback(contextHandle, codecHandle, out, size, timestamp, keyframe);
	}
}
