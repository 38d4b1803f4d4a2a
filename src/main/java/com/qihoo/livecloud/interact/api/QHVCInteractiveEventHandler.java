/*
 * Abstract callback base whose every method has an empty body, so a subclass overrides only the
 * events it cares about and any event left alone is silently ignored. Event methods receive plain
 * values or one of the nested static holder classes (volume, local video, remote video and session
 * stats); each holder is a set of public mutable fields filled through one positional constructor,
 * plus a toString that joins them into a single log line.
 */
package com.qihoo.livecloud.interact.api;

/**
 * 连接事件回调接口
 */
public abstract class QHVCInteractiveEventHandler {

    /**
     * 加入频道事件
     */
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    /**
     * 重新加入频道事件
     */
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    /**
     * Empty by default, so an error reported here is dropped unless a subclass overrides this
     * method.
     */
    public void onError(int errorCode, int errorType) {
    }

    public void onAudioQuality(String user, int quality, short delay, short lost) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    /**
     * The final modifier only stops this empty body from reassigning speakers; it does not bind
     * overriding methods, which may drop it.
     */
    public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioMixingFinished() {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onUserMuteAudio(String uid, boolean muted) {
    }

    public void onUserMuteVideo(String uid, boolean muted) {
    }

    public void onUserEnableVideo(String uid, boolean enabled) {
    }

    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
    }

    /**
     * Gets the same RtcStats type as onRtcStats, so one formatting or logging helper can serve
     * both.
     */
    public void onLeaveChannel(RtcStats rtcStats) {
    }

    public void onRtcStats(RtcStats rtcStats) {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onConnectionLost(int reason) {
    }

    public void onConnectionInterrupted() {
    }

    public void onChangeClientRoleSuccess(int clientRole, int newRole) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onWarning(int warning) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    /**
     * Has an empty body like the others; a subclass that needs the engine version string must
     * override it.
     */
    public void onLoadEngineSuccess(String serverErrorInfo, String engineVersionName) {

    }

    /**
     * 音频源数据音量信息
     */
    public static class AudioVolumeInfo {
        /**
         * Public and non-final, so any holder of the object can change uid and volume after it is
         * built.
         */
        public String uid;
        public int volume;

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }

        @Override
        public String toString() {
            // Leading space and trailing period are part of the output, e.g. uid "a" and volume 5
            // give " uid: a, volume: 5. ".
            return " uid: " + uid + ", volume: " + volume + ". ";
        }
    }

    public static class LocalVideoStats {
        /** Video send bitrate (Kbps). */
        public int sentBitrate;

        /** Video send frame rate (fps). */
        public int sentFrameRate;

        /** packageLost (%) */
        public float packageLost;

        /**
         * The third argument, named packageLoss, is stored in the field packageLost; callers pass
         * it positionally after the two int rates.
         */
        public LocalVideoStats(int sentBitrate, int sentFrameRate, float packageLoss) {
            this.sentBitrate = sentBitrate;
            this.sentFrameRate = sentFrameRate;
            this.packageLost = packageLoss;
        }

        @Override
        public String toString() {
            // Output starts with a comma, e.g. sentBitrate 300, sentFrameRate 15 and packageLost
            // 0.5 give ", sentBitrate:300,sentFrameRate:15, packageLost: 0.5".
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(", sentBitrate:" + sentBitrate + ",sentFrameRate:" + sentFrameRate);
            return strBuffer.toString() + ", packageLost: " + packageLost;
        }

    }

    public static class RemoteVideoStats {

        /** User ID of the remote user sending the video stream. */
        public String uid;
        /** Time delay (ms).*/
        public int delay;
        /** Width (pixels) of the video stream.  */
        public int width;
        /** Height (pixels) of the video stream.  */
        public int height;
        /** Bitrate (Kbps) received since the last count. */
        public int receivedBitrate;
        /** Frame rate (fps) received since the last count.  */
        public int receivedFrameRate;
        /** The type of the video stream. */
        public int rxStreamType;

        /**
         * 当使用rtc时，quality返回0。
         * 当使用zego时，quality返回由zego底层统计返回。 0~100
         */
        public int quality;



        /**
         * Six of the eight arguments are ints in the order delay, width, height, receivedBitrate,
         * receivedFrameRate, rxStreamType, quality; swapping two of them still compiles, so
         * callers must keep this exact order.
         */
        public RemoteVideoStats(String uid, int delay, int width, int height, int receivedBitrate, int receivedFrameRate, int rxStreamType, int quality) {
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
            this.quality = quality;
        }

        @Override
        public String toString() {
            StringBuffer strBuffer = new StringBuffer();
            // Each field is concatenated into its own append and the chain's toString is returned
            // directly, so the result has no trailing comma after quality.
            return strBuffer.append(" uid: " + uid + ",")
                    .append("delay:" + delay + ",")
                    .append("width:" + width + ",")
                    .append("height:" + height + ",")
                    .append("receivedBitrate:" + receivedBitrate + ",")
                    .append("receivedFrameRate: " + receivedFrameRate + ",")
                    .append("rxStreamType: " + rxStreamType + ",")
                    .append("quality: " + quality)
                    .toString();
        }
    }

    public static class RtcStats {

        /** 保存为会话总时长，以秒为单位。 */
        public int totalDuration;
        /** 保存为会话期间发送的总字节数，以字节为单位。 */
        public int txBytes;
        /** 会话期间接收的总字节数，以字节为单位。 */
        public int rxBytes;
        /** 此刻发送比特率（不包括传输层（UDP/TCP/IP）），以kbps 为单位。 */
        public int txKBitRate;
        /** 此刻接收的比特率（不包括传输层（UDP/TCP/IP）），以 kbps 为单位。 */
        public int rxKBitRate;
        /** 此刻发送的音频比特率，以 kbps 为单位 */
        public int txAudioKBitRate;
        /** 此刻接收的音频比特率，以 kbps 为单位。 */
        public int rxAudioKBitRate;
        /** 此刻发送的视频比特率，以 kbps 为单位。 */
        public int txVideoKBitRate;
        /** 此刻接收的视频比特率，以 kbps 为单位。 */
        public int rxVideoKBitRate;
        /** 此刻已加入频道的用户数量。 */
        public int users;
        /** 整个系统的 CPU 使用百分比 */
        public double cpuTotalUsage;
        /** SDK 自身的 CPU 使用百分比 */
        public double cpuAppUsage;
        /** 当前收发帧率FPS*/
        public int fps;
        /** 当前网络质量*/
        public int quality;

        /**
         * Fourteen positional arguments: nine ints of duration, bytes and bit rates, then users,
         * then the two CPU doubles, then fps and quality; mixing up adjacent ints compiles
         * silently and mislabels the stats.
         */
        public RtcStats(int totalDuration, int txBytes, int rxBytes,
                 int txKBitRate, int rxKBitRate, int txAudioKBitRate,
                 int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate,
                 int users, double cpuTotalUsage, double cpuAppUsage, int fps, int quality) {
            this.totalDuration = totalDuration;
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.txKBitRate = txKBitRate;
            this.rxKBitRate = rxKBitRate;
            this.txAudioKBitRate = txAudioKBitRate;
            this.rxAudioKBitRate = rxAudioKBitRate;
            this.txVideoKBitRate = txVideoKBitRate;
            this.rxVideoKBitRate = rxVideoKBitRate;
            this.users = users;
            this.cpuTotalUsage = cpuTotalUsage;
            this.cpuAppUsage = cpuAppUsage;
            this.fps = fps;
            this.quality = quality;
        }

        @Override
        public String toString() {
            StringBuffer strBuffer = new StringBuffer();
            // Fields are appended in declaration order, each followed by a comma except the last,
            // e.g. fps 15 and quality 2 end the string with "fps: 15, quality: 2".
            strBuffer.append("totalDuration:" + totalDuration + ",")
                    .append("txBytes: " + txBytes + ",")
                    .append("rxBytes: " + rxBytes + ",")
                    .append("txKBitRate: " + txKBitRate + ",")
                    .append("rxKBitRate: " + rxKBitRate + ",")
                    .append("txAudioKBitRate: " + txAudioKBitRate + ",")
                    .append("rxAudioKBitRate: " + rxAudioKBitRate + ",")
                    .append("txVideoKBitRate: " + txVideoKBitRate + ",")
                    .append("rxVideoKBitRate: " + rxVideoKBitRate + ",")
                    .append("users: " + users + ",")
                    .append("cpuTotalUsage: " + cpuTotalUsage + ",")
                    .append("cpuAppUsage: " + cpuAppUsage + ",")
                    .append("fps: " + fps + ", ")
                    .append("quality: " + quality);
            // The buffer is built fresh on each call, so toString keeps no state between calls.
            return strBuffer.toString();
        }
    }
}
