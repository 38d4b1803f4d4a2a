/*
 * Drives an Android MediaCodec for HEVC in either direction, as a ZmfMediaCodec subclass whose
 * callbacks run per buffer. resetMediaCodec is the entry point: a zero config stops the codec, the
 * encoder path builds a format from the config values, and the decoder path needs the three
 * parameter sets supplied through set() first. On input the encoder applies pending bitrate and
 * key-frame requests and adapts the frame to the chosen color format, while the decoder tags
 * buffers by NAL type. On output the decoder converts frames using the geometry recorded by
 * onOutputFormatChanged, and the encoder records whether the buffer was a key frame for get(0).
 * isSupported scans encoders once into a static cache that configureEncoder relies on.
 */
package com.cyvabex.cloud.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

class H265Codec extends ZmfMediaCodec {
	/**
	 * Four-byte Annex B start code placed in front of each stored parameter set.
	 */
	protected static final byte[] startCode = {0, 0, 0, 1};

	/**
	 * Empty, so the model check in isSupported rejects no device as it stands.
	 */
	private static final String[] modelBlacklist = {};

	/**
	 * Unless the caller passes newmodel, isSupported requires at least one cached encoder name to
	 * contain one of these substrings.
	 */
	private static final String[] socWhitelist = {"qcom", "Exynos"};
	/**
	 * Static cache filled by the first isSupported call; configureEncoder always uses entry 0, so
	 * isSupported must have found an encoder before an encoder is configured.
	 */
	static MediaCodecInfo[] encoderInfos;
	static int encoderCount;
	/**
	 * Starts as constant-quality, in which set(1) ignores bitrate requests; configureEncoder
	 * switches the field to CBR.
	 */
	int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
	ByteBuffer convertBuffer;

	ByteBuffer spsBuffer, ppsBuffer, vpsBuffer;
	int colorFormat, stride, sliceHeight;
	int cropLeft, cropRight, cropTop, cropBottom;
	int cropWidth, cropHeight;
	int sourceWidth, sourceHeight;
	boolean keyFrame;

	boolean forceKeyFrame;
	int width, height;
	int frameRate, frameRateScale;
	/**
	 * Both are in kbps: requestedBitrate is the pending target from set(1), bitrate the last value
	 * applied, and onInputBuffer applies a change whenever they differ.
	 */
	int requestedBitrate, bitrate;
	boolean needsRateScaling;
	Range<Integer> bitrateRange = null;
	/**
	 * Elapsed-realtime milliseconds of the last applied bitrate change; configureEncoder also
	 * resets it, which defers changes for the first second.
	 */
	long lastBitrateUpdate;


	public H265Codec() {
		super("H265");
	}

	private int setBitrate(MediaCodec codec, int bitrate) {
		/* Limit the encoding update rate to once per second. */
		long now = SystemClock.elapsedRealtime();
		// A throttled call returns 0 without updating this.bitrate, so onInputBuffer keeps
		// retrying on later frames until more than 1000 ms have passed.
		if (now - lastBitrateUpdate <= 1000L) {
			return 0;
		}
		lastBitrateUpdate = now;

		// The unscaled kbps value is stored so it compares directly with requestedBitrate.
		this.bitrate = bitrate;
		/* Scale the bit-rate by the configured frame rate ratio. */
		if (needsRateScaling) {
			// Converts kbps to bps and scales by frameRate/frameRateScale, e.g. 800 kbps at
			// frameRate 15 with scale 30 becomes 15*800000/30 = 400000 bps.
			bitrate = frameRate * (bitrate * 1000) / frameRateScale;
		}
		else {
			bitrate *= 1000;
		}
		/* Keep the bit-rate inside the encoder's supported range. */
		if (bitrateRange != null) {
			bitrate = bitrateRange.clamp(bitrate);
		}

		Bundle mparams = new Bundle(1);
		mparams.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);

		try {
			codec.setParameters(mparams);
		} catch (Exception e) {
			return MEDIA_CODEC_ERROR(e);
		}

		ZmfVideo.logDebug(TAG + ": BitRate=" + this.bitrate);
		return 0;
	}

	@Override
	protected int set(int param, byte[] value) {
		// Params 10, 11 and 12 fill spsBuffer, ppsBuffer and vpsBuffer, each holding the start
		// code followed by the value; clear() rewinds to position 0 so later duplicate() calls
		// read the whole buffer.
		switch (param) {
			case 10:
				spsBuffer = ByteBuffer.allocate(startCode.length + value.length);
				spsBuffer.put(startCode).put(value);
				((Buffer) spsBuffer).clear();
				break;
			case 11:
				ppsBuffer = ByteBuffer.allocate(startCode.length + value.length);
				ppsBuffer.put(startCode).put(value);
				((Buffer) ppsBuffer).clear();
				break;
			case 12:
				vpsBuffer = ByteBuffer.allocate(startCode.length + value.length);
				vpsBuffer.put(startCode).put(value);
				((Buffer) vpsBuffer).clear();
				break;
			default:
				return MEDIA_CODEC_ERROR("invalid param" + param);
		}

		return 0;
	}

	@Override
	protected int set(int param, int value) {
		// 0 requests a key frame on the next input buffer, 1 sets a pending bitrate in kbps unless
		// the mode is constant-quality, 2 sets the divisor used in setBitrate's scaling, and 6 and
		// 7 are accepted without effect.
		switch (param) {
			case 0:
				forceKeyFrame = true;
				break;
			case 1:
				if (bitrateMode != MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ) {
					requestedBitrate = value;
				}
				break;
			case 2:
				frameRateScale = value;
				break;
			case 6:
			case 7:
				// accepted, nothing to apply
				break;
			default:
				return MEDIA_CODEC_ERROR("invalid param" + param);
		}

		return 0;
	}

	@Override
	protected int get(int param) {
		// 4 and 5 report the crop size from the last format change, 0 reports the keyFrame flag
		// set by the latest buffer callback, and 8 and 9 return the constants 0 and 1.
		switch (param) {
			case 4:
				return cropWidth;
			case 5:
				return cropHeight;
			case 8:
				return 0;
			case 0:
				return keyFrame ? 1 : 0;
			case 9:
				return 1;
			default:
				return MEDIA_CODEC_ERROR("invalid param" + param);
		}
	}

	private int reconfigureDecoder(long config) {
		int iwidth, iheight;

		// All three parameter sets must have arrived through set() first; otherwise -1 is returned
		// and the codec is left as it is.
		if (spsBuffer == null || ppsBuffer == null || vpsBuffer == null) {
			return -1;
		}

		iwidth = configGetInt(config, "video.width");
		iheight = configGetInt(config, "video.height");
		// Restarts only when the size changes; width and height start at 0, so the first valid
		// call always starts the decoder.
		if (width != iwidth || height != iheight) {
			stopMediaCodec();
		} else {
			return 0;
		}

		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, iwidth, iheight);
		// csd-0 holds the VPS, SPS and PPS back to back in that order, each with its start code.
		ByteBuffer csd = ByteBuffer.allocate(vpsBuffer.capacity() + 4 + spsBuffer.capacity() + ppsBuffer.capacity());
		csd.put(vpsBuffer.duplicate()).put(spsBuffer.duplicate()).put(ppsBuffer.duplicate());
		((Buffer) csd).clear();
		format.setByteBuffer("csd-0", csd);

		// Until onOutputFormatChanged reports the real layout, the output is assumed to be a
		// tightly packed planar frame of the configured size.
		cropWidth = sourceWidth = width = iwidth;
		cropHeight = sourceHeight = height = iheight;
		cropLeft = cropRight = cropBottom = cropTop = 0;
		stride = iwidth;
		sliceHeight = iheight;
		colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

		return startMediaCodec(format, 0);
	}

	static boolean isSupported(boolean newmodel) {
		// The scan runs once; afterwards the cached array and count are reused even when no
		// encoder was found.
		if (encoderInfos == null) {
			MediaCodecInfo[] videoinfos = new MediaCodecInfo[64];
			MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
			MediaCodecInfo[] codecinfos = mcl.getCodecInfos();

			for (MediaCodecInfo mci : codecinfos) {
				// check encode only
				if (!mci.isEncoder()) {
					continue;
				}

				// keep encoders accepting planar or semi-planar YUV input
				try {
					// getCapabilitiesForType throws IllegalArgumentException for encoders without
					// HEVC support, and the catch turns that into a skip. The break after the
					// first matching color format adds each encoder at most once, up to 64
					// entries.
					MediaCodecInfo.CodecCapabilities caps = mci.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
					for (int colorFormat : caps.colorFormats) {

						if ((colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
								|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
							String name = mci.getName();
							ZmfVideo.logInfo("H265 find encoder name: " + name);
							if (encoderCount < videoinfos.length) {
								ZmfVideo.logInfo("H265 add encoder name: " + name);
								videoinfos[encoderCount++] = mci;
							}
							break;
						}
					}
				} catch (IllegalArgumentException e) {
					//codec not support type MIMETYPE_VIDEO_HEVC
				}
			}
			encoderInfos = Arrays.copyOf(videoinfos, encoderCount);
		}

		if (encoderCount <= 0) {
			return false;
		}

		// newmodel skips both the model blacklist and the name whitelist.
		if (!newmodel) {
			if (Arrays.asList(modelBlacklist).contains(Build.MODEL)) {
				ZmfVideo.logInfo("H265 Encoder on blacklist: " + Build.MODEL);
				return false;
			}
			boolean insocwhitelist = false;
			for (MediaCodecInfo mci : encoderInfos) {
				String name = mci.getName();
				for (String s : socWhitelist) {
					if (name.contains(s)) {
						insocwhitelist = true;
						break;
					}
				}
				if (insocwhitelist) {
					break;
				}
			}
			if (!insocwhitelist) {
				ZmfVideo.logInfo("H265 Encoder soc not on whitelist");
				return false;
			}
		}

		ZmfVideo.logInfo("H265 Encoder supported(" + newmodel + "): " + Build.MODEL);
		return true;
	}

	private int configureEncoder(long config) {
		int iwidth = configGetInt(config, "video.width");
		int iheight = configGetInt(config, "video.height");
		int iframeRate = configGetInt(config, "video.maxFramerate");
		int ibitrate = configGetInt(config, "video.startBitrate");

		// An unchanged size, frame rate and bitrate keeps the running codec; bitrate here is the
		// clamped kbps value stored further down.
		if (width == iwidth && height == iheight && frameRate == iframeRate && bitrate == ibitrate) {
			return 0;
		}

		int ret;
		MediaCodecInfo mci = encoderInfos[0];
		String name = mci.getName();
		// Encoders whose name has this substring are fully released rather than just stopped
		// before reconfiguration; any non-zero result aborts.
		if (name.contains("sprd")) {
			ret = release();
		} else {
			ret = stopMediaCodec();
		}
		if (ret != 0) {
			return ret;
		}

		// Rate scaling in setBitrate applies to every encoder except those whose name contains
		// this substring.
		needsRateScaling = !name.contains("qcom");

		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, iwidth, iheight);
		MediaCodecInfo.CodecCapabilities caps = mci.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
		MediaCodecInfo.VideoCapabilities hevcCaps = caps.getVideoCapabilities();
		MediaCodecInfo.EncoderCapabilities encCaps = caps.getEncoderCapabilities();

		format.setString(MediaFormat.KEY_CODEC_NAME, mci.getName());

		// An unsupported rate is clamped into the range supported at this size, e.g. 60 fps
		// against a 1..30 range becomes 30; a size with no range fails.
		if (!hevcCaps.areSizeAndRateSupported(iwidth, iheight, iframeRate)) {
			try {
				Range<Double> intervals = hevcCaps.getSupportedFrameRatesFor(iwidth, iheight);
				if (intervals == null) {
					return MEDIA_CODEC_ERROR("don't supprot size and rate!");
				}
				iframeRate = intervals.clamp((double) iframeRate).intValue();
			} catch (Exception e) {
				return MEDIA_CODEC_ERROR("don't support size " + iwidth + "x" + iheight);
			}
		}

		bitrateRange = hevcCaps.getBitrateRange();
		int newbitrate = ibitrate;
		// The start bitrate is in kbps while the range is in bps, hence the multiply and divide,
		// e.g. 20000 kbps against a 10000000 bps maximum becomes 10000.
		if (bitrateRange != null) {
			/* Keep the start bit-rate inside the encoder's supported range. */
			newbitrate = bitrateRange.clamp(newbitrate * 1000) / 1000;
		}

		sourceWidth = width = iwidth;
		sourceHeight = height = iheight;
		frameRate = iframeRate;
		requestedBitrate = bitrate = newbitrate;
		// The flexible format is tried only for encoders whose name has this substring; otherwise,
		// or when it is absent, the first planar or semi-planar format wins, and if neither is
		// listed colorFormat keeps its previous value.
		Boolean ui420p = false;
		/* set color format */
		if (name.contains("MTK")) {
			for (int colorFormat : caps.colorFormats) {
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
					ui420p = true;
					this.colorFormat = colorFormat;
					break;
				}
			}
		}

		if (!ui420p) {
			for (int colorFormat : caps.colorFormats) {
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
						|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
					this.colorFormat = colorFormat;
					break;
				}
			}
		}

		// Android reads this key in seconds, so 65535 leaves periodic key frames very far apart.
		format.setInteger("i-frame-interval", 0xffff);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		/* Some MediaFormat options are not part of the public API. */
		format.setInteger("stride", width);
		format.setInteger("slice-height", height);
		format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);


		// The level follows the pixel count, e.g. 640x480 is 307200 pixels, above 640x360 and
		// within 960x540, so Level 3 is chosen.
		int level;
		int pixels = width * height;
		if (pixels <= 352 * 288) {
			level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel2;
		} else if (pixels <= 640 * 360) {
			level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel21;
		} else if (pixels <= 960 * 540) {
			level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel3;
		} else if (pixels <= 1280 * 720) {
			level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31;
		} else {
			level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel4;
		}
		// The first profile entry at Main or higher whose level covers the target sets both keys;
		// if no entry qualifies, neither key is set.
		for (MediaCodecInfo.CodecProfileLevel pl : caps.profileLevels) {
			if (pl.profile >= MediaCodecInfo.CodecProfileLevel.HEVCProfileMain
					&& (pl.level >= level)
					) {
				format.setInteger(MediaFormat.KEY_PROFILE, pl.profile);
				format.setInteger(MediaFormat.KEY_LEVEL, level);
				break;
			}
		}

		// The field becomes CBR even when the encoder lacks that mode, which re-enables set(1);
		// the format key is written only when the mode is supported.
		bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
		if (encCaps.isBitrateModeSupported(bitrateMode)) {
			format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
		}

		format.setInteger("store-metadata-in-buffers", 0);

		format.setInteger("VideoMinQP", configGetInt(config, "video.qpMin"));
		format.setInteger("VideoMaxQP", configGetInt(config, "video.qpMax"));

		ZmfVideo.logInfo(TAG + ": BitrateRange " + bitrateRange + " Bitratemode " + bitrateMode);
		forceKeyFrame = false;
		// Starting the throttle clock here defers bitrate changes requested within the first
		// second.
		lastBitrateUpdate = SystemClock.elapsedRealtime();

		return startMediaCodec(format, MediaCodec.CONFIGURE_FLAG_ENCODE);
	}

	@Override
	protected int resetMediaCodec(long config) {
		// A zero config tears down the codec and forgets the parameter sets, so a decoder needs
		// them resent before it can start again.
		if (config == 0) {
			spsBuffer = ppsBuffer = vpsBuffer = null;
			return stopMediaCodec();
		} else if (isEncoder()) {
			return configureEncoder(config);
		} else {
			return reconfigureDecoder(config);
		}
	}

	@Override
	protected ByteBuffer onInputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaCodec codec) {
		keyFrame = false;
		if (!isEncoder()) {
			bufferInfo.size = buffer.capacity();
			// Byte 4 is the first NAL header byte after the 4-byte start code, and bits 1 to 6
			// hold the type, e.g. 0x40 gives 32 and 0x26 gives 19.
			int type = (buffer.get(4) & 0x7e) >> 1;//h265 nal type
			if ((forceKeyFrame) || (type == 19 /*19 IDR_W_RADL*/)) {
				bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
			} else if (type == 33/*SPS*/ || type == 34/*PPS*/ || type == /*VPS*/32) {
				bufferInfo.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
			}
			forceKeyFrame = false;
			return buffer;
		} else {
			/* Check for a video bit-rate change. */
			if (bitrate != requestedBitrate) {
				// Any pending change goes through setBitrate's once-per-second throttle before the
				// frame is queued.
				setBitrate(codec, requestedBitrate);
			}

			if (forceKeyFrame) {
				bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
			}
			forceKeyFrame = false;

			// Planar input passes through unchanged, while the flexible and semi-planar formats
			// are converted into convertBuffer, which is reused and only ever grown. A failed
			// conversion or any other color format returns null.
			switch (colorFormat) {
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
					bufferInfo.size = buffer.capacity();
					return buffer;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
					bufferInfo.size = buffer.capacity();
					if (convertBuffer == null || convertBuffer.capacity() < bufferInfo.size) {
						convertBuffer = ByteBuffer.allocateDirect(bufferInfo.size);
					}
					((Buffer) convertBuffer).clear();
					((Buffer) convertBuffer).limit(bufferInfo.size);
					if (ZmfVideo.convertFromI420(convertBuffer, 10, buffer, width, height) < 0) {
						return null;
					}
					return convertBuffer;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
					bufferInfo.size = buffer.capacity();
					if (convertBuffer == null || convertBuffer.capacity() < bufferInfo.size) {
						convertBuffer = ByteBuffer.allocateDirect(bufferInfo.size);
					}
					((Buffer) convertBuffer).clear();
					((Buffer) convertBuffer).limit(bufferInfo.size);
					if (ZmfVideo.convertFromI420(convertBuffer, 14, buffer, width, height) < 0) {
						return null;
					}
					return convertBuffer;
				default:
					break;
			}
		}

		return null;
	}

	@Override
	protected ByteBuffer onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
		if (!isEncoder()) {
			// Decoder output is converted only from semi-planar layout, using the stride, slice
			// height and crop from the last format change; formats other than planar and
			// semi-planar return null.
			switch (colorFormat) {
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
					return buffer;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
					if (convertBuffer == null || convertBuffer.capacity() < bufferInfo.size) {
						convertBuffer = ByteBuffer.allocateDirect(bufferInfo.size);
					}

					((Buffer) convertBuffer).clear();
					((Buffer) convertBuffer).limit(bufferInfo.size);
					int[] cropRect = {cropWidth, cropHeight};
					if (Zmf.convertToI420(convertBuffer, 14, buffer, stride, sliceHeight, 0, cropLeft, cropTop, cropRect) < 0) {
						return null;
					}
					// The reported size covers the cropped frame at w*h*3/2 bytes, e.g. 1280x720
					// gives 1382400.
					bufferInfo.size = cropRect[0] * cropRect[1] * 3 / 2;
					return convertBuffer;
				default:
					return null;
			}
		} else {
			int type = (buffer.get(4) & 0x7e) >> 1;//h265 nal type
			// keyFrame is set by the codec's key flag, or by a parameter-set or IDR NAL type read
			// from the first header byte.
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
				keyFrame = true;
			} else if (type == 33/*SPS*/ || type == 34/*PPS*/
					|| type == 19 /*19 IDR_W_RADL*/ || type == /*VPS*/32) {
				keyFrame = true;
			}

			/* Flag small parameter-set buffers. */
			if (bufferInfo.size < 80 && (type == 33/*SPS*/ || type == 34/*PPS*/ || type == /*VPS*/32)) {
				// Parameter-set buffers under 80 bytes get the extra flag bit 0x1000 added.
				bufferInfo.flags |= 0x1000;
			}
			return buffer;
		}
	}

	@Override
	protected void onOutputFormatChanged(MediaFormat format) {
		if (format.containsKey(MediaFormat.KEY_WIDTH)) {
			sourceWidth = format.getInteger(MediaFormat.KEY_WIDTH);
		}
		if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
			sourceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
		}
		if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
			colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		}
		if (format.containsKey(MediaFormat.KEY_STRIDE)) {
			stride = format.getInteger(MediaFormat.KEY_STRIDE);
		}
		if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
			sliceHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
		}
		// Crop edges are inclusive, so width is right + 1 - left, e.g. 0 to 1279 gives 1280;
		// without all four keys the whole source size is used.
		if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)
				&& format.containsKey(MediaFormat.KEY_CROP_BOTTOM) && format.containsKey(MediaFormat.KEY_CROP_TOP)) {
			cropLeft = format.getInteger(MediaFormat.KEY_CROP_LEFT);
			cropRight = format.getInteger(MediaFormat.KEY_CROP_RIGHT);
			cropBottom = format.getInteger(MediaFormat.KEY_CROP_BOTTOM);
			cropTop = format.getInteger(MediaFormat.KEY_CROP_TOP);
			cropWidth = cropRight + 1 - cropLeft;
			cropHeight = cropBottom + 1 - cropTop;
		} else {
			cropWidth = sourceWidth;
			cropHeight = sourceHeight;
		}

		// Stride and slice height never fall below the source size, which covers a format that
		// omits them or reports zero.
		stride = Math.max(stride, sourceWidth);
		sliceHeight = Math.max(sliceHeight, sourceHeight);

		ZmfVideo.logInfo(TAG + String.format(": %dx%d,color=%d,stride=%dx%d,crop %d-%d,%d-%d",
				sourceWidth, sourceHeight, colorFormat, stride, sliceHeight,
				cropLeft, cropRight, cropTop, cropBottom));
	}
}
