/*
 * Holds the settings for one interactive live session in a single shared instance.
 * QHLiveCloudEngine.createHostInEngine reads the vendor, app id and token from here when it builds
 * an engine, so setVendor and setAppId have to be called before it; with either one empty it
 * returns null. The fields are plain and unsynchronized, so this class gives no ordering between
 * threads that write and read them. release clears the per-session strings but keeps the tuning
 * values for the next session.
 */
package com.qihoo.livecloud.interact.interactsdk;

import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.zego.zegoavkit2.ZegoAVKitCommon;

/**
 * Sdk初始化相关设置
 */
public class QHLiveCloudConfig {

    /**
     * Required by createHostInEngine; a null or empty value makes it return no engine.
     */
    private String mAppId;
    /**
     * Picks the engine in createHostInEngine: "agora", "zego" and "juphoon" are matched
     * case-sensitively, "Qlive" in any case.
     */
    private String mVendor;
    /**
     * Passed to the zego and juphoon engines only; the agora branch does not read it.
     */
    private String mToken;
    private String mAesKey;
    private String streamId;
    //推流地址
    private String pushAddress;
    //拉流地址
    private String pullAddress;
    //心跳时间间隔
    private int heartbeat_duration = 15;
    /**
     * Defaults to 0 and is not reset by release.
     */
    private int mChannelNo;
    //即构SDK使用的延时模式
    private ZegoAVKitCommon.ZegoLatencyMode zegoLatencyMode;
    //音频编码采样率，0为默认
    private int mAudioEncodeSamplerate = 0;
    //本地时间和服务器时间之间的差值
    private long mServerTimeAdjust = 0;
    //是否使用了房间id管理
    private boolean isUseManageRoom = false;
    private LiveCloudConfig mLiveCloudConfig;

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class,
     * with no extra locking.
     */
    private static class QHLiveCloudConfigHold {
        private static QHLiveCloudConfig instance = new QHLiveCloudConfig();
    }

    public static QHLiveCloudConfig getInstance() {
        return QHLiveCloudConfigHold.instance;
    }

    /**
     * Private, so getInstance is the only way to reach the shared instance.
     */
    private QHLiveCloudConfig() {

    }

    public ZegoAVKitCommon.ZegoLatencyMode getZegoLatencyMode() {
        return zegoLatencyMode;
    }

    public void setZegoLatencyMode(ZegoAVKitCommon.ZegoLatencyMode zegoLatencyMode) {
        this.zegoLatencyMode = zegoLatencyMode;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppid() {
        return mAppId;
    }

    public void setVendor(String vendor) {
        mVendor = vendor;
    }

    public String getVendor() {
        return mVendor;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setAesKey(String aesKey) {
        this.mAesKey = aesKey;
    }

    public String getAesKey() {
        return mAesKey;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setPushAddress(String pushAddress) {
        this.pushAddress = pushAddress;
    }

    public String getPushAddress() {
        return pushAddress;
    }

    public void setPullAddress(String pullAddress) {
        this.pullAddress = pullAddress;
    }

    public String getPullAddress() {
        return pullAddress;
    }

    public void setLiveCloudConfig(LiveCloudConfig liveCloudConfig) {
        this.mLiveCloudConfig = liveCloudConfig;
    }

    public LiveCloudConfig getLiveCloudConfig() {
        return mLiveCloudConfig;
    }

    public void setServerTimeAdjust(long serverTimeAdjust) {
        this.mServerTimeAdjust = serverTimeAdjust;
    }

    public long getServerTimeAdjust() {
        return mServerTimeAdjust;
    }

    /**
     * The default of 15 stays until this is called, and release does not restore it.
     */
    public void setHeartbeat_duration(int heartbeatDuration) {
        this.heartbeat_duration = heartbeatDuration;
    }

    public int getHeartbeat_duration() {
        return heartbeat_duration;
    }

    public boolean isUseManageRoom() {
        return isUseManageRoom;
    }

    public void setUseManageRoom(boolean useManageRoom) {
        isUseManageRoom = useManageRoom;
    }

    public void setChannelNo(int channelNo) {
        this.mChannelNo = channelNo;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    public void setAudioEncodeSamplerate(int audioSamplerate) {
        this.mAudioEncodeSamplerate = audioSamplerate;
    }

    public int getAudioEncodeSamplerate() {
        return mAudioEncodeSamplerate;
    }

    /**
     * Reads the same field as getStreamId.
     */
    @Deprecated
    public String getSN() {
        return streamId;
    }

    /**
     * Resets credentials, addresses, stream id, the nested config and the time offset. Heartbeat,
     * channel number, latency mode, sample rate and the room flag are kept, so a later session
     * inherits them unless it sets them again. Until setVendor and setAppId run again,
     * createHostInEngine returns null.
     */
    public void release() {
        mAppId = null;
        mVendor = null;
        mToken = null;
        mAesKey = null;
        streamId = null;
        pushAddress = null;
        pullAddress = null;
        mLiveCloudConfig = null;
        mServerTimeAdjust = 0;
    }

    @Override
    public String toString() {
        // Leaves out mChannelNo, zegoLatencyMode and mAudioEncodeSamplerate, so those never appear
        // in this text.
        return "QHLiveCloudConfig{" +
                "mAppId='" + mAppId + '\'' +
                ", mVendor='" + mVendor + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mAesKey='" + mAesKey + '\'' +
                ", streamId='" + streamId + '\'' +
                ", pushAddress='" + pushAddress + '\'' +
                ", pullAddress='" + pullAddress + '\'' +
                ", mLiveCloudConfig=" + mLiveCloudConfig +
                ", mServerTimeAdjust=" + mServerTimeAdjust +
                ", heartbeat_duration=" + heartbeat_duration +
                ", isUseManageRoom=" + isUseManageRoom +
                '}';
    }
}
