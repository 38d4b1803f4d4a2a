/*
 * Adapts Android MediaCodec to H.264 for both encoding and decoding, with resetMediaCodec routing
 * to the encoder or decoder setup and the buffer hooks fixing flags, bitrate and pixel layout per
 * frame. Parameters come in through the set and get overloads. The decoder needs SPS and PPS
 * stored first through set(10) and set(11). A key-frame request from set(0) is consumed by the
 * next input buffer. A bitrate target from set(1) is applied lazily from onInputBuffer, and
 * onOutputFormatChanged supplies the stride, crop and color format that onOutputBuffer uses to
 * repack decoded frames.
 */
package com.cyvabex.cloud.video;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
class H264MediaCodec extends ZmfMediaCodec {

    public H264MediaCodec() {
        super("H264");
    }

    /**
     * Parameter 10 stores the SPS and 11 the PPS, each prefixed with the four-byte start code;
     * clear() resets position to 0 and limit to capacity so the whole prefixed unit is readable
     * when passed as csd-0 or csd-1.
     */
    @Override
    protected int set(int param, byte[] value) {
        switch (param) {
            case 10:
                spsBuffer = ByteBuffer.allocate(startCode.length + value.length);
                spsBuffer.put(startCode).put(value);
                ((Buffer) spsBuffer).clear();
                return 0;
            case 11:
                ppsBuffer = ByteBuffer.allocate(startCode.length + value.length);
                ppsBuffer.put(startCode).put(value);
                ((Buffer) ppsBuffer).clear();
                return 0;
        }
        return MEDIA_CODEC_ERROR("invalid param" + param);
    }

    /**
     * Parameter 0 flags a key-frame request, 1 sets the target bitrate in kbps (scaled by 1000 in
     * setBitrate), 2 sets the frame rate used as the scaling divisor, and 6 and 7 are accepted
     * without effect.
     */
    @Override
    protected int set(int param, int value) {
        switch (param) {
            case 0:
                keyFrameRequested = true;
                return 0;
            case 1:
                // bitrateMode starts as CQ, so targets sent before configureEncoder has picked CBR
                // or VBR are dropped.
                if (bitrateMode != MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ) {
                    targetBitrate = value;
                }
                return 0;
            case 2:
                baseFrameRate = value;
                return 0;
            case 6:
            case 7:
                return 0;
        }
        return MEDIA_CODEC_ERROR("invalid param" + param);
    }

    /**
     * Parameters 4 and 5 give the cropped output size, 0 whether the last output buffer held a key
     * frame, and 8 and 9 return fixed values.
     */
    @Override
    protected int get(int param) {
        switch (param) {
            case 4:
                return outputWidth;
            case 5:
                return outputHeight;
            case 0:
                return keyFrame ? 1 : 0;
            case 8:
                return 0;
            case 9:
                return 1;
        }
        return MEDIA_CODEC_ERROR("invalid param" + param);
    }

    private static final String[] modelBlacklist = {
            "SAMSUNG-SGH-I337"
    };
    private static final String[] socWhitelist = {
            "qcom", "Exynos", "MTK"
    };
    /**
     * Annex B start code; both the stored SPS/PPS and the NAL type read at byte offset 4 in the
     * buffer hooks depend on this four-byte length.
     */
    protected static final byte[] startCode = {0, 0, 0, 1};
    ByteBuffer spsBuffer;
    ByteBuffer ppsBuffer;
    boolean keyFrameRequested;
    boolean keyFrame;
    int colorFormat;
    int width;
    int formatWidth;
    int height;
    int formatHeight;
    int cropLeft;
    int cropRight;
    int cropTop;
    int cropBottom;
    int outputWidth;
    int outputHeight;
    int stride;
    int sliceHeight;
    ByteBuffer convertBuffer;
    int targetBitrate;
    int bitrate;
    int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
    boolean useFrameRateScaling;
    int frameRate;
    int baseFrameRate;
    long lastBitrateChangeTime;
    Range<Integer> bitrateRange = null;

    /**
     * Returns -1 until both SPS and PPS are set, and restarts the codec only when the configured
     * size differs from the current one. Geometry is first assumed tightly packed planar (stride
     * equals width) until onOutputFormatChanged reports the real layout.
     */
    private int configureDecoder(long attrConfig) {
        if (spsBuffer != null && ppsBuffer != null) {
            int w, h;
            w = configGetInt(attrConfig, "video.width");
            h = configGetInt(attrConfig, "video.height");
            if (width != w || height != h) {
                stopMediaCodec();
                MediaFormat format;
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
                format.setByteBuffer("csd-0", spsBuffer);
                format.setByteBuffer("csd-1", ppsBuffer);
                outputWidth = formatWidth = width = w;
                outputHeight = formatHeight = height = h;
                cropTop = cropBottom = cropLeft = cropRight = 0;
                stride = width;
                sliceHeight = height;
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                return startMediaCodec(format, 0);
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Filled once by isHardwareEncoderSupported and reused by configureEncoder, which reads entry
     * 0.
     */
    static MediaCodecInfo[] avcEncoderInfos;
    static int encoderCount;

    /**
     * The first call scans all regular codecs and keeps up to 64 AVC encoders that offer YUV420
     * planar or semi-planar input. Later calls reuse that cache. Unless skipVendorCheck is set,
     * support also requires the device model to be absent from modelBlacklist and at least one
     * cached encoder name to contain an entry of socWhitelist.
     */
    static boolean isHardwareEncoderSupported(boolean skipVendorCheck) {
        if (avcEncoderInfos == null) {
            MediaCodecInfo[] infos = new MediaCodecInfo[64];
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                // getCapabilitiesForType throws IllegalArgumentException for encoders lacking AVC,
                // which the catch treats as a skip.
                try {
                    MediaCodecInfo.CodecCapabilities capabilities;
                    capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    for (int colorFormat : capabilities.colorFormats) {
                        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            String name = info.getName();
                            ZmfVideo.logInfo("H264 find encoder name: " + name);
                            if (encoderCount < infos.length) {
                                ZmfVideo.logInfo("H264 add encoder name: " + name);
                                infos[encoderCount++] = info;
                            }
                            break;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Does not support this type
                    continue;
                }
            }
            // Trims the fixed 64-slot scratch array to the encoders actually found.
            avcEncoderInfos = Arrays.copyOf(infos, encoderCount);
        }
        if (encoderCount > 0) {
            if (!skipVendorCheck) {
                if (Arrays.asList(modelBlacklist).contains(android.os.Build.MODEL)) {
                    ZmfVideo.logInfo("H264 Encoder on blacklist: " + android.os.Build.MODEL);
                    return false;
                }
                boolean match = false;
                for (MediaCodecInfo info : avcEncoderInfos) {
                    String name = info.getName();
                    for (String soc : socWhitelist) {
                        if (name.contains(soc)) {
                            match = true;
                            break;
                        }
                    }
                    if (match) break;
                }
                if (!match) {
                    ZmfVideo.logInfo("H264 Encoder soc not on whitelist");
                    return false;
                }

            }
            ZmfVideo.logInfo("H264 Encoder supported(" + skipVendorCheck + "): " + Build.MODEL);
            return true;
        }
        return false;
    }

    /**
     * Applies at most one change per second. Inside that window it returns 0 without touching
     * bitrate, so bitrate still differs from targetBitrate and onInputBuffer retries on a later
     * frame.
     */
    private int setBitrate(MediaCodec codec, int bitRate) {
        long t = SystemClock.elapsedRealtime();
        if (t - lastBitrateChangeTime <= 1000) {
            return 0;
        }
        lastBitrateChangeTime = t;
        bitrate = bitRate;
        // kbps to bps, then optionally scaled by frameRate over baseFrameRate: 500 kbps at
        // frameRate 15 and base 30 gives 500000 * 15 / 30 = 250000 bps, then clamped to the
        // encoder's range.
        int b = bitRate * 1000;
        if (useFrameRateScaling) {
            b = frameRate * b / baseFrameRate;
        }
        if (bitrateRange != null) {
            b = bitrateRange.clamp(b);
        }
        Bundle params = new Bundle(1);
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, b);
        try {
            codec.setParameters(params);
        } catch (Exception e) {
            return MEDIA_CODEC_ERROR(e);
        }
        ZmfVideo.logDebug(TAG + ": BitRate=" + bitRate);
        return 0;
    }

    /**
     * Does nothing when size, frame rate and start bitrate all match the running setup. Otherwise
     * it tears down the codec, clamps the frame rate and bitrate to the capabilities of the first
     * cached encoder, and starts it again in encoder mode.
     */
    private int configureEncoder(long attrConfig) {
        int w = configGetInt(attrConfig, "video.width");
        int h = configGetInt(attrConfig, "video.height");
        int r = configGetInt(attrConfig, "video.maxFramerate");
        int b = configGetInt(attrConfig, "video.startBitrate");
        if (width == w && height == h && frameRate == r && bitrate == b) {
            return 0;
        }
        int x = 0;
        MediaCodecInfo info = avcEncoderInfos[x];
        String name = info.getName();
        MediaFormat format;
        // Encoders whose name contains this substring are fully released instead of merely
        // stopped.
        if (name.contains("sprd")) {
            int err = release();
            if (err != 0) {
                return err;
            }
        } else {
            int err = stopMediaCodec();
            if (err != 0) {
                return err;
            }
        }
        useFrameRateScaling = !name.contains("qcom");
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.VideoCapabilities vc = capabilities.getVideoCapabilities();
        MediaCodecInfo.EncoderCapabilities ec = capabilities.getEncoderCapabilities();
        format.setString(MediaFormat.KEY_CODEC_NAME, info.getName());
        // An unsupported size and rate pair keeps the size but clamps the rate: a request of 60
        // with a supported range of 1 to 30 becomes 30. An unsupported size makes
        // getSupportedFrameRatesFor throw, which becomes an error.
        if (!vc.areSizeAndRateSupported(w, h, r)) {
            Range<Double> rates = null;
            try {
                rates = vc.getSupportedFrameRatesFor(w, h);
            } catch (Exception e) {
                return MEDIA_CODEC_ERROR("don't support size " + w + "x" + h);
            }
            if (rates == null) {
                return MEDIA_CODEC_ERROR("don't supprot size and rate!");
            }
            r = rates.clamp((double) r).intValue();
        }
        // Clamped in bps and converted back to kbps: 20000 kbps against an upper bound of
        // 10,000,000 bps becomes 10000. The range is kept for later setBitrate calls.
        bitrateRange = vc.getBitrateRange();
        if (bitrateRange != null) {
            b = bitrateRange.clamp(b * 1000) / 1000;
        }
        outputWidth = formatWidth = width = w;
        outputHeight = formatHeight = height = h;
        frameRate = r;
        targetBitrate = bitrate = b;
        // Takes the first planar or semi-planar format in the encoder's listed order;
        // onInputBuffer converts input only for semi-planar.
        for (int f : capabilities.colorFormats) {
            if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorFormat = f;
                break;
            }
        }
        String profileString = configGetString(attrConfig, "video.H264.profile");
        int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        // Only the first letter counts: M selects Main, H High, E Extended, and anything else
        // stays Baseline.
        switch(profileString.charAt(0)) {
            case 'M':
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                break;
            case 'H':
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                break;
            case 'E':
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileExtended;
                break;
        }
        // An I-frame interval of 0xffff seconds leaves regular key frames out of the encoder's own
        // schedule, so key frames come from requests.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0xffff);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger("stride", width);
        format.setInteger("slice-height", height);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
        // Minimum AVC level chosen from the frame area
        int area = width * height;
        int braq;
        // Thresholds are 320x240, 640x480 and 1280x720 pixel counts. A 640x480 frame (307200)
        // picks 256 and a 1920x1080 frame picks 2048; the chosen values equal AVCLevel13,
        // AVCLevel3, AVCLevel31 and AVCLevel4.
        if (area <= 76800) {
            braq = 16;
        } else if (area <= 307200) {
            braq = 256;
        } else if (area <= 921600) {
            braq = 512;
        } else {
            braq = 2048;
        }
        // Picks the first advertised entry whose profile constant and level are at least the
        // requested ones. If no entry qualifies, neither KEY_PROFILE nor KEY_LEVEL is set and the
        // encoder chooses.
        for (MediaCodecInfo.CodecProfileLevel pl : capabilities.profileLevels) {
            if (pl.profile >= profile && pl.level >= braq) {
                profile = pl.profile;
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
                format.setInteger(MediaFormat.KEY_LEVEL, braq);
                break;
            }
        }
        // The field is updated even when the mode is unsupported and the key is left out, which is
        // enough to let set(1) take effect afterwards.
        bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        if (name.contains("sprd")) {
            bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        }
        if (ec.isBitrateModeSupported(bitrateMode)) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
        }
        format.setInteger("VideoMinQP", configGetInt(attrConfig, "video.qpMin"));
        format.setInteger("VideoMaxQP", configGetInt(attrConfig, "video.qpMax"));
        keyFrameRequested = false;
        // Starting the throttle window here delays the first runtime bitrate change by one second
        // after configuration.
        lastBitrateChangeTime = SystemClock.elapsedRealtime();
        ZmfVideo.logInfo(TAG + ":BitrateRange " + bitrateRange + " BitrateMode " + bitrateMode);
        return startMediaCodec(format, 1);
    }

    /**
     * A zero config means teardown: clearing SPS, PPS and size forces the next decoder configure
     * to restart the codec.
     */
    @Override
    protected int resetMediaCodec(long attrConfig) {
        if (attrConfig == 0) {
            spsBuffer = null;
            ppsBuffer = null;
            width = height = 0;
            return stopMediaCodec();
        }
        if (isEncoder()) {
            return configureEncoder(attrConfig);
        } else {
            return configureDecoder(attrConfig);
        }
    }

    /**
     * keyFrame is reset on every input and set again only by an encoder output, so get(0) reports
     * the latest encoded frame.
     */
    @Override
    protected ByteBuffer onInputBuffer(ByteBuffer sbuf, MediaCodec.BufferInfo info, MediaCodec codec) {
        keyFrame = false;
        if (!isEncoder()) {
            info.size = sbuf.capacity();
            // For decoding, NAL type 5 (IDR) or a pending request marks the buffer as a sync
            // frame, and types 7 and 8 (SPS, PPS) mark it as codec config.
            int nalType = sbuf.get(4) & 0x1f;
            if (keyFrameRequested || nalType == 5) {
                info.flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            } else if (nalType == 7 || nalType == 8) {
                info.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }
            keyFrameRequested = false;
            return sbuf;
        }
        // A pending target is retried on each input until setBitrate's one-second throttle lets it
        // through.
        if (bitrate != targetBitrate) {
            setBitrate(codec, targetBitrate);
        }
        if (keyFrameRequested) {
            info.flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
        }
        keyFrameRequested = false;
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                info.size = sbuf.capacity();
                return sbuf;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                int ow = width;
                int oh = height;
                info.size = sbuf.capacity();
                // The direct conversion buffer is reallocated only when too small, so it is reused
                // across frames of the same size.
                if (convertBuffer == null || convertBuffer.capacity() < info.size) {
                    convertBuffer = ByteBuffer.allocateDirect(info.size);
                }
                ((Buffer) convertBuffer).clear();
                ((Buffer) convertBuffer).limit(info.size);
                // Converts the I420 source into semi-planar layout; failure drops the frame by
                // returning null.
                if (ZmfVideo.convertFromI420(convertBuffer, 14, sbuf, ow, oh) < 0) {
                    return null;
                }
                return convertBuffer;
        }
        return null;
    }

    /**
     * Decoder output in the listed formats (0, semi-planar or the vendor value) is repacked to
     * I420 using the stride, slice height and crop from the last format change. Planar output
     * passes through unchanged, and any other format drops the frame.
     */
    @Override
    protected ByteBuffer onOutputBuffer(ByteBuffer sbuf, MediaCodec.BufferInfo info) {
        if (!isEncoder()) {
            switch (colorFormat) {
                case 0:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case 2141391876:
                    if (convertBuffer == null || convertBuffer.capacity() < info.size) {
                        convertBuffer = ByteBuffer.allocateDirect(info.size);
                    }
                    ((Buffer) convertBuffer).clear();
                    ((Buffer) convertBuffer).limit(info.size);
                    int[] outSize = {outputWidth, outputHeight};
                    if (Zmf.convertToI420(convertBuffer, 14, sbuf, stride,
                                        sliceHeight, 0, cropLeft, cropTop, outSize) < 0) {
                        ZmfVideo.logWarn(TAG + ":failed to  convertToI420 " + stride + "x" + sliceHeight +
                                " crop "+ cropLeft + " " + cropTop +
                                " to "+ outputWidth + "x" + outputHeight);
                        return null;
                    }
                    // Size of a tight I420 frame at the converted dimensions: 640x480 gives 307200
                    // * 3 / 2 = 460800 bytes.
                    info.size = (outSize[0] * outSize[1]) * 3 / 2;
                    return convertBuffer;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    return sbuf;
                default:
                    ZmfVideo.logWarn(TAG + ":unsupported colorformat " + colorFormat);
                    return null;
            }
        }
        // Encoder output counts as a key frame when flagged by the codec or when it carries SPS,
        // PPS or an IDR slice.
        int nalType = sbuf.get(4) & 0x1f;
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            keyFrame = true;
        } else if (nalType == 7 || nalType == 8 || nalType == 5) {
            keyFrame = true;
        }
        if (info.size < 64 && (nalType == 7 || nalType == 8)) {
            // Small SPS/PPS output is marked as a config frame
            info.flags |= 0x1000;
        }
        return sbuf;
    }

    /**
     * Records the decoder's reported layout; keys absent from the format keep their earlier
     * values.
     */
    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            formatWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        }
        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            formatHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }
        if (format.containsKey("stride")) {
            stride = format.getInteger("stride");
        }
        if (format.containsKey("slice-height")) {
            sliceHeight = format.getInteger("slice-height");
        }
        if (format.containsKey("crop-left")
                && format.containsKey("crop-right")
                && format.containsKey("crop-bottom")
                && format.containsKey("crop-top")) {
            cropLeft = format.getInteger("crop-left");
            cropRight = format.getInteger("crop-right");
            cropBottom = format.getInteger("crop-bottom");
            cropTop = format.getInteger("crop-top");
            // Crop bounds are inclusive, so crop-left 0 and crop-right 639 give an output width of
            // 640.
            outputWidth = cropRight + 1 - cropLeft;
            outputHeight = cropBottom + 1 - cropTop;
        } else {
            outputWidth = formatWidth;
            outputHeight = formatHeight;
        }
        // Keeps stride and slice height no smaller than the frame, so a missing or smaller
        // reported value still covers every row and column during conversion.
        stride = Math.max(stride, formatWidth);
        sliceHeight = Math.max(sliceHeight, formatHeight);
        ZmfVideo.logInfo(TAG + String.format(": %dx%d,color=%d,stride=%dx%d,crop %d-%d,%d-%d",
                               formatWidth, formatHeight, colorFormat,
                               stride, sliceHeight,
                               cropLeft, cropRight, cropTop, cropBottom));
    }
}
