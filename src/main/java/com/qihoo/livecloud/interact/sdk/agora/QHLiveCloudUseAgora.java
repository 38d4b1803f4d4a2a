/*
 * Adapts the interactive-engine interface to the Agora RtcEngine. Most public methods convert
 * string user IDs to ints, check for an engine and forward the call. initHandler builds the engine
 * event handler, which turns engine callbacks into QHVCInteractiveEventHandler calls, often posted
 * to the UI thread. Those callbacks also feed cached send-side stats into QoS dots, periodic
 * feedback and ServerApi room calls (join, heartbeat, layout update, quit). The join flag, role,
 * cached stats and mix-stream settings are shared by caller threads, engine callbacks, timers and
 * retry threads. Calls run in this order: construct, joinChannel, then leaveChannel, then destroy.
 * A broadcaster's publishing and server room join start from onJoinChannelSuccess.
 */
package com.qihoo.livecloud.interact.sdk.agora;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant.StreamLifeCycle;
import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalAudioCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.interact.api.QHVCInteractiveRemoteVideoRenderCallback;
import com.qihoo.livecloud.interact.interactsdk.GPVideoProfile;
import com.qihoo.livecloud.interact.interactsdk.QHLCInteractFeedback;
import com.qihoo.livecloud.interact.interactsdk.QHLCQOSStats;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudInteractEngine;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.interact.sdk.agora.extend.AudioVideoPreProcessing;
import com.qihoo.livecloud.interact.sdk.agora.extend.StubStreamingClient;
import com.qihoo.livecloud.interact.sdk.agora.mediaio.QHVCRemoteVideoHelper;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Stats;

import io.agora.rtc.Constants;
import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.live.LiveTranscoding.AudioSampleRateType;
import io.agora.rtc.live.LiveTranscoding.TranscodingUser;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InteractEngine 接口，agora 实现类
 */
public class QHLiveCloudUseAgora implements QHLiveCloudInteractEngine {

    // infrared camera
    private final static String DEVICETYPE_KEY = "device_type_key";
    /**
     * setParameters reads this JSON key to pick out device-type messages. All other parameter
     * strings go to the engine unchanged.
     */
    private final static String MESSAGETYPE_KEY = "message_type_key";
    /**
     * Only a message type equal to this value makes setParameters store the accompanying device
     * type.
     */
    private final static int INFRARED_MESSAGETYPE_KEY = 101;
    
    /**
     * Created in the public constructor and set back to null by destroy. Most wrappers return -1
     * when it is null.
     */
    private RtcEngine mRtcEngine = null;
    /**
     * Fetched once from the engine in the constructor. Every effect wrapper returns -1, or 0 for
     * the volume getter, while it is null.
     */
    private IAudioEffectManager mAudioEffectMananger = null;
    private String mChannelName;
    /**
     * The string user ID given to joinChannel. It is sent to every ServerApi room call and
     * replaces uid 0 in volume and network-quality reports.
     */
    private String myUid;
    private Context mContext = null;
    private boolean mUseExternalRender = false;

    private QHVCInteractiveEventHandler mEngineEventHandler;
    private QHVCInteractiveMixStreamConfig mMixStreamConfig;
    private QHVCInteractiveMixStreamRegion[] mMixStreamRegions;

    /**
     * Time of the last QoS heartbeat dot. The private constructor moves it back 60 s so the first
     * onRtcStats after creation sends a heartbeat at once.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    /**
     * Time of the last server room heartbeat, compared in onRtcStats against the configured
     * heartbeat duration.
     */
    private long mLastHeartBeatTime_waterBear = System.currentTimeMillis();
    /**
     * Latest converted stats from onRtcStats. Error 18 forwards it as a leave,
     * feebackForLeaveChannel reads its tx bitrate and leaveChannel reports it with the leave
     * result; it is null until the first stats arrive.
     */
    private QHVCInteractiveEventHandler.RtcStats lastRtcStats;
    /**
     * Keyed by the engine's int uid. It holds the last time remote video stats were dotted for
     * that user, so each user is reported at most once a minute.
     */
    private HashMap<Integer, Long> lastRemoteStatsMap = new HashMap<>();

    /**
     * Role last passed to doSetClientRole, compared with Constants.CLIENT_ROLE_BROADCASTER to
     * decide on publishing, feedback and server room calls.
     */
    private int mCurrRoleMode;
    /**
     * Role held before the latest doSetClientRole, handed to onChangeClientRoleSuccess.
     */
    private int mOldRoleMode;

    /**
     * Latest send bitrate and frame rate from onLocalVideoStats, used by feedback, heartbeat dots
     * and converted RtcStats.
     */
    private int mCurrSentBitrate;
    private int mCurrSentFrameRate;
    /**
     * Latest audio send bitrate from onRtcStats, used only by feedback.
     */
    private int mCurrSentAudioBitrate;
    /**
     * Send and receive quality for the local user only, filtered in onNetworkQuality.
     */
    private int mCurrTxQuality;
    private int mCurrRxQuality;

    private QHLCQOSStats mQosStats;

    /**
     * Set to true by onJoinChannelSuccess. Set to false by onLeaveChannel and destroy. It blocks a
     * second joinChannel, defers merge-stream setup, chooses the setClientRole path and stops
     * server retry loops once the user is out of the channel.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);

    /**
     * Single-thread scheduler that repeats connection-lost notifications. It is non-null only
     * between autoCallbackOnConnectionLost and cancelCallbackOnConnectionLost.
     */
    private ScheduledExecutorService mExecutorService = null;
    /**
     * Counts connection-lost notifications since the last cancel. Notifications are posted only
     * while the count stays below MAX_CALLBACK_CONNECTIONLOST_TIMES, so at most 7 per outage.
     */
    private AtomicInteger mAutoOnConnectionLostTimes = new AtomicInteger(0);
    private final int MAX_CALLBACK_CONNECTIONLOST_TIMES = 8;

    /**
     * Created lazily by initAudioVideoPreProcess when an audio frame callback is first set;
     * deregistered in destroy.
     */
    private AudioVideoPreProcessing mPreProcessing;

    private IRtcEngineEventHandler mRtcHandler;
    private LiveCloudConfig liveCloudConfig;
    /**
     * Per user ID: 1 after removeRemoteVideo, 0 after a Surface-based setupRemoteVideo. A value of
     * 1 lets the next Surface setup replay onFirstRemoteVideoFrame from stored sizes.
     */
    private HashMap<String, Integer> mNeedOnFirstRemoteVideoFrame = new HashMap<String, Integer>();
    /**
     * First remote frame width and height per user ID, saved by onFirstRemoteVideoFrame for the
     * replay in autoCallbackFirstRemoteVideoFrame.
     */
    private HashMap<String, Point> mRemoteVideoRectMap = new HashMap<String, Point>();
    /**
     * Set from a message-type-101 setParameters call. The value "watch" makes startPreview force
     * the G722 audio codec.
     */
    private String deviceType = "";

    /**
     * Either "anchor" or "audience", set by doSetClientRole. It is the identity label in feedback
     * and QoS stats.
     */
    private String mActualRoleMode = "anchor";

    // for feedback
    private int mFeedBackStatusInterval = 0;
    /**
     * True means mixing is done by the server from layout options sent through ServerApi. False
     * means Agora transcoding and an extra publish URL. Cloud control can clear it in the private
     * constructor.
     */
    private boolean mUseLiveCloudCombineStream = true;
    QHLCInteractFeedback mFeedBack;
    /**
     * startFeedBackTime marks join success and gives feedback totalTime. lastFeedBackTime marks
     * the last periodic feedback and gives timeDuration.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * True suppresses periodic feedback. Join success clears it and the final leave feedback sets
     * it again.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);

    /**
     * Receives audio frame callbacks; created together with mPreProcessing and attached to it
     * once.
     */
    private StubStreamingClient mStreamingClient = null;

    // for mergestream
    private StreamLifeCycle mStreamLifeCycle = StreamLifeCycle.BIND_ROOM;

    // 用户出入事件
    private List<String> userList = new ArrayList<>();
    /**
     * Polls the room member list every 5 s, but only in managed-room mode after the engine reports
     * a user offline.
     */
    private Timer mCheckUserTimer;
    private Map<String, Integer> checkOffLineList = new HashMap<>();
    /**
     * Users the server list shows as gone. The poll timer stops once it contains every uid in
     * agroaOffLineUserList.
     */
    private List<String> offLineUserList = new ArrayList<>();
    /**
     * Uids the engine reported offline in managed-room mode. onUserJoined removes a uid again when
     * that user comes back.
     */
    private List<String> agroaOffLineUserList =new ArrayList<>();
    private TimerTask mCheckUserTask;
    /**
     * The first successful member-list fetch only seeds userList. Later fetches are compared with
     * it to raise join and offline events.
     */
    private boolean isFirstGetRoomNumberIDList = true;
    /**
     * Offline reason from the most recent engine report, reused when the server list diff raises
     * onUserOffline.
     */
    private int userOfflineReason = 0;
    /**
     * Shared setup for the public constructor: reads the sid and cid config, creates the feedback
     * reporter and applies cloud-control settings.
     */
    private QHLiveCloudUseAgora() {
    	InteractLogger.e("LiveCloudInteract", "LiveCloudInteract****QHLiveCloudUseAgora   mRtcEngine****");
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();

        // Dated 60 s into the past so onRtcStats sends the first QoS heartbeat right away.
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;
        mLastHeartBeatTime_waterBear = System.currentTimeMillis();

        mFeedBack = new QHLCInteractFeedback(liveCloudConfig.getSid(), "agora");

        mFeedBack.setCid(liveCloudConfig.getCid());

        // If the cloud-control JSON yields null, the defaults stay: interval 0, which becomes 10
        // below, and server-side combining.
        SDKInteractCloudControl cloudControlConfig =
                SDKInteractCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (cloudControlConfig != null) {
            mFeedBackStatusInterval = cloudControlConfig.getStreamStatusInterval();
            int combinedTask = cloudControlConfig.getCombinedTask();
            // Only a combinedTask of exactly 1 keeps server-side combining; any other value
            // switches to Agora transcoding.
            mUseLiveCloudCombineStream = (combinedTask == 1);
        }

        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(RtcEngine.getSdkVersion());
            InteractLogger.e("LiveCloudInteract", "LiveCloudInteract,  RtcEngine.getSdkVersion():" + RtcEngine.getSdkVersion());
        }

        // An interval under 1 s, including a missing one, becomes 10 s, so periodic feedback goes
        // out at most every 10 s by default.
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * Builds the engine for the given app ID. initHandler must run first so that mRtcHandler
     * exists when it is passed to RtcEngine.create.
     */
    public QHLiveCloudUseAgora(Context context, String appId, boolean useExternalRender, QHVCInteractiveEventHandler handler,final QHLCQOSStats qosStats) {
        this();

        initHandler(handler);

        mUseExternalRender = useExternalRender;
        mContext = context;
        // A creation exception is logged and not rethrown, leaving mRtcEngine null.
        try {
            mRtcEngine = RtcEngine.create(context, appId, mRtcHandler);
        }catch (Exception e){
            e.printStackTrace();
            InteractLogger.e("LiveCloudInteract", e.getMessage());
        }

        // The engine log file is set only when a shared log directory is configured.
        if (!TextUtils.isEmpty(LogEntry.getLogDir())) {
            mRtcEngine.setLogFile(getLogPath());

        }
        mAudioEffectMananger = mRtcEngine.getAudioEffectManager();
        // qosStats is dereferenced right away, so callers must pass a non-null instance.
        mQosStats = qosStats;
        mQosStats.setNativeVersion(RtcEngine.getSdkVersion());
        mQosStats.setIdentity(mActualRoleMode);
    }

    /**
     * Builds the engine log path by appending "agora_log" directly to the log directory string,
     * then "/rtc.log". For a log dir of "/sdcard/logs/" it returns
     * "/sdcard/logs/agora_log/rtc.log", creating the folder and file if needed. A failed file
     * creation is printed and the path is still returned.
     */
    private String getLogPath() {
        String dir = LogEntry.getLogDir() + "agora_log";
        InteractLogger.i("LiveCloudInteract", "agora log save path:" + dir);
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File rtcFile = new File(dir + File.separator +"rtc.log");
        if (!rtcFile.exists()) {
            try {
                rtcFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir + File.separator + "rtc.log";
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Creates the preprocessing object and streaming client on first use. Registration happens
     * only when the client is first created, so later calls change nothing.
     */
    private void initAudioVideoPreProcess() {
        if (mPreProcessing == null) {
            mPreProcessing = new AudioVideoPreProcessing();
        }
        if (mStreamingClient == null) {
            mStreamingClient = new StubStreamingClient();
            mPreProcessing.setStreamingClient(mStreamingClient);
            mPreProcessing.registerPreProcessing();
        }
    }

    /**
     * Builds the engine event handler that all engine callbacks go through. Some events are
     * forwarded straight to the caller's handler on the engine's thread and others are posted with
     * GPThreadTools.runOnUiThread. Many also update cached stats or start server calls.
     */
    private void initHandler(QHVCInteractiveEventHandler handler) {
        mEngineEventHandler = handler;

        mRtcHandler = new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(final String channel, int uid, final int elapsed) {
            	// Re-enables periodic feedback for the new session.
            	mFeedBackOver.set(false);
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onJoinChannelSuccess, uid: " + uid + ", streamID: "+ QHLiveCloudConfig.getInstance().getStreamId() +",channel:"+ channel + ", elapsed: " + elapsed);

                mJoinChannelSuc.set(true);
                startFeedBackTime = System.currentTimeMillis();

                // Only a broadcaster starts publishing. The plain push URL is added first, then
                // transcoding is configured before the transcoded merge URL is added, then the
                // server room join and an initial feedback follow. An audience member joins
                // without any server room call.
                if (mCurrRoleMode == Constants.CLIENT_ROLE_BROADCASTER) {
                    addPublishStream();
                    setLiveTranscodingToAgora();
                    addMergeStreamToAgora();

                    // merge stream config info to server
                    String mergeOptionInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
                    // With Agora transcoding the server receives an empty merge option, so it is
                    // given no layout to combine.
                    if (!mUseLiveCloudCombineStream) {
                        mergeOptionInfo = "";
                    }
                	roomJoinToServer(mergeOptionInfo, null);

                    if (mFeedBack != null) {
                        mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                    }
                }

                // Reports a join result of 0 with the engine's elapsed time. Failures reach the
                // same dot from onError with elapsed -1.
                mQosStats.dotVDJoinChannelResult(0, elapsed);
                final String strUid = String.valueOf(uid);
                if (handler != null) {
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onJoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }

            }

            @Override
            public void onRejoinChannelSuccess(final String channel, int uid, final int elapsed) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRejoinChannelSuccess, uid: " + uid + ", streamID: "+ QHLiveCloudConfig.getInstance().getStreamId()+",channel:"+ channel + ", elapsed: " + elapsed);
                // A rejoin ends the outage, so repeated connection-lost notifications stop and the
                // counter resets.
                cancelCallbackOnConnectionLost();

                final String strUid = String.valueOf(uid);
                if (handler != null) {
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onRejoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }
            }

            @Override
            public void onWarning(int warn) {
                if (handler != null) {
                    handler.onWarning(warn);
                }
            }

            @Override
            public void onError(int err) {
                // Error codes fall into three groups. 17, 101, 102, 109 and 110 become a failed
                // join dot with infoType 3601. 18 becomes a stat plus a leave notification.
                // Anything else becomes a stat with infoType 3602. The handler always receives
                // onError(infoType, err) afterwards.
                int infoType = 3602;
                switch (err) {
                    case 17:
                    case 101:
                    case 102:
                    case 109:
                    case 110:
                        mQosStats.dotVDJoinChannelResult(err, -1);
                        infoType = 3601;
                        break;
                    case 18:
                        mQosStats.notifyStat(301, err, null);
                        if (handler != null){
                            // Error 18 also reports a leave with the last cached stats, which is
                            // null if no onRtcStats has arrived yet.
                            handler.onLeaveChannel(lastRtcStats);
                        }
                        break;
                    default:
                        mQosStats.notifyStat(301, err, null);
                        infoType = 3602;
                        break;
                }
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract,onError, errType: " + infoType +", errCode: " + err + ",channel:" + mChannelName);

                if (handler != null) {
                    handler.onError(infoType, err);
                }
            }

            @Override
            public void onCameraReady() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onCameraReady();
                        }
                    }
                });
            }
            @Override
            public void onVideoStopped() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onVideoStopped();
                        }
                    }
                });
            }

            @Override
            public void onAudioQuality(int uid, int quality, short delay, short lost) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onAudioQuality, uid:" + uid + ",quality:" + quality + ",delay:" + delay + ",lost:" + lost);

                if (handler != null) {
                    String strUID = String.valueOf(uid);
                    handler.onAudioQuality(strUID, quality, delay, lost);
                }
            }

            @Override
            public void onLeaveChannel(RtcStats stats) {
                if ( stats != null ){
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onLeaveChannel, channel: "+ mChannelName
                            +", totalDuration: "+ stats.totalDuration + ", txBytes:" + stats.txBytes + ",rxBytes:"+ stats.rxBytes
                            + ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate + ",txAudioKBitRate:" + stats.txAudioKBitRate
                            + ",rxAudioKBitRate:" + stats.rxAudioKBitRate + ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate
                            + ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:"+ stats.cpuAppUsage);
                }

                // The join flag is cleared even when stats are null. The handler hears about the
                // leave only when stats are present.
                mJoinChannelSuc.set(false);
                if (stats != null) {
                    QHVCInteractiveEventHandler.RtcStats rtcStats = new QHVCInteractiveEventHandler.RtcStats(stats.totalDuration, stats.txBytes, stats.rxBytes,
                            stats.txKBitRate, stats.rxKBitRate, stats.txAudioKBitRate, stats.rxAudioKBitRate,
                            stats.txVideoKBitRate, stats.rxVideoKBitRate, stats.users, stats.cpuTotalUsage,
                            stats.cpuAppUsage, mCurrSentFrameRate, mCurrTxQuality);
                    if (handler != null) {
                        handler.onLeaveChannel(rtcStats);
                    }
                }
            }

            @Override
            public void onRtcStats(RtcStats stats) {
                if (stats == null) {
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onRtcStatus error, stats is null!!");
                    return;
                }

                // Combines engine stats with the frame rate and tx quality cached from other
                // callbacks, so those two fields lag by up to one callback interval.
                QHVCInteractiveEventHandler.RtcStats rtcStats = new QHVCInteractiveEventHandler.RtcStats(stats.totalDuration, stats.txBytes, stats.rxBytes,
                        stats.txKBitRate, stats.rxKBitRate, stats.txAudioKBitRate, stats.rxAudioKBitRate,
                        stats.txVideoKBitRate, stats.rxVideoKBitRate, stats.users, stats.cpuTotalUsage,
                        stats.cpuAppUsage, mCurrSentFrameRate, mCurrTxQuality);

                // Cached for the periodic and final feedback, which have no other source for audio
                // bitrate.
                mCurrSentAudioBitrate = stats.txAudioKBitRate;
                if (handler != null) {
                    handler.onRtcStats(rtcStats);
                    // lastRtcStats is refreshed only when a handler is set.
                    lastRtcStats = rtcStats;
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRtcStats, " + rtcStats.toString());
                }

                // Runs on every stats callback but sends only for broadcasters whose feedback
                // interval has passed.
                feedbackForRtcStats();

                // The server room heartbeat fires 3 s before the configured period runs out. With
                // a heartbeat duration of 30 it is sent on the first stats callback more than
                // 27000 ms after the previous one.
                if ( System.currentTimeMillis() - mLastHeartBeatTime_waterBear > QHLiveCloudConfig.getInstance().getHeartbeat_duration() * 1000 - 3000) {
                    mLastHeartBeatTime_waterBear = System.currentTimeMillis();
                    roomUserHeartbeatToServer();
                }

                // QoS heartbeat at most once per 60 s, carrying the cached send bitrate, frame
                // rate and both quality values.
                if (System.currentTimeMillis() - mLastHeartBeatTime > 1 * 60 * 1000) {
                    mLastHeartBeatTime = System.currentTimeMillis();
                    mQosStats.dotVDHeartbeat(rtcStats, mCurrSentBitrate, mCurrSentFrameRate, mCurrTxQuality, mCurrRxQuality);
                }
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                StringBuffer vols = new StringBuffer();
                QHVCInteractiveEventHandler.AudioVolumeInfo[] infos = new QHVCInteractiveEventHandler.AudioVolumeInfo[speakers.length];
                for (int i = 0; i < speakers.length; i++ ) {
                    String uid = String.valueOf(speakers[i].uid);
                    // The code treats uid 0 as the local speaker and reports it under the string
                    // user ID from joinChannel.
                    if (speakers[i].uid == 0) {
                        uid = myUid;
                    }
                    infos[i] = new QHVCInteractiveEventHandler.AudioVolumeInfo(uid, speakers[i].volume);
                    vols.append(" "+uid+":");
                    vols.append(speakers[i].volume);
                }

                if (handler != null) {
                    handler.onAudioVolumeIndication(infos, totalVolume);
                }
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

                String strUid = String.valueOf(uid);
                // Because && binds tighter than ||, the cached qualities are updated for uid 0 or
                // for a uid whose text equals myUid. All other users' values are forwarded but not
                // cached.
                if (uid == 0 || !TextUtils.isEmpty(strUid) && strUid.equals(myUid)) {
                    mCurrTxQuality = txQuality;
                    mCurrRxQuality = rxQuality;
                }
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onNetworkQuality, uid:" + uid + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);

                if (handler != null) {
                    handler.onNetworkQuality(strUid, txQuality, rxQuality);
                }
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                if (mQosStats != null) {
                    HashMap<String, Object> extraInfo = new HashMap<String, Object>();
                    extraInfo.put("remoteUid", uid);
                    mQosStats.notifyStat(322, 0, extraInfo);
                }
                if (handler != null) {
                    String strUid = String.valueOf(uid);
                    handler.onUserJoined(strUid, elapsed);
                }

                // In managed-room mode a join refreshes the server member list. It also drops the
                // uid from both offline lists, so a returning user no longer holds the poll timer
                // open.
                if(QHLiveCloudConfig.getInstance().isUseManageRoom()){
                    getRoomNumberIDList();
                    agroaOffLineUserList.remove("" + uid);
                    offLineUserList.remove("" + uid);
                }
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onUserJoined()!! ");
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract:onUserOffline, channel: "+ mChannelName
                        + ",uid: " + uid + ",reason: " + reason);

                final String strUid = String.valueOf(uid);

                if (mQosStats != null) {
                    HashMap<String, Object> extraInfo = new HashMap<String, Object>();
                    extraInfo.put("remoteUid", uid);
                    extraInfo.put("offlineReason", reason);
                    mQosStats.notifyStat(321, 0, extraInfo);
                }
                // In managed-room mode the engine's offline report is not forwarded. The uid and
                // reason are recorded and 5 s polling starts, and the handler hears of the
                // departure from updateUserList once the server list no longer has the user.
                if(QHLiveCloudConfig.getInstance().isUseManageRoom()){
                    startCheckUserOffLine();
                    agroaOffLineUserList.add("" + uid);
                    userOfflineReason = reason;
                }else{
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onUserOffline(strUid, reason);
                            }
                        }
                    });
                }
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onUserMuteAudio,uid:"+uid+",muted:"+muted);

                String strUid = String.valueOf(uid);
                if (handler != null) {
                    handler.onUserMuteAudio(strUid, muted);
                }
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onUserMuteVideo,uid:"+uid+",muted:"+muted);

                String strUid = String.valueOf(uid);
                if (handler != null) {
                    handler.onUserMuteVideo(strUid, muted);
                }
            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onUserEnableVideo,uid:"+uid+",enabled:"+enabled);

                String strUid = String.valueOf(uid);
                if (handler != null) {
                    handler.onUserEnableVideo(strUid, enabled);
                }
            }

            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
            	if (stats == null) {
            		return;
            	}
            	String strUid = String.valueOf(stats.uid);
                QHVCInteractiveEventHandler.RemoteVideoStats remoteVideoStats = new QHVCInteractiveEventHandler.RemoteVideoStats(strUid,
                        stats.delay, stats.width, stats.height, stats.receivedBitrate, stats.rendererOutputFrameRate, stats.rxStreamType, -1);
                if (handler != null) {
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onRemoteVideoStats, channel: "+ mChannelName + remoteVideoStats.toString());
                    handler.onRemoteVideoStats(remoteVideoStats);
                }

                // send remote video statistic info to server
                long lastStateTimeStamp = System.currentTimeMillis() - 61 * 1000;
                // With no earlier entry the start time is set 61 s back, so the first stats for a
                // user are dotted at once. After that a user is dotted only when more than 60000
                // ms have passed.
                if (lastRemoteStatsMap.containsKey(stats.uid)) {
                    lastStateTimeStamp = lastRemoteStatsMap.get(stats.uid);
                }

                if (System.currentTimeMillis() - lastStateTimeStamp > 1 * 60 * 1000) {
                    lastRemoteStatsMap.put(stats.uid, System.currentTimeMillis());
                	mQosStats.dotVDOnRemoteVideoStats(remoteVideoStats);
                }
            }

            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
            	if (stats == null) {
            		return;
            	}
                // Cached for heartbeat dots, feedback and the frame rate inside converted
                // RtcStats.
                mCurrSentBitrate = stats.sentBitrate;
                mCurrSentFrameRate = stats.sentFrameRate;

                if (handler != null) {
                    QHVCInteractiveEventHandler.LocalVideoStats localVideoStats = new QHVCInteractiveEventHandler.LocalVideoStats(stats.sentBitrate, stats.sentFrameRate, 0);
                    handler.onLocalVideoStats(localVideoStats);
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onLocalVideoStats, channel: "+ mChannelName + localVideoStats.toString());
                }
            }

            @Override
            public void onFirstRemoteVideoFrame(int uid, final int width, final int height, final int elapsed) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onFirstRemoteVideoFrame, channel: " + mChannelName
                        + ",uid:" + uid + ",width:" + width + ",height:" + height + ",elapsed:" + elapsed);

                final String strUid = String.valueOf(uid);

                mQosStats.dotVDOnFirstRemoteVideoFrame(strUid, width, height, elapsed);

                // Stored so that a later Surface-based setupRemoteVideo after removeRemoteVideo
                // can replay this event with the same size.
                mRemoteVideoRectMap.put(strUid, new Point(width, height));

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onFirstRemoteVideoFrame(strUid, width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onFirstLocalVideoFrame(final int width, final int height, final int elapsed) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onFirstLocalVideoFrame, width: " + width + ",height:" + height + ",elapsed: " + elapsed);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onFirstLocalVideoFrame(width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            	InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onFirstRemoteVideoDecoded, uid: " + uid + ",w:" + width + ",h:" + height + ",elapsed:" + elapsed);
            	final String strUid = String.valueOf(uid);
            	GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onFirstRemoteVideoDecoded(strUid, width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onConnectionLost() {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onConnectionLost()... channel: " + mChannelName);
                mQosStats.notifyStat(312, 0, null);
                // The immediate notification counts toward the limit. The scheduler then repeats
                // it until a rejoin, leaveChannel or destroy cancels it.
                doOnConnectionLost(false);
                autoCallbackOnConnectionLost();
            }

            @Override
            public void onConnectionInterrupted() {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: onConnectionInterrupted(), channel: " + mChannelName);
                mQosStats.notifyStat(313, 0, null);
                if (handler != null) {
                    handler.onConnectionInterrupted();
                }
            }

            @Override
            public void onAudioMixingFinished() {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onAudioEffectFinished。 ");
                if (handler != null) {
                    handler.onAudioMixingFinished();
                }
            }

            @Override
            public void onAudioEffectFinished(int i) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onAudioEffectFinished, soundId: " + i);
                if (handler != null) {
                    // Effect completion is reported through the same handler method as mixing
                    // completion, and the sound ID is dropped.
                    handler.onAudioMixingFinished();
                }
            }


            @Override
            public void onAudioRouteChanged(int i) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onAudioRouteChanged, routing: " + i);
            }

            @Override
            public void onFirstLocalAudioFrame(int elapsed) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onFirstLocalAudioFrame, elapsed: " + elapsed);
            }

            @Override
            public void onFirstRemoteAudioFrame(int i, int i1) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onFirstRemoteAudioFrame, uid: " + i + " ，elapsed： " + i1);
            }

            @Override
            public void onStreamPublished(String s, int i) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onStreamPublished, url: " + s + ",error: " + i);
            }

            @Override
            public void onStreamUnpublished(String s) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onStreamUnpublished, url: " + s);
            }

            @Override
            public void onTranscodingUpdated() {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onTranscodingUpdated..... ");
            }

            @Override
            public void onClientRoleChanged(int i, int i1) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, onClientRoleChanged, oldRole: " + i + ", newRole:" + i1);
            }
        };
    }

    /**
     * Periodic broadcaster feedback. It sends once more than mFeedBackStatusInterval seconds have
     * passed since the last send; with the 10 s default, a stats callback at 10001 ms sends. The
     * stamp moves forward even when sending is suppressed because feedback is over.
     */
    private void feedbackForRtcStats() {

        if (mCurrRoleMode != Constants.CLIENT_ROLE_BROADCASTER) {
            return;
        }

        long sinceLastFeedBack = System.currentTimeMillis() - lastFeedBackTime;
        if (sinceLastFeedBack > mFeedBackStatusInterval * 1000) {
            lastFeedBackTime = System.currentTimeMillis();

            HashMap<String, Object> params = new HashMap<String, Object>();
            JSONObject rtcContextObj = new JSONObject();
            try {
                // If the pull address cannot be added, the rtc_ctx field is sent as an empty JSON
                // object.
                rtcContextObj.put("dst", QHLiveCloudConfig.getInstance().getPullAddress());
            }catch (Exception e){
                e.printStackTrace();
            }

            params.put("sendQuality", mCurrTxQuality);
            params.put("sendBitrate", mCurrSentBitrate);
            params.put("sendFps", mCurrSentFrameRate);
            params.put("sendAudioBitRate", mCurrSentAudioBitrate);
            // totalTime counts from join success and timeDuration from the previous periodic send,
            // both in milliseconds.
            params.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
            params.put("timeDuration", sinceLastFeedBack);
            params.put("rtc_ctx", rtcContextObj.toString());

            if (mFeedBack != null && !mFeedBackOver.get()) {
                mFeedBack.notifyFeedback(params, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
            }
        }
    }

    /**
     * Sends the closing feedback with the end flag set, then marks feedback over so periodic sends
     * stop until the next join success.
     */
    private void feebackForLeaveChannel() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        long totalTime = System.currentTimeMillis() - startFeedBackTime;
        long lastTime = System.currentTimeMillis() - lastFeedBackTime;

        params.put("totalTime", totalTime);
        params.put("timeDuration", lastTime);
        params.put("sendQuality", mCurrTxQuality);
        if (lastRtcStats != null) {
            // sendBitrate here is the total tx rate from the last RtcStats, not the video send
            // bitrate used in periodic feedback. It is left out when no stats have arrived.
            params.put("sendBitrate", lastRtcStats.txKBitRate);
        }
        params.put("sendFps", mCurrSentFrameRate);
        params.put("sendAudioBitRate", mCurrSentAudioBitrate);

        if (mFeedBack != null) {
            mFeedBack.notifyFeedback(params, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), true, 0);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, feebackForLeaveChannel, eof=true");
            mFeedBackOver.set(true);
        }
    }
    @Override
    public int setMixStreamInfo(QHVCInteractiveMixStreamConfig interactiveMixStreamConfig, StreamLifeCycle streamLifeCycle) {
        // Stores the mix config and lifecycle for later joins, transcoding and server option
        // routing. If already joined, it tries to add the merge URL at once, which does nothing in
        // server-combine mode; the return is always 0.
        mMixStreamConfig = interactiveMixStreamConfig;
        mStreamLifeCycle = streamLifeCycle;
        if (mJoinChannelSuc.get()) {
            addMergeStreamToAgora();
        }
        return 0;
    }

    private void addPublishStream() {
        // Publishes the configured push address without transcoding; skipped when the address is
        // empty or the engine is null.
        String normalPullAddr = QHLiveCloudConfig.getInstance().getPushAddress();

        if (mRtcEngine != null && !TextUtils.isEmpty(normalPullAddr)) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, addPublishStreamUrl: " + normalPullAddr + ", transcodingEnabled: false");
            mRtcEngine.addPublishStreamUrl(normalPullAddr, false);
        }
    }

    /**
     * Removes the plain push URL that addPublishStream added.
     */
    private void removePublishStream() {
        String normalPullAddr = QHLiveCloudConfig.getInstance().getPushAddress();

        if (mRtcEngine != null && !TextUtils.isEmpty(normalPullAddr)){
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, removePublishStreamUrl: " + normalPullAddr);
            mRtcEngine.removePublishStreamUrl(normalPullAddr);
        }
    }

    /**
     * Adds the mix address as a transcoded publish URL. It returns -1 in server-combine mode or
     * when the engine or address is missing, -2 without a mix config and -3 before join success.
     * Otherwise it returns the engine's result.
     */
    private int addMergeStreamToAgora() {
        if (mUseLiveCloudCombineStream) {
            return -1;
        }

        int result = -1;

        if (mMixStreamConfig == null) {
            return -2;
        }

        if (!mJoinChannelSuc.get()) {
            return -3;
        }

        String mergeStreamPushAddress = mMixStreamConfig.getMixStreamAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(mergeStreamPushAddress)) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, addPublishStreamUrl: " + mergeStreamPushAddress + ",transcodingEnabled: true");
            result = mRtcEngine.addPublishStreamUrl(mergeStreamPushAddress, true);
        }

        InteractLogger.i("LiveCloudInteract", "addPublishStreamUrl: " + mergeStreamPushAddress + ", result : " + result);
        return result;
    }

    /**
     * Removes the transcoded mix URL; does nothing in server-combine mode or without a config.
     */
    private void removeMergeStreamForAgora() {
        if ( mUseLiveCloudCombineStream ){
            return;
        }

        if (mMixStreamConfig != null) {
            String mergeStreamPushAddress = mMixStreamConfig.getMixStreamAddr();
            if (mRtcEngine != null && !TextUtils.isEmpty(mergeStreamPushAddress)) {
                mRtcEngine.removePublishStreamUrl(mergeStreamPushAddress);
            }
        }
    }

    /**
     * Builds an Agora LiveTranscoding from the mix config and the regions set by
     * updateMixStreamConfig, then applies it. It returns -1 in server-combine mode, without a
     * config or without an engine.
     */
    private int setLiveTranscodingToAgora() {
        if (mUseLiveCloudCombineStream) {
            return -1;
        }

        int nRet = -1;

        if (mMixStreamConfig != null) {
            LiveTranscoding transcoding = new LiveTranscoding();

            transcoding.width = mMixStreamConfig.getCanvasWidth();
            transcoding.height = mMixStreamConfig.getCanvasHeight();
            transcoding.videoBitrate = mMixStreamConfig.getVideoBitrate();
            transcoding.videoFramerate = mMixStreamConfig.getVideoFps();
            // GOP in frames is the I-frame interval times the frame rate; an interval of 2 at 15
            // fps gives 30.
            transcoding.videoGop = mMixStreamConfig.getIframeInterval() * mMixStreamConfig.getVideoFps();


            // 48000 and 32000 map to their own constants. Every other rate, such as 16000, becomes
            // 44100.
            if (mMixStreamConfig.getAudioSampleRate() == 48000) {
                transcoding.audioSampleRate = AudioSampleRateType.TYPE_48000;
            } else if (mMixStreamConfig.getAudioSampleRate() == 32000) {
                transcoding.audioSampleRate = AudioSampleRateType.TYPE_32000;
            } else {
                transcoding.audioSampleRate = AudioSampleRateType.TYPE_44100;
            }

            transcoding.audioBitrate = mMixStreamConfig.getAudioBitrate();
            transcoding.audioChannels = mMixStreamConfig.getAudioNumsChannel();
            transcoding.backgroundColor = getMergeStreamBackgroundColor();

            // Without regions only canvas, video and audio settings are applied and no users are
            // placed.
            if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
                TranscodingUser user = null;
                for (QHVCInteractiveMixStreamRegion region : mMixStreamRegions) {
                    user = new TranscodingUser();
                    // A non-numeric region user ID becomes uid 0 through strUid2int.
                    user.uid = strUid2int(region.getUserID());
                    user.x = region.getX();
                    user.y = region.getY();
                    user.width = region.getWidth();
                    user.height = region.getHeight();
                    // Region z-order is shifted up by one, so a region with z-order 0 is sent as
                    // 1.
                    user.zOrder = region.getzOrder() + 1;
                    user.alpha = (float)region.getAlpha();

                    transcoding.addUser(user);
                }
            }
            if (mRtcEngine != null) {
                nRet = mRtcEngine.setLiveTranscoding(transcoding);
            }
        }

        return nRet;
    }

    /**
     * Parses the configured color as hex after removing a leading '#', so "#FF0000" gives
     * 16711680. A missing config, a null string or a parse failure gives 0.
     */
    private int getMergeStreamBackgroundColor() {
        if (mMixStreamConfig != null) {
            String colorStr = mMixStreamConfig.getBackgroundColor();
            if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {
                colorStr = colorStr.substring(1, colorStr.length());
            }
            try {
                // 颜色值为十六进制
                return Integer.parseInt(colorStr, 16);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 加入房间
     * @param channelName   房间名
     * @param info          扩展信息，可传null
     * @param userID   用户ID
     * @param channelNo     场次切换
     * @return
     */
    @Override
    public int joinChannel(String channelName, String info, String userID, int channelNo) {

        // The token comes from shared config, not from the caller.
        String tokenString = QHLiveCloudConfig.getInstance().getToken();

        // Channel name and uid are stored before any check, so they change even when this call
        // returns an error.
        mChannelName = channelName;
        myUid = userID;

        int uidTemp = 0;

        // The engine needs an int uid. A user ID such as "abc" returns -101 and nothing is joined.
        try {
            uidTemp = Integer.parseInt(userID);
        }catch (Exception e){
            e.printStackTrace();
            InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, joinChannel failed, uid transform to int failed, use Agora!");
            return -101;
        }

        // Only onJoinChannelSuccess sets the flag, so this check blocks calls made after the
        // engine has confirmed a join.
        if ( mJoinChannelSuc.get() ) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, call joinChannel, but mJoinChannelSuc is TRUE, return!!");
            return -2;
        }
        int loginResult = -1;
        if (mRtcEngine != null) {
            // Limits video payload on every join. The G722 codec is forced only when the shared
            // config holds a channel number above 0.
            mRtcEngine.setParameters("{\"che.video.maxVideoPayload\":1200}");
            if ( QHLiveCloudConfig.getInstance().getChannelNo() > 0 ){
                mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"G722\"}");
            }

            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, joinChannel(), uidTemp: " + uidTemp);
            // This is the engine's immediate return code. Join success arrives later through
            // onJoinChannelSuccess.
            loginResult = mRtcEngine.joinChannel(tokenString, channelName, info, uidTemp);
        }

        if ( mQosStats != null ) {
            mQosStats.dotVDJoinChannel(RtcEngine.getSdkVersion(), info);
        }
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do joinChannel(), uid: " + userID + ", channelName: " + channelName + "， loginResult: " + loginResult);
        return loginResult;
    }

    /**
     * 加入房间
     * @param channelName   房间名
     * @param userID   用户ID
     * @param channelNo     场次切换
     * @return
     */
    @Override
    public int joinChannel(String channelName, String userID, int channelNo) {
        // Delegates with an empty info string.
        return joinChannel(channelName, "", userID, channelNo);
    }

    /**
     * 离开房间
     * @return
     */
    @Override
    public int leaveChannel() {
        // Asks the engine to leave and stops connection-lost notifications. For a broadcaster it
        // then removes both publish URLs, quits the server room and sends the closing feedback.
        // The leave result is dotted only when stats were seen.
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.leaveChannel();
        }
        // No rejoin follows a leave, so the lost-connection reports stop here.
        cancelCallbackOnConnectionLost();

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do leaveChannel(), channel: " + mChannelName);

        if (mCurrRoleMode == Constants.CLIENT_ROLE_BROADCASTER) {
            removePublishStream();
            removeMergeStreamForAgora();
            roomQuitToServer();

            feebackForLeaveChannel();
        }

        if(lastRtcStats != null){
            mQosStats.dotVDLeaveChannelResult(nRet, lastRtcStats);
        }

        return nRet;
    }

    /**
     * 开启音频
     * @return
     */
    @Override
    public int enableAudio() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do enableAudio(), channel: " + mChannelName);
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.enableAudio();
        }
        return nRet;
    }

    /**
     * 停止音频
     * @return
     */
    @Override
    public int disableAudio() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do disableAudio(), channel: " + mChannelName);
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.disableAudio();
        }
        return nRet;
    }

    /**
     *  开启视频
     * @return
     */
    @Override
    public int enableVideo() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do enableVideo(), channel: " + mChannelName);
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.enableVideo();
        }
        return nRet;
    }

    /**
     *  停止视频
     * @return
     */
    @Override
    public int disableVideo() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do disableVideo(), channel: " + mChannelName );
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.disableVideo();
        }
        return nRet;
    }

    /**
     *  开启关闭视频
     * @param enabled 是否开启本地摄像头推流
     * @return
     */
    @Override
    public int enableLocalVideo(boolean enabled) {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do enableLocalVideo(), enabled: " + enabled + " , channel: " + mChannelName );
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.enableLocalVideo(enabled);
        }
        return nRet;
    }

    /**
     *  开启、关闭本地音频采集
     * @param enabled 是否开启
     * @return
     */
    @Override
    public int enableLocalAudio(boolean enabled) {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do enableLocalAudio(), enabled: " + enabled + " , channel: " + mChannelName );
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.enableLocalAudio(enabled);
        }
        return nRet;
    }
    /**
     *  启动视频预览
     * @return
     */
    @Override
    public int startPreview() {
        // Device-specific parameters are applied before preview starts; only a "watch" device type
        // changes anything.
        setConfigure();
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.startPreview();
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: startPreview()..., result: " + nRet);
        return nRet;
    }

    /**
     *  停止视频预览
     * @return
     */
    @Override
    public int stopPreview() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.stopPreview();
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: stopPreview()...");
        return nRet;
    }

    /**
     * Forces the G722 codec only when setParameters has recorded the device type "watch".
     */
    private void setConfigure() {
        if ("watch".equals(deviceType)) {
            mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"G722\"}");
            return;
        }
    }

    /**
     *  设置参数
     * @return
     */
    @Override
    public int setParameters(String var) {

        // Every string is passed to the engine whatever the JSON outcome. A JSONException from
        // non-JSON text or a missing message_type_key is printed and skips device-type detection.
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: setParameters: var: " + var);
        int nRet = -1;
        try {
            JSONObject obj = new JSONObject(var);


            int messageType = 0;
            if (obj != null) {
                messageType = obj.getInt(MESSAGETYPE_KEY);
            }

            // Only message type 101 stores the device type. A missing device_type_key throws
            // inside the try, and the existing deviceType is kept.
            if (messageType == INFRARED_MESSAGETYPE_KEY) {
                deviceType = obj.getString(DEVICETYPE_KEY);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mRtcEngine != null) {
            nRet = mRtcEngine.setParameters(var);
        }
        return nRet;
    }

    @Override
    public String getParameter(String key, String param) {
        // Returns an empty string when there is no engine.
        if (mRtcEngine != null) {
            return mRtcEngine.getParameter(key, param);
        }
        return "";
    }

    @Override
    public int setLogFile(String strPath) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setLogFile(strPath);
        }
        return nRet;
    }

    @Override
    public int setLogFilter(int level) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setLogFilter(level);
        }
        return nRet;
    }

    /**
     * 配置本地渲染对象
     * @param v 本地渲染对象
     * @param mode RENDER_MODE_HIDDEN\RENDER_MODE_FIT\RENDER_MODE_ADAPTIVE
     * @param userID 本地用户ID
     * @return
     */
    @Override
    public int setupLocalVideo(View v, int mode, String userID) {

        // Binds a SurfaceView to the local uid. It returns -101 for a non-numeric ID, -102 for any
        // other view type and -1 without an engine.
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: setupLocalVideo, renderMode: " + mode + ", uid: " + userID);
        int uid = 0;
        int nRet = -1;
        try {
            uid = Integer.parseInt(userID);
        }catch (Exception e){
            return -101;
        }

        if (v instanceof SurfaceView) {
            SurfaceView surfaceV = (SurfaceView) v;
            if (mRtcEngine != null) {
                nRet = mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceV, mode, uid));
            }
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: setupLocalVideo, result: " + nRet);
        }else{
            return  -102;
        }

        return nRet;
    }

    /**
     *
     * @param object  远端渲染对象
     * @param mode RENDER_MODE_HIDDEN\RENDER_MODE_FIT\RENDER_MODE_ADAPTIVE
     * @param userID 远端用户ID
     * @param streamID 远端流id，未设置
     * @return
     */
    @Override
    public int setupRemoteVideo(Object object, int mode, String userID, String streamID) {
        // A SurfaceView is bound through a VideoCanvas. A Surface gets a renderer helper fed I420
        // byte buffers for that uid. Only the SurfaceView branch assigns nRet, so the Surface path
        // and unknown object types return -1.
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract,setupRemoteVideo, uid:" + userID + ",renderMode: "+ mode + ",streamId:" + streamID);
        int nRet = -1;
        int uid = 0;
        try {
            uid = Integer.parseInt(userID);
        }catch (Exception e){
            return -101;
        }

        if (object instanceof SurfaceView) {
            SurfaceView v = (SurfaceView) object;
            if (mRtcEngine != null) {
                nRet = mRtcEngine.setupRemoteVideo(new VideoCanvas(v, mode, uid));
            }
        }else if(object instanceof Surface){
            Surface surface = (Surface)object;
            QHVCRemoteVideoHelper videoHelper = new QHVCRemoteVideoHelper(mContext, surface);
            videoHelper.init(null);
            videoHelper.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            videoHelper.setPixelFormat(MediaIO.PixelFormat.I420);

            mRtcEngine.setRemoteVideoRenderer(uid, videoHelper);

            // The replay check must come before the flag is reset to 0. Only a Surface setup that
            // follows removeRemoteVideo replays the first-frame event.
            autoCallbackFirstRemoteVideoFrame(userID);
            mNeedOnFirstRemoteVideoFrame.put(userID, new Integer(0));
        }

        return nRet;
    }

    /**
     * Replays onFirstRemoteVideoFrame on the caller's thread with elapsed 0. This happens only
     * when the user's flag is 1 and a positive size was stored. After removeRemoteVideo("123") and
     * a stored 640x360 frame, a Surface setup for "123" calls onFirstRemoteVideoFrame("123", 640,
     * 360, 0).
     */
    private void autoCallbackFirstRemoteVideoFrame(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        int needRun = 0;
        if (mNeedOnFirstRemoteVideoFrame.containsKey(uid)) {
            needRun = mNeedOnFirstRemoteVideoFrame.get(uid);
        }

        if (needRun == 1) {
            int width = 0, height = 0;
            Point rect = null;
            if (mRemoteVideoRectMap.containsKey(uid)) {
                rect = mRemoteVideoRectMap.get(uid);
            }

            if (rect != null) {
                width = rect.x;
                height = rect.y;
            }

            if (width > 0 && height > 0 && mEngineEventHandler != null) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:onFirstRemoteVideoFrame(SDK auto callback), channel: " + mChannelName
                        + ",uid:" + uid + ",width:" + width + ",height:" + height + ",elapsed:0");

                mEngineEventHandler.onFirstRemoteVideoFrame(uid, width, height, 0);
            }
        }
    }

    @Override
    public int removeRemoteVideo(String streamID, String uid) {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: removeRemoteVideo, channel: " + mChannelName + ", streamId: " + streamID + ", uid: " + uid);

        int nRet = 1;

        // This sets the replay flag and leaves the engine untouched.
        mNeedOnFirstRemoteVideoFrame.put(uid, new Integer(1));

        return nRet;
    }

    @Override
    public int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback surfaceRender) {

        return 0;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamID, QHVCInteractiveRemoteVideoRenderCallback surfaceRender) {
        return 0;
    }

    /**
     *
     * @param mode RENDER_MODE_HIDDEN\RENDER_MODE_FIT\RENDER_MODE_ADAPTIVE
     * @return
     */
    @Override
    public int setLocalRenderMode(int mode) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setLocalRenderMode(mode);
        }
        return nRet;
    }

    /**
     *
     * @param userID 远端用户ID
     * @param mode RENDER_MODE_HIDDEN\RENDER_MODE_FIT\RENDER_MODE_ADAPTIVE
     * @return
     */
    @Override
    public int setRemoteRenderMode(String userID, int mode) {
        int uid = 0;
        int nRet = -1;
        try {
            // Non-numeric IDs return -101 before the engine is called.
            uid = Integer.parseInt(userID);
        }catch (Exception e){
            return -101;
        }

        if (mRtcEngine != null) {
            nRet = mRtcEngine.setRemoteRenderMode(uid, mode);
        }
        return nRet;
    }

    /**
     * 前后摄像头切换
     * @return
     */
    @Override
    public int switchCamera() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.switchCamera();
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: do switchCamera()...., result : " + nRet);
        return nRet;
    }

    /**
     * setVideoProfile
     * @param mode VideoProfile 枚举类型
     * @param swapWidthAndHeight
     * @return
     */
    @Override
    public int setVideoProfile(int mode, boolean swapWidthAndHeight) {
        int nRet = -1;

        if (mRtcEngine != null) {
            nRet = mRtcEngine.setVideoProfile(mode, swapWidthAndHeight);
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: setVideoProfile, profile: " + mode + ", swapWidthAndHeight: " + swapWidthAndHeight);

        // Looks up the matching GPVideoProfile after the engine call; the engine result is what is
        // returned.
        GPVideoProfile videoProfile = GPVideoProfile.getVideoProfile(mode, swapWidthAndHeight);
        videoProfile.getEncoderBitrate();
        return nRet;
    }

    private void setVideoStartBitrate(int bitrate) {
        // Start bitrates below 300 are raised to 300, so 200 becomes
        // {"che.video.startVideoBitRate": 300}. The string goes through this class's
        // setParameters, where the JSON check finds no message type.
        if ( bitrate < 300 ){
            bitrate = 300;
        }
        setParameters(String.format("{\"che.video.startVideoBitRate\": %d}", bitrate));
        if ( mRtcEngine != null ){
            mRtcEngine.setVideoQualityParameters(true);
        }


    }

    /**
     * 设置画面数据参数，分辨率，帧率，码率
     * @param width
     * @param height
     * @param frameRate
     * @param bitRate
     * @return
     */
    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitRate) {

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: setVideoProfileEx, width: " + width + ", height: " + height + ", frameRate: " + frameRate + ", bitrate: " + bitRate);
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet =  mRtcEngine.setVideoProfile(width, height, frameRate, bitRate);
        }
        return nRet;
    }

    /**
     * 停止\恢复视频数据上传，其实是只是静音操作，并非停止
     * @param mute
     * @return
     */
    @Override
    public int muteLocalVideoStream(boolean mute){
        int result = -1;

        if ( mRtcEngine != null ){
            result = mRtcEngine.muteLocalVideoStream(mute);
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: muteLocalVideoStream, muted: " + mute + ",channel: " + mChannelName + ", uid: " + myUid);
        return result;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean mute){
        int nRet = -1;
         if ( mRtcEngine != null ){
            nRet = mRtcEngine.muteAllRemoteVideoStreams(mute);
        }

        return nRet;
    }

    @Override
    public void monitorConnectionEvent(boolean enabled){
    }

    /**
     * 设置是否监听有线耳机连接断开事件
     * @param enabled
     */
    @Override
    public void monitorHeadsetEvent(boolean enabled) {
        if (mRtcEngine != null) {
            mRtcEngine.monitorHeadsetEvent(enabled);
        }
    }

    /**
     * 设置是否监听蓝牙连接断开事件
     * @param enabled
     */
    @Override
    public void monitorBluetoothHeadsetEvent(boolean enabled) {
        if (mRtcEngine != null) {
            mRtcEngine.monitorBluetoothHeadsetEvent(enabled);
        }
    }

    /**
     * 设置是否默认使用外放扬声器
     * @param enabled True为使用外放扬声器播放，false则相反
     * @return
     */
    @Override
    public int setEnableSpeakerphone(boolean enabled) {

        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setEnableSpeakerphone(enabled);
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: setEnableSpeakerphone, enabled: " + enabled + ",result: " + nRet);
        return nRet;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        boolean ret = false;
        if (mRtcEngine != null) {
            ret = mRtcEngine.isSpeakerphoneEnabled();
        }
        return ret;
    }

    @Override
    @Deprecated
    public int setSpeakerphoneVolume(int volume) {
        int nRet = -1;
        if (mRtcEngine != null) {
            // The deprecated speaker volume maps to playback signal volume, the same call
            // adjustPlaybackSignalVolume makes.
            nRet = mRtcEngine.adjustPlaybackSignalVolume(volume);
        }
        return nRet;
    }


    /**
     *  设置录音采集系统的音量
     * @param volume 录音采集系统的音量
     * @return
     */
    @Override
    public int adjustRecordingSignalVolume(int volume) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.adjustRecordingSignalVolume(volume);
        }
        return nRet;
    }

    /**
     * 设置本地音量
     * @param volume 音量
     * @return
     */
    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.adjustPlaybackSignalVolume(volume);
        }
        return nRet;
    }

    /**
     * 设置是否回调本地音量信息
     * @param interval time interval (ms) between two consecutive volume indications, ≤ 0 disables it
     * @param smooth smoothing factor of the audio volume indicator
     * @return
     */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.enableAudioVolumeIndication(interval, smooth, false);
        }
        return nRet;
    }

    /**
     * 录音
     * @param filePath recording file path
     * @return
     */
    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    /**
     * stopAudioRecording API 停止录音:
     * @return
     */
    @Override
    public int stopAudioRecording() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.stopAudioRecording();
        }
        return nRet;
    }

    /**
     * 停止\恢复语音数据上传,其实是只是静音操作，并非停止
     * @param mute
     * @return
     */
    @Override
    public int muteLocalAudioStream(boolean mute){
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.muteLocalAudioStream(mute);
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: muteLocalAudioStream, muted: " + mute);
        return nRet;
    }


    /**
     * 停止\恢复所有远程语音信号
     * @param mute
     * @return
     */
    @Override
    public int muteAllRemoteAudioStreams(boolean mute){

        int nRet = -1;
        if ( mRtcEngine != null ){
            nRet = mRtcEngine.muteAllRemoteAudioStreams(mute);
        }
        return nRet;
    }

    /**
     * 停止\恢复远程的某路语音信号
     * @param mute
     * @return
     */
    @Override
    public int muteRemoteAudioStream(String userID, boolean mute){
        int uid = 0;
        int nRet = -1;
        try {
            uid = Integer.parseInt(userID);
        }catch (Exception e){
            return -101;
        }

        if ( mRtcEngine != null ){
            nRet = mRtcEngine.muteRemoteAudioStream(uid, mute);
        }

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:muteRemoteAudioStream, uid: " + userID + ",muted: " + mute + ", result: " + nRet);

        return nRet;
    }

    /**
     * 停止\恢复远程的某路视频信号
     * @param mute
     * @return
     */
    @Override
    public int muteRemoteVideoStream(String userID, boolean mute){
        int uid = 0;
        int nRet = -1;
        try {
            uid = Integer.parseInt(userID);
        }catch (Exception e){
            return -101;
        }

        // The parsed uid and mute flag go straight to the engine.
        nRet = mRtcEngine.muteRemoteVideoStream(uid, mute);
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:muteRemoteVideoStream, uid: " + userID + ",muted: " + mute + ", result: " + nRet);

        return nRet;
    }

    /**
     * 使用加密模式
     * @param encryptionMode
     * @return
     */
    @Override
    public int setEncryptionMode(String encryptionMode) {
        return mRtcEngine.setEncryptionMode(encryptionMode);
    }

    /**
     * 设置加密密钥
     * @param secret
     * @return
     */
    @Override
    public int setEncryptionSecret(String secret) {
        return mRtcEngine.setEncryptionSecret(secret);
    }

    /**
     *  房间模式
     * @param profile
     * @return
     */
    @Override
    public int setChannelProfile(int profile) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setChannelProfile(profile);
        }
        return nRet;
    }

    @Override
    public int setClientRole(final int role) {

        // Before join success the role only changes locally and in the engine, with no server or
        // publish work.
        if ( !mJoinChannelSuc.get() ) {
            return doSetClientRole(role);
        }

        // When joined and the role changes, becoming a broadcaster waits for the server room join
        // before the engine role changes. Becoming audience acts at once. Calling with the same
        // role only reapplies it. The changing paths return 0 regardless of outcome.
        if (mCurrRoleMode != role) {

            switch (role) {
                case Constants.CLIENT_ROLE_BROADCASTER:
                    // Runs from the ServerApi success callback. It sets the engine role,
                    // publishes, tells the handler the old and new roles, then sends initial
                    // feedback. A failed join leaves the role unchanged; roomJoinToServer has
                    // already reported onError.
                    RoomJoinCallback callback = new RoomJoinCallback() {
                        @Override
                        public void onJoinSuccess() {
                            doSetClientRole(role);
                            addPublishStream();
                            if (mEngineEventHandler != null) {
                                mEngineEventHandler.onChangeClientRoleSuccess(role, mOldRoleMode);
                            }
                            if (mFeedBack != null) {
                                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                            }
                        }

                        @Override
                        public void onJoinFailed(int errCode, String errMsg) {

                        }
                    };
                    roomJoinToServer(mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions), callback);

                    break;

                case Constants.CLIENT_ROLE_AUDIENCE:
                    roomQuitToServer();
                    // The closing feedback is sent before doSetClientRole, so it still carries the
                    // "anchor" label.
                    feebackForLeaveChannel();
                    doSetClientRole(role);
                    removePublishStream();

                    break;
                default:
                    break;
            }
        }else {
            return doSetClientRole(role);
        }

        return 0;
    }

    private int doSetClientRole(int role) {
        // Unknown role values are applied to the engine as broadcaster and labelled "anchor", but
        // the raw value is still stored in mCurrRoleMode.
        mOldRoleMode = mCurrRoleMode;
        mCurrRoleMode = role;

        int ret = 0;
        switch (role) {
            case Constants.CLIENT_ROLE_BROADCASTER:
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                mActualRoleMode = "anchor";
                break;

            case Constants.CLIENT_ROLE_AUDIENCE:
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                mActualRoleMode = "audience";
                break;

            default:
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                mActualRoleMode = "anchor";
                break;
        }

        // Keeps the QoS identity in step with the role label.
        if ( mQosStats != null ) {
            mQosStats.setIdentity(mActualRoleMode);
        }

        return ret;
    }


    /**
     * native 指针
     * @return
     */
    @Override
    public long getNativeHandle() {
        return mRtcEngine.getNativeHandle();
    }

    /**
     * setPreferHeadset
     * @param enabled
     */
    @Override
    public void setPreferHeadset(boolean enabled) {
        mRtcEngine.setPreferHeadset(enabled);
    }

    /**
     * setRemoteVideoStreamType
     * @param userID
     * @param streamType
     * @return
     */
    @Override
    public int setRemoteVideoStreamType(String userID, int streamType) {
        int uid = 0;
        int nRet = -1;
        try {
            uid = Integer.parseInt(userID);
        }catch (Exception e){
            return -101;
        }

        // The engine is called directly once the uid parses.
        nRet = mRtcEngine.setRemoteVideoStreamType(uid, streamType);

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:setRemoteVideoStreamType, uid: " + userID + ", streamType: " + streamType + ", result: " + nRet);

        return nRet;
    }

    /**
     * 启动混音
     * @param filePath
     * @param loopback
     * @param replace
     * @param cyclecount
     * @return
     */
    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cyclecount) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.startAudioMixing(filePath, loopback, replace, cyclecount);
        }
        return nRet;
    }

    /**
     * 停止混音
     * @return
     */
    @Override
    public int stopAudioMixing() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.stopAudioMixing();
        }
        return nRet;
    }

    /**
     * 暂停混音
     * @return
     */
    @Override
    public int pauseAudioMixing() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.pauseAudioMixing();
        }
        return nRet;
    }

    /**
     * 恢复混音
     * @return
     */
    @Override
    public int resumeAudioMixing() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.resumeAudioMixing();
        }
        return nRet;
    }

    /**
     * 设置混音音量
     * @param volume 混音音量
     * @return
     */
    @Override
    public int adjustAudioMixingVolume(int volume) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.adjustAudioMixingVolume(volume);
        }
        return nRet;
    }

    /**
     * gets the total time duration (milliseconds) of the local audio file:
     * @return
     */
    @Override
    public int getAudioMixingDuration() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.getAudioMixingDuration();
        }
        return nRet;
    }

    /**
     * gets the playback position (milliseconds) of the local audio file
     * @return
     */
    @Override
    public int getAudioMixingCurrentPosition() {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.getAudioMixingCurrentPosition();
        }
        return nRet;
    }

    /**
     * sets the playback position (milliseconds) of the local audio file.
     * @param pos  Sets the playback position (ms):
     * @return
     */
    @Override
    public int setAudioMixingPosition(int pos) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setAudioMixingPosition(pos);
        }
        return nRet;
    }

    /**
     * enableDualStreamMode
     * @param enabled  Uses or stops stream mode for switching.
     * @return
     */
    @Override
    public int enableDualStreamMode(boolean enabled) {
        int nRet = mRtcEngine.enableDualStreamMode(enabled);
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract:enableDualStreamMode, enabled: " + enabled);
        return nRet;
    }

    /**
     * setLowStreamConfig
     * @param width
     * @param height
     * @param framerate
     * @param kbps
     * @return
     */
    @Override
    public int setLowStreamConfig(int width, int height, int framerate, int kbps) {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, setLowStreamConfig width: " + width + ", height: " + height
                + ", fps: " + framerate + ", birtate: " + kbps);
        int nRet  = -1;
        if (mRtcEngine != null) {
            // The low-stream settings are sent as one JSON parameter. For 320, 180, 15 and 200 it
            // sends
            // {"che.video.lowBitRateStreamParameter":{"width":320,"height":180,"frameRate":15,"bitRate":200}}.
            String vaLstring = String.format("{\"che.video.lowBitRateStreamParameter\":{\"width\":%d,\"height\":%d,\"frameRate\":%d,\"bitRate\":%d}}",
                    width, height, framerate, kbps);
            nRet = mRtcEngine.setParameters(vaLstring);
        }

        return nRet;
    }

    /**
     * updateMixStreamConfig
     * @param mixStreamRegions
     */
    @Override
    public int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] mixStreamRegions) {
        // Regions are stored even when null or empty, and the layout change is dotted. Before join
        // success it returns -1 and the stored regions are used at join. Once joined,
        // server-combine mode pushes the layout to the server and returns 0; otherwise transcoding
        // is reapplied and its result returned.
        int result = 0;
        if (mixStreamRegions != null && mixStreamRegions.length > 0) {
            StringBuffer sbTxt = new StringBuffer();
            for (QHVCInteractiveMixStreamRegion item : mixStreamRegions) {
                sbTxt.append(" mixStreamRegions: " + item.toString());
            }
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, updateMixStreamConfig, JoinChannelSuc: " + mJoinChannelSuc + sbTxt.toString());
        }

        mMixStreamRegions = mixStreamRegions;

        if (mQosStats != null ){
            String updateInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);

            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("streamLifeCycle", mStreamLifeCycle);
            extraInfo.put("userOption", updateInfo);
            mQosStats.notifyStat(324, 0, extraInfo);
        }

        if (!mJoinChannelSuc.get()) {
            return -1;
        }

        if (mUseLiveCloudCombineStream) {
            updateLayoutToServer(0);
        } else {
            result = setLiveTranscodingToAgora();
        }

        return result;
    }

    @Override
    public int clearVideoCompositingLayout() {
        // The clear is dotted with an empty option first. Server-combine mode then sends an empty
        // option to the member or room slot, chosen by lifecycle, and Agora mode removes the merge
        // URL. It always returns 0.
        if (mQosStats != null ) {
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("streamLifeCycle", mStreamLifeCycle);
            extraInfo.put("userOption", "");
            mQosStats.notifyStat(325, 0, extraInfo);
        }

        if (mUseLiveCloudCombineStream) {
            if (mStreamLifeCycle == StreamLifeCycle.BIND_USER) {
                roomUpdateUserOptionToServer("", 0);
            } else {
                roomUpdateRoomOptionToServer("", 0);
            }
        } else {
            removeMergeStreamForAgora();
        }

        return 0;
    }

    /**
     * Turns the current config and regions into an option string. BIND_USER sends it as the member
     * option and every other lifecycle as the room option, starting the retry count at
     * currTryTime.
     */
    private void updateLayoutToServer(int currTryTime) {
        InteractLogger.i("LiveCloudInteract", "do updateLayoutToServer, currRetryTimes: "+ currTryTime);
        if (mFeedBack != null) {
            String optionInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);

            if (mStreamLifeCycle == StreamLifeCycle.BIND_USER) {
                roomUpdateUserOptionToServer(optionInfo, currTryTime);
            } else {
                roomUpdateRoomOptionToServer(optionInfo, currTryTime);
            }
        }
    }
    /**
     * setAudioFrameCallback
     * @param listener
     * @return
     */
    @Override
    public int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback listener) {
        // A null listener changes nothing, so an earlier callback stays in place. Otherwise
        // mixed-audio delivery is turned on and the listener is handed to the streaming client.
        if (listener != null) {
            initAudioVideoPreProcess();
            if ( mPreProcessing != null ){
                mPreProcessing.openMixedAudio(true);
            }
            mStreamingClient.setAudioFrameCallback(listener);
        }

        return 0;
    }

    /**
     * setLocalAudioFrameCallback
     * @param listener
     * @return
     */
    @Override
    public int setLocalAudioFrameCallback(QHVCInteractiveLocalAudioCallback listener) {
        // Same flow as setAudioFrameCallback, but it turns on local audio delivery and sets the
        // local-audio listener.
        if (listener != null) {
            initAudioVideoPreProcess();
            if ( mPreProcessing != null ){
                mPreProcessing.openLocalAudio(true);
            }
            mStreamingClient.setLocalAudioCallback(listener);
        }

        return 0;
    }

    /**
     * useHardwareEncoder
     * @param useHwEncode
     * @return
     */
    @Override
    public int useHardwareEncoder(boolean useHwEncode) {
        int nRet = -1;
        boolean result = useHwEncode;
        int supportHwEncode =  GPWebrtcSettings.getInstance().getEnableHwEncodeH264();
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do useHardwareEncoder, hdEncode: " + useHwEncode + ", supportHwEncode: " + supportHwEncode);

        // A settings value of 1 overrides the request to false. The hardware-encoding parameter is
        // sent only when hardware encoding was requested and the setting is not 1; otherwise -1 is
        // returned.
        if ( supportHwEncode == 1 ) {
            result =false;
        }

        if ( mRtcEngine != null && result ) {
            nRet = mRtcEngine.setParameters("{\"che.hardware_encoding\":1}");
        }
        return nRet;
    }

    /**
     * SetAudioProfile
     * @param profile
     * @param scenario
     * @return
     */
    @Override
    public int setAudioProfile(int profile, int scenario) {
        int nRet = -1;
        if (mRtcEngine != null) {
            nRet = mRtcEngine.setAudioProfile(profile, scenario);
        }
        return nRet;
    }
    /**
     * EnableAudioQualityIndication
     * @param enabled
     * @return
     */
    public int enableAudioQualityIndication(boolean enabled) {
        return mRtcEngine.enableAudioQualityIndication(enabled);
    }

    /**
     * EnableHighPerfWifiMode
     * @param enabled
     * @return
     */
    public boolean enableHighPerfWifiMode(boolean enabled) {
        return mRtcEngine.enableHighPerfWifiMode(enabled);
    }

    /**
     * enableLastmileTest
     * @return
     */
    public int enableLastmileTest() {
        return mRtcEngine.enableLastmileTest();
    }

    /**
     * disableLastmileTest
     * @return
     */
    public int disableLastmileTest() {
        return mRtcEngine.disableLastmileTest();
    }

    public String getCallId() {
        return mRtcEngine.getCallId();
    }

    public int rate(String callId, int rating, String description) {
        return mRtcEngine.rate(callId, rating, description);
    }

    public int complain(String callId, String description) {
        return mRtcEngine.complain(callId, description);
    }

    /**
     * startEchoTest
     * @return
     */
    public int startEchoTest() {
        return mRtcEngine.startEchoTest();
    }

    /**
     * stopEchoTest
     * @return
     */
    public int stopEchoTest() {
        return mRtcEngine.stopEchoTest();
    }

    /**
     * getEffectsVolume
     * @return
     */
    @Override
    public double getEffectsVolume() {
        if (mAudioEffectMananger!=null){
            return mAudioEffectMananger.getEffectsVolume();
        }

        return 0;
    }

    /**
     * setEffectsVolume
     * @return
     */
    @Override
    public int setEffectsVolume(double v) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.setEffectsVolume(v);
        }

        return nRet;
    }

    /**
     * setVolumeOfEffect
     * @return
     */
    @Override
    public int setVolumeOfEffect(int soundId, double v) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.setVolumeOfEffect(soundId, v);
        }

        return nRet;

    }

    /**
     * playEffect
     * @return
     */
    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
        }

        return nRet;
    }

    /**
     * stopEffect
     * @return
     */
    @Override
    public int stopEffect(int soundId) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.stopEffect(soundId);
        }

        return nRet;
    }

    /**
     * stopAllEffects
     * @return
     */
    @Override
    public int stopAllEffects() {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.stopAllEffects();
        }

        return nRet;

    }

    /**
     * preloadEffect
     * @return
     */
    @Override
    public int preloadEffect(int soundId, String filePath) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.preloadEffect(soundId, filePath);
        }

        return nRet;

    }

    /**
     * unloadEffect
     * @return
     */
    @Override
    public int unloadEffect(int soundId) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.unloadEffect(soundId);
        }

        return nRet;

    }

    /**
     * pauseEffect
     * @return
     */
    @Override
    public int pauseEffect(int soundId) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.pauseEffect(soundId);
        }

        return nRet;

    }

    /**
     * pauseAllEffects
     * @return
     */
    @Override
    public int pauseAllEffects() {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.pauseAllEffects();
        }

        return nRet;

    }

    /**
     * resumeEffect
     * @return
     */
    @Override
    public int resumeEffect(int soundId) {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.resumeEffect(soundId);
        }

        return nRet;

    }

    /**
     * resumeAllEffects
     * @return
     */
    @Override
    public int resumeAllEffects() {
        int nRet = -1;
        if (mAudioEffectMananger!=null){
            nRet = mAudioEffectMananger.resumeAllEffects();
        }

        return nRet;

    }

    /**
     * CreateDataStream
     * @param reliable
     * @param ordered
     * @return
     */
    public int createDataStream(boolean reliable, boolean ordered) {
        return mRtcEngine.createDataStream(reliable, ordered);
    }

    /**
     * SendStreamMessage
     * @param streamID
     * @param data
     * @return
     */
    public int sendStreamMessage(int streamID, byte[] data) {
        return mRtcEngine.sendStreamMessage(streamID, data);
    }

    @Override
    public int renewChannelKey(String key) {
        return 0;
    }


    @Override
    public void destroy() {
        // Stops member polling and connection-lost notifications, deregisters preprocessing,
        // clears the join flag, destroys the engine and ends the stats session. Server room quit
        // and closing feedback happen only in leaveChannel, so calling destroy alone sends
        // neither.
        unInitUserTimer();
        cancelCallbackOnConnectionLost();
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, destroy()...");

        if ( mPreProcessing != null ){
            mPreProcessing.deregisterPreProcessing();
            mPreProcessing = null;
        }

        mJoinChannelSuc.set(false);

        if (mRtcEngine != null) {
            // RtcEngine.destroy is static and tears down the engine instance; the field is nulled
            // afterwards so every null-checked wrapper returns its default.
            RtcEngine.destroy();
            mRtcEngine = null;
        }

        mFeedBack = null;

        if (liveCloudConfig != null){
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
    }

    /**
     * String uid 转int
     * @param uid
     * @return
     */
    private int strUid2int(String uid) {
        // Converts a region user ID to int. "42" becomes 42, while "abc" or null becomes 0 and the
        // failure is logged.
        int result = 0;
        try {
            result = Integer.valueOf(uid);

        }catch (Exception e){
            result = 0;
            InteractLogger.e("LiveCloudInteract", e.getMessage());
        }
        return result;
    }

    // 连接断开后定时回调 onConnectionLost，直到重新加入频道
    private void autoCallbackOnConnectionLost() {
        // Creates at most one scheduler per outage. Its first run is 5 s after the loss and then
        // every 20 s; with the immediate call from onConnectionLost, notifications go out at 0, 5,
        // 25, 45, 65, 85 and 105 s. Later runs only raise the counter.
        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override public void run() {
                    doOnConnectionLost(true);
                }
            }, 5, 20, TimeUnit.SECONDS);
        }
    }

    private void cancelCallbackOnConnectionLost() {
        // Resetting the counter first lets the next outage report from the start again.
        mAutoOnConnectionLostTimes.set(0);
        if ( mExecutorService != null ){
            mExecutorService.shutdown();
            try {
                // Blocks the caller until a scheduled run in progress finishes. Each run only
                // posts to the UI thread, so the wait is short.
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            }catch (Exception e){
                e.printStackTrace();
            }
            mExecutorService = null;

            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, cancelCallbackOnConnectionLost success!! ");
        }
    }
    //开启check
    private void startCheckUserOffLine(){
        // Creates the timer and task only when missing, so repeated offline reports do not stack
        // polls. The first fetch runs at once, then every 5000 ms.
        if(mCheckUserTimer == null){
            mCheckUserTimer = new Timer();
        }
        if (mCheckUserTask == null){
            mCheckUserTask = new TimerTask() {
                @Override
                public void run() {

                    getRoomNumberIDList();
                }
            };
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, startCheckUserOffLine()!! ");
            mCheckUserTimer.scheduleAtFixedRate(mCheckUserTask,0,5*1000);
        }
    }
    //获取列表
    private void getRoomNumberIDList(){
        // Fetches the current member IDs for the channel asynchronously. The first success seeds
        // userList without raising events, and later successes are compared with it.
        ServerApi.ResultCallback<List<String>> roomNumberIDList = new ServerApi.ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, getRoomNumberIDList success, data:"+data);
                if(isFirstGetRoomNumberIDList){
                    //第一次加入房间
                    userList.clear();
                    userList.addAll(data);
                    isFirstGetRoomNumberIDList = false;
                }else{
                    checkUserhasChange(data,userList);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, getRoomNumberIDList failed, errCode : " + errCode + ", errMsg:" + errMsg);
            }
        };
        ServerApi.getRoomMemberIDList(mChannelName,myUid,roomNumberIDList);
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, getRoomNumberIDList mChannelName:"+mChannelName+",userID:"+myUid);
    }
    //检查用户有无变化
    private void checkUserhasChange(List<String> newUserList,List<String> oldUserList){
        // The list counts as unchanged when the sizes match and the old list holds every new ID;
        // for [1,2] against [2,1] no update runs.
        boolean change = true; //有变化
        InteractLogger.e("Logger", "****QHLiveCloudUseAgroa----checkUserhasChange（）):newList:"+newUserList+"oldList:"+oldUserList);
        if(newUserList.size() == oldUserList.size()&&oldUserList.containsAll(newUserList)){
            change = false;
        }
        if(change){
            updateUserList(newUserList);
        }
    }
    //创建以前的列表和现在的列表
    private void updateUserList(List<String> newUserList){
        //更新
        for(String newUser: newUserList){
            // New IDs raise onUserJoined with elapsed 0 on the ServerApi callback thread and are
            // taken off the offline list. With userList [1,2] and new list [2,3], "3" is added,
            // then "1" raises onUserOffline with the stored reason, leaving userList [2,3] and
            // offline list [1].
            if(!userList.contains(newUser)){
                if(mEngineEventHandler!=null) {
                    final String strUid = newUser;
                    mEngineEventHandler.onUserJoined(strUid, 0);
                    InteractLogger.e("Logger", "****QHLiveCloudUseAgroa----updateUserList:" + "onUserJoined:" + newUser);
                }
                userList.add(newUser);
                offLineUserList.remove(newUser);
            }
        }
        //删除
        List<String> removeList = new ArrayList<>();
        // Missing IDs are gathered first and removed after the loop, because removing during
        // iteration would break the for-each loop.
        for(String oldUser: userList){
            if(!newUserList.contains(oldUser)){
                removeList.add(oldUser);
                if(mEngineEventHandler!=null){
                    final String strOldUid = oldUser;
                    mEngineEventHandler.onUserOffline(strOldUid,userOfflineReason);
                    InteractLogger.e("Logger", "****QHLiveCloudUseAgroa----updateUserList:" + "onUserOffline:"+oldUser);
                }

            }
        }
        userList.removeAll(removeList);
        offLineUserList.addAll(removeList);

        // Every list change also checks whether polling can stop.
        unInitCheckUserTimer();
    }
    private void unInitCheckUserTimer(){
        // Polling stops once every uid the engine reported offline has also left the server list.
        // An empty engine list passes containsAll and stops it at once.
        if(offLineUserList.containsAll(agroaOffLineUserList)){
            InteractLogger.e("Logger", "****QHLiveCloudUseAgroa----unInitCheckUserTimer");
            unInitUserTimer();
        }
    }
    /**
     * A cancelled Timer cannot be rescheduled, so both fields are nulled and startCheckUserOffLine
     * builds new ones next time.
     */
    private void unInitUserTimer(){
        InteractLogger.e("Logger", "****QHLiveCloudUseAgroa----unInitUserTimer");
        if(mCheckUserTimer != null){
            mCheckUserTimer.cancel();
            mCheckUserTimer = null;
        }
        if(mCheckUserTask != null){
            mCheckUserTask.cancel();
            mCheckUserTask = null;
        }
    }

    private void roomJoinToServer(final String updateInfo, final RoomJoinCallback callback) {
        final String pushAddress = QHLiveCloudConfig.getInstance().getPushAddress();
        final String pullAddress = QHLiveCloudConfig.getInstance().getPullAddress();
        // The lifecycle decides which slot gets the merge option. BIND_ROOM sends it as the room
        // option with an empty member option, and other lifecycles do the reverse.
        final String userOptInfo = mStreamLifeCycle == StreamLifeCycle.BIND_ROOM ? "" : updateInfo;
        final String mixStreamPushAddress = getMixStreamPushAddress();
        final String roomOptionInfo = mStreamLifeCycle == StreamLifeCycle.BIND_ROOM ? updateInfo : "";

        final long start = System.currentTimeMillis();
        // On success it dots the elapsed time, pushes the current layout in server-combine mode
        // and runs the optional callback. On failure it dots the error, runs the callback and
        // reports onError(3601, errCode) to the handler.
        ServerApi.ResultCallback<String> roomJoinCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (mQosStats != null) {
                    mQosStats.dotWBRoomJoin(0, updateInfo, mActualRoleMode, System.currentTimeMillis() - start);
                }

                if ( mUseLiveCloudCombineStream ){
                    updateLayoutToServer(0);
                }

                if (callback != null){
                    callback.onJoinSuccess();
                }

                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomJoinToServer success, roomId:" + mChannelName + ",uid:" + myUid);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if ( mQosStats != null) {
                    mQosStats.dotWBRoomJoin(errCode, updateInfo, mActualRoleMode, System.currentTimeMillis() - start);
                }
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomJoinToServer failed, errCode : " +
                        errCode + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + myUid);

                if (callback != null){
                    callback.onJoinFailed(errCode, errMsg);
                }

                if(mEngineEventHandler != null) {
                    mEngineEventHandler.onError(3601, errCode);
                }
            }
        };

        ServerApi.roomJoin(mChannelName, myUid, pushAddress, pullAddress, userOptInfo,
                "agora", mixStreamPushAddress, roomOptionInfo, roomJoinCallback);
    }

    private void roomUpdateUserOptionToServer(final String updateInfo, final int currRetryTimes) {

        // Sends the member-level merge option and dots each attempt's result. A failure while
        // still joined retries on a new thread after 60 s. Retries continue while currRetryTimes
        // is below 5, so attempts 0 through 5 make at most six tries.
        ServerApi.roomUpdateMemberOption(mChannelName, myUid, updateInfo, new ServerApi.ResultCallback<String>(){
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomUpdateUserOptionToServer success, roomId:" + mChannelName + ",uid:" + myUid);
                dotWBMixStreamInfoUpdate(updateInfo, 0);
            }
            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUpdateUserOptionToServer failed, errCode : " +
                        errCode + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + myUid);
                dotWBMixStreamInfoUpdate(updateInfo, errCode);

                if ( mJoinChannelSuc.get() && currRetryTimes < 5){
                    new Thread() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(1 * 60 * 1000);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            roomUpdateUserOptionToServer(updateInfo, currRetryTimes + 1);
                        }
                    }.start();
                }
            }
        });
    }

    private void roomUpdateRoomOptionToServer(final String updateInfo, final int currRetryTimes) {
        // Room-level version of the member option update, with the same dotting and up to five
        // 60-second retries while joined.
        ServerApi.roomUpdateRoomOption(mChannelName, myUid, updateInfo, new ServerApi.ResultCallback<String>(){
            @Override
            public void onSuccess(String data) {
                dotWBMixStreamInfoUpdate(updateInfo, 0);
            }
            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUpdateRoomOptionToServer failed, errCode : " +
                        errCode + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + myUid);
                dotWBMixStreamInfoUpdate(updateInfo, errCode);

                if ( mJoinChannelSuc.get() && currRetryTimes < 5){
                    new Thread() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(1 * 60 * 1000);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            roomUpdateRoomOptionToServer(updateInfo, currRetryTimes + 1);
                        }
                    }.start();
                }
            }
        });
    }

    private void dotWBMixStreamInfoUpdate(String updateInfo, int errCode) {
        // Dots a merge-option update result with the lifecycle and the option string sent.
        if (mQosStats != null ) {
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("streamLifeCycle", mStreamLifeCycle);
            extraInfo.put("userOption", updateInfo);
            mQosStats.notifyStat(323, errCode, extraInfo);
        }
    }

    private void roomQuitToServer() {
        // Tells the server the user left the room and dots the result with the elapsed
        // milliseconds.
        final long start = System.currentTimeMillis();
        ServerApi.ResultCallback<String> quitCallBack = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomQuitToServer success, roomId:" + mChannelName + ",uid:" + myUid);
                if (mQosStats != null){
                    mQosStats.dotWBRoomQuit(0, System.currentTimeMillis() - start);
                }
            }
            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomQuitToServer failed, errCode : " + errCode + ", errMsg:" + errMsg);
                if (mQosStats != null){
                    mQosStats.dotWBRoomQuit(errCode, System.currentTimeMillis() - start);
                }
            }
        };
        ServerApi.roomQuit(mChannelName, myUid, quitCallBack);
    }

    private void roomUserHeartbeatToServer() {
        // Sends one server room heartbeat and dots its result and duration; onRtcStats decides
        // when it runs.
        final long start = System.currentTimeMillis();
        ServerApi.ResultCallback<String> heartbeatCallback = new ServerApi.ResultCallback<String>(){
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomUserHeartbeatToServer success, roomId:" + mChannelName + ", uid:" + myUid);

                if (mQosStats != null){
                    mQosStats.dotWBRoomUserHeartbeat(0, System.currentTimeMillis() - start);
                }
            }
            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUserHeartbeatToServer failed, errCode : " + errCode + ", errMsg:" + errMsg);

                if (mQosStats != null){
                    mQosStats.dotWBRoomUserHeartbeat(errCode, System.currentTimeMillis() - start);
                }

            }
        };
        ServerApi.roomUserHeartbeat(mChannelName, myUid, heartbeatCallback);
    }

    /**
     * Lets setClientRole wait for the server room join before switching to broadcaster.
     */
    private interface RoomJoinCallback {
        void onJoinSuccess();
        void onJoinFailed(int errCode, String errMsg);
    }


    private void doOnConnectionLost(boolean isAuto) {
        // 防止频繁上报告警
        final int times = mAutoOnConnectionLostTimes.addAndGet(1);
        if (times < MAX_CALLBACK_CONNECTIONLOST_TIMES ) {
            GPThreadTools.runOnUiThread(new Runnable() {
                @Override public void run() {
                    InteractLogger.i("LiveCloudInteract", "LiveCloudInteract: auto callback onConnectionLost()... channel: "
                            + mChannelName +", times: " + times);
                    if (mEngineEventHandler != null) {
                        mEngineEventHandler.onConnectionLost(112);
                    }
                }
            });

        }
    }

    /**
     * Returns the configured mix address, or an empty string when there is no config or the
     * address is null or empty.
     */
    private String getMixStreamPushAddress() {
        String result = "";
        if ( mMixStreamConfig != null) {
            result = mMixStreamConfig.getMixStreamAddr();
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
        }

        return result;
    }
}
