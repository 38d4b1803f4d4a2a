/*
 * Declares the vendor-neutral contract that QHLiveCloudEngine.createHostInEngine returns. The
 * agora, zego and juphoon engines are all stored through this type, so callers drive preview,
 * channel membership, audio, video, effects and mixing without knowing the vendor. Apart from
 * getNativeHandle, isSpeakerphoneEnabled, getEffectsVolume, getParameter and the five void
 * methods, every method returns an int. Vendor-specific extras such as the zego video source are
 * reached only by casting to the concrete class, as getCurrVideoSource does.
 */
package com.qihoo.livecloud.interact.interactsdk;

import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalAudioCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.interact.api.QHVCInteractiveRemoteVideoRenderCallback;

public interface QHLiveCloudInteractEngine {

    public long getNativeHandle();

    public void monitorConnectionEvent(boolean monitor);

    public void monitorHeadsetEvent(boolean monitor);

    public void monitorBluetoothHeadsetEvent(boolean monitor);

    public void setPreferHeadset(boolean enablePreferHeadset);

    public int useHardwareEncoder(boolean enable);

    /**
     * Takes an Android View plus a callId string, while the remote counterpart below takes a uid
     * instead of a View.
     */
    public int setupLocalVideo(View view, int renderMode, String callId);

    public int setLocalRenderMode(int mode);

    public int switchCamera();

    /**
     * uid is typed Object here, while the other per-user calls take a String uid; streamId pairs
     * with the same argument of removeRemoteVideo.
     */
    public int setupRemoteVideo(Object uid, int renderMode, String callId, String streamId);

    public int setRemoteRenderMode(String uid, int mode);

    public int removeRemoteVideo(String uid, String streamId);

    public int setRemoteVideoStreamType(String uid, int type);

    public int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate);

    public int setChannelProfile(int profile);

    public int setClientRole(int role);

    public int setEnableSpeakerphone(boolean enabled);

    public boolean isSpeakerphoneEnabled();

    @Deprecated
    public int setSpeakerphoneVolume(int volume);

    /**
     * Overloaded by the four-argument form below, which adds optionalInfo between info and uid.
     * uid is an int here, though per-user calls such as muteRemoteAudioStream take a String.
     */
    public int joinChannel(String callId, String info, int uid);

    public int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] region);

    /**
     * Takes the whole mix config with a lifecycle value, while updateMixStreamConfig above takes
     * only an array of regions.
     */
    public int setMixStreamInfo(QHVCInteractiveMixStreamConfig config, QHVCInteractiveConstant.StreamLifeCycle lifeCycle);

    public int clearVideoCompositingLayout();

    public int joinChannel(String callId, String info, String optionalInfo, int uid);

    public int stopPreview();

    public int leaveChannel();

    public int enableAudioVolumeIndication(int interval, int smooth);

    public int muteLocalAudioStream(boolean muted);

    public int muteAllRemoteAudioStreams(boolean muted);

    public int muteRemoteAudioStream(String uid, boolean muted);

    public int muteLocalVideoStream(boolean muted);

    public int muteAllRemoteVideoStreams(boolean muted);

    /**
     * 取消或恢复远端视频流播放
     *
     * @param uid
     * @param muted
     * @return
     */
    public int muteRemoteVideoStream(String uid, boolean muted);

    public int enableVideo();

    public int disableVideo();

    public int enableLocalVideo(boolean enabled);

    public int enableAudio();

    public int disableAudio();

    public int setEncryptionMode(String encryptionMode);

    public int setEncryptionSecret(String secret);

    public int renewChannelKey(String callId);

    public int setEffectsVolume(double volume);

    public double getEffectsVolume();

    public int pauseAllEffects();

    public int resumeAllEffects();

    /**
     * The same int soundId is taken by playEffect, stopEffect, pauseEffect, resumeEffect,
     * unloadEffect and setVolumeOfEffect.
     */
    public int preloadEffect(int soundId, String filePath);

    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan,
                          double gain, boolean publish);

    public int stopEffect(int soundId);

    public int pauseEffect(int soundId);

    public int resumeEffect(int soundId);

    public int stopAllEffects();

    public int unloadEffect(int soundId);

    /**
     * The mixing calls that follow take no id, unlike the effect calls keyed by soundId.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    public int stopAudioMixing();

    public int pauseAudioMixing();

    public int resumeAudioMixing();

    public int adjustAudioMixingVolume(int volume);

    public int adjustPlaybackSignalVolume(int volume);

    public int adjustRecordingSignalVolume(int volume);

    public int getAudioMixingDuration();

    public int getAudioMixingCurrentPosition();

    public int setAudioMixingPosition(int pos);

    public int setAudioProfile(int profile, int scenario);

    public int setVolumeOfEffect(int soundId, double volume);

    /**
     * Remote external render is set per uid and channel, while setLocalVideoExternalRender takes
     * only the renderer.
     */
    public int setRemoteVideoExternalRender(String uid, String channel, QHVCInteractiveRemoteVideoRenderCallback renderer);

    public int setLogFile(String filePath);

    public int setLogFilter(int filter);

    public int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback callback);

    public int setLocalAudioFrameCallback(QHVCInteractiveLocalAudioCallback callback);

    public int enableDualStreamMode(boolean enable);

    public int setLowStreamConfig(int width, int height, int bitrate, int frameRate);

    public int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback renderer);

    public int enableLocalAudio(boolean enabled);

    public int setParameters(String parameters);

    /**
     * The only method here that returns a String, and it takes two String arguments.
     */
    public String getParameter(String p, String parameters);

    public int startAudioRecording(String path);

    public int stopAudioRecording();

    /**
     * QHLiveCloudEngine.releaseHostInEngine drops its reference without calling this.
     */
    public void destroy();

    /**
     * Counterpart of stopPreview, which is declared further up.
     */
    public int startPreview();


}
