/*
 * Bridges the QHLiveCloudInteractEngine interface onto a ZegoAVKit instance taken from
 * QHLiveCloudZegoMananger. joinChannel logs in. The ZegoLiveCallback results then start or stop
 * publishing and are turned into QHVCInteractiveEventHandler events, QHLCQOSStats reports and
 * QHLCInteractFeedback notices. Room membership, heartbeats and mix-stream layout are mirrored to
 * a server through ServerApi, and most of those calls are guarded by destoryLock. Remote views
 * share twenty kit slots through viewIndexMap. setClientRole hands role changes to the publish
 * callbacks through two AtomicBoolean flags.
 */
package com.qihoo.livecloud.interact.sdk.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant.StreamLifeCycle;
import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler.RemoteVideoStats;
import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler.RtcStats;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalAudioCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.interact.api.QHVCInteractiveRemoteVideoRenderCallback;
import com.qihoo.livecloud.interact.interactsdk.QHLCInteractFeedback;
import com.qihoo.livecloud.interact.interactsdk.QHLCQOSStats;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudInteractEngine;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.interact.sdk.recorder.general.QHVideoRecorder;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon.ZegoLatencyMode;
import com.zego.zegoavkit2.ZegoAVKitCommon.ZegoRemoteViewIndex;
import com.zego.zegoavkit2.ZegoAVKitCommon.ZegoVideoViewMode;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods mostly return 0 on success, -1 when the kit call reports failure and -601 when
 * mZegoAVKit is null, as after destroy. Many interface methods are accepted as no-ops that return
 * 0 or null.
 */
public class QHLiveCloudUseZego implements QHLiveCloudInteractEngine{

    /**
     * Kit handle fetched from QHLiveCloudZegoMananger in the full constructor. destroy sets it to
     * null, after which most calls return -601. startPublish fetches it again if it finds it null.
     */
    private ZegoAVKit mZegoAVKit = null;
    /**
     * Login identity built lazily by joinChannel or setupLocalVideo. Both overwrite its id and set
     * its name to createUserName(uid).
     */
    private ZegoUser zegoUser;
    /**
     * Receiver for recorded audio; zegoAudioRecordCallback forwards to it only while it is
     * non-null.
     */
    private QHVCInteractiveAudioFrameCallback mAudioFrameCallback;
    /**
     * Reset by joinChannel. The login and publish-success callbacks report the milliseconds
     * elapsed since it as the join time.
     */
    private long startLoginTime = System.currentTimeMillis();
    /**
     * Time of the last stat 307 report from onPublishQualityUpdate. The no-arg constructor
     * backdates it by 60 s, so the first quality update after construction sends one almost at
     * once.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    /**
     * Channel name as echoed back by onLoginChannel. The publish and leave paths report this
     * value, while server calls use mChannelName.
     */
    public String liveChannel;
    private String userID;
    /**
     * Start of the current publish session; onPublishStop and onPublishQualityUpdate derive
     * durations in seconds from it.
     */
    private long startPublishTime = System.currentTimeMillis();
    /**
     * Camera side applied by startPublish and flipped by switchCamera, so a switch made before
     * publishing carries into the stream.
     */
    private boolean frontCamera = true;
    private boolean enableSpeakerphone = true;
    /**
     * Room id passed to joinChannel; every ServerApi call and most stat reports use it.
     */
    private String mChannelName;
    /**
     * Audio/video settings. setVideoProfile builds them from scratch, and setVideoProfileEx edits
     * them in place, creating them only if none exist.
     */
    private ZegoAvConfig mZegoAvConfig;
    /**
     * Mix-stream target and canvas from setMixStreamInfo. Together with mMixStreamRegions it is
     * turned into the option string sent to the server. Its address drives kit-side mixing when
     * server combining is off.
     */
    private QHVCInteractiveMixStreamConfig mMixStreamConfig;
    private QHVCInteractiveMixStreamRegion[] mMixStreamRegions;
    /**
     * Role passed to the latest setClientRole and the one before it; both are handed to
     * onChangeClientRoleSuccess. Role 1 publishes, role 2 stops publishing.
     */
    private int mCurrRoleMode;
    private int mOldRoleMode;
    /**
     * Latest publish statistics from onPublishQualityUpdate, reused in RtcStats, feedback and stop
     * reports. They start at 0 and are not reset between sessions.
     */
    private double lastPublishFPS;
    private double lastPublishBitrate;
    private int lastPublishQuality;
    private double lastPublishAudioBitrate;
    /**
     * Set when the app supplies its own video capture; setupLocalVideo then returns -1 without
     * touching any view.
     */
    private boolean mUseVideoCapture = false;
    /**
     * When true, preview, camera switching and local view setup go through mSDKVideoRecorder
     * instead of the kit. It also gates setRemoteVideoExternalRender.
     */
    private boolean mUseExternalRender = false;
    /**
     * True from onPublishSucc until onPublishStop or leaveChannel. While it is false,
     * updateMixStreamConfig returns -1 and option retries stop.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);
    /**
     * Set by a successful onLoginChannel. doSetClientRole only starts or stops publishing once it
     * is true; before that, the login callback acts on mCurrRoleMode.
     */
    private AtomicBoolean mLoginSuc = new AtomicBoolean(false);
    /**
     * Set by leaveChannel so that a normal publish stop (retCode 1) raises onLeaveChannel.
     */
    private AtomicBoolean mLeaveChannle = new AtomicBoolean(false);
    /**
     * Set when role 1 is chosen after login. onPublishSucc consumes it to send the room join with
     * the change-role callback and to hold back onJoinChannelSuccess.
     */
    private AtomicBoolean mChangeRoleToPublish = new AtomicBoolean(false);
    /**
     * Set when role 2 is chosen after login. onPublishStop then quits the room on the server, and
     * roomQuitToServer clears it, either after raising onChangeClientRoleSuccess or on failure.
     */
    private AtomicBoolean mChangeRoleToStopPublish = new AtomicBoolean(false);
    /**
     * Time of the last roomUserHeartbeatToServer call. A new one is sent once more than the
     * configured heartbeat duration minus 3 s has passed.
     */
    private long mLastHeartBeatTime_waterBear = System.currentTimeMillis();
    /**
     * Feedback timers. startFeedBackTime marks the publish-session start used for totalTime;
     * lastFeedBackTime marks the previous periodic check used for timeDuration.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * Starts true and is cleared by onPublishSucc. Periodic feedback is only sent while it is
     * false, and the final eof feedback sets it true again.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);
    /**
     * How mix-stream options are stored on the server. BIND_ROOM sends them as the room option and
     * any other value as the user option; BIND_USER routes layout updates to the member option.
     */
    private StreamLifeCycle mStreamLifeCycle = StreamLifeCycle.BIND_ROOM;
    /**
     * Single-thread timer for volume indications; non-null only between
     * startCallbackAudioVolumeIndication and cancelAudioVolumeIndication.
     */
    private ScheduledExecutorService mExecutorService = null;
    /**
     * Per stream id, when stat 319 was last sent, so each remote stream is reported at most once a
     * minute.
     */
    private HashMap<String, Long> lastRemoteStatsMap = new HashMap<>();
    /**
     * Stream id to uid, read by the play callbacks. setupRemoteVideo stores the uid under itself;
     * setRemoteVideoExternalRender stores the given stream id under the uid.
     */
    private HashMap<String, String> userStreamIdMap = new HashMap<>();
    /**
     * Uid to the kit view slot it occupies. Entries are added when a remote view, external render
     * or remote render mode is set up, and removed by removeRemoteVideo.
     */
    private HashMap<String, ZegoRemoteViewIndex> viewIndexMap = new HashMap<>();
    /**
     * The twenty kit view slots, in the order caluViewIndex hands them out.
     */
    private ZegoRemoteViewIndex[] allViewIndex = new ZegoRemoteViewIndex[]{
            ZegoRemoteViewIndex.First,
            ZegoRemoteViewIndex.Second,
            ZegoRemoteViewIndex.Third,
            ZegoRemoteViewIndex.Fourth,
            ZegoRemoteViewIndex.Fifth,
            ZegoRemoteViewIndex.Sixth,
            ZegoRemoteViewIndex.Seventh,
            ZegoRemoteViewIndex.Eighth,
            ZegoRemoteViewIndex.Ninth,
            ZegoRemoteViewIndex.Tenth,
            ZegoRemoteViewIndex.Eleventh,
            ZegoRemoteViewIndex.Twelveth,
            ZegoRemoteViewIndex.Thirteenth,
            ZegoRemoteViewIndex.Fourteenth,
            ZegoRemoteViewIndex.Fifteenth,
            ZegoRemoteViewIndex.Sixteenth,
            ZegoRemoteViewIndex.Seventeenth,
            ZegoRemoteViewIndex.Eighteenth,
            ZegoRemoteViewIndex.Nineteenth,
            ZegoRemoteViewIndex.Twentieth};
    /**
     * Held while viewIndexMap gets entries added or removed, and while the volume task iterates it
     * on the executor thread.
     */
    private Object viewIndexMapLock = new Object();
    /**
     * Role label sent with stats and feedback. joinChannel picks anchor or guest by comparing the
     * channel with the configured SN; setClientRole overrides it with anchor or audience.
     */
    private String mActualRoleMode = "anchor";
    /**
     * Seconds between periodic feedback reports, read from cloud control; values below 1 fall back
     * to 10.
     */
    private int mFeedBackStatusInterval = 0;
    /**
     * True when cloud control's combined task is 1, and also when cloud control is absent. In that
     * mode streams are published plainly and the layout goes to the server; false makes the kit
     * publish a mix stream itself.
     */
    private boolean mUseLiveCloudCombineStream = true;
    /**
     * The first role ever passed to setClientRole. 2 raises onJoinChannelSuccess from the login
     * callback and 1 from the first publish success; any other value, including 0 when no role was
     * set, raises it from neither.
     */
    private int firstInRole = 0;
    /**
     * Last value given to muteAllRemoteVideoStreams; setupRemoteVideo applies it to views added
     * afterwards.
     */
    private boolean muteAllRemoteVideoStreams = false;

    /**
     * Server member list. The first fetch fills it without events; later fetches are diffed
     * against it to raise join and offline events.
     */
    private List<String> userList = new ArrayList<>();
    /**
     * Stream id to a count of consecutive quality reports showing no video frames, no video
     * bitrate and no audio.
     */
    private Map<String, Integer> checkOffLineList = new HashMap<>();
    /**
     * Members that updateUserList reported offline; checkUserOffLine stops counting them until
     * their video resumes.
     */
    private List<String> offLineUserList = new ArrayList<>();
    private boolean isFirstGetRoomNumberIDList = true;

    /**
     * Device info from setParameters message 101. deviceType "watch" makes setVideoProfileEx
     * capture at the requested size.
     */
    private String deviceType = "";
    private int deviceWidth = 0;
    private int deviceHeight =0;

    /**
     * destroy sets isDestory under this lock. Server calls made under the same lock wait for a
     * running destroy, and the member-list fetch is skipped once isDestory is set.
     */
    private Object destoryLock = new Object();
    private boolean isDestory = false;

    /**
     * Feedback reporter created by the no-arg constructor. destroy sets it to null, which stops
     * the feedback calls that check it.
     */
    QHLCInteractFeedback mFeedBack;

    /**
     * Completion hook for roomJoinToServer. The role-change path in onPublishSucc passes one; the
     * initial join passes null.
     */
    private interface RoomJoinCallback {
        void onJoinSuccess();

        void onJoinFailed(int errCode, String msg);
    }

    /**
     * Watches a played stream for silence in manage-room mode. A stream that updateUserList
     * reported offline is skipped until it shows video fps or bitrate again, which triggers a
     * member-list refresh. Otherwise reports with zero video fps, video kbps and audio bytes are
     * counted per stream: the first stores 0, then 1 and 2, and the fourth silent report reaches 3
     * and refreshes the list. That 3 is not stored, so each further silent report reaches 3 again
     * and refreshes.
     */
    private void checkUserOffLine(String streamId, ZegoPlayStreamQuality streamQuality) {
        if (offLineUserList.contains(streamId)) {
            if (streamQuality.vnetFps != 0 || streamQuality.vkbps != 0) {
                getRoomNumberIDList();
            } else {
                InteractLogger.e("Logger", "****QHLiveCloudUseZego----streamQuality.videoFPS == 0 && streamQuality.videoBitrate == 0");
                return;
            }
        }

        if (streamQuality.vnetFps == 0 && streamQuality.vkbps == 0 && streamQuality.audioBytes == 0) {
            if (checkOffLineList.containsKey(streamId)) {
                int count = checkOffLineList.get(streamId);
                count++;
                InteractLogger.e("Logger", "****QHLiveCloudUseZego----checkUserOffLine() count:" + count + ",userId:" + streamId);
                //3的倍数
                if (count >= 3 && count % 3 == 0) {
                    getRoomNumberIDList();
                } else {
                    checkOffLineList.put(streamId, count);
                }
            } else {
                checkOffLineList.put(streamId, 0);
            }
        } else {
            // Any audio or video in the report ends the silent run, so counting restarts from
            // scratch.
            if (checkOffLineList.containsKey(streamId)) {
                checkOffLineList.remove(streamId);
            }
        }


    }

    /**
     * 进房心跳
     */

    private void roomUserHeartbeatToServer() {
        // Sends one heartbeat for mChannelName and userID. Both outcomes report the result code
        // and the round-trip milliseconds measured from startTime.
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomUserHeartbeatToServer success, roomId:" + mChannelName + ", uid:" + userID);
                if (mQosStats != null)
                    mQosStats.dotWBRoomUserHeartbeat(0, System.currentTimeMillis() - startTime);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUserHeartbeatToServer failed, errCode : " + errCode + ", errMsg:" + errMsg);
                if (mQosStats != null)
                    mQosStats.dotWBRoomUserHeartbeat(errCode, System.currentTimeMillis() - startTime);
            }
        };
        ServerApi.roomUserHeartbeat(mChannelName, userID, resultCallback);
    }

    /**
     * Starts an asynchronous fetch of the room's member ids, skipped once destroy has run or
     * without a live cloud config. The result is applied to userList inside the ServerApi
     * callback.
     */
    private void getRoomNumberIDList() {
        synchronized (destoryLock) {
            if (liveCloudConfig != null && !isDestory) {
                ServerApi.ResultCallback resultCallback = new ServerApi.ResultCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> data) {
                        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, getRoomNumberIDList success, data:" + data);
                        // The first answer only seeds userList, so members already present when
                        // this client arrives raise no onUserJoined.
                        if (isFirstGetRoomNumberIDList) {
                            userList.clear();
                            userList.addAll(data);
                            isFirstGetRoomNumberIDList = false;
                        } else {
                            checkUserhasChange(data, userList);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, getRoomNumberIDList failed, errCode : " + errCode + ", errMsg:" + errMsg);
                    }
                };
                ServerApi.getRoomMemberIDList(mChannelName, userID, resultCallback);
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, getRoomNumberIDList mChannelName:" + mChannelName + ",userID:" + userID);
            }
        }
    }

    /**
     * A change is any size difference, or any new id missing from the old list. Example: old [a,
     * b] and new [a, c] have equal size but c is missing, so the lists are merged; old [a, b] and
     * new [b, a] count as unchanged.
     */
    private void checkUserhasChange(List<String> newList, List<String> oldList) {
        InteractLogger.e("Logger", "****QHLiveCloudUseZego----checkUserhasChange（）):newList:" + newList + "oldList:" + oldList);
        boolean isChange = newList.size() != oldList.size() || !(oldList.containsAll(newList));
        if (isChange) {
            updateUserList(newList);
        }
    }

    /**
     * Brings userList in line with newList and raises events. Ids new to userList get
     * onUserJoined(id, 0) and leave the offline list. Ids no longer in newList get
     * onUserOffline(id, 1) and join the offline list. Events fire only when eventCallBack is set,
     * but userList is updated either way.
     */
    private void updateUserList(List<String> newList) {
        for (String user : newList) {
            if (!userList.contains(user)) {
                if (eventCallBack != null) {
                    eventCallBack.onUserJoined(user, 0);
                    InteractLogger.e("Logger", "****QHLiveCloudUseZego----updateUserList:onUserJoined:" + user);
                }
                userList.add(user);
                offLineUserList.remove(user);
            }
        }

        // Departed ids are collected first and removed after the loop, since removing from
        // userList while iterating it would throw ConcurrentModificationException.
        List<String> userOfflineList = new ArrayList<>();
        for (String user : userList) {
            if (!newList.contains(user)) {
                userOfflineList.add(user);
                if (eventCallBack != null) {
                    eventCallBack.onUserOffline(user, 1);
                    InteractLogger.e("Logger", "****QHLiveCloudUseZego----updateUserList:onUserOffline:" + user);
                }
            }
        }
        userList.removeAll(userOfflineList);
        offLineUserList.addAll(userOfflineList);
    }

    /**
     * Runs the no-arg constructor first, so configuration, stats and feedback objects exist. It
     * then sets up the shared kit and, for external render, a QHVideoRecorder fed from the kit's
     * video source.
     */
    public QHLiveCloudUseZego(Context context, String appId, String appKey, boolean userVideoCapture, boolean mUseExternalRender, QHVCInteractiveEventHandler callback, QHLCQOSStats qosStats) {
        this();
        eventCallBack = callback;

        int sampleRate = QHLiveCloudConfig.getInstance().getAudioEncodeSamplerate();
        // Only a positive configured rate is passed to the kit, as a key=value string; e.g. 44100
        // gives "audio_encoder_samplerate=44100". It is set before initSDK runs.
        if (sampleRate > 0) {
            ZegoAVKit.setConfig("audio_encoder_samplerate=" + sampleRate);
        }

        QHLiveCloudZegoMananger.getInstance().initSDK(context, appId, appKey, userVideoCapture, mUseExternalRender);
        mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
        mVideoSource = QHLiveCloudZegoMananger.getInstance().getVideoSource();

        // Replaces the QHLCQOSStats that the no-arg constructor created with the caller's
        // instance.
        mQosStats = qosStats;
        if (mQosStats != null) {
            mQosStats.setNativeVersion(mZegoAVKit.version());
            mQosStats.setIdentity(mActualRoleMode);
        }
        mUseVideoCapture = userVideoCapture;
        this.mUseExternalRender = mUseExternalRender;

        if (this.mUseExternalRender) {
            mSDKVideoRecorder = new QHVideoRecorder(context);
            mSDKVideoRecorder.setVideoSource(mVideoSource);
        }

        // mFeedBack here is the reporter built by the no-arg constructor.
        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(mZegoAVKit.version());
        }
        InteractLogger.i("LiveCloudInteract", "mZegoAVKit.version():" + mZegoAVKit.version());
    }

    /**
     * Returns the kit's video source, or null after destroy.
     */
    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }


    /**
     * Runs on each captured audio frame once onPublishSucc registers it. Without a local audio
     * callback the frame goes back unchanged. Otherwise limit() bytes are read from the buffer's
     * current position and handed to the callback with bits per sample (bytesPerSample 2 gives
     * 16). The frame is then rebuilt with the same metadata over a duplicate of the buffer, and
     * any non-empty array the callback returns is written back into it.
     */
    private IZegoAudioPrepCallback2 zegoAudioPrepCallback2 = new IZegoAudioPrepCallback2() {
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame frame) {
            ZegoAudioFrame frame2 = frame;
            if (null != mLocalAudioCallback) {
                byte[] mByteBuffer = new byte[frame.buffer.limit()];
                frame.buffer.get(mByteBuffer);

                mByteBuffer = mLocalAudioCallback.onLocalAudioFrame(mByteBuffer, frame.sampleRate, frame.channels, frame.bytesPerSample * 8);

                frame2 = new ZegoAudioFrame();
                frame2.frameType = frame.frameType;
                frame2.samples = frame.samples;
                frame2.bytesPerSample = frame.bytesPerSample;
                frame2.channels = frame.channels;
                frame2.sampleRate = frame.sampleRate;
                frame2.timeStamp = frame.timeStamp;
                frame2.configLen = frame.configLen;
                frame2.bufLen = frame.bufLen;
                // duplicate shares the frame's bytes but has its own position and limit. Because
                // it is made after the read, its position sits at the old limit.
                frame2.buffer = frame.buffer.duplicate();

                // A null or empty result leaves the captured bytes in place. A result longer than
                // the buffer's capacity makes put throw BufferOverflowException.
                if (null != mByteBuffer && mByteBuffer.length > 0) {
                    ((Buffer) frame2.buffer).clear();
                    frame2.buffer.put(mByteBuffer);
                }
                ((Buffer) frame2.buffer).flip();
            }
            return frame2;
        }
    };

    /**
     * Registered by joinChannel. Turns kit login, publish, play and quality events into app
     * events, stats, feedback and server calls.
     */
    private ZegoLiveCallback mZegoLiveCallback = new ZegoLiveCallback() {
        // On success: marks login done, publishes at once when role 1 is already chosen, restarts
        // the publish and feedback timers, and raises onJoinChannelSuccess only when the first
        // role was 2. On failure: reports stat 305 with elapsed -1 and raises onError(3601,
        // retCode).
        @Override
        public void onLoginChannel(String liveChannel, int retCode) {
            QHLiveCloudUseZego.this.liveChannel = liveChannel;
            if (retCode == 0) {
                if (Logger.LOG_ENABLE)
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, login success!" +
                            " liveChannel: " + liveChannel);

                mLoginSuc.set(true);
                if (mCurrRoleMode == 1) {
                    startPublish();
                }

                startFeedBackTime = System.currentTimeMillis();
                startPublishTime = System.currentTimeMillis();


                // Milliseconds since joinChannel; a login 1,250 ms after joinChannel gives elapsed
                // 1250.
                int elapsed = (int)(System.currentTimeMillis() - startLoginTime);

                if (eventCallBack != null && firstInRole == 2) {
                    eventCallBack.onJoinChannelSuccess(liveChannel, userID, elapsed);
                }

                mQosStats.dotVDJoinChannelResult(0, elapsed);

            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("channel", mChannelName);
                params.put("uid", userID);
                params.put("elapsed", -1);
                params.put("rejoin", false);
                mQosStats.notifyStat(305, retCode, params);

                if (Logger.LOG_ENABLE)
                    InteractLogger.e("LiveCloudInteract", "LiveCloudInteract,login failed! errCode: " + retCode + ",channel:" + liveChannel);

                if (eventCallBack != null) {
                    if (Logger.LOG_ENABLE)
                        InteractLogger.e("LiveCloudInteract", "LiveCloudInteract,onError,  Join error, errorType: " + 3601 + ", retCode: " + retCode + ",channel:" + liveChannel);
                    eventCallBack.onError(3601, retCode);
                }
            }
        }

        // Marks the channel joined, restarts timers, installs the audio prep callback and sends
        // the server room join. For a first role of 1, onJoinChannelSuccess comes from here,
        // unless the publish was started by a later role change. A role change sends the join with
        // a callback that raises onChangeClientRoleSuccess; the first publish sends it directly
        // and posts initial feedback.
        @Override
        public void onPublishSucc(String streamID, HashMap<String, Object> info) {
            mJoinChannelSuc.set(true);

            startFeedBackTime = System.currentTimeMillis();
            startPublishTime = System.currentTimeMillis();

            int elapsed = (int)(System.currentTimeMillis() - startLoginTime);

            if (eventCallBack != null && firstInRole == 1) {
                if (!mChangeRoleToPublish.get()) {
                    eventCallBack.onJoinChannelSuccess(liveChannel, userID, elapsed);
                }
            }

            if (mZegoAVKit != null)
                mZegoAVKit.setZegoAudioPrepCallback2(zegoAudioPrepCallback2);

            // Captured before the flag is cleared below, so the initial-join block can still tell
            // whether this publish came from a role change.
            boolean changeRoleToPublish = mChangeRoleToPublish.get();

            if (mChangeRoleToPublish.get()) {
                // Only success is acted on here; a failed join already raises onError inside
                // roomJoinToServer.
                RoomJoinCallback mRoomJoinCallback = new RoomJoinCallback() {
                    @Override
                    public void onJoinSuccess() {
                        if (eventCallBack != null) {
                            eventCallBack.onChangeClientRoleSuccess(mCurrRoleMode, mOldRoleMode);
                        }
                        if (mFeedBack != null) {
                            mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                        }
                    }

                    @Override
                    public void onJoinFailed(int errCode, String msg) {

                    }
                };

                String optionInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
                // Waits for a running destroy, and skips the join when there is no live cloud
                // config.
                synchronized (destoryLock) {
                    if (liveCloudConfig != null) {
                        roomJoinToServer(optionInfo, mRoomJoinCallback);
                    }
                }
                mChangeRoleToPublish.set(false);
            }
            // Opens the window for periodic feedback in onPublishQualityUpdate.
            mFeedBackOver.set(false);

            // A role change to 1 has already sent its room join above, so this block is skipped
            // then. userOption is empty when the server does not combine streams.
            if (mCurrRoleMode == 1 && !changeRoleToPublish) {
                String userOption = "";
                if (mFeedBack != null) {
                    userOption = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
                }
                if (!mUseLiveCloudCombineStream)
                    userOption = "";
                roomJoinToServer(userOption, null);
                if (mFeedBack != null) {
                    mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                }
            }

            // Flattens the info map for the log. Each value must be a String or a String[],
            // otherwise the cast throws ClassCastException. Example: key k with {"x","y"} appends
            // "k:[x,y,],".
            StringBuffer sb = new StringBuffer();
            if (info != null) {
                Iterator iter = info.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object o = info.get(key);
                    sb.append(key + ":");
                    if (o instanceof String) {
                        sb.append(o);
                    } else {
                        sb.append("[");
                        String[] val = (String[]) o;
                        for (String s : val) {
                            sb.append(s + ",");
                        }
                        sb.append("]");
                    }
                    sb.append(",");
                }
            }
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onPublishSucc, streamID: " + userID + ",channel:" + liveChannel + ", map: " + sb.toString());
        }

        // Clears the joined flag and quits the server room when the stop came from a switch to
        // role 2. It then sends the final eof feedback, reports stats, and raises onLeaveChannel
        // or onConnectionLost. retCode 1 is treated as a normal end.
        @Override
        public void onPublishStop(int retCode, String streamID) {
            mJoinChannelSuc.set(false);

            if (mChangeRoleToStopPublish.get()) {
                synchronized (destoryLock) {
                    if (liveCloudConfig != null) {
                        roomQuitToServer();
                    }
                }
            }
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onPublishStop,  callback onConnectionLost()...." +
                    " retCode:" + retCode +
                    ",streamID:" + streamID +
                    ",channel:" + liveChannel);
            long duration = 0;
            // Whole seconds of publishing; 95,400 ms gives 95.
            duration = (System.currentTimeMillis() - startPublishTime) / 1000;

            int errorCode = getErrorCode(retCode);

            {
                HashMap<String, Object> params = new HashMap<String, Object>();

                long totalTime = System.currentTimeMillis() - startFeedBackTime;
                long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
                params.put("totalTime", totalTime);
                params.put("timeDuration", timeDuration);
                params.put("sendQuality", lastPublishQuality);
                params.put("sendBitrate", lastPublishBitrate);
                params.put("sendFps", lastPublishFPS);
                params.put("sendAudioBitRate", lastPublishAudioBitrate);
                // getErrorCode leaves 1 unchanged, so a normal stop reports link code 0; retCode 3
                // would report -201.
                int rtmpLinkCode = (errorCode == 1) ? 0 : errorCode;
                if (mFeedBack != null) {
                    mFeedBack.notifyFeedback(params, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), true, rtmpLinkCode);
                    mFeedBackOver.set(true);
                }
            }

            {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("channel", liveChannel);
                // A normal end sends stat 310 with the duration and -1 for counters not measured
                // here. Any other code reports stat 301 with playError 0, and stat 312 with the
                // stream id.
                if (retCode == 1) {
                    params.put("totalDuration", duration);
                    params.put("txBytes", -1);
                    params.put("rxBytes", -1);
                    params.put("txKBitRate", -1);
                    params.put("rxKBitRate", -1);
                    params.put("txAudioKBitRate", -1);
                    params.put("rxAudioKBitRate", -1);
                    params.put("txVideoKBitRate", -1);
                    params.put("rxVideoKBitRate", -1);
                    params.put("cpuTotalUsage", -1);
                    params.put("cpuAppUsage", -1);
                    mQosStats.notifyStat(310, 0, params);
                } else {
                    params.put("playError", 0);
                    mQosStats.notifyStat(301, retCode, params);

                    HashMap<String, Object> fb_params = new HashMap<String, Object>();
                    fb_params.put("channel", liveChannel);
                    fb_params.put("streamId", streamID);
                    mQosStats.notifyStat(312, retCode, fb_params);
                }
            }

            if (eventCallBack != null) {

                if (retCode == 1) {// 完成工作 结束推流

                    // A normal stop raises onLeaveChannel only after leaveChannel. A normal stop
                    // caused by a role switch raises nothing here.
                    if (mLeaveChannle.get()) {
                        RtcStats rtcStats = new RtcStats((int) duration
                                , -1
                                , -1
                                , (int) lastPublishBitrate
                                , -1
                                , -1
                                , -1
                                , -1
                                , -1
                                , -1
                                , -1.0
                                , -1.0
                                , (int) lastPublishFPS
                                , lastPublishQuality);

                        eventCallBack.onLeaveChannel(rtcStats);
                    }
                    return;
                } else {
                    // Codes with no mapping come back equal to retCode and are reported as -208,
                    // e.g. retCode 11. Mapped ones pass through, e.g. 5 becomes -203.
                    if (errorCode == retCode) {
                        // callback onConnectionLost
                        errorCode = -208;
                    }
                    eventCallBack.onConnectionLost(errorCode);
                }
            }
        }

        // Only logs the update; info must be non-null when logging is enabled, since toString is
        // called on it.
        @Override
        public void onMixStreamConfigUpdate(int errCode, String mixStreamID, HashMap<String, Object> info) {
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onMixStreamConfigUpdate, errCode : " + errCode + ", mixStreamID:" + mixStreamID + ",streamInfo:" + info.toString());
        }

        // Counts a successful play as the remote user joining: stat 322, then onUserJoined with
        // the stream id as the uid.
        @Override
        public void onPlaySucc(String streamID, String channelID) {
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onPlaySucc, steamID:" + streamID + ",channel:" + channelID);
            if (mQosStats != null) {
                int errCode = 0;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("remoteUid", streamID);
                mQosStats.notifyStat(322, errCode, params);
            }

            if (eventCallBack != null) {
                eventCallBack.onUserJoined(streamID, 0);
            }
        }

        // Stops with any retCode other than 1 report stat 301 with playError 1. The app then gets
        // onUserOffline with reason 0 for a normal stop and 1 otherwise. The uid comes from
        // userStreamIdMap and is the empty string for an unknown stream.
        @Override
        public void onPlayStop(int retCode, String streamID, String channelID) {
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onPlayStop, reCode:" + retCode + ",steamID:" + streamID + ",channel:" + channelID);

            {
                if (retCode != 1) {
                    HashMap<String, Object> fb_params = new HashMap<String, Object>();
                    fb_params.put("channel", channelID);
                    fb_params.put("playError", 1);
                    mQosStats.notifyStat(301, retCode, fb_params);
                }
            }

            if (eventCallBack != null) {
                String uid = "";
                if (userStreamIdMap.containsKey(streamID))
                    uid = userStreamIdMap.get(streamID);
                int errCode = (retCode == 1) ? 0 : 1;
                if (Logger.LOG_ENABLE)
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: callback onUserOffline, uid:" + uid + ",steamID:" + streamID + ", errCode:"+errCode );


                if (mQosStats != null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("remoteUid", streamID);
                    params.put("offlineReason", errCode);
                    mQosStats.notifyStat(321, 0, params);
                }

                eventCallBack.onUserOffline(uid, errCode);
            }
        }

        @Override
        public void onCaptureVideoSize(int w, int h) {
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onCaptureVideoSize,  width:" + w + ", height:" + h);
        }

        // A size change is reported as the remote stream's first video frame: stat 318 with
        // elapsed -1, then onFirstRemoteVideoFrame. uid is null when the stream id is not in
        // userStreamIdMap.
        @Override
        public void onVideoSizeChanged(String streamID, int width, int height) {

            String uid = userStreamIdMap.get(streamID);
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onVideoSizeChanged, steamID" + streamID + "uid: " + uid + ",w:" + width + ",h:" + height);

            // onFirstRemoteVideoFrame
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("channel", mChannelName);
            params.put("uid", uid);
            params.put("width", width);
            params.put("height", height);
            params.put("elapsed", -1);
            params.put("streamId", streamID);
            mQosStats.notifyStat(318, 0, params);

            if (eventCallBack != null) {
                eventCallBack.onFirstRemoteVideoFrame(uid, width, height, 0);
            }
        }

        // Forwards each remote stream's quality to the app as RemoteVideoStats and throttles stat
        // 319 per stream. In manage-room mode it also refreshes the member list and runs the
        // silence check. A null quality gives fps and bitrate 0 and quality -1 for the first two
        // steps.
        @Override
        public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality streamQuality) {
            double videoFPS = 0.0;
            double videoBitrate = 0.0;
            double audioBitrate = 0.0;
            int quality = -1;
            if (null != streamQuality) {
                videoFPS = streamQuality.vnetFps;
                videoBitrate = streamQuality.vkbps;
                quality = streamQuality.quality;
                // The audio figure is the kit's audioBytes field, passed on under the bitrate
                // name.
                audioBitrate = streamQuality.audioBytes;

            }
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onPlayQualityUpdate, streamID:" + streamID + ",quality:" + quality + ",videoFPS:" + videoFPS + ",videoBitrate:" + videoBitrate + ",audioBitrate:" + audioBitrate);

            String uid = userStreamIdMap.get(streamID);

            if (eventCallBack != null) {
                RemoteVideoStats remoteVideoStats = new RemoteVideoStats(uid
                        , -1
                        , -1
                        , -1
                        , (int) videoBitrate
                        , (int) videoFPS
                        , -1
                        , quality);

                eventCallBack.onRemoteVideoStats(remoteVideoStats);
            }


            {
                // With no earlier report, the last time is set 61 s back so the first check
                // passes. E.g. reports at 0 s, 59 s and 61 s are sent at 0 s and 61 s.
                long lastTime = System.currentTimeMillis() - 61 * 1000;

                if (lastRemoteStatsMap.containsKey(streamID))
                    lastTime = lastRemoteStatsMap.get(streamID);

                // report at most once a minute per stream
                if ((System.currentTimeMillis() - lastTime) > 60 * 1000) {
                    {
                        lastRemoteStatsMap.put(streamID, System.currentTimeMillis());
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("channel", mChannelName);
                        params.put("uid", uid);
                        params.put("delay", -1);
                        params.put("width", -1);
                        params.put("height", -1);
                        params.put("receivedBitrate", videoBitrate);
                        params.put("videoFPS", videoFPS);
                        params.put("rxStreamType", -1);
                        params.put("streamId", streamID);
                        params.put("rxQuality", quality);

                        mQosStats.notifyStat(319, 0, params);
                    }

                }
            }

            // checkUserOffLine reads fields of streamQuality, so this path needs a non-null
            // quality. The member list is fetched on every update in this mode.
            if (QHLiveCloudConfig.getInstance().isUseManageRoom()) {
                getRoomNumberIDList();
                checkUserOffLine(streamID, streamQuality);
            }

        }

        // Drives the periodic work of a publish session. It stores the latest publish stats and
        // raises onRtcStats, sends stat 307 about once a minute, sends feedback every
        // mFeedBackStatusInterval seconds, and sends the room heartbeat.
        @Override
        public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality streamQuality) {
            if (null != streamQuality) {
                lastPublishQuality = streamQuality.quality;
                lastPublishFPS = streamQuality.vnetFps;
                lastPublishBitrate = streamQuality.vkbps;
                lastPublishAudioBitrate = streamQuality.audioBytes;
            }

            // Milliseconds are cast to int before dividing by 1000, so the figure holds for
            // sessions up to 2^31 ms, about 24.8 days.
            int duration = (int) (System.currentTimeMillis() - startPublishTime);
            duration /= 1000;
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onPublishQulityUpdate," +
                    "streamID:" + streamID +
                    ",quality:" + lastPublishQuality +
                    ",videoFPS:" + lastPublishFPS +
                    ",videoBitrate:" + lastPublishBitrate +
                    ", audioBitrate: " + lastPublishAudioBitrate);

            if (eventCallBack != null) {
                RtcStats rtcStats = new RtcStats((int) duration
                        , -1
                        , -1
                        , (int) lastPublishBitrate
                        , -1
                        , -1
                        , -1
                        , -1
                        , -1
                        , -1
                        , -1.0
                        , -1.0
                        , (int) lastPublishFPS
                        , lastPublishQuality);
                eventCallBack.onRtcStats(rtcStats);
            }

            {
                // Requires strictly more than 60 s since the last report. Because the start time
                // is backdated, the first update after construction qualifies.
                if ((System.currentTimeMillis() - mLastHeartBeatTime) > 1 * 60 * 1000L) {
                    mLastHeartBeatTime = System.currentTimeMillis();

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("channel", mChannelName);
                    params.put("totalDuration", duration);
                    params.put("txBytes", -1);
                    params.put("rxBytes", -1);
                    params.put("txKBitRate", -1);
                    params.put("rxKBitRate", -1);
                    params.put("txAudioKBitRate", -1);
                    params.put("rxAudioKBitRate", -1);
                    params.put("txVideoKBitRate", -1);
                    params.put("rxVideoKBitRate", -1);
                    params.put("cpuTotalUsage", -1);
                    params.put("cpuAppUsage", -1);

                    params.put("sentBitrate", lastPublishBitrate);
                    params.put("sentFrameRate", lastPublishFPS);
                    params.put("txQuality", lastPublishQuality);
                    params.put("rxQuality", -1);
                    params.put("streamId", streamID);
                    mQosStats.notifyStat(307, 0, params);
                }
            }

            {
                long fb_duration = System.currentTimeMillis() - lastFeedBackTime;
                // The default interval of 10 gives a check once more than 10,000 ms have passed.
                // lastFeedBackTime moves even when no feedback is sent, so timeDuration counts
                // from the last check.
                if (fb_duration > 1000 * mFeedBackStatusInterval) {
                    if ((mFeedBack != null) && !(mFeedBackOver.get())) {

                    }

                    lastFeedBackTime = System.currentTimeMillis();

                    // Context for the report: dst is the push address. Mode 3 adds the mix address
                    // and canvas size when a mix address is set; otherwise mode is 1. An exception
                    // leaves only the keys already written.
                    JSONObject rtc_ctx = new JSONObject();

                    try {
                        rtc_ctx.put("dst", QHLiveCloudConfig.getInstance().getPushAddress());

                        String mixStreamPushAddress = null;
                        int width = 0;
                        int height = 0;
                        if (mMixStreamConfig != null) {
                            mixStreamPushAddress = mMixStreamConfig.getMixStreamAddr();
                            width = mMixStreamConfig.getCanvasWidth();
                            height = mMixStreamConfig.getCanvasHeight();
                        }
                        if (!TextUtils.isEmpty(mixStreamPushAddress)) {
                            rtc_ctx.put("mode", 3);
                            rtc_ctx.put("mix_dst", mixStreamPushAddress);
                            rtc_ctx.put("out_width", width);
                            rtc_ctx.put("out_height", height);
                        } else {
                            rtc_ctx.put("mode", 1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sendQuality", lastPublishQuality);
                    params.put("sendBitrate", lastPublishBitrate);
                    params.put("sendFps", lastPublishFPS);
                    params.put("sendAudioBitRate", lastPublishAudioBitrate);
                    params.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
                    params.put("timeDuration", fb_duration);
                    params.put("rtc_ctx", rtc_ctx.toString());
                    // Sent only between publish success and the final eof feedback.
                    if ((mFeedBack != null) && !(mFeedBackOver.get())) {
                        mFeedBack.notifyFeedback(params, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                    }
                }
            }

            // The heartbeat threshold is the configured duration minus 3 s; 20 s gives 17,000 ms.
            // A duration of 3 s or less sends one on every quality update.
            if ((System.currentTimeMillis() - mLastHeartBeatTime_waterBear) > (QHLiveCloudConfig.getInstance().getHeartbeat_duration() * 1000 - 3000)) {
                mLastHeartBeatTime_waterBear = System.currentTimeMillis();
                synchronized (destoryLock) {
                    if (liveCloudConfig != null) {
                        roomUserHeartbeatToServer();
                    }
                }
            }

        }

        @Override
        public void onCaptureVideoFirstFrame() {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onCaptureVideoFirstFrame().");
        }

        @Override
        public void onRemoteCameraStatusUpdate(String streamID, int status, int reason) {
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRemoteCameraStatusUpdate， streamId: " + streamID +
                        ", status: " + status +
                        ", reason : " + reason);
        }

        // Status 1 is treated as muted; the stream id is passed as the uid.
        @Override
        public void onRemoteMicStatusUpdate(String streamID, int status, int reason) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRemoteMicStatusUpdate(). "
                    + "streamId: " + streamID
                    + ", status:" + status
                    + ",reason: " + reason);
            if (eventCallBack != null) {
                boolean muted = status == 1 ? true : false;
                Logger.i("LiveCloudInteract", "LiveCloudInteract, onUserMuteAudio: uid: " + streamID + ", muted: " + muted);
                eventCallBack.onUserMuteAudio(streamID, muted);
            }
        }

        @Override
        public void onLogWillOverwrite() {
            /**
             * 日志将要被覆盖溢出
             */
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onLogWillOverwrite ... ");
        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String streamID) {
            /**
             * 如果有其它用户向您推音频流，成功收到该用户的第一帧音频数据后回调。
             */
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRecvRemoteAudioFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String streamID) {
            /**
             *如果有其它用户向您推视频流，成功收到该用户的第一帧视频数据后回调。
             */
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRecvRemoteVideoFirstFrame， streamId: " + streamID);
        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String streamID) {
            /**
             * 本地收到远端视频数据后，播放该用户的视频流第一帧时回调。
             */

            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRenderRemoteVideoFirstFrame， streamId: " + streamID);
        }


        // Returns null for every request; the snapshot callbacks below also ignore their bitmaps.
        @Override
        public AuxData onAuxCallback(int dataRequired) {
            return null;
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bmp) {

        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bmp, ZegoRemoteViewIndex viewIndex) {

        }
    };

    /**
     * App event sink set by the full constructor; each event path checks it for null first.
     */
    private QHVCInteractiveEventHandler eventCallBack;
    /**
     * Exists only when external render was requested; destroy releases it and sets it to null.
     */
    private QHVideoRecorder mSDKVideoRecorder;
    /**
     * Read once in the no-arg constructor; its presence is checked under destoryLock before most
     * server calls.
     */
    private LiveCloudConfig liveCloudConfig;
    private QHLCQOSStats mQosStats;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    /**
     * Reads the live cloud config, which must already be set since its session id is used at once,
     * and creates stats and feedback objects tagged with that session. It then loads cloud control
     * for the feedback interval and the combine flag. Without cloud control the defaults are a 10
     * s interval and server-side combining.
     */
    public QHLiveCloudUseZego() {
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        mQosStats = new QHLCQOSStats(liveCloudConfig.getSid());
        mFeedBack = new QHLCInteractFeedback(liveCloudConfig.getSid(), "zego");
        mFeedBack.setCid(liveCloudConfig.getCid());

        frontCamera = true;
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000L;
        mLastHeartBeatTime_waterBear = System.currentTimeMillis();
        SDKInteractCloudControl sdkInteractCloudControl = SDKInteractCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (sdkInteractCloudControl != null) {
            mFeedBackStatusInterval = sdkInteractCloudControl.getStreamStatusInterval();
            // Combined task 1 selects server-side combining; any other value makes the kit mix
            // streams itself.
            mUseLiveCloudCombineStream = (sdkInteractCloudControl.getCombinedTask() == 1) ? true : false;
        }
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * Configures and starts publishing. Rate control and any configured latency mode are set
     * first, and a non-empty push address becomes the custom publish target. With server
     * combining, or without a mix address, the plain stream is published under mChannelName and
     * userID. Otherwise the kit publishes a mix stream to the configured address at the configured
     * canvas size. Torch off, mic on, the current camera side and hardware decoding follow.
     */
    private void startPublish() {
        if (mZegoAVKit == null) {
            // 防护 null 的情况
            mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
            if (Logger.LOG_ENABLE)
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, startPublish warning!! mZegoAVKit renew! mZegoAVKit: " + mZegoAVKit);
        }

        if (mZegoAVKit != null) {
            mZegoAVKit.enableRateControl(true);

            ZegoLatencyMode mode = QHLiveCloudConfig.getInstance().getZegoLatencyMode();
            if (null != mode) {
                InteractLogger.i("LiveCloudInteract", "***zegoLatencyMode:" + mode);
                mZegoAVKit.setLatencyMode(QHLiveCloudConfig.getInstance().getZegoLatencyMode());
            }

            String mixStreamUrl = null;
            int width = 0;
            int height = 0;
            if (mMixStreamConfig != null) {
                mixStreamUrl = mMixStreamConfig.getMixStreamAddr();
                width = mMixStreamConfig.getCanvasWidth();
                height = mMixStreamConfig.getCanvasHeight();
            }
            String pushStreamAddr = QHLiveCloudConfig.getInstance().getPushAddress();

            // Skipped when the push address is empty, in which case no publish config is sent.
            if (!TextUtils.isEmpty(pushStreamAddr)) {
                Map<String, Object> map = new HashMap<>();
                map.put("publish_custom_target", pushStreamAddr);
                InteractLogger.i("LiveCloudInteract", "***rtmp:" + pushStreamAddr);
                mZegoAVKit.setPublishConfig(map);
            }


            if (mUseLiveCloudCombineStream) {
                mZegoAVKit.startPublish(mChannelName, userID);
                Logger.i("Logger", " ****startPublish setupRemoteVideo,****:mChannelName:" + mChannelName + "----userID:" + userID);
            } else {
                if (!TextUtils.isEmpty(mixStreamUrl)) {
                    mZegoAVKit.setMixStreamOutputAudioConfig(1);
                    mZegoAVKit.startPublishMixStream(mChannelName, userID, mixStreamUrl, width, height, 2);
                    InteractLogger.i("LiveCloudInteract", "***mixStreamAddr:" + mixStreamUrl);
                } else {
                    mZegoAVKit.startPublish(mChannelName, userID);
                }
            }

            mZegoAVKit.enableTorch(false);

            mZegoAVKit.enableMic(true);
            mZegoAVKit.setFrontCam(frontCamera);
            ZegoAVKit.requireHardwareDecoder(true);
        } else {
            InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, startPublish failed!, ZegoAVKit is null!");
        }
    }

    /**
     * Kit user name for a uid; uid 42 becomes zego42.
     */
    private String createUserName(String publishStream) {
        return "zego" + publishStream;
    }

    /**
     * Only stores the values, which take effect on the next publish, room join or layout update.
     * Returns 0.
     */
    @Override
    public int setMixStreamInfo(QHVCInteractiveMixStreamConfig info, StreamLifeCycle type) {
        mMixStreamConfig = info;
        mStreamLifeCycle = type;
        return 0;
    }

    /**
     * Stores the room and uid, refreshes zegoUser, installs the kit callbacks and asks the kit to
     * log in. role is not used here; roles come from setClientRole. Returns 0 when loginChannel
     * returns true and -1 otherwise; onLoginChannel then carries the retCode.
     */
    @Override
    public int joinChannel(String channelID, String info, String uid, int role) {
        mChannelName = channelID;
        userID = uid;
        String userName = createUserName(userID);
        if (zegoUser == null) {
            zegoUser = new ZegoUser(userID, userName);
        } else {
            zegoUser.setUserId(userID);
            zegoUser.setUserName(createUserName(userID));
        }
        // Restarted here, so the elapsed time reported on join covers login and, for role 1, the
        // first publish.
        startLoginTime = System.currentTimeMillis();
        mZegoAVKit.setZegoLiveCallback(mZegoLiveCallback);
        mZegoAVKit.setZegoAudioRecordCallback(zegoAudioRecordCallback);
        mZegoAVKit.setZegoLiveEventCallback(zegoLiveEventCallback);
        {
            if (mQosStats != null)
                mQosStats.dotVDJoinChannel(mZegoAVKit.version(), info);
        }
        boolean loginSuc = mZegoAVKit.loginChannel(zegoUser, channelID);
        {
            // Joining the channel named by the configured SN makes this client anchor, and any
            // other channel makes it guest. An empty id keeps the previous label.
            if (!TextUtils.isEmpty(channelID)) {
                if (channelID.equals(QHLiveCloudConfig.getInstance().getSN())) {
                    mActualRoleMode = "anchor";
                } else {
                    mActualRoleMode = "guest";
                }
            }
        }
        if (Logger.LOG_ENABLE)
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do joinChannel(), uid: " + userID
                    + ", channelName: " + channelID
                    + "， loginResult: " + loginSuc);
        return loginSuc ? 0 : -1;
    }

    @Override
    public int joinChannel(String channelID, String uid, int role) {
        return joinChannel(channelID, null, uid, role);
    }

    /**
     * Clears the joined flag and empties the kit mix config. It then stops publishing and logs
     * out, in that order, and marks the leave so the following normal publish stop raises
     * onLeaveChannel. Returns 0 only when both stop and logout succeed, and -601 without a kit.
     */
    @Override
    public int leaveChannel() {
        mJoinChannelSuc.set(false);
        int ret = 0;
        if (mZegoAVKit == null) {
            return -601;
        }

        mZegoAVKit.updateMixStreamConfig(null);

        //停止推流在前，注销在后。
        boolean stopPublishSuc = mZegoAVKit.stopPublish();
        boolean logoutSuc = mZegoAVKit.logoutChannel();
        mLeaveChannle.set(true);
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("channel", mChannelName);
            mQosStats.notifyStat(309, logoutSuc ? 0 : -1, params);
        }
        if (Logger.LOG_ENABLE)
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do leaveChannel()...");
        boolean result = stopPublishSuc & logoutSuc;
        ret = (result) ? 0 : -1;
        return ret;
    }

    /**
     * Enables or disables the mic through muteLocalAudioStream, which also raises onUserMuteAudio
     * for the local uid.
     */
    @Override
    public int enableAudio() {
        return muteLocalAudioStream(false);
    }

    @Override
    public int disableAudio() {
        return muteLocalAudioStream(true);
    }

    /**
     * Turns the kit camera on or off; returns -1 rather than -601 when there is no kit.
     */
    @Override
    public int enableVideo() {
        boolean result = (mZegoAVKit != null) ? mZegoAVKit.enableCamera(true) : false;
        if (!result)
            return -1;
        else
            return 0;
    }

    @Override
    public int disableVideo() {
        boolean result = (mZegoAVKit != null) ? mZegoAVKit.enableCamera(false) : false;
        if (!result)
            return -1;
        else
            return 0;
    }

    /**
     * With external render, preview runs in mSDKVideoRecorder and 0 is returned even if the
     * recorder is missing. Otherwise the kit preview result maps to 0 or -1.
     */
    @Override
    public int startPreview() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, startPreview, uid : " + userID);
        int ret = 0;
        if (mUseExternalRender) {
            // use renderer
            if (mSDKVideoRecorder != null)
                mSDKVideoRecorder.preview();
            ret = 0;
            return ret;
        }

        if (null == mZegoAVKit)
            return -601;
        boolean result = mZegoAVKit.startPreview();
        ret = (result) ? 0 : -1;
        return ret;
    }

    /**
     * With external render this destroys the recorder and returns 0. Otherwise the kit preview
     * stops and the local view is detached even when stopping failed; the stop result gives 0 or
     * -1.
     */
    @Override
    public int stopPreview() {
        int ret = 0;
        if (mUseExternalRender) {
            // use renderer
            if (mSDKVideoRecorder != null)
                mSDKVideoRecorder.destroy();
            ret = 0;
            return ret;
        }

        if (mZegoAVKit == null)
            return -601;
        boolean result = mZegoAVKit.stopPreview();
        mZegoAVKit.setLocalView(null);

        ret = (result) ? 0 : -1;
        return ret;
    }

    /**
     * Reads a JSON object keyed by message_type_key; only type 101 is handled, storing device
     * type, width and height. Fields are read in order, so a missing width still leaves the device
     * type stored. A JSONException is printed and 0 is returned.
     */
    @Override
    public int setParameters(String option) {
        int messageType = 0;
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...setParameters....options:" + option);
        try {
            JSONObject object = new JSONObject(option);
            messageType = object != null ? object.getInt("message_type_key") : 0;
            switch (messageType) {
                case 101:
                    deviceType = object.getString("device_type_key");
                    deviceWidth = object.getInt("device_width_key");
                    deviceHeight = object.getInt("device_height_key");
                    InteractLogger.i("LiveCloudInteract", "HCM...setParameters:options" + option + ",deviceWidth:" + deviceWidth + ",deviceHeight:" + deviceHeight);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * With custom capture it returns -1 at once. External render hands the view to
     * mSDKVideoRecorder and also returns -1. Otherwise the uid replaces userID and zegoUser's id
     * and name, the view becomes the kit's local view, and the result of setting its render mode
     * decides 0 or -1.
     */
    @Override
    public int setupLocalVideo(View view, int renderMode, String userID) {
        if (mUseVideoCapture) {
            // 走自定义视频采集接口，setupLocalVideo 无效
            return -1;
        }

        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null)
                mSDKVideoRecorder.initGLSurfaceView(view);

            int ret = -1;
            return ret;
        } else {
            if (null == mZegoAVKit)
                return -601;
            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, setupLocalVideo, renderMode: " + renderMode + ",uid: " + userID);
            this.userID = userID;
            if (zegoUser == null) {
                zegoUser = new ZegoUser(this.userID, createUserName(this.userID));
            } else {
                zegoUser.setUserId(this.userID);
                zegoUser.setUserName(createUserName(this.userID));
            }

            mZegoAVKit.setLocalView(view);
            ZegoVideoViewMode videoRenderMode = getRenderMode(renderMode);
            boolean setLocalRender = mZegoAVKit.setLocalViewMode(videoRenderMode);
            if (setLocalRender) {
                return 0;
            } else {
                Logger.w("LiveCloudInteract", "LiveCloudInteract,setupLocalVideo failed! mZegoAVKit.setLocalViewMode fail!");
                return -1;
            }
        }
    }

    /**
     * Plays a remote stream into the app's frame callback instead of a view. Returns -101 without
     * external render, -102 for a null callback and -601 without a kit. The uid gets a view slot,
     * the stream plays into it, and the stream id is mapped to the uid. The play result only shows
     * in stat 317; 0 is returned regardless.
     */
    @Override
    public int setRemoteVideoExternalRender(String uid, String streamID, QHVCInteractiveRemoteVideoRenderCallback callback) {
        if (!mUseExternalRender) {
            return -101;
        }
        if (callback == null) {
            return -102;
        }

        if (null == mZegoAVKit)
            return -601;

        ZegoRemoteViewIndex index = caluViewIndex(uid);

        ZegoExternalRenderCallback mZegoExternalRenderCallback = new ZegoExternalRenderCallback() {
            @Override
            public int dequeueInputBuffer(int width, int height, int requestedSize) {
                return callback.dequeueInputBuffer(width, height, requestedSize);
            }

            @Override
            public ByteBuffer getInputBuffer(int buffer_index) {
                return callback.getInputBuffer(buffer_index);
            }

            // The size argument is not forwarded; the callback receives the uid captured when this
            // wrapper was made.
            @Override
            public void queueInputBuffer(int buffer_index, int size, int width, int height, int streamType) {
                callback.queueInputBuffer(buffer_index, uid, width, height, streamType);
            }
        };

        mZegoAVKit.setZegoExternalRenderCallback(mZegoExternalRenderCallback);
        // The slot is claimed only if the uid has none, so repeated calls reuse it.
        synchronized (viewIndexMapLock) {
            if (!viewIndexMap.containsKey(uid))
                viewIndexMap.put(uid, index);
        }
        boolean result = mZegoAVKit.startPlayStream(streamID, index);
        userStreamIdMap.put(streamID, uid);
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("channel", mChannelName);
            params.put("uid", uid);
            params.put("renderMode", "ExternalRender");
            params.put("streamId", streamID);
            mQosStats.notifyStat(317, result ? 0 : -1, params);
        }
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback callback) {
        if (mSDKVideoRecorder != null)
            mSDKVideoRecorder.setLocalVideoCallback(callback);
        return 0;
    }

    /**
     * Binds the view to the uid's slot with the mapped render mode, then plays the stream named by
     * uid into that slot, setting the view before play starts. Returns 0 only when both
     * setRemoteView and startPlayStream succeed, and -601 without a kit.
     */
    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamID) {
        if (null == mZegoAVKit) {
            InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, setupRemoteVideo failed, ZegoAVKit is null!" +
                    "  uid: " + uid +
                    ", streamId: " + streamID);
            return -601;
        }

        ZegoRemoteViewIndex index = caluViewIndex(uid);

        ZegoVideoViewMode videoRenderMode = getRenderMode(renderMode);

        mZegoAVKit.setRemoteViewMode(index, videoRenderMode);

        boolean result = mZegoAVKit.setRemoteView(index, view);
        if (Logger.LOG_ENABLE)
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, setupRemoteVideo," +
                "  uid: " + uid +
                ", streamId: " + uid +
                ", result : " + result);
        synchronized (viewIndexMapLock) {
            if (!viewIndexMap.containsKey(uid))
                viewIndexMap.put(uid, index);
        }

        // Stores the uid under itself, so play callbacks, whose stream id here is the uid, resolve
        // back to it.
        userStreamIdMap.put(uid, uid);
        //先绑定View，再开始拉流。
        boolean playSuc = mZegoAVKit.startPlayStream(uid, index);

        // A global mute set earlier also applies to this new view.
        if (muteAllRemoteVideoStreams) {
            muteRemoteVideoStream(uid, true);
        }

        return (result && playSuc) ? 0 : -1;
    }

    /**
     * Stops the uid's stream if userStreamIdMap holds it, clears and frees its slot, and reports
     * stat 321. Exceptions are printed. result stays true when there was nothing to stop, so
     * removing an unknown uid returns 0.
     */
    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        if (mZegoAVKit == null) {
            InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, removeRemoteVideo failed, ZegoAVkit is null, uid: " + uid + ", streamId: " + streamId);
            return -601;
        }
        boolean result = true;
        try {
            if (userStreamIdMap.containsKey(uid)) {
                result = mZegoAVKit.stopPlayStream(uid);
            }

            synchronized (viewIndexMapLock) {
                if (viewIndexMap.containsKey(uid)) {
                    ZegoRemoteViewIndex index = viewIndexMap.get(uid);
                    mZegoAVKit.setRemoteView(index, null);
                    viewIndexMap.remove(uid);
                }
            }

            if (Logger.LOG_ENABLE)
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, removeRemoteVideo, uid: " + uid + ", streamId: " + uid + ",result: " + result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("channel", mChannelName);
            params.put("uid", uid);
            params.put("streamId", uid);
            mQosStats.notifyStat(321, result ? 0 : -1, params);
        }
        return (result) ? 0 : -1;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        if (null == mZegoAVKit)
            return -601;
        ZegoVideoViewMode videoRenderMode = getRenderMode(renderMode);
        boolean setLocalRender = mZegoAVKit.setLocalViewMode(videoRenderMode);
        if (setLocalRender) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Claims a slot for the uid if it has none, so a mode set before setupRemoteVideo targets the
     * slot that call will reuse.
     */
    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        if (null == mZegoAVKit)
            return -601;
        ZegoRemoteViewIndex index = caluViewIndex(uid);
        ZegoVideoViewMode videoRenderMode = getRenderMode(renderMode);
        boolean result = mZegoAVKit.setRemoteViewMode(index, videoRenderMode);
        synchronized (viewIndexMapLock) {
            if (!viewIndexMap.containsKey(uid))
                viewIndexMap.put(uid, index);
        }
        return (result) ? 0 : -1;
    }

    /**
     * With external render the recorder switches cameras and 0 is returned. Otherwise frontCamera
     * flips before the kit call and stays flipped if setFrontCam returns false.
     */
    @Override
    public int switchCamera() {
        if (mUseExternalRender) {
            // use renderer
            if (mSDKVideoRecorder != null)
                mSDKVideoRecorder.switchCamera();

            int ret = 0;
            return ret;
        }

        int ret = 0;
        if (mZegoAVKit == null)
            return -601;
        frontCamera = !frontCamera;
        boolean result = mZegoAVKit.setFrontCam(frontCamera);
        ret = (result) ? 0 : -1;
        return ret;
    }

    /**
     * Maps a profile code to encode and capture size, fps, and bitrate in bits per second. Unknown
     * codes get 640x360 at 15 fps and 400000. For non-square sizes swapWidthAndHeight selects
     * portrait; e.g. 47 with swap gives 480x848, 15 fps, 610000. The config is built even without
     * a kit, in which case -601 is returned.
     */
    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        switch (profile) {
            case 30:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case 33:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(600000);
                break;
            case 38:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(800000);
                break;
            case 32:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(260000);
                break;
            case 35:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case 42:
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case 45:
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(600000);
                break;
            case 47:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(610000);
                break;
            case 48:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }

                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(930000);
                break;
            case 50:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(1130000);
                break;
            case 52:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(1710000);
                break;
            case 22:
                mZegoAvConfig.setVideoEncodeResolution(240, 240);
                mZegoAvConfig.setVideoCaptureResolution(240, 240);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(140000);
                break;
            case 23:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(240, 424);
                    mZegoAvConfig.setVideoCaptureResolution(240, 424);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(424, 240);
                    mZegoAvConfig.setVideoCaptureResolution(424, 240);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(220000);
                break;
            default:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
        }

        if (mZegoAVKit == null)
            return -601;
        // Portrait uses app orientation 0 and landscape uses 1. Square profiles follow the swap
        // flag as well.
        if (swapWidthAndHeight) {
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);

        int ret = (result) ? 0 : -1;
        return ret;
    }

    /**
     * Applies a custom size, fps and bitrate, the bitrate given in kbps (800 becomes 800000). A
     * watch device captures at the requested size; others capture at 720x1280 and set pipeline
     * scale mode 1. Orientation is 0 when width <= height, so 360x640 and 480x480 give 0 while
     * 640x360 gives 1.
     */
    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {

        if (mZegoAVKit == null)
            return -601;

        if (mZegoAvConfig == null) {
            mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        }

        mZegoAvConfig.setVideoEncodeResolution(width, height);
        if ("watch".equals(deviceType)) {
            mZegoAvConfig.setVideoCaptureResolution(width,height);
        } else {
            mZegoAvConfig.setVideoCaptureResolution(720, 1280);
            mZegoAVKit.setCapturePipelineScaleMode(1);
        }

        mZegoAvConfig.setVideoFPS(frameRate);

        mZegoAvConfig.setVideoBitrate(bitrate * 1000);

        if (width <= height) {
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }

        final boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);

        int ret = (result) ? 0 : -1;
        return ret;
    }

    /**
     * Layout clearing and dual-stream mode below are accepted and return 0.
     */
    @Override
    public int clearVideoCompositingLayout() {
        return 0;
    }

    /**
     * Muting local video turns the kit camera off; unmuting turns it back on.
     */
    @Override
    public int muteLocalVideoStream(boolean muteLocalVideo) {
        if (mZegoAVKit == null)
            return -601;
        int ret = (mZegoAVKit.enableCamera(!muteLocalVideo)) ? 0 : -1;
        return ret;
    }

    /**
     * Applies the mute to each uid holding a slot and returns the last non-zero result; results 0,
     * -1, 0 return -1. With no slots it returns 0. The flag is kept for views added later.
     */
    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        int ret = 0;
        if (viewIndexMap.size() > 0) {
            for (Entry<String, ZegoRemoteViewIndex> entry : viewIndexMap.entrySet()) {
                String uid = entry.getKey();
                int muteRet = muteRemoteVideoStream(uid, muted);
                ret = (muteRet != 0) ? muteRet : ret;
            }
        }

        muteAllRemoteVideoStreams = muted;
        return ret;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    /**
     * The cached value is updated before the kit call, and isSpeakerphoneEnabled returns it
     * whatever the kit reports.
     */
    @Override
    public int setEnableSpeakerphone(boolean enable) {
        if (mZegoAVKit == null)
            return -601;
        enableSpeakerphone = enable;
        boolean result = mZegoAVKit.setBuiltInSpeakerOn(enable);
        int ret = (result) ? 0 : -1;
        return ret;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return enableSpeakerphone;
    }

    /**
     * Same effect as adjustPlaybackSignalVolume.
     */
    @Override
    @Deprecated
    public int setSpeakerphoneVolume(int volume) {
        if (mZegoAVKit == null)
            return -601;
        mZegoAVKit.setPlayVolume(volume);

        return 0;
    }

    /**
     * smooth is ignored. interval is the number of milliseconds between reports, and a value of 0
     * or less stops them.
     */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        startCallbackAudioVolumeIndication(interval);
        return 0;
    }

    /**
     * The audio recording, mixing and mixing-position calls below do nothing and return 0.
     */
    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        return 0;
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        return 0;
    }

    @Override
    public int getAudioMixingDuration() {
        return 0;
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return 0;
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        if (mZegoAVKit == null) {
            return -601;
        }
        mZegoAVKit.setPlayVolume(volume);

        return 0;
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    /**
     * Delegates to doSetClientRole.
     */
    @Override
    public int setClientRole(int role) {
        return doSetClientRole(role);
    }

    /**
     * Final eof feedback for a session ending through a role switch. Unlike the publish-stop
     * report, it leaves out sendAudioBitRate.
     */
    private void feebackForLeaveChannel() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        long totalTime = System.currentTimeMillis() - startFeedBackTime;
        long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
        params.put("totalTime", totalTime);
        params.put("timeDuration", timeDuration);
        params.put("sendQuality", lastPublishQuality);
        params.put("sendBitrate", lastPublishBitrate);
        params.put("sendFps", lastPublishFPS);
        if (mFeedBack != null) {
            mFeedBack.notifyFeedback(params, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), true, 0);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, feebackForLeaveChannel, eof=true");
            mFeedBackOver.set(true);
        }
    }

    /**
     * Asks the server to remove this member and sends the final feedback at once, without waiting
     * for the answer. On success after a role switch it raises onChangeClientRoleSuccess and
     * clears the flag; on failure it clears the flag with no app event.
     */
    private void roomQuitToServer() {
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomQuitToServer success, roomId:" + mChannelName + ",uid:" + userID);
                if (mQosStats != null)
                    mQosStats.dotWBRoomQuit(0, System.currentTimeMillis() - startTime);
                if (mChangeRoleToStopPublish.get()) {
                    if (eventCallBack != null) {
                        eventCallBack.onChangeClientRoleSuccess(mCurrRoleMode, mOldRoleMode);
                    }
                    mChangeRoleToStopPublish.set(false);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomQuitToServer failed, errCode : " + errCode + ", errMsg:" + errMsg);
                if (mQosStats != null)
                    mQosStats.dotWBRoomQuit(errCode, System.currentTimeMillis() - startTime);
                mChangeRoleToStopPublish.set(false);
            }
        };
        ServerApi.roomQuit(mChannelName, userID, resultCallback);
        feebackForLeaveChannel();
    }

    /**
     * Records the first role, shifts the current role into old, and acts on the kit only after
     * login. Example: setClientRole(1) before joinChannel sets firstInRole to 1 and publishes
     * nothing; onLoginChannel then calls startPublish, and onPublishSucc raises
     * onJoinChannelSuccess. Role 2 after login stops publishing and lets onPublishStop quit the
     * room. Other roles only set the anchor label. Returns 0 whatever the kit does.
     */
    private int doSetClientRole(int role) {
        if (firstInRole == 0) {
            firstInRole = role;
        }
        mOldRoleMode = mCurrRoleMode;
        mCurrRoleMode = role;
        switch (role) {
            case 1:
                mActualRoleMode = "anchor";
                if (mLoginSuc.get()) {
                    startPublish();
                    mChangeRoleToPublish.set(true);
                }
                break;
            case 2:
                mActualRoleMode = "audience";
                if (mLoginSuc.get() && mZegoAVKit != null) {
                    mZegoAVKit.stopPublish();
                    mChangeRoleToStopPublish.set(true);
                }
                break;
            default:
                mActualRoleMode = "anchor";
                break;
        }
        if (mQosStats != null) {
            mQosStats.setIdentity(mActualRoleMode);
        }
        return 0;
    }

    /**
     * Logs the regions, reports stat 324 with the option built from the previous regions, then
     * stores the new ones. Before publish success it returns -1, with the regions kept for the
     * next join. With server combining the layout is sent under destoryLock and 0 is returned.
     * Otherwise the regions go to the kit as MixStreamInfo rectangles and -1 is returned.
     */
    @Override
    public int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] mixStreamRegions) {
        int ret = 0;
        if (mixStreamRegions != null && mixStreamRegions.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (QHVCInteractiveMixStreamRegion region : mixStreamRegions) {
                sb.append(" mixStreamRegions: " + region.toString());
            }
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, updateMixStreamConfig, JoinChannelSuc: " + mJoinChannelSuc + sb.toString());
        }
        if (mQosStats != null) {
            // reported with the regions stored before this update
            String userOption = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("streamLifeCycle", mStreamLifeCycle);
            params.put("userOption", userOption);
            mQosStats.notifyStat(324, 0, params);
        }
        mMixStreamRegions = mixStreamRegions;
        if (!mJoinChannelSuc.get()) {
            return -1;
        }

        if (mUseLiveCloudCombineStream) {
            synchronized (destoryLock) {
                if (liveCloudConfig != null) {
                    updateLayoutToServer(0);
                }
            }
        } else {
            if (mixStreamRegions != null) {
                MixStreamInfo[] infos = new MixStreamInfo[mixStreamRegions.length];
                for (int i = 0; i < infos.length; i++) {
                    QHVCInteractiveMixStreamRegion region = mixStreamRegions[i];
                    // Each region becomes edges from its origin and size; x 0, y 0, width 360,
                    // height 640 gives left 0, top 0, right 360, bottom 640. Null regions leave
                    // null entries.
                    if (region != null) {
                        MixStreamInfo info = new MixStreamInfo();
                        info.streamID = region.getUserID();
                        info.left = region.getX();
                        info.top = region.getY();
                        info.right = region.getX() + region.getWidth();
                        info.bottom = region.getY() + region.getHeight();
                        infos[i] = info;
                    }
                }
                if (!mUseLiveCloudCombineStream && mZegoAVKit != null) {
                    mZegoAVKit.updateMixStreamConfig(infos);
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Builds the option string from the stored config and regions. It is sent as the member option
     * for BIND_USER and as the room option otherwise. Nothing is sent once mFeedBack is null.
     */
    private void updateLayoutToServer(int currRetryTimes) {
        InteractLogger.i("LiveCloudInteract", "do updateLayoutToServer, currRetryTimes: " + currRetryTimes);
        if (mFeedBack != null) {
            String option = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
            if (mStreamLifeCycle == StreamLifeCycle.BIND_USER) {
                roomUpdateUserOptionToServer(option, currRetryTimes);
            } else {
                roomUpdateRoomOptionToServer(option, currRetryTimes);
            }
        }
    }

    /**
     * Sends the member option and reports stat 323 with the result. A failure while still joined
     * retries on a new thread after 60 s, and the retry runs even if the sleep is interrupted.
     * Attempts count from 0 and failures at counts 0 to 4 retry, so at most six attempts are made.
     */
    private void roomUpdateUserOptionToServer(final String userOption, final int currRetryTimes) {
        ServerApi.roomUpdateMemberOption(mChannelName, userID, userOption, new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomUpdateUserOptionToServer success, roomId:" + mChannelName + ",uid:" + userID);
                dotWBMixStreamInfoUpdate(userOption, 0);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUpdateUserOptionToServer failed, errCode : " + errCode + ", errMsg:" + errMsg
                        + "， roomId: " + mChannelName + ", uid: " + userID);
                dotWBMixStreamInfoUpdate(userOption, errCode);
                // retry after a minute, at most 5 times
                if (mJoinChannelSuc.get() && currRetryTimes < 5) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(60000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            roomUpdateUserOptionToServer(userOption, currRetryTimes + 1);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Room-option counterpart of roomUpdateUserOptionToServer, with the same stat and retry rule;
     * success is not logged.
     */
    private void roomUpdateRoomOptionToServer(final String roomOption, final int currRetryTimes) {
        ServerApi.roomUpdateRoomOption(mChannelName, userID, roomOption, new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                dotWBMixStreamInfoUpdate(roomOption, 0);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUpdateRoomOptionToServer failed, errCode : " + errCode + ", errMsg:" + errMsg
                        + "， roomId: " + mChannelName + ", uid: " + userID);
                dotWBMixStreamInfoUpdate(roomOption, errCode);
                // retry after a minute, at most 5 times
                if (mJoinChannelSuc.get() && currRetryTimes < 5) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(60000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            roomUpdateRoomOptionToServer(roomOption, currRetryTimes + 1);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Reports stat 323 with the stream life cycle, the option sent and the server's error code,
     * which is 0 on success.
     */
    public void dotWBMixStreamInfoUpdate(String userOption, int errCode) {
        if (mQosStats != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("streamLifeCycle", mStreamLifeCycle);
            params.put("userOption", userOption);
            mQosStats.notifyStat(323, errCode, params);
        }
    }

    /**
     * The audio profile, encryption, low-stream and stream-type settings below are ignored and
     * return 0.
     */
    @Override
    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int bitrate, int fps) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }

    /**
     * Without a kit nothing is set and 0 is returned. Otherwise the hardware-encoder request
     * follows enabled, unless the H264 hardware-encode setting in GPWebrtcSettings is 1.
     */
    @Override
    public int useHardwareEncoder(boolean enabled) {
        boolean result = true;
        if (mZegoAVKit != null) {
            if (GPWebrtcSettings.getInstance().getEnableHwEncodeH264() == 1) {
                enabled = false;//强制关闭
            }
            result = ZegoAVKit.requireHardwareEncoder(enabled);
        }
        return result ? 0 : -1;
    }

    /**
     * Forwards recorded audio while an app callback is set; setAudioFrameCallback turns kit
     * recording on and off to match.
     */
    private ZegoAudioRecordCallback zegoAudioRecordCallback = new ZegoAudioRecordCallback() {
        @Override
        public void onAudioRecordCallback(byte[] buff, int len, int samplingRate, int channelCount) {
            if (null != mAudioFrameCallback) {
                mAudioFrameCallback.onAudioFrame(buff, len, samplingRate, channelCount);
            }
        }
    };

    /**
     * Live events are received and ignored.
     */
    private ZegoLiveEventCallback zegoLiveEventCallback = new ZegoLiveEventCallback() {
        @Override
        public void onLiveEvent(int event, HashMap<String, String> info) {

        }
    };

    /**
     * A non-null callback enables kit audio recording and null disables it. The callback is stored
     * even without a kit.
     */
    @Override
    public int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback audioFrameCallback) {
        if (null != audioFrameCallback) {
            if (mZegoAVKit != null)
                mZegoAVKit.enableAudioRecord(true);
        } else {
            if (mZegoAVKit != null)
                mZegoAVKit.enableAudioRecord(false);
        }
        mAudioFrameCallback = audioFrameCallback;
        return 0;
    }

    /**
     * Read on every captured frame by zegoAudioPrepCallback2, which is installed only after
     * publish success.
     */
    private QHVCInteractiveLocalAudioCallback mLocalAudioCallback;

    @Override
    public int setLocalAudioFrameCallback(QHVCInteractiveLocalAudioCallback callback) {
        mLocalAudioCallback = callback;
        return 0;
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    /**
     * Enables or disables the mic and raises onUserMuteAudio for the local uid whatever the kit
     * returned. Returns -601 without a kit.
     */
    @Override
    public int muteLocalAudioStream(boolean muted) {
        if (mZegoAVKit == null)
            return -601;

        int ret = (mZegoAVKit.enableMic(!muted)) ? 0 : -1;
        if (Logger.LOG_ENABLE)
            Logger.i("LiveCloudInteract", "LiveCloudInteract, muteLocalAudioStream: " + muted + ", result : " + ret);

        if(eventCallBack!=null){
            Logger.i("LiveCloudInteract", "LiveCloudInteract, onUserMuteAudio: uid: " + userID + ", muted: " + muted);
            eventCallBack.onUserMuteAudio(userID, muted);
        }
        return ret;
    }

    /**
     * Mutes all remote audio by turning the kit speaker off.
     */
    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        if (mZegoAVKit == null)
            return -601;

        int ret = (mZegoAVKit.enableSpeaker(!muted)) ? 0 : -1;

        if (Logger.LOG_ENABLE)
            Logger.i("LiveCloudInteract", "LiveCloudInteract, muteAllRemoteAudioStreams: " + (!muted) + ", result : " + ret);
        return ret;
    }

    /**
     * Looks the id up in viewIndexMap, whose keys are uids, and toggles audio of the stream in
     * that slot. Returns -1 when it has no slot or the kit returns non-zero.
     */
    @Override
    public int muteRemoteAudioStream(String streamId, boolean muted) {
        if (mZegoAVKit == null)
            return -601;

        int ret = -1;

        if (viewIndexMap.containsKey(streamId)) {
            ZegoRemoteViewIndex index = viewIndexMap.get(streamId);
            int activateCode = mZegoAVKit.activateAudioPlayStream(index.code, !muted);

            ret = (activateCode == 0) ? 0 : -1;
            if (Logger.LOG_ENABLE)
                Logger.i("LiveCloudInteract", "LiveCloudInteract,index.code:" + index.code + ", muteLocalAudioStream: " + (!muted) + ", result : " + ret);
        }
        return ret;
    }

    /**
     * Toggles video of the stream in the uid's slot. Returns -1 when the uid has no slot or the
     * kit returns non-zero.
     */
    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        if (mZegoAVKit == null)
            return -601;

        int ret = -1;

        if (viewIndexMap.containsKey(uid)) {
            ZegoRemoteViewIndex index = viewIndexMap.get(uid);
            int activateCode = mZegoAVKit.activateVideoPlayStream(index.code, !muted);

            ret = (activateCode == 0) ? 0 : -1;
            if (Logger.LOG_ENABLE)
                Logger.i("LiveCloudInteract", "LiveCloudInteract,index.code:" + index.code + ", muteRemoteVideoStream: " + (!muted) + ", result : " + ret);
        }
        return ret;
    }

    /**
     * Connection, headset and headset-preference calls are accepted and ignored.
     */
    @Override
    public void monitorConnectionEvent(boolean enabled) {
    }

    @Override
    public void monitorHeadsetEvent(boolean enabled) {
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean enabled) {

    }

    @Override
    public void setPreferHeadset(boolean enabled) {
    }

    /**
     * Log settings and the native handle below are not applied; they return 0.
     */
    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    /**
     * Returns null for any parameter.
     */
    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }

    /**
     * The sound-effect calls below do nothing and return 0.
     */
    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return 0;
    }

    @Override
    public int stopEffect(int soundId) {
        return 0;
    }

    @Override
    public int stopAllEffects() {
        return 0;
    }

    @Override
    public int pauseEffect(int soundId) {
        return 0;
    }

    @Override
    public int pauseAllEffects() {
        return 0;
    }

    @Override
    public int resumeEffect(int soundId) {
        return 0;
    }

    @Override
    public int resumeAllEffects() {
        return 0;
    }

    @Override
    public int setEffectsVolume(double volume) {
        return 0;
    }

    @Override
    public int setVolumeOfEffect(int soundId, double volume) {
        return 0;
    }

    @Override
    public double getEffectsVolume() {
        return 0;
    }

    @Override
    public int preloadEffect(int soundId, String filePath) {
        return 0;
    }

    @Override
    public int unloadEffect(int soundId) {
        return 0;
    }

    /**
     * Tears the engine down under destoryLock. The volume timer is stopped and awaited before the
     * kit is released. The shared kit manager is uninitialized and the live callback detached,
     * then the stats session is stopped and destroyed. Finally the recorder is released, mix
     * settings and the stream map cleared, and mFeedBack dropped. isDestory then blocks later
     * member-list fetches.
     */
    @Override
    public void destroy() {
        synchronized (destoryLock) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do QHLiveCloudUseZego.destroy()..");

            cancelAudioVolumeIndication();

            QHLiveCloudZegoMananger.getInstance().uninit();

            if (mZegoAVKit != null) {
                mZegoAVKit.setZegoLiveCallback((ZegoLiveCallback) null);
                mZegoAVKit = null;
            }
            if (liveCloudConfig != null) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
                Stats.sessionStop(liveCloudConfig.getSid());
                Stats.sessionDestroy(liveCloudConfig.getSid());
            }

            mZegoAvConfig = null;
            mVideoSource = null;
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.destroy();
                mSDKVideoRecorder = null;
            }
            if (userStreamIdMap != null) {
                userStreamIdMap.clear();
            }
            mMixStreamConfig = null;
            mMixStreamRegions = null;

            mFeedBack = null;
            isDestory = true;
        }
    }

    /**
     * Picks a view slot for a uid without claiming it. An empty map gives First, and a uid that
     * already has a slot keeps it. Otherwise the first unused slot in allViewIndex is returned;
     * with First and Second taken, a new uid gets Third. With all twenty in use it returns Ninth.
     */
    private ZegoRemoteViewIndex caluViewIndex(String uid) {
        if (viewIndexMap.size() == 0) {
            return ZegoRemoteViewIndex.First;
        } else {
            if (viewIndexMap.containsKey(uid)) {
                return viewIndexMap.get(uid);
            } else {
                for (int i = 0; i < allViewIndex.length; i++) {
                    if (viewIndexMap.containsValue(allViewIndex[i])) {
                        continue;
                    } else {
                        return allViewIndex[i];
                    }
                }
            }
            return ZegoRemoteViewIndex.Ninth;
        }
    }

    /**
     * Render mode 1 is aspect fill; 2 and 3 are aspect fit. Any other value logs a warning and
     * uses aspect fill.
     */
    private ZegoVideoViewMode getRenderMode(int renderMode) {
        ZegoVideoViewMode viewMode = ZegoVideoViewMode.ScaleAspectFill;
        switch (renderMode) {
            case 1:
                viewMode = ZegoVideoViewMode.ScaleAspectFill;
                break;
            case 2:
                viewMode = ZegoVideoViewMode.ScaleAspectFit;
                break;
            case 3:
                viewMode = ZegoVideoViewMode.ScaleAspectFit;
                break;
            default:
                viewMode = ZegoVideoViewMode.ScaleAspectFill;
                Logger.w("LiveCloudInteract", "LiveCloudInteractinput renderMode error! use default!");
        }
        return viewMode;
    }

    /**
     * Starts one fixed-rate volume task, first run after 100 ms. Intervals below 10 ms are raised
     * to 10, and 0 or less cancels instead. A call while a task is running keeps the existing
     * schedule, so changing the interval needs a cancel first.
     */
    private void startCallbackAudioVolumeIndication(int interval) {
        if (interval <= 0) {
            cancelAudioVolumeIndication();
            return;
        }
        if (interval < 10)
            interval = 10;

        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            // do doOnAudioVolumeIndication
                            doOnAudioVolumeIndication();
                        }
                    }, 100, interval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Builds one volume entry for the local user, followed by one per uid with a view slot. Each
     * level is scaled by 2.55, so 40 becomes 102, and the entries are reported with total volume
     * -1.
     */
    private void doOnAudioVolumeIndication() {

        if (eventCallBack == null)
            return;

        if (mZegoAVKit == null)
            return;

        ArrayList<QHVCInteractiveEventHandler.AudioVolumeInfo> infoList = new ArrayList<>();
        float sound_localUser = mZegoAVKit.getCaptureSoundLevel();

        QHVCInteractiveEventHandler.AudioVolumeInfo audioVolumeInfo_0 = new QHVCInteractiveEventHandler.AudioVolumeInfo(userID, (int) (((float) sound_localUser) * 2.55)); // [0,100] --> [0,255]
        infoList.add(audioVolumeInfo_0);

        synchronized (viewIndexMapLock) {
            for (String uid : viewIndexMap.keySet()) {
                ZegoRemoteViewIndex index = viewIndexMap.get(uid);
                float sound = mZegoAVKit.getRemoteSoundLevel(index);
                QHVCInteractiveEventHandler.AudioVolumeInfo audioVolumeInfo = new QHVCInteractiveEventHandler.AudioVolumeInfo(uid, (int) (((float) sound) * 2.55)); // [0,100] --> [0,255]
                infoList.add(audioVolumeInfo);
            }
        }

        QHVCInteractiveEventHandler.AudioVolumeInfo[] results = new QHVCInteractiveEventHandler.AudioVolumeInfo[infoList.size()];
        results = infoList.toArray(results);
        eventCallBack.onAudioVolumeIndication(results, -1);
    }

    /**
     * Shuts the timer down and waits, with no practical time limit, for a running task to finish.
     * It then clears the field so the next start creates a new timer.
     */
    private void cancelAudioVolumeIndication() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, cancelAudioVolumeIndication success!! ");
        }
    }

    /**
     * Registers this member with the server along with push, pull and mix addresses. The option
     * goes as the room option for BIND_ROOM and as the user option otherwise. On success with
     * server combining the layout is pushed right away, then the callback runs. On failure the
     * callback gets the error and the app gets onError(3601, errCode).
     */
    private void roomJoinToServer(final String optionInfo, final RoomJoinCallback roomJoinCallback) {
        String pushAddress = QHLiveCloudConfig.getInstance().getPushAddress();
        String pullAddress = QHLiveCloudConfig.getInstance().getPullAddress();
        String userOption = (mStreamLifeCycle == StreamLifeCycle.BIND_ROOM) ? "" : optionInfo;
        String mixStreamPushAddress = getMixStreamPushAddress();
        String roomOption = (mStreamLifeCycle == StreamLifeCycle.BIND_ROOM) ? optionInfo : "";
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (mQosStats != null)
                    mQosStats.dotWBRoomJoin(0, optionInfo, mActualRoleMode, System.currentTimeMillis() - startTime);
                if (mUseLiveCloudCombineStream) {
                    updateLayoutToServer(0);
                }
                if (roomJoinCallback != null) {
                    roomJoinCallback.onJoinSuccess();
                }
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomJoinToServer success, roomId:" + mChannelName + ",uid:" + userID);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (mQosStats != null)
                    mQosStats.dotWBRoomJoin(errCode, optionInfo, mActualRoleMode, System.currentTimeMillis() - startTime);
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomJoinToServer failed, errCode : " + errCode + ", errMsg:" + errMsg
                        + "， roomId: " + mChannelName + ", uid: " + userID);
                if (roomJoinCallback != null) {
                    roomJoinCallback.onJoinFailed(errCode, errMsg);
                }
                if (eventCallBack != null) {
                    eventCallBack.onError(3601, errCode);
                }
            }
        };
        ServerApi.roomJoin(mChannelName, userID, pushAddress, pullAddress, userOption, "zego", mixStreamPushAddress, roomOption, resultCallback);
    }

    /**
     * Mix push address from the config, or the empty string when there is no config or no address.
     */
    private String getMixStreamPushAddress() {
        String address = "";
        if (mMixStreamConfig != null) {
            address = mMixStreamConfig.getMixStreamAddr();
            if (TextUtils.isEmpty(address)) {
                address = "";
            }
        }
        InteractLogger.i("LiveCloudInteract", "MixStreamPushAddress****address:" + address);
        return address;
    }

    /**
     * Maps kit stop codes 2 to 10, 105 and 106 to the interface's codes: 4 becomes -202, 7 becomes
     * 112 and 10 becomes -205. Every other code comes back unchanged, which onPublishStop relies
     * on to detect unmapped ones.
     */
    private int getErrorCode(int retCode) {
        int errCode = retCode;
        switch (retCode) {
            case 2:
                errCode = -200;
                break;
            case 3:
                errCode = -201;
                break;
            case 4:
                errCode = -202;
                break;
            case 5:
                errCode = -203;
                break;
            case 6:
                errCode = -204;
                break;
            case 7:
                errCode = 112;
                break;
            case 8:
                errCode = -206;
                break;
            case 9:
                errCode = -207;
                break;
            case 10:
                errCode = -205;
                break;
            case 105:
                errCode = -209;
                break;
            case 106:
                errCode = -210;
                break;
            default:
                break;
        }
        return errCode;
    }

    /**
     * Key renewal is accepted and ignored.
     */
    @Override
    public int renewChannelKey(String channelKey) {
        return 0;
    }
}
