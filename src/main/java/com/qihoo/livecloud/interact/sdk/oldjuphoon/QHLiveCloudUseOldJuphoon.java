/*
 * Wraps the Mtc/Zmf native call SDK behind the QHLiveCloudInteractEngine interface. Construction
 * decodes the app key, initialises Zmf audio and video and MtcApi, registers broadcast receivers
 * and starts a login. Room membership is kept apart from the call, through ServerApi join,
 * heartbeat and quit requests. The session id, device type and screen size arrive later through
 * setParameters, and most video and audio calls act on that stored state, so setParameters
 * normally comes first. joinChannel starts call audio and asks the room server to join; success
 * opens a feedback window that the call-network-status receiver fills with heartbeats and periodic
 * stats, until leaveChannel sends a closing report.
 */
package com.qihoo.livecloud.interact.sdk.oldjuphoon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;

import com.cyvabex.cloud.lemon.MtcApi;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfMediaCodec;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant;
import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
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
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.URLSafeBase64;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 聚合SDK老版本的封装
 */

public class QHLiveCloudUseOldJuphoon implements QHLiveCloudInteractEngine {

    public static String SESSIONINKEY_INTENTFILTER = "SESSIONINKEY_INTENTFILTER";
    /**
     * Static router address that the full constructor passes to login as key_network_address;
     * useInternational replaces it, and the value is shared by every instance.
     */
    public static String netWork = "http:" + "cn" + ".router" + "." + "jus" + "talkc" + "loud" + "." + "co" + "m:8080";
    public static String SESSIONIDKEY = "sessionInKey";

    /**
     * Set to true by the login-ok receiver and never reset in this class; being static, it is
     * shared by all instances.
     */
    private static boolean mIsLogin;
    /**
     * Result of the most recent init on any instance, one of the InitStat values; starts at
     * MTC_INIT_FAIL until an init succeeds.
     */
    private static int sInitState = InitStat.MTC_INIT_FAIL;

    private String sAppKey;
    private Context mContext;
    private QHVCInteractiveEventHandler mEventHandler;
    private AudioManager mAudioManager;

    private BroadcastReceiver mLoginOkReceiver;
    private BroadcastReceiver mLoginDidFailedReceiver;
    private BroadcastReceiver mDidLogoutReceiver;
    private BroadcastReceiver mLogoutedReceiver;
    private BroadcastReceiver mAuthRequiredReceiver;
    private BroadcastReceiver mAuthExpiredReceiver;
    private BroadcastReceiver mNetworkChangedReceiver;
    private BroadcastReceiver sMtcCallNetworkStatusChangedReceiver;

    /**
     * Call session id passed to every MtcCall operation here; it stays -1 until setParameters
     * receives message type 100.
     */
    private int mSessId = -1;
    private String mChannelName;
    private long startLoginTime = System.currentTimeMillis();

    private String userID;
    private int mCurrRoleMode;
    private int mOldRoleMode;
    /**
     * Role string reported to QoS and feedback; nothing in this class reassigns it, so reports
     * always carry "anchor".
     */
    private String mActualRoleMode = "anchor";

    /**
     * startFeedBackTime marks when the current feedback window opened (reset on room-join
     * success); lastFeedBackTime marks the previous periodic report. Their distances to now give
     * totalTime and timeDuration in milliseconds.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();
    private int lastPublishQuality;
    private String lastPublishBitrate;
    private String lastPublishFPS;
    private String lastPublishAudioBitrate;
    /**
     * True while no feedback window is open. It starts true, turns false once the room join
     * succeeds, and turns true again after the leave-channel feedback; the periodic reporter sends
     * nothing while it is true.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);

    private long mLastHeartBeatTime = System.currentTimeMillis();
    /**
     * Throttle timestamp for the call-network-status receiver; it starts at construction time, so
     * the first periodic pass waits a full heartbeat interval.
     */
    private long mLastHeartBeatTime_waterBear = System.currentTimeMillis();
    private int mFeedBackStatusInterval = 0;

    private boolean mUseVideoCapture = false;

    private boolean mLocalViewInSmallSurfaceView = false;
    private SurfaceView mLocalSurfaceView;//显示本地摄像头的画布
    private SurfaceView mRemoteSurfaceView;//显示远端摄像头的画布
    private SurfaceView mRemovedSmallSurfaceView;
    private SurfaceView mRemovedLargeSurfaceView;

    /**
     * Name of the capture device in use; empty until startPreview, attachCamera, switchCamera or a
     * video-profile call fills it.
     */
    private String currentapture = "";
    /**
     * Device kind from setParameters type 101. The value "watch" changes codec setup, front-camera
     * choice, hardware-encoder registration and the capture size in setVideoProfileEx.
     */
    private String deviceType = "";
    private boolean isCaller;
    private boolean isMonitor;
    /**
     * Screen size from setParameters type 101; used only by the watch branch of setConfigure, and
     * only when both values are non-zero.
     */
    private int deviceWidth = 0;
    private int deviceHeight = 0;

    /**
     * Profile values set by setVideoProfile or setVideoProfileEx and reused by switchCamera, video
     * unmuting and setConfigure (frame rate on phones only, bitrate on both kinds of device).
     */
    private int videoFrameRate;
    private int videoBitrate;
    private int videoWidth;
    private int videoHeight;
    /**
     * Cached speakerphone state returned by isSpeakerphoneEnabled; starts true and only changes
     * when an AudioManager exists.
     */
    private boolean enableSpeakerphone = true;
    /**
     * Zmf fill mode for the local view, 0 or 1, derived from the API render mode in
     * setupLocalVideo and reused whenever the local render is re-added.
     */
    private int localRenderMode = 0;

    /**
     * Taken from the config singleton once per instance; supplies the sid for QoS and feedback and
     * the cid for feedback.
     */
    private LiveCloudConfig liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();

    /**
     * Default QoS reporter bound to the sid; the full constructor replaces it with the caller's
     * object after login has been started.
     */
    private QHLCQOSStats mQosStats = new QHLCQOSStats(liveCloudConfig.getSid());
    QHLCInteractFeedback mFeedBack = new QHLCInteractFeedback(liveCloudConfig.getSid(), "juphoon");

    /**
     * Chooses the international or domestic router address. The full constructor reads netWork
     * when it calls login, so the choice affects only instances created after this call.
     */
    public static void useInternational(boolean isUseInternational) {
        if (isUseInternational) {
            netWork = "http:" + "intl" + ".router" + "." + "jus" + "talkc" + "loud" + "." + "co" + "m:8080";
        } else {
            netWork = "http:" + "cn" + ".router" + "." + "jus" + "talkc" + "loud" + "." + "co" + "m:8080";
        }
    }

    public QHLiveCloudUseOldJuphoon() {
        // Base setup shared by both constructors: sets the feedback cid, backdates
        // mLastHeartBeatTime by one minute and resolves the feedback status interval from the
        // cloud-control JSON.
        mFeedBack.setCid(liveCloudConfig.getCid());
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;
        mLastHeartBeatTime_waterBear = System.currentTimeMillis();
        SDKInteractCloudControl sdkInteractCloudControl =
                SDKInteractCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        // If the config JSON gives no object, the interval stays 0; the check below turns any
        // value under 1 into 10, e.g. -5 or 0 becomes 10, while 30 stays 30.
        if (sdkInteractCloudControl != null) {
            mFeedBackStatusInterval = sdkInteractCloudControl.getStreamStatusInterval();
            sdkInteractCloudControl.getCombinedTask();
        }
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    public QHLiveCloudUseOldJuphoon(Context context, String channel, String encryptedAppKey,
                                    boolean enableVideoCapture, boolean publishOnJoin, QHVCInteractiveEventHandler handler,
                                    QHLCQOSStats qosStats, String dynamicUserId) {
        // Runs the field initialisers and the base setup before anything below touches the SDK.
        this();
        mEventHandler = handler;
        mContext = context;
        // Decodes the app key. The channel argument is not stored; mChannelName stays null until
        // joinChannel.
        String appKey = caluAppKey(encryptedAppKey);//真正的appKey
        // init must run before login, because it stores sAppKey, which login puts into its
        // request, and registers the login receivers that report the outcome.
        init(context, appKey);
        userID = dynamicUserId;
        // Logs in with the dynamic user id, the fixed password "q" and the current router address;
        // an empty id makes login return false without calling MtcApi.
        boolean loginSuccess = login(userID, "q", netWork);
        // The caller's QoS object replaces the default one here; receivers read mQosStats when a
        // broadcast arrives, so they use whichever object is set at that moment.
        mQosStats = qosStats;
        if (mQosStats != null) {
            mQosStats.dotVDJoinChannel(MtcVer.Mtc_GetVersion(), null);
        }
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractJuphoon loginSuccess: " + loginSuccess
                + ",netWork:" + netWork + ",version:" + MtcVer.Mtc_GetVersion());
        if (mQosStats != null) {
            mQosStats.setNativeVersion(MtcVer.Mtc_GetVersion());
            mQosStats.setIdentity(mActualRoleMode);
        }
        mUseVideoCapture = enableVideoCapture;
        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(MtcVer.Mtc_GetVersion());
        }
    }

    /**
     * 聚会SDK的初始化
     */
    private int init(Context ctx, String appKey) {
        // Initialises Zmf audio and video, then MtcApi with optional log options, and on success
        // registers the SDK notification receivers. The result is both returned and recorded in
        // the static sInitState.
        sAppKey = appKey;
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        ZmfAudio.initialize(ctx);
        ZmfVideo.initialize(ctx);
        ZmfVideo.screenOrientation(0);
        ZmfVideo.renderListenRotation(0, 0);
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract,Juphoon init(): ");

        // The log directory goes into the options only when LogEntry reports a non-empty base
        // directory; otherwise MtcApi.init receives null options.
        String logDir = LogEntry.getLogDir() + "juphoon_log" + File.separator;
        JSONObject jsonInitObj = null;
        if (!TextUtils.isEmpty(LogEntry.getLogDir())) {
            jsonInitObj = new JSONObject();
            try {
                jsonInitObj.put("key_log_dir", logDir);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Receivers are registered only when MtcApi.init succeeds, and each one only while its
        // field is still null, so calling init again on the same instance does not register
        // duplicates.
        if (MtcApi.init(ctx, jsonInitObj)) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract,Juphoon Mtc_CliCfgGetLogDir" + MtcCliCfg.Mtc_CliCfgGetLogDir());
            // All receivers except the connectivity one go to the app-local broadcast manager;
            // destroy unregisters each from the same place.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
            {
                if (mLoginOkReceiver == null) {
                    mLoginOkReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmLoginOkReceiver: ");
                            mIsLogin = true;
                            if (Logger.LOG_ENABLE) {
                                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract");
                            }
                            // Records a successful join result in QoS, then tells the handler the
                            // engine loaded. It uses mChannelName and userID as they are when the
                            // broadcast arrives, so the channel is null if joinChannel has not run
                            // yet.
                            mQosStats.dotVDJoinChannelResult(0, -1);
                            mEventHandler.onLoadEngineSuccess(mChannelName, userID);
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmLoginOkReceiver: mSessId:"
                                    + mSessId
                                    + "***juphoon login success !!!");
                        }
                    };
                    lbm.registerReceiver(mLoginOkReceiver, new IntentFilter("MtcLoginOkNotification"));

                }

                if (mLoginDidFailedReceiver == null) {
                    mLoginDidFailedReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmLoginDidFailedReceiver: ");
                            // A login failure is reported as stat 305 with rejoin false and
                            // elapsed -1, then as handler error 3601 with detail -1. Room-join
                            // failures use the same code 3601, with the server error code as
                            // detail.
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("channel", mChannelName);
                            hashMap.put("rejoin", false);
                            hashMap.put("elapsed", -1);
                            hashMap.put("uid", userID);

                            mQosStats.notifyStat(305, -1, hashMap);
                            if (Logger.LOG_ENABLE) {
                                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract***juphoon login  failed! !!! ");
                            }
                            if (mEventHandler != null) {
                                mEventHandler.onError(3601, -1);
                            }
                        }
                    };
                    lbm.registerReceiver(mLoginDidFailedReceiver, new IntentFilter("MtcLoginDidFailNotification"));
                }

                if (mDidLogoutReceiver == null) {
                    mDidLogoutReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmDidLogoutReceiver: ");
                            // The logout notification raises onLeaveChannel(null), the same
                            // callback leaveChannel raises directly.
                            if (mEventHandler != null) {
                                mEventHandler.onLeaveChannel(null);
                            }
                            InteractLogger.e("LiveCloudInteract", "LiveCloudInteract***juphoon Logout  sucess! !!! ");
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("channel", mChannelName);
                        }
                    };
                    lbm.registerReceiver(mDidLogoutReceiver, new IntentFilter("MtcDidLogoutNotification"));

                }

                if (mLogoutedReceiver == null) {
                    mLogoutedReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmLogoutedReceiver: ");
                        }
                    };
                    lbm.registerReceiver(mLogoutedReceiver, new IntentFilter("MtcLogoutedNotification"));
                }

                if (mAuthRequiredReceiver == null) {
                    mAuthRequiredReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmAuthRequiredReceiver: ");
                            try {
                                // Reads the URI and nonce from the JSON extra. Any exception,
                                // including one from a missing extra or a non-object value, is
                                // caught and only printed.
                                String jasonStr = intent.getStringExtra("extra_info");
                                JSONTokener jsonTokener = new JSONTokener(jasonStr);

                                JSONObject jasonObj = (JSONObject) jsonTokener.nextValue();
                                String uri = jasonObj.getString("MtcUeUriKey");
                                String nonce = jasonObj.getString("MtcUeAuthNonceKey");
                            } catch (Exception jex) {
                                jex.printStackTrace();
                            }
                        }
                    };
                    lbm.registerReceiver(mAuthRequiredReceiver, new IntentFilter("MtcUeAuthorizationRequireNotification"));
                }

                if (mAuthExpiredReceiver == null) {
                    mAuthExpiredReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmAuthExpiredReceiver: ");
                            // When the SDK reports expired authorization, asks it to refresh the
                            // authorization.
                            MtcUe.Mtc_UeRefreshAuth();
                        }
                    };
                    lbm.registerReceiver(mAuthExpiredReceiver, new IntentFilter("MtcUeAuthorizationExpiredNotification"));
                }

                if (mNetworkChangedReceiver == null) {
                    mNetworkChangedReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractmNetworkChangedReceiver: ");

                        }
                    };
                    // Registered on the Context rather than the local manager because connectivity
                    // changes are system broadcasts; its handler only logs.
                    ctx.registerReceiver(mNetworkChangedReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }

                if (sMtcCallNetworkStatusChangedReceiver == null) {
                    sMtcCallNetworkStatusChangedReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Throttle: the work below runs at most once per heartbeat_duration
                            // seconds. For example, a duration of 30 requires more than 30000 ms
                            // since mLastHeartBeatTime_waterBear; broadcasts inside that gap are
                            // ignored.
                            if(System.currentTimeMillis() - mLastHeartBeatTime_waterBear > QHLiveCloudConfig.getInstance().getHeartbeat_duration()*1000) {
                                mLastHeartBeatTime_waterBear = System.currentTimeMillis();
                                // Each pass first sends a room heartbeat, then samples the call
                                // stats for the periodic feedback report.
                                roomUserHeartbeatToServer();

                                // Stats are read for mSessId, so before setParameters binds a
                                // session they are requested for -1.
                                String audioStats = MtcCall.Mtc_CallGetAudioStat(mSessId);
                                String videoStats = MtcCall.Mtc_CallGetVideoStat(mSessId);
                                // The parsed strings are kept in fields so the closing
                                // leave-channel report can reuse the last values.
                                lastPublishFPS = getVideoFPS(videoStats);
                                lastPublishBitrate = getVideoBitrate(videoStats);
                                lastPublishAudioBitrate = getAudioBitrate(audioStats);
                                Logger.e("LiveCloudInteract", "HCM.." + "QHLiveCloudUseOldJuphoon" + ".." + "sMtcCallNetworkStatusChangedReceiver,"
                                        + "audioBitrate:" + lastPublishAudioBitrate
                                        + ",getVideoBitrate:" + lastPublishBitrate
                                        + ",lastPublishFPS:" + lastPublishFPS);

                                HashMap<String, Object> videoStatsMap = new HashMap<>();
                                JSONObject extraInfoJson = new JSONObject();
                                videoStatsMap.put("sendBitrate", lastPublishBitrate);
                                videoStatsMap.put("sendFps", lastPublishFPS);
                                videoStatsMap.put("sendAudioBitRate", lastPublishAudioBitrate);
                                // totalTime counts from the last join success (or from
                                // construction if none), and timeDuration from the previous pass.
                                // lastFeedBackTime moves forward even when the report below is
                                // skipped.
                                videoStatsMap.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
                                videoStatsMap.put("timeDuration", System.currentTimeMillis() - lastFeedBackTime);
                                lastFeedBackTime = System.currentTimeMillis();
                                // Periodic feedback goes out only inside an open window, after
                                // join success and before the leave feedback, and always with eof
                                // false.
                                if (mFeedBack != null && !mFeedBackOver.get()) {
                                    mFeedBack.notifyFeedback(
                                            videoStatsMap,
                                            mActualRoleMode,
                                            mChannelName,
                                            QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                                }
                            }
                        }
                    };
                    lbm.registerReceiver(sMtcCallNetworkStatusChangedReceiver,
                            new IntentFilter("MtcCallNetworkStatusChangedNotification"));
                }
            }

            sInitState = InitStat.MTC_INIT_SUCCESS;

            return sInitState;
        }

        sInitState = InitStat.MTC_INIT_FAIL;

        return sInitState;
    }

    /**
     * 聚会SDK自带的替换空字符,拼接字符串使用
     */
    public static String replaceBlank(String str) {
        // Removes every whitespace character; a null input yields an empty string. The \s* branch
        // also matches empty spans, which replaceAll replaces with nothing, so " 12 kbps\n"
        // becomes "12kbps".
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 拼接音频的码率
     */
    public static String getAudioBitrate(String audioState) {
        // Takes the text after the first "Bitrate:" up to the next "FEC" and strips whitespace.
        // For example, "Bitrate: 24 kbps FEC: on" gives "24kbps". Text without "Bitrate:" gives an
        // empty string, and a null argument throws.
        String audioBitrate = "";
        String[] audioarr = audioState.split("Bitrate:");
        if (audioarr != null && audioarr.length > 1) {
            String audioBitrateStr = audioarr[1];
            audioarr = audioBitrateStr.split("FEC");
            if (audioarr != null && audioBitrateStr.length() > 0) {
                audioBitrate = replaceBlank(audioarr[0]);
            }
        }
        return audioBitrate;
    }

    /**
     * 拼接视频的码率
     */
    public static String getVideoBitrate(String videoState) {
        String bitrate = "";
        // Escaped parentheses make "Bitrate(Total):" match literally. For example,
        // "Bitrate(Total): 350/400 Resolution: 640x360" gives " 350/400 ", then "350/400", then
        // "350", the part before the first slash.
        String[] videoarr = videoState.split("Bitrate\\(Total\\):");
        if (videoarr != null && videoarr.length > 1) {
            String bitrateStr = videoarr[1];
            videoarr = bitrateStr.split("Resolution:");
            if (videoarr != null && bitrateStr.length() > 0) {
                bitrate = replaceBlank(videoarr[0]).split("/")[0];
            }
        }
        return bitrate;

    }

    /**
     * 拼接帧率
     */
    public static String getVideoFPS(String videoState) {
        String fps = "";
        // Takes the first slash-separated number between "FPS/Key-F/SLI-F:" and "Cdc/Set:"; for
        // example, "FPS/Key-F/SLI-F: 15/2/0 Cdc/Set: ..." gives "15". Without the label the result
        // is empty.
        String[] videoarr = videoState.split("FPS/Key-F/SLI-F:");
        if (videoarr != null && videoarr.length > 1) {
            String fpsStr = videoarr[1];
            videoarr = fpsStr.split("Cdc/Set:");
            if (videoarr != null && fpsStr.length() > 0) {
                String replace = replaceBlank(videoarr[0]);
                String[] split = replace.split("/");
                fps = split[0];
            }
        }
        return fps;
    }

    /**
     * appKey解密
     */
    private String caluAppKey(String obfuscatedAppKey) {
        // Runs two rounds of URL-safe Base64 decoding, each followed by RC4 decryption with the
        // same fixed key; the output of the second round is the key that init stores in sAppKey.
        String appkey = URLSafeBase64.decode(obfuscatedAppKey, Base64.NO_WRAP);
        String tmpResult = RC4.decry_RC4(appkey, "RC4_KEY_PLACEHOLDER");
        String decodedAppKey = URLSafeBase64.decode(tmpResult, Base64.NO_WRAP);
        return RC4.decry_RC4(decodedAppKey, "RC4_KEY_PLACEHOLDER");
    }

    /**
     *  聚会SDK登录接口
     */
    public boolean login(String id, String pwd, String addr) {
        // A zero-length id returns false at once; a null id would throw here.
        if (id.length() == 0) {
            return false;
        }

        JSONObject jsonLoginObj = new JSONObject();
        try {
            jsonLoginObj.put("key_app_key", sAppKey);
            jsonLoginObj.put("key_network_address", addr);
            jsonLoginObj.put("key_password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns MtcApi.login's own boolean. The login-ok and login-failed receivers set up in
        // init are what raise onLoadEngineSuccess or onError(3601, -1).
        return MtcApi.login(id, jsonLoginObj);
    }

    /**
     * 加入房间
     */
    @Override
    public int joinChannel(String channel, String optionInfo, int uid) {

        // The channel name is stored first so that the server request and every later callback
        // report it. optionInfo is forwarded only to QoS, and the uid argument is ignored in
        // favour of the userID from construction.
        mChannelName = channel;
        RoomJoinCallback callback = new RoomJoinCallback() {
            @Override
            public void onJoinSuccess() {
                // After the server join succeeds: reports the role change, sends a first feedback
                // with no stats, then opens the feedback window so periodic reports begin.
                if (mEventHandler != null) {
                    mEventHandler.onChangeClientRoleSuccess(mCurrRoleMode, mOldRoleMode);
                }
                if (mFeedBack != null) {
                    mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName,
                            QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                }
                // The window start is reset after the initial report, so the first periodic
                // totalTime counts from this moment.
                startFeedBackTime = System.currentTimeMillis();
                mFeedBackOver.set(false);
            }

            @Override
            public void onJoinFailed(int errCode, String errMsg) {
            }
        };

        // Call audio (mode, codec config, audio focus, Zmf streams, speaker on) starts before the
        // join request is sent. It stays running if the join fails, because onJoinFailed does
        // nothing.
        initAudio();

        roomJoinToServer(optionInfo, callback);
        // Returns 0 at once; the real outcome reaches the caller only through the event handler.
        return 0;
    }

    /**
     *  加入我司聚会房间方法
     */
    private void roomJoinToServer(final String optionInfo, final RoomJoinCallback callback) {

        // Push and pull addresses are read from the config singleton at request time, not at
        // construction.
        String pushAddress = QHLiveCloudConfig.getInstance().getPushAddress();
        String pullAddress = QHLiveCloudConfig.getInstance().getPullAddress();

        // Captured once, so QoS receives the full round-trip time of the join request in either
        // callback.
        final long startTime = System.currentTimeMillis();

        ServerApi.ResultCallback<String> resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mQosStats != null) {
                    mQosStats.dotWBRoomJoin(0, optionInfo, mActualRoleMode,
                            System.currentTimeMillis() - startTime);
                }
                if (mEventHandler != null) {
                    // The handler hears onJoinChannelSuccess (elapsed 0) before the
                    // RoomJoinCallback runs its own post-join steps.
                    mEventHandler.onJoinChannelSuccess(mChannelName, userID,0);
                }
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomJoinToServer success, roomId:" + mChannelName
                        + ",uid:" + userID);
                callback.onJoinSuccess();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (mQosStats != null) {
                    mQosStats.dotWBRoomJoin(errCode, optionInfo, mActualRoleMode,
                            System.currentTimeMillis() - startTime);
                }
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomJoinToServer failed, " + "errCode : " + errCode
                        + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + userID);
                if (callback != null) {
                    callback.onJoinFailed(errCode, errMsg);
                }
                if (mEventHandler != null) {
                    mEventHandler.onError(3601, errCode);
                }
            }
        };
        // Empty strings fill the remaining ServerApi fields; the channel and user are the stored
        // mChannelName and userID.
        ServerApi.roomJoin(mChannelName, userID, pushAddress, pullAddress, "", "juphoon", "", "", resultCallback);
    }

    /**
     * 离开房间方法
     */
    @Override
    public int leaveChannel() {
        // Sends the quit request (which also sends the closing feedback), then raises
        // onLeaveChannel and stat 310 right away, without waiting for the server's reply.
        roomQuitToServer();
        if (mEventHandler != null) {
            mEventHandler.onLeaveChannel(null);
        }
        InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, leaveChannel()");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", mChannelName);
        mQosStats.notifyStat(310, 0, hashMap);
        return 0;
    }

    /**
     * 发送心跳，维持房间，避免房间被收回
     */
    private void roomUserHeartbeatToServer() {
        // The callbacks only log and record QoS; a failed heartbeat does not stop later ones,
        // which the network-status receiver keeps triggering.
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback<String> resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomUserHeartbeatToServer success, roomId:" + mChannelName
                        + ", uid:" + userID);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomUserHeartbeat(0, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomUserHeartbeatToServer failed, " + "errCode : "
                        + errCode + ", errMsg:" + errMsg);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomUserHeartbeat(errCode, System.currentTimeMillis() - startTime);
                }
            }
        };
        ServerApi.roomUserHeartbeat(mChannelName, userID, resultCallback);
    }

    private void roomQuitToServer() {
        // Quit callbacks record QoS with the elapsed time; on success the handler also hears
        // onChangeClientRoleSuccess.
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback<String> resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, roomQuitToServer success, roomId:" + mChannelName + ","
                        + "uid:" + userID);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomQuit(0, System.currentTimeMillis() - startTime);
                }
                // 退房成功后，通知客户端
                if (mEventHandler != null) {
                    mEventHandler.onChangeClientRoleSuccess(mCurrRoleMode, mOldRoleMode);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                InteractLogger.e("LiveCloudInteract", "LiveCloudInteract, roomQuitToServer failed, " + "errCode : " + errCode
                        + ", errMsg:" + errMsg);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomQuit(errCode, System.currentTimeMillis() - startTime);
                }
            }
        };
        ServerApi.roomQuit(mChannelName, userID, resultCallback);
        // The closing feedback is sent right after the quit request is issued, not in its
        // callbacks, so it goes out whatever the server answers.
        feebackForLeaveChannel();
    }

    private void feebackForLeaveChannel() {
        // Builds the closing report with eof true: totalTime since the window opened, timeDuration
        // since the last periodic pass, and the last parsed bitrate and FPS (null if no periodic
        // pass ran). Audio bitrate is not included. Closing the window stops further periodic
        // reports.
        HashMap<String, Object> videoStatsMap = new HashMap<>();
        long tempTotalTime = System.currentTimeMillis() - startFeedBackTime;
        long tempTimeDuration = System.currentTimeMillis() - lastFeedBackTime;
        videoStatsMap.put("totalTime", tempTotalTime);
        videoStatsMap.put("timeDuration", tempTimeDuration);
        videoStatsMap.put("sendQuality", lastPublishQuality);
        videoStatsMap.put("sendBitrate", lastPublishBitrate);
        videoStatsMap.put("sendFps", lastPublishFPS);
        if (mFeedBack != null) {
            mFeedBack.notifyFeedback(videoStatsMap, mActualRoleMode, mChannelName,
                    QHLiveCloudConfig.getInstance().getStreamId(), true, 0);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, feebackForLeaveChannel, eof=true");
            mFeedBackOver.set(true);
        }
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        // Accepts the volume and returns 0 without changing anything.
        return 0;
    }

    @Override
    public int disableAudio() {
        // Stops Zmf audio, drops audio focus and restores normal mode. enableAudio does not
        // restart it; only joinChannel's initAudio does.
        clearCallMode();
        return 0;

    }

    @Override
    public int enableAudio() {
        return 0;

    }

    @Override
    public int startAudioRecording(String s) {
        // This method and the ones down to clearVideoCompositingLayout accept their arguments and
        // return 0 without any action.
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] regions) {
        return 0;
    }

    @Override
    public int setMixStreamInfo(QHVCInteractiveMixStreamConfig config, QHVCInteractiveConstant.StreamLifeCycle streamLifeCycle) {
        return 0;
    }

    @Override
    public int clearVideoCompositingLayout() {
        return 0;
    }

    @Override
    public int startPreview() {
        // Always reselects the front device, dropping any camera chosen by switchCamera. The
        // render is added only if setupLocalVideo supplied a view, while the camera is attached to
        // the session in every case.
        currentapture = getCaptureFront();
        if (mLocalSurfaceView != null) {
            ZmfVideo.renderAdd(mLocalSurfaceView, currentapture, 0, localRenderMode);
        }
        MtcCall.Mtc_CallCameraAttach(mSessId, currentapture);

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractstartPreview(): mSessId" + mSessId + "，currentapture：" +
                currentapture);
        return 0;
    }

    @Override
    public int disableVideo() {
        // Returns 0 without stopping capture; stopPreview and muteLocalVideoStream are what detach
        // the camera.
        return 0;
    }

    @Override
    public int stopPreview() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...stopPreview   mSessId: " + mSessId);
        // Camera detach, capture stop and render teardown happen only when a local view is set.
        // The view reference is then cleared, so the next preview needs setupLocalVideo again.
        // Call audio is cleared in every case.
        if (mLocalSurfaceView != null) {
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...stopPreview Mtc_CallCameraDetach***");
            MtcCall.Mtc_CallCameraDetach(mSessId);
            ZmfVideo.captureStopAll();
            ZmfVideo.renderRemoveAll(mLocalSurfaceView);
            ZmfVideo.renderStop(mLocalSurfaceView);
            mLocalSurfaceView = null;
        }
        clearCallMode();
        return 0;
    }

    private void initAudio() {
        // Order matters: setCallMode configures codecs and starts the audio streams, then the
        // speakerphone is switched on.
        setCallMode();
        setupSpeaker(true);
    }

    private String getCaptureFront() {
        // A watch with exactly one camera uses that camera's name, read into the first slot of a
        // two-slot array; every other case uses ZmfVideo's front-capture name.
        if ("watch".equals(deviceType) && ZmfVideo.cameraGetCount() == 1) {
            String[] strings = new String[2];
            ZmfVideo.cameraGetName(0, strings);
            return strings[0];
        }
        return ZmfVideo.CaptureFront();
    }

    private void setCallMode() {
        int mode = getAudioMode();
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractsetCallMode(): mode***" + mode);
        // setMode is called only when the mode differs, so a device already in communication mode
        // is left as it is.
        if (mode != mAudioManager.getMode()) {
            mAudioManager.setMode(mode);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractsetCallMode(): mAudioManager.setMode***");
        }
        // Codec and QoS settings are written before the audio streams start, so the streams use
        // them.
        setConfigure();
        // Requests permanent focus on the voice-call stream with no listener, so focus changes are
        // not observed; clearCallMode abandons focus with the same null listener.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

        audioStart();
    }

    private void setConfigure() {
        // Both branches enable G722, AMR and G729, disable PCMU, AMR-WB, PCMA, iLBC and opus, and
        // give AMR priority 0. The phone branch also sets the frame rate and passes 80000 as the
        // first video ARS parameter. The watch branch passes 200000 and scales the receive
        // resolution to the screen.
        if (!"watch".equals(deviceType)) {//目前手机的配置
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractsetConfigure(): phone***");
            MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);

            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("PCMU", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("G722", true);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("AMR-WB", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("PCMA", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("iLBC", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("opus", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("AMR", true);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("G729", true);
            MtcCallDb.Mtc_CallDbSetAudioCodecByPriority("AMR", (short) 0);

            MtcCallDb.Mtc_CallDbSetArsEnable(true);
            MtcCallDb.Mtc_CallDbSetVoiceArsParam(12000, 2000);
            MtcCallDb.Mtc_CallDbSetVadEnable(true);
            MtcCallDb.Mtc_CallDbSetAudioRed(false);
            MtcCallDb.Mtc_CallDbSetRxAnrEnable(false);
            MtcNumber meicEnable = new MtcNumber();
            MtcNumber aecEnable = new MtcNumber();
            MtcNumber meresampleEnable = new MtcNumber();
            MtcNumber mespeakerEnable = new MtcNumber();
            // Reads the current audio QoS flags into holders. The first holder's value becomes the
            // AEC argument and the third the resample argument of the Mtc_CallDbSetAudioQos calls
            // below.
            MtcCallDb.Mtc_CallDbGetAudioQos(meicEnable, aecEnable, meresampleEnable, mespeakerEnable);
            boolean mAecEnable = false, mResampleEnable = false;
            if (meicEnable.getValue() != 0) {
                mAecEnable = true;
            }
            if (meresampleEnable.getValue() != 0) {
                mResampleEnable = true;
            }
            mespeakerEnable.getValue();
            MtcCallDb.Mtc_CallDbSetAudioRtxEnable(false);
            MtcCallDb.Mtc_CallDbSetSrtpCryptoType(0);
            MtcCallDb.Mtc_CallDbSetAudioQos(mAecEnable, false, mResampleEnable, true);
            MtcCallDb.Mtc_CallDbSetAecMode((short) 3);

            //设置视频相关参数
            MtcCallDb.Mtc_CallDbSetResolutionControl(false);
            // The video settings use the current profile fields. Because setConfigure runs only
            // through joinChannel, setVideoProfile or setVideoProfileEx must run before
            // joinChannel for their values to apply; otherwise the frame rate and bitrate are 0.
            MtcCallDb.Mtc_CallDbSetVideoFramerate(videoFrameRate);
            MtcCallDb.Mtc_CallDbSetVideoArs(true);
            MtcCallDb.Mtc_CallDbSetVideoArsParm(80000, 10000, 0, 0);
            MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(videoBitrate);
            MtcCallDb.Mtc_CallDbSetAudioQos(mAecEnable, false, mResampleEnable, true);

        } else {

            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractsetConfigure(): watch***");
            MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);

            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("PCMU", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("G722", true);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("AMR-WB", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("PCMA", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("iLBC", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("opus", false);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("AMR", true);
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable("G729", true);
            MtcCallDb.Mtc_CallDbSetAudioCodecByPriority("AMR", (short) 0);

            // Scales the screen to an area of about 25056 pixels while keeping its aspect ratio.
            // For example, 320x320: 102400/25056 ≈ 4.087, the square root ≈ 2.022, so the receive
            // resolution is 158x158. Smaller screens are scaled up: 100x100 also gives 158x158.
            if(deviceWidth != 0 && deviceHeight != 0) {
                int maxSize = 25056;
                double simpleSize = Math.sqrt((double) (deviceWidth * deviceHeight) / maxSize);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution((int) (deviceWidth / simpleSize),
                        (int) (deviceHeight / simpleSize));
            }

            MtcCallDb.Mtc_CallDbSetArsEnable(true);
            MtcCallDb.Mtc_CallDbSetVoiceArsParam(12000, 2000);
            MtcCallDb.Mtc_CallDbSetVadEnable(true);
            MtcCallDb.Mtc_CallDbSetAudioRed(false);
            MtcCallDb.Mtc_CallDbSetRxAnrEnable(false);
            MtcNumber meicEnable = new MtcNumber();
            MtcNumber aecEnable = new MtcNumber();
            MtcNumber meresampleEnable = new MtcNumber();
            MtcNumber mespeakerEnable = new MtcNumber();
            MtcCallDb.Mtc_CallDbGetAudioQos(meicEnable, aecEnable, meresampleEnable, mespeakerEnable);
            boolean mAecEnable = false, mResampleEnable = false;
            if (meicEnable.getValue() != 0) {
                mAecEnable = true;
            }
            if (meresampleEnable.getValue() != 0) {
                mResampleEnable = true;
            }
            mespeakerEnable.getValue();

            MtcCallDb.Mtc_CallDbSetAudioRtxEnable(false);
            MtcCallDb.Mtc_CallDbSetSrtpCryptoType(0);
            MtcCallDb.Mtc_CallDbSetAecMode((short) 3);

            //设置视频相关参数
            MtcCallDb.Mtc_CallDbSetResolutionControl(false);
            MtcCallDb.Mtc_CallDbSetVideoArs(true);

            MtcCallDb.Mtc_CallDbSetVideoArsParm(200000, 10000, 0, 0);
            MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(videoBitrate);
            MtcCallDb.Mtc_CallDbSetAudioQos(mAecEnable, false, mResampleEnable, true);
        }
    }

    private void audioStart() {
        String outPutStr = getAudioOutput();

        // Tries output at 16000 Hz, then 44100 Hz; input is tried the same way only if output
        // started.
        int ret = ZmfAudio.outputStart(outPutStr, 16000, 0);

        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract***audioStart(): ret" + ret);
        if (ret != 0) {
            ret = ZmfAudio.outputStart(outPutStr, 44100, 0);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract***audioStart(): ret1" + ret);
        }

        if (ret == 0) {
            String inputStr = getAudioInput();

            ret = ZmfAudio.inputStart(inputStr, 16000, 0, 1, 1);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract***inputStart(): ret" + ret);

            if (ret != 0) {
                ret = ZmfAudio.inputStart(inputStr, 44100, 0, 1, 1);
                InteractLogger.i("LiveCloudInteract", "LiveCloudInteract***inputStart(): ret2" + ret);
            }
        }

        // If either side still failed, all input and output streams are stopped, so the call never
        // runs with only one direction open.
        if (ret != 0) {
            ZmfAudio.inputStopAll();
            ZmfAudio.outputStopAll();
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteract***audioStart(): inputStopAll**");
        }
    }

    private static String getAudioInput() {

        // Uses the voice-communication input from API 11 (HONEYCOMB) up, and the plain microphone
        // below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                "VOICE_COMMUNICATION" :
                "MIC"
                ;
    }

    private void setupSpeaker(boolean enabled) {
        setEnableSpeakerphone(enabled);
    }

    private static int getAudioMode() {

        // Communication mode from API 11 up, normal mode below; setCallMode compares this with the
        // current mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                AudioManager.MODE_IN_COMMUNICATION :
                AudioManager.MODE_NORMAL
                ;
    }

    private void clearCallMode() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...clearCallMode*****");
        // Returns early if init never ran, since the AudioManager comes from init.
        if (mAudioManager == null) {
            return;
        }

        // Stopping the Zmf streams is serialized on this instance's monitor.
        synchronized (this) {
            ZmfAudio.inputStopAll();
            ZmfAudio.outputStopAll();
        }
        mAudioManager.abandonAudioFocus(null);
        if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    /**
     * 一些间接API，message_type_key 为 100 时设置会话，为 101 时设置设备信息
     */
    @Override
    public int setParameters(String options) {
        // Options are parsed twice: first for message_type_key, which stays 0 (matching no case)
        // when the JSON or key is bad, and then again inside the chosen case. The method always
        // returns 0.
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...setParameters....options:" + options);
        int messageType = 0;
        try {
            JSONObject jsonObject = new JSONObject(options);
            if (jsonObject != null) {
                messageType = jsonObject.getInt("message_type_key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (messageType) {
            case 100:
                try {
                    // Type 100 binds the call session. Fields are assigned in order, so a missing
                    // later key leaves the earlier ones updated and skips both the audio handling
                    // and the camera attach. Example:
                    // {"message_type_key":100,"session_id_Key":5,"device_caller_key":true,"device_monitor_key":true}
                    // sets session 5 and mutes the mic.
                    JSONObject jsonObject = new JSONObject(options);
                    mSessId = jsonObject.getInt("session_id_Key");
                    isCaller = jsonObject.getBoolean("device_caller_key");
                    isMonitor = jsonObject.getBoolean("device_monitor_key");

                    attachAudioManager(isCaller, isMonitor);

                    InteractLogger.i("LiveCloudInteract", "HCM...setParameters:options" + options
                            + ",mSessId:" + mSessId + ",isCaller:" + isCaller + ",isMonitor:" + isMonitor);
                    // The camera is attached to the newly bound session using the current or the
                    // front capture device.
                    attachCamera();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 101:
                try {
                    JSONObject jsonDeviceObject = new JSONObject(options);
                    // Type 101 carries the device info. It should arrive before joinChannel and
                    // the video-profile calls, because setConfigure, the front-camera choice and
                    // setVideoProfileEx all read deviceType.
                    deviceType = jsonDeviceObject.getString("device_type_key");
                    deviceWidth = jsonDeviceObject.getInt("device_width_key");
                    deviceHeight = jsonDeviceObject.getInt("device_height_key");
                    InteractLogger.i("LiveCloudInteract", "HCM...setParameters:options" + options + ",mSessId:" + mSessId
                            + ",deviceWidth:" + deviceWidth + ",deviceHeight:" + deviceHeight);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return 0;
    }

    private void attachAudioManager(boolean isCaller, boolean isMonitor) {
        // Acts only for a monitoring device: a monitoring caller mutes its microphone, while a
        // monitoring callee stops call audio altogether. A non-monitoring device is left
        // untouched.
        if (!isMonitor) {
            return;
        }
        if (isCaller) {
            muteLocalAudioStream(true);
        } else {
            clearCallMode();
        }
    }

    private void attachCamera() {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...attachCamera（）...");
        // Fills the capture device lazily, so a camera chosen earlier by switchCamera or a profile
        // call is kept.
        if (TextUtils.isEmpty(currentapture)) {
            currentapture = getCaptureFront();
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...attachCamera....TextUtils.isEmpty currentapture :" );
        }
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...attachCamera....mSessId:" + mSessId + ",currentapture:" + currentapture);
        MtcCall.Mtc_CallCameraAttach(mSessId, currentapture);
    }

    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...setupLocalVideo");
        // The cast throws for a view that is not a SurfaceView. A null view just clears the
        // reference and leaves the render mode unchanged.
        mLocalSurfaceView = (SurfaceView) view;
        if (mLocalSurfaceView != null) {
            ZmfVideo.renderStart(view);
            InteractLogger.i("LiveCloudInteract", "LiveCloudInteractHCM...setupLocalVideo !=null");
            // API mode 1 maps to Zmf mode 0 and 2 to 1; any other value keeps the previous
            // localRenderMode.
            if (renderMode == 1) {
                localRenderMode = 0;
            } else if (renderMode == 2) {
                localRenderMode = 1;
            }
        }

        return 0;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        return 0;
    }

    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String channelName) {
        mRemoteSurfaceView = (SurfaceView) view;
        if (mRemoteSurfaceView != null) {
            // API mode 1 maps to 0 and 2 to 1; any other value gives 0, unlike the local view,
            // which keeps its old mode.
            int remoteRenderMode = 0;
            if (renderMode == 1) {
                remoteRenderMode = 0;
            } else if (renderMode == 2) {
                remoteRenderMode = 1;
            }
            ZmfVideo.renderStart(mRemoteSurfaceView);
            // The render source is the call name of the current session, so setParameters type 100
            // must run first for the remote picture to attach.
            ZmfVideo.renderAdd(mRemoteSurfaceView, MtcCall.Mtc_CallGetName(mSessId), 0, remoteRenderMode);

            InteractLogger.i("LiveCloudInteract", "HCM---setupRemoteVideo()...MtcCall.Mtc_CallGetName(mSessId):"
                    + MtcCall.Mtc_CallGetName(mSessId) + "----mSessId:" + mSessId);
        }
        return 0;

    }

    @Override
    public int removeRemoteVideo(String uid, String channelName) {
        // Tears down only the single stored remote view; the uid and channel arguments are not
        // consulted.
        if (mRemoteSurfaceView != null) {
            InteractLogger.i("LiveCloudInteract", "HCM---removeRemoteVideo()...");
            ZmfVideo.renderRemoveAll(mRemoteSurfaceView);
            ZmfVideo.renderStop(mRemoteSurfaceView);
            mRemoteSurfaceView = null;
        }
        return 0;

    }

    @Override
    public int setRemoteRenderMode(String uid, int mode) {
        InteractLogger.i("LiveCloudInteract", "HCM---setRemoteRenderMode()1...mode" + mode);
        if (mRemoteSurfaceView != null) {
            // Same mapping as setupRemoteVideo (1 to 0, 2 to 1, else 0), applied to the current
            // session's call name; nothing happens without a remote view.
            int renderMode = 0;
            if (mode == 1) {
                renderMode = 0;
            } else if (mode == 2) {
                renderMode = 1;
            }
            ZmfVideo.renderFillMode(mRemoteSurfaceView, MtcCall.Mtc_CallGetName(mSessId), renderMode);
            InteractLogger.i("LiveCloudInteract", "HCM---setRemoteRenderMode()2...mode" + renderMode);
        }

        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback videoRenderCall) {
        return 0;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String channelName, QHVCInteractiveRemoteVideoRenderCallback videoRenderCall) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }

    @Override
    public int switchCamera() {
        // Toggles between front and back: when the current device equals the front one it switches
        // to CaptureBack, otherwise to front, so an empty current device also goes to front.
        // Capture restarts with the stored profile, and the render and the session attachment are
        // redone.
        ZmfVideo.renderRemoveAll(mLocalSurfaceView);
        ZmfVideo.captureStopAll();
        String strFront = getCaptureFront();
        if (strFront.equals(currentapture)) {
            currentapture = ZmfVideo.CaptureBack();
        } else {
            currentapture = getCaptureFront();
        }
        int ret = ZmfVideo.captureStart(currentapture, videoWidth, videoHeight, videoFrameRate);
        InteractLogger.i("LiveCloudInteract", "HCM...switchCamera():ret" + ret + "---capture:" + currentapture + "---width:" + videoWidth +
                "---height:" + videoHeight + "---frameRate:" + videoFrameRate);
        ZmfVideo.renderAdd(mLocalSurfaceView, currentapture, 0, localRenderMode);
        MtcCall.Mtc_CallCameraAttach(mSessId, currentapture);
        return 0;
    }

    /*
   按档位设置采集的宽高、帧率和码率，并以前置摄像头开始采集；portrait 为 true 时高大于宽
    */
    @Override
    public int setVideoProfile(int profileInt, boolean portrait) {
        // Unknown profile numbers fall into default, sharing profile 30's 360x640 at 15 fps and
        // bitrate 400. Square profiles (22, 32, 35, 42, 45) ignore portrait. For example, 48 with
        // portrait false gives 848x480 at 30 fps and bitrate 930. The method returns
        // captureStart's result.
        currentapture = getCaptureFront();
        int ret = 0;
        switch (profileInt) {
            case 22:
                videoWidth = 240;
                videoHeight = 240;
                videoFrameRate = 15;
                videoBitrate = 140;
                break;

            case 30:
            default:
                videoWidth = 360;
                videoHeight = 640;
                if (!portrait) {
                    videoWidth = 640;
                    videoHeight = 360;
                }
                videoFrameRate = 15;
                videoBitrate = 400;
                break;

            case 23:
                videoWidth = 240;
                videoHeight = 424;
                if (!portrait) {
                    videoWidth = 424;
                    videoHeight = 240;
                }
                videoFrameRate = 15;
                videoBitrate = 220;
                break;

            case 33:
                videoWidth = 360;
                videoHeight = 640;
                if (!portrait) {
                    videoWidth = 640;
                    videoHeight = 360;
                }
                videoFrameRate = 15;
                videoBitrate = 600;
                break;

            case 32:
                videoWidth = 360;
                videoHeight = 360;
                videoFrameRate = 15;
                videoBitrate = 260;
                break;

            case 35:
                videoWidth = 360;
                videoHeight = 360;
                videoFrameRate = 30;
                videoBitrate = 400;
                break;

            case 38:
                videoWidth = 360;
                videoHeight = 640;
                if (!portrait) {
                    videoWidth = 640;
                    videoHeight = 360;
                }
                videoFrameRate = 15;
                videoBitrate = 800;
                break;

            case 42:
                videoWidth = 480;
                videoHeight = 480;
                videoFrameRate = 15;
                videoBitrate = 400;
                break;

            case 45:
                videoWidth = 480;
                videoHeight = 480;
                videoFrameRate = 30;
                videoBitrate = 600;
                break;

            case 48:
                videoWidth = 480;
                videoHeight = 848;
                if (!portrait) {
                    videoWidth = 848;
                    videoHeight = 480;
                }
                videoFrameRate = 30;
                videoBitrate = 930;
                break;

            case 47:
                videoWidth = 480;
                videoHeight = 848;
                if (!portrait) {
                    videoWidth = 848;
                    videoHeight = 480;
                }
                videoFrameRate = 15;
                videoBitrate = 610;
                break;

            case 50:
                videoWidth = 720;
                videoHeight = 1280;
                if (!portrait) {
                    videoWidth = 1280;
                    videoHeight = 720;
                }
                videoFrameRate = 15;
                videoBitrate = 1130;
                break;

            case 52:
                videoWidth = 720;
                videoHeight = 1280;
                if (!portrait) {
                    videoWidth = 1280;
                    videoHeight = 720;
                }
                videoFrameRate = 30;
                videoBitrate = 1710;
                break;
        }
        // Capture starts at once; the bitrate only takes effect at the next setConfigure, which
        // runs from joinChannel.
        ret = ZmfVideo.captureStart(currentapture, videoWidth, videoHeight, videoFrameRate);

        InteractLogger.i("LiveCloudInteract", "HCM...setVideoProfile():ret" + ret + "---capture:" + currentapture + "---width:" +
                videoWidth + "---height:" + videoHeight + "---frameRate:" + videoFrameRate + "--videoBitrate:"
                + videoBitrate);
        return ret;
    }

    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
        String strFrontCapture = getCaptureFront();
        int ret = 0;
        // On a watch the requested size is captured; elsewhere capture starts at 720x1080 whatever
        // the arguments. In both cases the requested width, height, frame rate and bitrate are
        // stored, and later used by switchCamera, unmuting and setConfigure.
        if ("watch".equals(deviceType)) {
            ret = ZmfVideo.captureStart(strFrontCapture, width, height, frameRate);
        } else {
            ret = ZmfVideo.captureStart(strFrontCapture, 720, 1080, frameRate);
        }
        currentapture = strFrontCapture;
        this.videoWidth = width;
        this.videoHeight = height;
        this.videoFrameRate = frameRate;
        this.videoBitrate = bitrate;
        InteractLogger.i("LiveCloudInteract", "HCM...setVideoProfileEx():ret" + ret + "---capture:" + strFrontCapture + "---width:" + width +
                "---height:" + height + "---frameRate:" + frameRate);
        return ret;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int kbitrate, int fps) {
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        // Muting removes the local render and detaches the camera before changing the session's
        // send state. Unmuting restarts capture with the stored profile, re-adds the render and
        // reattaches the camera. Each branch passes its own fixed constant to
        // Mtc_CallVideoSetSend.
        if (muted) {
            InteractLogger.i("LiveCloudInteract", "HCM...muteLocalVideoStream():muted" + muted);
            ZmfVideo.renderRemoveAll(mLocalSurfaceView);
            MtcCall.Mtc_CallCameraDetach(mSessId);
            MtcCall.Mtc_CallVideoSetSend(mSessId, 1668245094);
        } else {
            // captureStart runs inside the log argument, so removing this log line would also stop
            // capture from restarting.
            InteractLogger.i("LiveCloudInteract", "HCM...switchCamera:ret" + ZmfVideo.captureStart(currentapture, videoWidth,
                    videoHeight, videoFrameRate) + "---capture:" + currentapture + "---width:" + videoWidth +
                    "---height:" + videoHeight + "---frameRate:" + videoFrameRate);
            ZmfVideo.renderAdd(mLocalSurfaceView, currentapture, 0, localRenderMode);

            MtcCall.Mtc_CallCameraAttach(mSessId, currentapture);
            MtcCall.Mtc_CallVideoSetSend(mSessId, 1852992876);
        }
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        return 0;
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    @Deprecated
    public int setSpeakerphoneVolume(int volume) {
        // Only the upper bound is clamped. The percentage is scaled with integer division onto the
        // voice-call stream's maximum, e.g. 50 with a maximum of 7 gives 350/100 = 3.
        if (mAudioManager == null) {
            return 0;
        }

        if (volume > 100) {
            volume = 100;
        }

        int streamType = AudioManager.STREAM_VOICE_CALL;
        int maxVolume = mAudioManager.getStreamMaxVolume(streamType);
        volume = volume * maxVolume / 100;
        mAudioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);

        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        InteractLogger.i("LiveCloudInteract", "setEnableSpeakerphone() :enabled" + enabled);
        // The cached flag changes only when the AudioManager exists, so before init it stays at
        // its previous value.
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(enabled);
            enableSpeakerphone = enabled;
        }
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return enableSpeakerphone;
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        // Same percentage scaling as setSpeakerphoneVolume, e.g. 150 is clamped to 100 and then
        // maps to the stream maximum.
        if (mAudioManager == null) {
            return 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        int streamType = AudioManager.STREAM_VOICE_CALL;
        int maxVolume = mAudioManager.getStreamMaxVolume(streamType);
        volume = volume * maxVolume / 100;
        mAudioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean enabled) {

    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        InteractLogger.i("LiveCloudInteract", "muteLocalAudioStream() :muted:" + muted + ",mSessId:" + mSessId);
        // The microphone is muted only when a valid session is bound; otherwise the request only
        // logs.
        if (mSessId != MtcConstants.INVALIDID) {
            InteractLogger.i("LiveCloudInteract", "muteLocalAudioStream() :muted2:" + muted + ",MtcConstants.INVALIDID:" + MtcConstants.INVALIDID);
            MtcCall.Mtc_CallSetMicMute(mSessId, muted);
        }
        return 0;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        // This method and the remote audio and video mute methods below return 0 without changing
        // any stream.
        return 0;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean mute) {
        return 0;

    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;

    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean mute) {
        return 0;

    }

    @Override
    public int setLocalAudioFrameCallback(QHVCInteractiveLocalAudioCallback callback) {
        return 0;
    }

    @Override
    public int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback callback) {
        return 0;
    }

    @Override
    public int useHardwareEncoder(boolean enableHardwareEncoder) {
        // A settings flag of 1 overrides the caller and keeps hardware encoding off.
        int hwEncoderFlag = GPWebrtcSettings.getInstance().getEnableHwEncodeH264();
        InteractLogger.i("LiveCloudInteract", "LiveCloudInteract, do useHardwareEncoder, hdEncode: " + enableHardwareEncoder
                + ", supportHwEncode: " + hwEncoderFlag);

        if (1 == hwEncoderFlag) {//1 表示禁用硬编
            enableHardwareEncoder = false;
        }

        if (enableHardwareEncoder) {
            // A watch additionally registers the MediaCodec H.264 encoder class before H.264 is
            // enabled.
            if ("watch".equals(deviceType)) {
                ZmfMediaCodec.register(new String[]{"H264.encoder"}, true);
                InteractLogger.i("LiveCloudInteract", "H264.encoder:%b", Zmf.codecHasClass("H264.encoder"));
            }
            // H.264 is enabled and given priority 0. When hardware encoding is off, nothing is
            // changed, so an earlier enable stays in effect.
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable("H264", true);
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H264", (short) 0);
        }
        return 0;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        // This method, the encryption setters and the sound-effect methods below all return 0
        // without any action.
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int setEffectsVolume(double volume) {
        return 0;
    }

    @Override
    public double getEffectsVolume() {
        return 0;
    }

    @Override
    public int setVolumeOfEffect(int soundId, double volume) {
        return 0;
    }

    @Override
    public int stopAllEffects() {
        return 0;
    }

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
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

    @Override
    public int pauseEffect(int soundId) {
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
    public int pauseAllEffects() {
        return 0;

    }

    @Override
    public int stopEffect(int soundId) {
        return 0;

    }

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
    public int adjustAudioMixingVolume(int volume) {
        // This method and the audio-mixing methods below return 0 without any action; the duration
        // and position getters therefore always report 0.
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
    public long getNativeHandle() {
        // No native handle is exposed; the caller always gets 0.
        return 0;
    }

    @Override
    public String getParameter(String key, String parameters) {
        // Always returns null whatever key is asked for.
        return null;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    @Override
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        // This overload does not join anything; only the three-argument joinChannel contacts the
        // room server.
        return 0;
    }

    @Override
    public int renewChannelKey(String newToken) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public void destroy() {
        // The library is destroyed first. Each receiver is then unregistered from where init
        // registered it and its field nulled, so a later init on this instance would register
        // fresh ones. Audio mode and focus are not restored here; disableAudio or stopPreview does
        // that.
        MtcApi.destroy();
        {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
            if (mLoginOkReceiver != null) {
                lbm.unregisterReceiver(mLoginOkReceiver);
                mLoginOkReceiver = null;
            }

            if (mLoginDidFailedReceiver != null) {
                lbm.unregisterReceiver(mLoginDidFailedReceiver);
                mLoginDidFailedReceiver = null;
            }

            if (mDidLogoutReceiver != null) {
                lbm.unregisterReceiver(mDidLogoutReceiver);
                mDidLogoutReceiver = null;
            }

            if (mLogoutedReceiver != null) {
                lbm.unregisterReceiver(mLogoutedReceiver);
                mLogoutedReceiver = null;
            }

            if (mAuthRequiredReceiver != null) {
                lbm.unregisterReceiver(mAuthRequiredReceiver);
                mAuthRequiredReceiver = null;
            }

            if (mAuthExpiredReceiver != null) {
                lbm.unregisterReceiver(mAuthExpiredReceiver);
                mAuthExpiredReceiver = null;
            }

            // 网络变化广播注册在 Context 上，需从 Context 注销
            if (mNetworkChangedReceiver != null) {
                mContext.unregisterReceiver(mNetworkChangedReceiver);
                mNetworkChangedReceiver = null;
            }
            if (sMtcCallNetworkStatusChangedReceiver != null) {
                lbm.unregisterReceiver(sMtcCallNetworkStatusChangedReceiver);
                sMtcCallNetworkStatusChangedReceiver = null;
            }
        }
        InteractLogger.i("LiveCloudInteract", "destroy() ");
    }

    private static String getAudioOutput() {
        // Fixed output stream name passed to ZmfAudio.outputStart in both of its attempts.
        return "STREAM_VOICE_CALL";

    }

    public interface InitStat {
        /**
         * Values that init stores in sInitState and returns.
         */
        int MTC_INIT_FAIL = 0;
        int MTC_INIT_SUCCESS = 1;
        int MTC_INIT_ALREADY = 2;
    }

    /**
     * Lets joinChannel run its post-join steps once roomJoinToServer gets the server reply. On
     * failure, onJoinFailed is called after the QoS report and before the handler's onError.
     */
    private interface RoomJoinCallback {

        void onJoinSuccess();

        void onJoinFailed(int errCode, String errMsg);
    }

    public interface State {
        int CALL_STATE_NONE = 0;
        int CALL_STATE_INCOMING = 1;
        int CALL_STATE_ANSWERING = 2;
        int CALL_STATE_CALLING = 3;
        int CALL_STATE_OUTGOING = 4;
        int CALL_STATE_ALERTED_RINGING = 5;
        int CALL_STATE_CONNECTING = 6;
        int CALL_STATE_TALKING = 7;
        int CALL_STATE_TIMING = 8;
        int CALL_STATE_PAUSED = 9;
        int CALL_STATE_DISCONNECTED = 10;
        int CALL_STATE_TERM_RINGING = 11;
        int CALL_STATE_ENDING = 12;
        int CALL_STATE_DECLINING = 13;

        int CALL_FAIL_CALL = -1;
        int CALL_FAIL_ANSWER = -2;
        int CALL_FAIL_CALL_DISCONNECTED = -3;
        int CALL_FAIL_CALL_PICKUPX = -4;
        int CALL_FAIL_AUDIO_DEVICE = -5;
        int CALL_FAIL_CALL_AUDIO_INIT = -6;
        int CALL_FAIL_ANSWER_AUDIO_INIT = -7;
    }

}
