/*
 * Holds the settings for one mixed output stream. The canvas size and destination address are
 * fixed by the constructor, and the video and audio encoding values start at the defaults below
 * and can be changed through setters. None of the values are checked, and toString joins every
 * field into one comma-separated line for logging.
 */
package com.qihoo.livecloud.interact.api;

public class QHVCInteractiveMixStreamConfig {

    private String mixStreamAddr;

    /**
     * Only the constructor sets the canvas size, and there are no setters, so width and height
     * cannot change after construction.
     */
    private int canvasWidth, canvasHeight; // 画布尺寸，单位像素(px)

    private int videoFps = 15; // 帧率

    private int videoBitrate = 600;

    /**
     * Unlike the other fields this one keeps its m prefix, and toString prints it under that
     * prefixed name.
     */
    private int mIframeInterval = 2;

    /**
     * The colour is kept as a plain string and its format is not checked.
     */
    private String backgroundColor = "#000000";

    private String audioFormat = "aac";

    private int audioSampleRate = 44100;

    private int audioBitrate = 48;

    private int audioNumsChannel = 1;


    /**
     * The arguments are stored as given: a null url, or a zero or negative size, is accepted
     * without error.
     */
    public QHVCInteractiveMixStreamConfig(int width, int height, String url) {
        canvasWidth = width;
        canvasHeight = height;
        mixStreamAddr = url;
    }


    public String getMixStreamAddr() {
        return mixStreamAddr;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }


    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int mVideoFps) {
        this.videoFps = mVideoFps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int mVideoBitrate) {
        this.videoBitrate = mVideoBitrate;
    }

    public int getIframeInterval() {
        return mIframeInterval;
    }

    public void setIframeInterval(int mIframeInterval) {
        this.mIframeInterval = mIframeInterval;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String mBackgroundColor) {
        this.backgroundColor = mBackgroundColor;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String mAudioFormat) {
        this.audioFormat = mAudioFormat;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int mAudioSampleRate) {
        this.audioSampleRate = mAudioSampleRate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int mAudioBitrate) {
        this.audioBitrate = mAudioBitrate;
    }

    public int getAudioNumsChannel() {
        return audioNumsChannel;
    }

    public void setAudioNumsChannel(int mAudioNumsChannel) {
        this.audioNumsChannel = mAudioNumsChannel;
    }
    
    @Override
    public String toString() {
    	
    	// Each append adds "name: value, " and the last field has no trailing separator. For
    	// example, a fresh config built with (640, 360, null) prints as "mixStreamAddr: null,
    	// canvasWidth: 640, canvasHeight: 360, videoFps: 15, ..." and ends with "audioNumsChannel:
    	// 1".
    	return new StringBuffer()
    	.append("mixStreamAddr: " + mixStreamAddr + ", ")
    	.append("canvasWidth: " + canvasWidth + ", ")
    	.append("canvasHeight: " + canvasHeight + ", ")
    	.append("videoFps: " + videoFps + ", ")
    	.append("videoBitrate: " + videoBitrate + ", ")
    	.append("mIframeInterval: " + mIframeInterval + ", ")
    	.append("backgroundColor: " + backgroundColor + ", ")
    	.append("audioFormat: " + audioFormat + ", ")
    	.append("audioSampleRate: " + audioSampleRate + ", ")
    	.append("audioBitrate: " + audioBitrate + ", ")
    	.append("audioNumsChannel: " + audioNumsChannel)
    	.toString();
    	
    }

}
