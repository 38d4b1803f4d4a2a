/*
 * Wraps the native GodSees device-streaming layer in a static API for starting and stopping the
 * service, creating and destroying per-device sessions, record playback control, talk audio, file
 * download URLs and signalling between app and device. Native events enter through
 * QHVCNetGodSeesCallbackProxy. It looks up the session's SessionInfo in sSessionInfoMap and
 * reposts each event to the main thread for the listener the caller registered, except frame data,
 * which is delivered on the calling thread. Signalling goes either over the internal MQTT channel
 * built by internalSignalingInit or through app-supplied send and receive hooks, chosen by
 * sUseInternalSignaling at startService. JSON signalling passes through RC4/Base64 helpers that
 * use keys cached by updateGodSeesVideoStreamSecurityKeys. Callers must start the service before
 * creating a session, and must create a session before setting its listeners, because the setters
 * ignore ids that are not in the map.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CheckResult;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.godsees.MqttManager;
import com.qihoo.videocloud.godsees.QHVCNetGodSeesRecordTimeline;
import com.qihoo.videocloud.mqtt.MqttHelper;
import com.qihoo.videocloud.utils.NetLogger;
import com.qihoo.videocloud.utils.QHVCToolUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.relaysign.QHVCRelaySign;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on QHVCNet: it calls QHVCNet.startService and QHVCNet.stopService, and reads the
 * inherited sContext and sBusinessId when talking to MqttManager.
 */
public class QHVCNetGodSees extends QHVCNet {
    private static final String TAG = "QHVCNetGodSees";
    public static final String MODEL_NAME = "netsdk";

    /**
     * Outbound signalling hook that onSignallingSendData calls after encryption. In internal mode
     * internalSignalingInit fills it with an MQTT sender. In external mode only
     * setOnGodSeesSignallingSendDataListener assigns it. stopService clears it back to null, and
     * until it is set again onSignallingSendData returns -1.
     */
    private static  OnGodSeesSignallingSendDataListener  sOnGodSeesSignallingSendDataListener;

    /**
     * Selects the signalling path. It starts as true and can only change in startService, from the
     * extended parameter. It is not reset by stopService, so the last value read stays in force.
     */
    private  static boolean sUseInternalSignaling = true; //是否使用内部mqtt信令

    /**
     * Receive hooks for MQTT messages whose model is not MODEL_NAME. The list is only touched
     * while holding the class lock, in the synchronized add/remove methods and in
     * onMessageArrived. This keeps iteration and modification from overlapping.
     */
    private static List<OnGodSeesSignallingReceiveDataListener> sOnGodSeesSignallingReceiveDataListeners =
            new ArrayList<OnGodSeesSignallingReceiveDataListener>();

    /**
     * Makes the completion listener passed to startService fire at most once. Whichever comes
     * first among MQTT connect success, connect failure and the timeout sets it true, and the
     * later ones then skip the listener.
     */
    private static boolean isGodSeesServicesCallBacked ;

    /**
     * Created by servicesCompletionCheckTimerInit on the thread that calls startService. It is
     * nulled once the MQTT outcome is known or at stopService, so the pending timeout message
     * cannot fire after that point.
     */
    private static Handler servicesCallbackCheckHander;
    private static final int MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE = 1000;
    /**
     * 30 * 1000 = 30,000 ms. This is how long startService waits in internal mode for MQTT to
     * connect before reporting QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR.
     */
    private static final int MQTT_CONNECT_WAIT_TIME  = 30 * 1000;

    /**
     * Maps session id to its listeners and serial number. It is a concurrent map because API
     * calls, main-thread runnables and the native frame callback all read it. Each SessionInfo
     * object also serves as the Handler token for that session's pending runnables.
     */
    private  static  ConcurrentHashMap<String,SessionInfo> sSessionInfoMap = new ConcurrentHashMap<>();

    /**
     * Records the app's choice so updateGodSeesColudControl can intersect it with the
     * cloud-control list, then applies it at once. The values are bit flags that can be combined,
     * e.g. P2P|RELAY = 0x0003.
     */
    public static int setGodSeesNetworkConnectType(int type) {
        settingNetworkConnectType = type;
        return GodSees.setNetConnectType(settingNetworkConnectType);
    }

    /**
     * Forwards a fixed address and port for the device with this serial number to GodSees and
     * returns its status.
     */
    public static int setGodSeesDeviceNetworkAddress(String sn, String addr, int port) {
        return GodSees.setDeviceNetAddr(sn, addr, port);
    }

    /**
     * Warms up a device before any session exists: a handshake first, then, in internal mode, an
     * MQTT topic subscription for the serial number, then the native pre-connect of the given
     * type.
     */
    public static int preConnectGodSeesDevice(String serialNumber, int type) {
        GodSees.handShake(serialNumber);

        // The subscription needs both the business id from QHVCNet and a serial number. No
        // listener is passed, so its outcome only shows up in the MqttManager init callbacks'
        // logs.
        if(sUseInternalSignaling && !TextUtils.isEmpty(sBusinessId) && !TextUtils.isEmpty(serialNumber)){
            MqttManager.preRequestSignAndSubcribeTopic(sBusinessId,serialNumber,null);
            NetLogger.d("jbb","jbb mqtt subcribeTopic:" + serialNumber);
        }
        return GodSees.preConnect(serialNumber,type);
    }

    public static int enableGodSeesMonitorVideoState(boolean enable) {
        return GodSees.setMonitorVideoState(enable);
    }

    /**
     * Storing the value (not -1) makes updateGodSeesColudControl skip the cloud-control
     * gs_p2p_max_wait_time from then on, so the app's setting wins.
     */
    public static int setGodSeesP2PConnectionSucceedMaxWaitTime(int time) {
        settingP2PMaxWaitTime = time;
        return GodSees.setMaxWaitP2pTime(settingP2PMaxWaitTime);
    }

    /**
     * Passes the relay signing rule straight to GodSees after logging it.
     */
    public static int setRelaySignRule(int rule) {
        NetLogger.i(TAG, " QHVCNetGodSees setRelaySignRule = " + rule);
        return GodSees.setRelaySignRule(rule);
    }

    /**
     * -1 means the app never set the value. Both are read in updateGodSeesColudControl to decide
     * whether cloud control may override or narrow the setting.
     */
    private static int settingNetworkConnectType = -1;
    private static int settingP2PMaxWaitTime = -1;

    /**
     * Per-session key table. Each value is a raw HashMap with two entries, an int[] under "indexs"
     * and a String[] under "values", paired by position. updateGodSeesVideoStreamSecurityKeys
     * writes it and the getEncryptIndex/getEncryptKey helpers read it.
     */
    private static HashMap<String,HashMap>streamKeysCache = new HashMap<>();
    /**
     * Holds the capacity value reported by onDeviceBaseCapacityCallBack, keyed by the id it
     * arrived with. encryptMsg writes it into the outgoing "algo" field; a missing entry becomes
     * QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE.
     */
    private static HashMap<String,Integer>encryptAlgoCache = new HashMap<>();//握手回调的加密能力，加密信令时使用

    /**
     * Relay signatures from preVerifySignatureByProductId, keyed by serial number, so later
     * ByProductId calls for the same device skip the fetch. stopService sets it to null, and the
     * ByProductId methods recreate it when they find it null.
     */
    public static Map<String, QHVCRelaySign.RelaySignData> licenseList = new HashMap<>();

    private static  String kQHVCNetGodSeesStreamKeysCacheMapIndex = "indexs";
    private static  String kQHVCNetGodSeesStreamKeysCacheMapValue = "values";

    /**
     * JSON field names of the signalling envelope read and written by the encrypt/decrypt helpers.
     * "bc" marks messages encrypted with the base-capacity key instead of a per-session key.
     */
    private static String QHVCNET_KEY_SN = "sn";//序列号
    private static String QHVCNET_KEY_BASE_CAPCITY = "bc";//基础能力
    private static String QHVCNET_KEY_DATA = "data";//信令
    private static String QHVCNET_KEY_INDEX = "index";//秘钥key index
    private static String QHVCNET_KEY_ALGO = "algo";//加密算法

    /**
     * Values carried in the "algo" field. Only RC4 (1) leads to actual encryption or decryption
     * here.
     */
    private final static int QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE = 0;
    private final static int QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4 = 1;

    @IntDef({QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_P2P, QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_RELAY, QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_DIRECT_IP})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesNetConnectType {
    }

    /**
     * Distinct bits, so several connection types can be OR-ed into one value.
     * updateGodSeesColudControl relies on this when it masks with the cloud-control list.
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_P2P       = 0x0001;
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_RELAY     = 0x0002;
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_DIRECT_IP = 0x0004;

    @IntDef({QHVC_NET_GODSEES_SESSION_TYPE_LIVE, QHVC_NET_GODSEES_SESSION_TYPE_RECORD, QHVC_NET_GODSEES_SESSION_TYPE_FILE_DOWNLOAD})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesSessionType {
    }

    /**
     * Session type passed to GodSees.createSession.
     */
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_LIVE = 1;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_RECORD = 2;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_FILE_DOWNLOAD = 3;

    @StringDef({QHVC_NET_GODSEES_KEY_STREAM_TYPE, QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE, QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT})
    @Retention(RetentionPolicy.SOURCE)
    @interface CreateGodSeesSessionOptionsKey {
    }

    //码流类型, 参数值为QHVCNetGodSeesStreamType中对应值
    public static final String QHVC_NET_GODSEES_KEY_STREAM_TYPE = "QHVC_NET_GODSEES_KEY_STREAM_TYPE";
    //播放器获取媒体数据方式，1=播放器回调方式 2=播放器拉流方式
    public static final String QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE = "QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE";
    //文件下载，连接异常断开后最大重连次数
    public static final String QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT = "QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT";

    @IntDef({QHVC_NET_GODSEES_STREAM_TYPE_MAIN, QHVC_NET_GODSEES_STREAM_TYPE_DEPUTY, QHVC_NET_GODSEES_STREAM_TYPE_THIRD})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesStreamType {
    }

    public static final int QHVC_NET_GODSEES_STREAM_TYPE_MAIN = 1;
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_DEPUTY = 2;
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_THIRD = 3;

    @IntDef({QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK, QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_FLV})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesPlayerReceiveDataMode {
    }

    public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK = 1;  //播放器回调方式
    public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_FLV = 2;        //播放器拉流方式

    @IntDef({QHVC_NET_GODSEES_DECRYPTION_RULES_NONE, QHVC_NET_GODSEES_DECRYPTION_RULES_XOR, QHVC_NET_GODSEES_DECRYPTION_RULES_RC4})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesDecryptionRules {
    }

    /**
     * Decryption rule constants exposed for callers; none of the methods shown here read them.
     */
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_NONE = 0;//无加密
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_XOR = 1;
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_RC4 = 2;

    @IntDef({QHVC_NET_GODSEES_RECORD_DATA_TYPE_NORMAL, QHVC_NET_GODSEES_RECORD_DATA_TYPE_PICTURE_CHANGE, QHVC_NET_GODSEES_RECORD_DATA_TYPE_INTELLIGENT})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRecordDataType {
    }

    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_NORMAL = 0;
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_PICTURE_CHANGE = 1;
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_INTELLIGENT = 2;

    @IntDef({QHVC_NET_GODSEES_TALLK_MODE_HALF_DUPLEX, QHVC_NET_GODSEES_TALLK_MODE_FULL_DUPLEX})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesTalkMode {
    }

    public static final int QHVC_NET_GODSEES_TALLK_MODE_HALF_DUPLEX = 1;    //半双工对讲模式
    public static final int QHVC_NET_GODSEES_TALLK_MODE_FULL_DUPLEX = 2;    //全双工（视频通话）对讲模式

    @IntDef({QHVC_NET_GODSEES_SESSION_SUCCESS, QHVC_NET_GODSEES_SESSION_BE_USED,
            QHVC_NET_GODSEES_SESSION_REJECT, QHVC_NET_GODSEES_SESSION_TIMEOUT,
            QHVC_NET_GODSEES_SESSION_NO_SUPPORT_SPY_RTC, QHVC_NET_GODSEES_SESSION_UNKNOWN_RES})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRtcSessionType {
    }

    /**
     * Result values delivered to OnGodSeesRtcSessionListener through onRtcSession.
     */
    public static final int QHVC_NET_GODSEES_SESSION_SUCCESS = 1;
    public static final int QHVC_NET_GODSEES_SESSION_BE_USED = 2;
    public static final int QHVC_NET_GODSEES_SESSION_REJECT = 3;
    public static final int QHVC_NET_GODSEES_SESSION_TIMEOUT = 4;
    public static final int QHVC_NET_GODSEES_SESSION_NO_SUPPORT_SPY_RTC = 5;
    public static final int QHVC_NET_GODSEES_SESSION_UNKNOWN_RES = 50;

    @IntDef({QHVC_NET_GODSEES_ERROR_CODE_SUCCESS, QHVC_NET_GODSEES_ERROR_CODE_FAILED,
            QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM, QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR,
            QHVC_NET_GODSEES_ERROR_CODE_MQTT_SUBSCRIBE_ERROR,QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR,QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QHVCNetGodSeesErrorCode {
    }

    /**
     * Status codes for this API. 3 (SIGNALLING_MODEL_ERROR) is the literal that
     * receiveGodSeesSignallingData and requestGodSeesSignallingSendData return when called in the
     * mode they do not serve. 104 and 105 come from the MQTT completion path of startService.
     */
    public static final int QHVC_NET_GODSEES_ERROR_CODE_SUCCESS = 0;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_FAILED  = 1;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM  = 2;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR  = 3;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_SUBSCRIBE_ERROR  = 103;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR    = 104;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR    = 105;


    //internal
    @IntDef({QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE, QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesEncryptAlgoType {
    }

    /**
     * Per-session state. It holds the device serial number, used to unsubscribe its MQTT topic on
     * destroy, and one listener per event type. Its object identity is the token for runnables
     * queued for this session.
     */
    private static class SessionInfo
    {
        String sn ;
        OnGodSeesVerifyTokenListener    verifyTokenListener;
        OnGodSeesRecordTimelineListener recordTimelineListener;
        OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener;
        OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener;
        OnGodSeesRecordPlayCompleteListener  recordPlayCompleteListener;
        OnGodSeesSeekCompleteListener seekCompleteListener;
        OnGodSeesVideoStateListener videoStateListener;
        OnGodSeesErrorListener errorListener;
        OnGodSeesReceiveFrameDataListener frameDataListener;
        OnGodSeesRecordPauseListener    recordPauseRespondListener;
        OnGodSeesRecordResumeListener   recordResumeRespondListener;
        OnGodSeesRtcSessionListener     rtcSessionListener;
        OnGodSeesUserRequestDeviceStopListener  userRequestDeviceStopListener;

        /**
         * Clears every listener so a runnable that is already dequeued finds nulls and does
         * nothing. Callers hold the object's monitor while calling it.
         */
        public void reset()
        {
            verifyTokenListener = null;
            recordTimelineListener = null;
            recordUpdateCurrentTimestampListener = null;
            recordPlaybackRateListener = null;
            seekCompleteListener = null;
            recordPlayCompleteListener = null;
            videoStateListener = null;
            errorListener = null;
            frameDataListener = null;
            recordPauseRespondListener = null;
            recordResumeRespondListener = null;
            rtcSessionListener = null;
            userRequestDeviceStopListener = null;
            sn = null;
        }
    }

    /**
     * Native event sink handed to GodSees.init. Most events are wrapped in a Runnable and posted
     * to the main looper, tagged with the session's current SessionInfo. Destroying or recreating
     * a session can therefore cancel everything still queued for it.
     */
    private static class QHVCNetGodSeesCallbackProxy implements GodSees.EventCallback
    {
        private Handler mHandler;

        public QHVCNetGodSeesCallbackProxy()
        {
            if(null == mHandler) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        /**
         * postAtTime with the current uptime queues the runnable to run as soon as possible, but
         * attaches the token so removeCallbacksAndMessages(token) can later drop it. A null token
         * means the session id was not in the map, and the event is discarded.
         */
        public void post(Runnable r, Object token){
            if(null != mHandler && null != r && null != token) {
                mHandler.postAtTime(r, token, SystemClock.uptimeMillis());
            }
        }

        // token为null时移除全部
        public void removeRunnableByToken(Object token){
            if(null != mHandler) {
                mHandler.removeCallbacksAndMessages(token);
            }
        }

        /**
         * Same pattern as the other posted events. The session is looked up once to get the token
         * and again inside the runnable, so a listener set or cleared before the main thread runs
         * is honoured.
         */
        @Override
        public void onVerifyToken(final String sessionId, final int status) {
            NetLogger.i(TAG,"jbb live token onVerifyToken sessionId = " + sessionId + ", result = " + status);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.verifyTokenListener) {
                            info.verifyTokenListener.onGodSeesVerifyToken(sessionId, status);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Timeline arrays reach recordTimelineListener; the next two multi-type callbacks feed the
         * same listener, so one listener sees all three kinds of result.
         */
        @Override
        public void onRecordTimeline(final String sessionId, final QHVCNetGodSeesRecordTimeline[] timelines) {
            NetLogger.i(TAG, "onRecordTimeline sessionId = " + sessionId + " timeline count = " +
                    (timelines != null ? timelines.length : 0));
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordTimelineListener) {
                            info.recordTimelineListener.onGodSeesRecordTimeline(sessionId, timelines);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Delivered to recordTimelineListener like onRecordTimeline; the caller cannot tell the
         * two apart from the listener's arguments.
         */
        @Override
        public void onRecordMultiTypeTimeline(final String sessionId,final QHVCNetGodSeesRecordTimeline []timelines) {
            NetLogger.i(TAG, "onRecordMultiTypeTimeline sessionId = " + sessionId + " timeline count = " +
                    (timelines != null ? timelines.length : 0));
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordTimelineListener) {
                            info.recordTimelineListener.onGodSeesRecordTimeline(sessionId, timelines);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Also routed to recordTimelineListener, using the same onGodSeesRecordTimeline method.
         */
        @Override
        public void onRecordMultiTypeDay(final String sessionId, final QHVCNetGodSeesRecordTimeline []timelines) {
            NetLogger.i(TAG, "onRecordMultiTypeDay sessionId = " + sessionId + " timeline count = " +
                    (timelines != null ? timelines.length : 0));
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordTimelineListener) {
                            info.recordTimelineListener.onGodSeesRecordTimeline(sessionId, timelines);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Logged at verbose level, unlike the other events, and then posted to
         * recordUpdateCurrentTimestampListener with the timestamp unchanged.
         */
        @Override
        public void onRecordUpdateCurrentTimestamp(final String sessionId, final long current) {
            NetLogger.v(TAG, "onRecordUpdateCurrentTimestamp sessionId = " + sessionId + ", param1 = " + current);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordUpdateCurrentTimestampListener) {
                            info.recordUpdateCurrentTimestampListener.onGodSeesRecordUpdateCurrentTimestamp(sessionId, current);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Posted to the session's seekCompleteListener on the main thread.
         */
        @Override
        public void onSeekComplete(final String sessionId) {
            NetLogger.i(TAG, "onSeekComplete sessionId = " + sessionId );
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.seekCompleteListener) {
                            info.seekCompleteListener.onGodSeesSeekComplete(sessionId);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Passes the speed value unchanged to recordPlaybackRateListener on the main thread.
         */
        @Override
        public void onRecordPlaybackRate(final String sessionId, final double speed) {
            NetLogger.i(TAG, "onRecordPlaybackRate sessionId = " + sessionId +" speed = "+ speed);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordPlaybackRateListener) {
                            info.recordPlaybackRateListener.onGodSeesRecordPlaybackRate(sessionId, speed);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Posted to recordPlayCompleteListener; nothing is cleared here, so the session remains
         * until destroyGodSeesSession.
         */
        @Override
        public void onRecordPlayComplete(final String sessionId) {
            NetLogger.i(TAG, "onRecordPlayComplete sessionId = " + sessionId );
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordPlayCompleteListener) {
                            info.recordPlayCompleteListener.onGodSeesRecordPlayComplete(sessionId);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Posted to recordPauseRespondListener on the main thread.
         */
        @Override
        public void onRecordPause(final String sessionId){
            NetLogger.i(TAG, "onRecordPause sessionId = " + sessionId);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordPauseRespondListener) {
                            info.recordPauseRespondListener.onGodSeesRecordPause(sessionId);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Posted to recordResumeRespondListener on the main thread.
         */
        @Override
        public void onRecordResume(final String sessionId){
            NetLogger.i(TAG, "onRecordResume sessionId = " + sessionId);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);
                        if(null != info && null != info.recordResumeRespondListener) {
                            info.recordResumeRespondListener.onGodSeesRecordResume(sessionId);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onVideoState(final String sessionId, final String info) {
            NetLogger.d(TAG, "onVideoState sessionId = " + sessionId + ", info = "+info);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Named info_ because info is already the captured String parameter being
                        // forwarded.
                        SessionInfo info_ = sSessionInfoMap.get(sessionId);

                        if(null != info_ && null != info_.videoStateListener) {
                            info_.videoStateListener.onGodSeesVideoState(sessionId, info);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Error codes are forwarded unchanged; the session is not destroyed here, so callers
         * decide whether to call destroyGodSeesSession.
         */
        @Override
        public void onError(final String sessionId, final int errCode) {
            NetLogger.e(TAG, "onError sessionId = " + sessionId + ", errCode = "+ errCode);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info= sSessionInfoMap.get(sessionId);

                        if(null != info && null != info.errorListener) {
                            info.errorListener.onGodSeesError(sessionId, errCode);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Called by native code when it needs to send signalling to a device. It encrypts and
         * forwards under the class lock so the listener cannot be swapped mid-send, and returns -1
         * when no send listener is installed.
         */
        @Override
        public int onSignallingSendData(String serialNumber, String msg) {
            int ret = -1;
            synchronized (QHVCNetGodSees.class) {
                if (null != sOnGodSeesSignallingSendDataListener) {
                    // Runs before the listener, so both the MQTT sender and an app-supplied sender
                    // receive the encrypted envelope.
                    msg = encryptSignallingMsg(msg);
                    ret = sOnGodSeesSignallingSendDataListener.onGodSeesSignallingSendData(serialNumber, msg);
                }
            }

            return ret;
        }

        /**
         * Not posted: frame data is handed over on the native caller's thread. It holds the class
         * lock, which setOnGodSeesFrameDataListener also takes, so a listener cannot be replaced
         * while a frame is being delivered.
         */
        @Override
        public void onFrameDataCallback(String sessionId, int frameType, long dataAddr, int dataLen, long pts, long dts, int flag, long param1) {
            synchronized (QHVCNetGodSees.class) {
                if (null != sessionId) {
                    SessionInfo info = sSessionInfoMap.get(sessionId);

                    if(null != info && null != info.frameDataListener) {
                        info.frameDataListener.onGodSeesReceiveFrameData(sessionId, frameType, dataAddr, dataLen, pts, dts, flag, param1);
                    }
                }
            }
        }

        /**
         * Posts the RTC session result to rtcSessionListener on the main thread.
         */
        @Override
        public void onRtcSession(final String sessionId, final int sessionRet) {
            NetLogger.i(TAG, "onRtcSession sessionId = " + sessionId + ", sessionType = "+ sessionRet);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);

                        if(null != info && null != info.rtcSessionListener) {
                            info.rtcSessionListener.onGodSeesRtcSession(sessionId, sessionRet);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }

        /**
         * Forwards the stop reason number and message to userRequestDeviceStopListener on the main
         * thread.
         */
        @Override
        public void onUserRequestDeviceStop(final String sessionId, final int reasonNo, final String reasonMsg){
            NetLogger.i(TAG, "onUserRequestDeviceStop sessionId = " + sessionId + ", reasonNo = "+ reasonNo
             +" reasonMsg="+ reasonMsg);
            if (!TextUtils.isEmpty(sessionId))
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo info = sSessionInfoMap.get(sessionId);

                        if(null != info && null != info.userRequestDeviceStopListener) {
                            info.userRequestDeviceStopListener.onUserRequestDeviceStop(sessionId, reasonNo, reasonMsg);
                        }
                    }
                },sSessionInfoMap.get(sessionId));
            }
        }


        /**
         * Not posted and not logged per session; the value is only cached for later use by
         * encryptMsg.
         */
        @Override
        public void onDeviceBaseCapacityCallBack(String sessionId, int capacity) {
            //缓存设备加密能力，加密信令时使用
            NetLogger.i(TAG, "jbb streamSecurity handscallback 加密能力回调 sessionId = " + sessionId
                    + ", capacity = " + capacity);
            if(!TextUtils.isEmpty(sessionId)) {
                encryptAlgoCache.put(sessionId, capacity);
            }
        }
    }
    /**
     * Created once on the first successful startService and reused afterwards; its Handler is
     * bound to the main looper.
     */
    private static QHVCNetGodSeesCallbackProxy sQHVCNetGodSeesCallbackProxy;
    //与设备间信令发送、接收
    public static int receiveGodSeesSignallingData(String msg)
    {
        NetLogger.v(TAG, "receiveGodSeesSignallingData msg = " + msg + " UseInternalSignaling= "+sUseInternalSignaling);
        // Only the external-signalling mode accepts inbound messages this way. Internal mode
        // receives them through MQTT in onMessageArrived.
        if(!sUseInternalSignaling) {
            int ret = GodSees.receiveSignalingMessages(decryptSignallingData(msg));
            return ret;
        }
        NetLogger.w(TAG, "do nothing. useInternalSignaling= "+sUseInternalSignaling);
        // Same value as QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR.
        return 3;
    }

    /**
     * Implementations send the already-encrypted message to the device; the int they return is
     * passed back to native code as the send result.
     */
    public interface OnGodSeesSignallingSendDataListener
    {
        int onGodSeesSignallingSendData(String serialNumber, String msg);
    }

    /**
     * Ignored in internal mode, where internalSignalingInit installs the MQTT sender. Being static
     * synchronized, it takes the same class lock as onSignallingSendData.
     */
    public static synchronized void setOnGodSeesSignallingSendDataListener(OnGodSeesSignallingSendDataListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesSignallingSendDataListener listener = " + listener+ " UseInternalSignaling= "+sUseInternalSignaling);
        if(!sUseInternalSignaling) {
            sOnGodSeesSignallingSendDataListener = listener;
        }
    }

    public interface OnGodSeesSignallingReceiveDataListener
    {
        int onGodSeesSignallingReceiveData(String str);
    }

    /**
     * Only effective in internal mode. Duplicate registrations are skipped by the contains check,
     * so each listener receives a message once.
     */
    public static synchronized void addOnGodSeesSignallingReceiveDataListener(OnGodSeesSignallingReceiveDataListener listener) {
        NetLogger.v(TAG, "[use internal signaling] addOnGodSeesSignallingReceiveDataListener listener = " + listener + " UseInternalSignaling= "+sUseInternalSignaling);
        if(sUseInternalSignaling){
            if (!sOnGodSeesSignallingReceiveDataListeners.contains(listener)) {
                sOnGodSeesSignallingReceiveDataListeners.add(listener);
            }
        }
    }

    /**
     * Like add, this does nothing in external mode; removing a listener that is not present leaves
     * the list unchanged.
     */
    public static synchronized void removeOnGodSeesSignallingReceiveDataListener(OnGodSeesSignallingReceiveDataListener listener) {
        NetLogger.v(TAG, "[use internal signaling] removeOnGodSeesSignallingReceiveDataListener listener = " + listener + " UseInternalSignaling= "+sUseInternalSignaling);
        if(sUseInternalSignaling){
            sOnGodSeesSignallingReceiveDataListeners.remove(listener);
        }
    }

    /**
     * Lets the app send its own messages over the internal MQTT channel, encrypted like native
     * signalling. External mode returns 3 without sending.
     */
    public static synchronized int requestGodSeesSignallingSendData(String serialNumber, String message) {
        NetLogger.v(TAG, "[use internal signaling] requestGodSeesSignallingSendData sn = " + serialNumber + "data = " + message + " UseInternalSignaling= "+sUseInternalSignaling);
        int ret = -1;
        if(sUseInternalSignaling){
            ret = MqttManager.sendData(serialNumber,encryptSignallingMsg(message));
        }else{
            ret = 3;
        }
        return ret;
    }

    //login verify
    public interface OnGodSeesVerifyTokenListener
    {
        void onGodSeesVerifyToken(String sessionId, int result);
    }

    /**
     * Every per-session setter follows this rule: an empty id or an id not yet created by
     * createGodSeesSession is silently ignored, and passing null clears the listener.
     */
    public static void setOnGodSeesVerifyTokenListener(String sessionId, OnGodSeesVerifyTokenListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesVerifyTokenListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.verifyTokenListener = listener;
            }
        }
    }

    //get record_time_line
    public interface OnGodSeesRecordTimelineListener
    {
        void onGodSeesRecordTimeline(String sessionId, QHVCNetGodSeesRecordTimeline[] timelines);
    }

    /**
     * Stores the listener on the session; it receives results from all three timeline callbacks.
     */
    public static void setOnGodSeesRecordTimelineListener(String sessionId, OnGodSeesRecordTimelineListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesRecordTimelineListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.recordTimelineListener = listener;
            }
        }
    }

    // play_current_time
    public interface OnGodSeesRecordUpdateCurrentTimestampListener
    {
        void onGodSeesRecordUpdateCurrentTimestamp(String sessionId, long current);
    }

    /**
     * Stores the listener that receives the current-timestamp callback for this session.
     */
    public static void setOnGodSeesRecordUpdateCurrentTimestampListener(String sessionId, OnGodSeesRecordUpdateCurrentTimestampListener listener) {
        NetLogger.v(TAG, "setOnGodSeesRecordUpdateCurrentTimestampListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.recordUpdateCurrentTimestampListener = listener;
            }
       }
    }

    //seek
    public interface OnGodSeesSeekCompleteListener
    {
        void onGodSeesSeekComplete(String sessionId);
    }

    /**
     * Stores the listener for seek completion on this session.
     */
    public static void setOnGodSeesSeekCompleteListener(String sessionId, OnGodSeesSeekCompleteListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesSeekCompleteListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.seekCompleteListener = listener;
            }
        }
    }


    // setPlaySpeed
    public interface OnGodSeesRecordPlaybackRateListener
    {
        void onGodSeesRecordPlaybackRate(String sessionId, double speed);
    }

    /**
     * Stores the listener for playback rate changes on this session.
     */
    public static void setOnGodSeesRecordPlaybackRateListener(String sessionId, OnGodSeesRecordPlaybackRateListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesRecordPlaybackRateListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.recordPlaybackRateListener = listener;
            }
        }
    }

    // play end
    public interface OnGodSeesRecordPlayCompleteListener
    {
        void onGodSeesRecordPlayComplete(String sessionId);
    }

    /**
     * Stores the listener for end of record playback on this session.
     */
    public static void setOnGodSeesRecordPlayCompleteListener(String sessionId, OnGodSeesRecordPlayCompleteListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesRecordPlayCompleteListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.recordPlayCompleteListener = listener;
            }
        }
    }

    public interface OnGodSeesErrorListener
    {
        void onGodSeesError(String sessionId, int errCode);
    }

    /**
     * Stores the listener that receives native error codes for this session.
     */
    public static void setOnGodSeesErrorListener(String sessionId, OnGodSeesErrorListener listener)
    {
        NetLogger.v(TAG, "setOnGodSeesErrorListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.errorListener = listener;
            }
        }
    }

    /**
     * Called on the native callback thread, not the main thread, with the frame's address and
     * length as passed by GodSees.
     */
    public interface OnGodSeesReceiveFrameDataListener
    {
        void onGodSeesReceiveFrameData(String sessionId, int mediaType, long dataAddr, int dataLen, long pts, long dts, int flag, long param1);
    }
    public interface OnGodSeesRtcSessionListener
    {
        void onGodSeesRtcSession(String sessionId, int sessionType);
    }

    public interface OnGodSeesUserRequestDeviceStopListener
    {
        void onUserRequestDeviceStop(String sessionId, int reasonNo, String reasonMsg);
    }

    /**
     * 通信主线程
     * @param sessionId
     * @param listener
     */
    public static void setOnGodSeesRtcSessionListener(String sessionId, OnGodSeesRtcSessionListener listener)
    {
        // Stores the RTC session listener; its results are QHVC_NET_GODSEES_SESSION_* values.
        NetLogger.v(TAG, "setOnGodSeesRtcSessionListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.rtcSessionListener = listener;
            }
        }
    }

    public static void setOnGodSeesUserRequestDeviceStopListener(String sessionId, OnGodSeesUserRequestDeviceStopListener listener){
        // Stores the listener for device stop requests on this session.
        NetLogger.v(TAG, "setOnGodSeesUserRequestDeviceStopListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId)){
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.userRequestDeviceStopListener = listener;
            }
        }
    }

    /**
     * 异步线程
     * @param sessionId
     * @param l
     */
    public static synchronized void setOnGodSeesFrameDataListener(String sessionId, OnGodSeesReceiveFrameDataListener l)
    {
        // Synchronized on the class like onFrameDataCallback, so the swap waits until any frame
        // delivery in progress finishes.
        NetLogger.v(TAG, "setOnGodSeesFrameDataListener sessionId = " + sessionId + ", listener = " + l);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.frameDataListener = l;
            }
        }
    }

    // video state (buffering, etc..)
    public interface OnGodSeesVideoStateListener
    {
        void onGodSeesVideoState(String sessionId, String info);
    }

    public static void setOnGodSeesVideoStateListener(String sessionId, OnGodSeesVideoStateListener listener)
    {
        // Stores the listener for video state strings on this session.
        NetLogger.v(TAG, "setOnGodSeesVideoStateListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info){
                info.videoStateListener = listener;
            }
        }
    }

    //record pause or resume
    public interface OnGodSeesRecordPauseListener
    {
        void onGodSeesRecordPause(String sessionId);
    }
    public static void setOnGodSeesRecordPauseListener(String sessionId, OnGodSeesRecordPauseListener listener)
    {
        // Stores the listener for record pause responses.
        NetLogger.v(TAG, "setOnGodSeesRecordPauseListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);
            if(null != info) {
                info.recordPauseRespondListener = listener;
            }
        }
    }

    public interface OnGodSeesRecordResumeListener
    {
        void onGodSeesRecordResume(String sessionId);
    }
    public static void setOnGodSeesRecordResumeListener(String sessionId, OnGodSeesRecordResumeListener listener)
    {
        // Stores the listener for record resume responses.
        NetLogger.v(TAG, "setOnGodSeesRecordResumeListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo info = sSessionInfoMap.get(sessionId);

            if(null != info) {
                info.recordResumeRespondListener = listener;
            }
        }
    }


     // 调用的是QHVCNet的startService
     @Deprecated
     public static synchronized boolean startLocalServer(Context context,String appKey, String appVisitKey, String gmaId, Map<String,Object> extendedParams) {
        // With five arguments this resolves to the inherited QHVCNet.startService, so the callback
        // proxy, MQTT and GodSees.init steps of the six-argument version do not run.
        return startService(context, appKey, appVisitKey, gmaId, extendedParams);
     }

    /**
     * Returns false if the base service fails to start, and in that case does nothing else.
     * Otherwise the result becomes GodSees.init's outcome. Completion is reported separately
     * through listener: immediately in external mode, or once MQTT connects, fails or times out in
     * internal mode.
     */
    public static synchronized boolean startService(Context context,String appKey, String appVisitKey, String gmaId, Map<String,Object> extendedParams, final OnGodSeesCompletionListener listener) {
        boolean ret = QHVCNet.startService(context, appKey, appVisitKey, gmaId, extendedParams);
        if(ret) {
            if (null == sQHVCNetGodSeesCallbackProxy) {
                sQHVCNetGodSeesCallbackProxy = new QHVCNetGodSeesCallbackProxy();
            }

            // The signalling mode must be read before the config block below, because it decides
            // whether the timeout timer and MQTT get set up.
            if(null != extendedParams && extendedParams.containsKey("qhvc_net_param_use_internal_signaling"))
            {
                Object value = extendedParams.get("qhvc_net_param_use_internal_signaling") ;
                if (value != null && value instanceof Boolean){
                    sUseInternalSignaling = (boolean)value;
                }else{
                    NetLogger.w(TAG, "QHVC_NET_PARAM_USE_INTERNAL_SIGNALING param invalid");
                }
            }

            // With no SDK config, neither MQTT nor coreOnAppStart runs, but GodSees.init below
            // still does.
            QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
            if(null != config){
                // The timer is armed before MQTT init so a connect result that arrives quickly can
                // already cancel it.
                if(sUseInternalSignaling) {
                    servicesCompletionCheckTimerInit(listener);
                    internalSignalingInit(context.getApplicationContext(),gmaId,listener);
                }

                String model  = Build.MODEL;//手机型号
                // Joins release, brand and model with underscores, e.g. "10", "B" and "M" give
                // "10_B_M".
                String osVer = Build. VERSION.RELEASE + "_"+Build.BRAND +"_"+Build.MODEL;//安卓版本
                GodSees.coreOnAppStart(
                        checkParam(gmaId), "android", checkParam(config.getAppVersion()), osVer, checkParam(appVisitKey),model,
                        checkParam(config.getControlUrl()), extendedParams);
            }

            // The proxy must exist before this call, since native events start arriving through
            // it.
            ret = GodSees.init(sQHVCNetGodSeesCallbackProxy) == 0;
            //更新云控配置
            updateCC();

            // External mode has nothing to wait for, so success is reported synchronously on the
            // caller's thread and the flag is set to block any later report.
            if(!sUseInternalSignaling) {
                // 不使用内部信令时直接回调完成
                isGodSeesServicesCallBacked = true;
                if(null!=listener) {
                    NetLogger.i(TAG, "OnGodSeesCompletionListener onSuccess. sUseInternalSignaling: false");
                    listener.onSuccess();
                }
            }
        }

        return ret;
    }

    @Deprecated
    public static synchronized void stopLocalServer() {
        stopService();
    }

    /**
     * Tears down in dependency order. First the timeout is cancelled so it cannot report after
     * stop, then MQTT, then sessions and pending main-thread events, then the base service and
     * finally the native layer.
     */
    public static synchronized void stopService() {
        if(null != servicesCallbackCheckHander){
            servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
            servicesCallbackCheckHander = null;
        }

        // Uses the mode recorded at the last start, so MQTT is only destroyed if it was created.
        if(sUseInternalSignaling){
            MqttManager.destory(sContext);
        }

        // Each SessionInfo is reset under its own lock before the map is cleared, so runnables
        // already taken off the queue find no listeners.
        for (SessionInfo info : sSessionInfoMap.values()){
            if(null != info){
                synchronized (info) {
                    info.reset();
                }
            }
        }
        sSessionInfoMap.clear();

        sOnGodSeesSignallingSendDataListener = null;
        // A null token removes every pending runnable and message on the proxy's main-thread
        // handler, not only those of one session.
        if(null != sQHVCNetGodSeesCallbackProxy){
            sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(null);
        }
        // Dropped here and rebuilt lazily by the ByProductId methods on next use.
        licenseList = null;
        QHVCNet.stopService();
        GodSees.destory();
    }

    /**
     * Fetches a relay signature for the device and caches it in licenseList under the serial
     * number. On success the listener gets an empty string rather than the data, so callers read
     * the result from licenseList. Failures pass through the error code and message unchanged.
     */
    public static void preVerifySignatureByProductId(@NonNull String productId, long openTime, int timeLenght,
                                                     @NonNull String signType, @NonNull final String serialNumber,
                                                     @NonNull final OnpreVerifySignatureCompletionListener listener) {
        QHVCRelaySign.getInstance().getRelaySign(productId, QHVCSdk.getInstance().getConfig().getMachineId(), signType,
                "" + timeLenght, "" + openTime, serialNumber, new QHVCRelaySign.ResultCallback<QHVCRelaySign.RelaySignData>() {
                    @Override
                    public void onSuccess(QHVCRelaySign.RelaySignData data) {
                        // The null check covers a stopService that ran while the request was in
                        // flight; the listener is still told of success.
                        if (licenseList != null) {
                            licenseList.put(serialNumber, data);
                        }
                        if (null != listener) {
                            listener.onSuccess("");
                        }
                        NetLogger.d(TAG, "QHVCNetGodSees,preVerifySignatureByProductId:" + (data == null ? null : data.toString()));
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        if (null != listener) {
                            listener.onFailed(errCode, errMsg);
                            NetLogger.d(TAG, "QHVCNetGodSees,preVerifySignatureByProductId  onFailed:  errCode:" + errCode + " , errMsg:" + errMsg);
                        }
                    }
                });
    }

    /**
     * Creates a session using a cached relay signature, fetching one first if none is cached.
     * sname becomes the appId and sign the businessSign of createGodSeesSession. The listener gets
     * onSuccess(0), or onFailed with the native code and an empty message.
     */
    public static void createGodSeesSessionByProductId(@NonNull String productId, long openTime, int timeLenght,
                                                       @NonNull String signType, @NonNull final String sessionId,
                                                       @NonNull final String userId, @NonNull final String serialNumber,
                                                       final int deviceChannelNumber, final int sessionType,
                                                       final Map<String, Object> options,
                                                       @NonNull final OnCreateSessionCompletionListener<Integer> listener) {
        if (licenseList == null) {
            licenseList = new HashMap<>();
        }
        // Only a missing cache entry triggers the network fetch; a cached signature is reused for
        // every later session on the same serial number.
        if (licenseList.get(serialNumber) == null) {
            preVerifySignatureByProductId(productId, openTime, timeLenght, signType, serialNumber, new OnpreVerifySignatureCompletionListener<String>() {
                @Override
                public void onSuccess(String data) {
                    int ret = createGodSeesSession(sessionId, QHVCSdk.getInstance().getConfig().getMachineId(),
                            licenseList.get(serialNumber).getSname(), userId, serialNumber, deviceChannelNumber,
                            licenseList.get(serialNumber).getSign(), sessionType, options);
                    if (null != listener) {
                        if (ret == 0) {
                            listener.onSuccess(ret);
                            NetLogger.d(TAG, "QHVCNetGodSees，mRelaySignData ==null,createGodSeesSessionByProductId  onSuccess:  ret:" + ret);
                        } else {
                            listener.onFailed(ret, "");
                            NetLogger.d(TAG, "QHVCNetGodSees1,createGodSeesSessionByProductId  onFailed:  ret:" + ret + " , data:" + data);
                        }
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    NetLogger.d(TAG, "QHVCNetGodSeescreateGodSeesSessionByProductId  onFailed:  errCode:" + errCode + ",errMsg:" + errMsg);
                    if (null != listener) {
                        listener.onFailed(errCode, errMsg);
                    }
                }
            });
        } else {
            // Cached path: the session is created synchronously and the listener is called before
            // this method returns.
            int ret = createGodSeesSession(sessionId, QHVCSdk.getInstance().getConfig().getMachineId(),
                    licenseList.get(serialNumber).getSname(), userId, serialNumber, deviceChannelNumber,
                    licenseList.get(serialNumber).getSign(), sessionType, options);
            NetLogger.d(TAG, "QHVCNetGodSees，mRelaySignData！=null,createGodSeesSessionByProductId  onSuccess:  ret:" + ret);
            if (null != listener) {
                if (ret == 0) {
                    listener.onSuccess(ret);
                } else {
                    listener.onFailed(ret, "");
                }
            }
        }
    }

    /**
     * Refreshes cloud control first so P2P wait time and connection type are current before
     * GodSees.createSession. On success it handshakes, replaces any SessionInfo under the same id,
     * and in internal mode subscribes the device's MQTT topic. Returns the native code; nonzero
     * leaves the map untouched.
     */
    @CheckResult
    public static synchronized int createGodSeesSession(@NonNull String sessionId, @NonNull String clientId, @NonNull String appId, @NonNull String userId, @NonNull String serialNumber, int deviceChannelNumber, String businessSign, @QHVCNetGodSeesSessionType int sessionType, Map<String, Object> options) {
        updateGodSeesColudControl();
        NetLogger.d("jbb", "jbb live createSession in GodSess");
        int ret =  GodSees.createSession(sessionId,clientId,appId,userId,serialNumber,deviceChannelNumber,businessSign,sessionType,options);
        if(ret == 0) {
            GodSees.handShake(serialNumber);
            NetLogger.v(TAG, "create listener manager object. sessionId = " + sessionId);

            // An old entry's queued runnables are cancelled by their token, so events from a
            // previous session with the same id cannot reach the new listeners.
            SessionInfo  oInfo = sSessionInfoMap.remove(sessionId);
            if(null != oInfo && null != sQHVCNetGodSeesCallbackProxy){
                sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(oInfo);
            }
            // The new SessionInfo starts with no listeners; the set* methods must be called after
            // this point.
            SessionInfo info = new SessionInfo();
            info.sn = serialNumber;
            sSessionInfoMap.put(sessionId, info);

            if(sUseInternalSignaling) {
                MqttManager.requestSignAndSubcribeTopic(sBusinessId, serialNumber);
            }
        }
        return ret;
    }

    /**
     * Removes the session's listeners and pending events before destroying the native session. The
     * native destroy still runs for an id that is not in the map, while an empty id returns
     * QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM without touching native code.
     */
    public static synchronized int destroyGodSeesSession(@NonNull String sessionId) {
        NetLogger.v(TAG, "destory listener manager object. sessionId = " + sessionId);
        if (!TextUtils.isEmpty(sessionId))
        {
            SessionInfo  oInfo = sSessionInfoMap.remove(sessionId);
            if(null != oInfo) {
                if(sUseInternalSignaling)
                {
                    // Unsubscribes the topic of the serial number recorded at creation.
                    MqttManager.unSubscribe(sContext, oInfo.sn);
                }

                synchronized (oInfo) {
                    oInfo.reset();
                }
                if(null != sQHVCNetGodSeesCallbackProxy){
                    sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(oInfo);
                }
            }
        }else{
            return QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM;
        }
        return GodSees.destroySession(sessionId);
    }

    /**
     * The verification outcome comes back later through onVerifyToken to the session's
     * OnGodSeesVerifyTokenListener; the returned int is only the native status of the request.
     */
    @CheckResult
    public static int verifyGodSeesBusinessTokenToDevice(@NonNull String sessionId,
                                                         @Size(max = 63, min = 0) String ticket) {
        NetLogger.i(TAG, "jbb live token verifyGodSeesBusinessTokenToDevice sessionId=" + sessionId);
        return GodSees.transferTokenToDevice(sessionId, ticket);
    }

    /**
     * Returns the URL from GodSees for the session.
     */
    @CheckResult
    public static String getGodSeesPlayUrl(@NonNull String sessionId) {
        return GodSees.getPlayUrl(sessionId);
    }

    //更新视频流加密秘钥
    public static int updateGodSeesVideoStreamSecurityKeys(String sessionId, int[] keyIndexes, String[] encryptKeys, int algorithm) {
        // 保存到map中
        HashMap hm = new HashMap();
        // Keeps a copy of the key table keyed by session id for the signalling encrypt/decrypt
        // helpers, then hands the keys to native code for the media stream. The arrays are stored
        // as passed and must stay the same length, since helpers pair them by position.
        hm.put(kQHVCNetGodSeesStreamKeysCacheMapIndex,keyIndexes);
        hm.put(kQHVCNetGodSeesStreamKeysCacheMapValue,encryptKeys);
        streamKeysCache.remove(sessionId);
        streamKeysCache.put(sessionId, hm);
        return GodSees.updateSecretKey(sessionId, keyIndexes, encryptKeys, algorithm);
    }

    /**
     * Passes the buffer address and length through to GodSees.decryptMediaData.
     */
    public static long decryptGodSeesMediaDataWithSecretKey(int mediaType, String sessionId, long dataAddr, long dataLen) {
        return GodSees.decryptMediaData(mediaType, sessionId, dataAddr, dataLen);
    }

    /**
     * Returns the native request status; timeline data arrives through recordTimelineListener.
     */
    @CheckResult
    public static int getGodSeesRecordTimeline(@NonNull String sessionId, long startTime, long endTime) {
        return GodSees.getRecordTimeline(sessionId, startTime, endTime);
    }

    /**
     * Results are delivered to recordTimelineListener via onRecordMultiTypeTimeline.
     */
    @CheckResult
    public static int getRecordMultiTypeTimeline(@NonNull String sessionId, int recordType, long startTime, long endTime) {
        return GodSees.getRecordMultiTypeTimeline(sessionId, recordType, startTime, endTime);
    }

    /**
     * Results are delivered to recordTimelineListener via onRecordMultiTypeDay.
     */
    @CheckResult
    public static int getRecordMultiTypeDay(@NonNull String sessionId, int recordType) {
        return GodSees.getRecordMultiTypeDay(sessionId, recordType);
    }

    @CheckResult
    public static int getGodSeesRecordTimelineWithType(@NonNull String sessionId, int recordType, long startTime, long endTime) {
        return GodSees.getRecordTimelineWithType(sessionId, recordType, startTime, endTime);
    }

    /**
     * 设置录像seek时间
     * @param sessionId
     * @param utcTimeSeconds
     * @return
     */
    @CheckResult
    public static int setGodSeesRecordSeek(@NonNull String sessionId, long utcTimeSeconds) {
        return GodSees.recordSeek(sessionId, utcTimeSeconds);
    }

    /**
     * Forwards to GodSees.recordPause.
     */
    @CheckResult
    public static int setGodSeesRecordPause(@NonNull String sessionId) {
        return GodSees.recordPause(sessionId);
    }

    /**
     * Resume maps to GodSees.recordCancelPause.
     */
    @CheckResult
    public static int setGodSeesRecordResume(@NonNull String sessionId) {
        return GodSees.recordCancelPause(sessionId);
    }

    /**
     * Forwards the rate to GodSees.setRecordPlaySpeed.
     */
    @CheckResult
    public static int setGodSeesRecordPlayRate(@NonNull String sessionId, double rate) {
        return GodSees.setRecordPlaySpeed(sessionId, rate);
    }

    public interface OnpreVerifySignatureCompletionListener<T> {
        void onFailed(int errCode, String errMsg);

        void onSuccess(T data);
    }

    public interface OnCreateSessionCompletionListener<T> {
        void onSuccess(T data);

        void onFailed(int errCode, String errMsg);
    }

    /**
     * Reports the outcome of startService. In internal mode at most one of these is called, with
     * failure codes 104 or 105.
     */
    public interface OnGodSeesCompletionListener {
        void onFailed(int errCode, String errMsg);

        void onSuccess();
    }

    private interface OnCommonListener {
        void onFailed(int errCode, String errMsg);

        void onSuccess(String msg, Object data);
    }

    /**
     * 设置基础属性
     *
     * @param userId      APP用户ID
     * @param deviceType  客户端机型
     * @param version     客户端版本
     * @param systemVer   客户端系统版本
     * @param appKey      客户appKey
     * @param deviceModel 机型
     * @param cloudCtrlUrl 云控地址
     * @param extendedParams  扩展属性
     */
    public static int coreOnAppStart(String userId, String deviceType, String version,
                                         String systemVer, String appKey, String deviceModel,
                                         String cloudCtrlUrl,Map<String,Object> extendedParams) {

        // Public pass-through to GodSees.coreOnAppStart; startService calls the native method
        // directly with values normalized by checkParam.
        return GodSees.coreOnAppStart(userId, deviceType, version, systemVer, appKey,deviceModel,cloudCtrlUrl,extendedParams);
    }
    /**
     * 声音设置
     */
    public static int setSendAudioParam(String sessionId,int nSampleRate,
                                        int nChannel,int nSampleFormat, int frameSize){

        // Configures the audio format of the talk stream for this session in GodSees.
        return GodSees.setSendAudioParam(sessionId,nSampleRate, nChannel, nSampleFormat, frameSize);
    }

    /**
     * 发送对讲的声音采集数据
     */
    public static int sendAudio(String sessionId,
                                int  type, long param1, int dataAddr, long dataLen, int dataTotalLen, int imgQuality) {

        // Forwards captured talk audio and its parameters to GodSees.sendAudio.
        return GodSees.sendAudio(sessionId, type, param1, dataAddr, dataLen, dataTotalLen, imgQuality);
    }

    /**
     * 数据回调开关
     */
    public static int  mediaDataCallbackSwitch(String sessionId, int isCallback){
        // Forwards the media data callback switch for this session to GodSees.
        return GodSees.mediaDataCallbackSwitch(sessionId, isCallback);
    }


    /**
     * 扩展device id开关
     */
    public static int  extendDeviceIdSwitch(int bExtend){
        // Forwards the extend-device-id switch to GodSees.
        return GodSees.extendDeviceIdSwitch(bExtend);
    }

    /**
     * 开始对讲
     * @param sessionId
     */
    public static int startTalk(String sessionId, @QHVCNetGodSeesTalkMode int mode){
        // Reuses sendAudio as a control call: every field is 0 except dataLen, which carries the
        // talk mode, e.g. 2 for full duplex.
        return GodSees.sendAudio(sessionId, 0, 0, 0, mode, 0, 0);
    }

    /**
     * 停止对讲
     * @param sessionId
     */
    public static int stopTalk(String sessionId){
        // Same control call as startTalk with dataLen 0, which is how stop is distinguished from a
        // mode value.
        return GodSees.sendAudio(sessionId, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Receives the download URL, with errCode 0 or -1; the URL is passed even on -1.
     */
    public  static interface onGetDeviceFileDownloadUrlListener
    {
        void onCompletion(int errCode, String url);
    }


    /**
     * Same signature caching as createGodSeesSessionByProductId, then builds the download URL. The
     * listener is reached through getDeviceFileDownloadUrlWithFileKey.
     */
    public static void getDeviceFileDownloadUrlWithFileKeyByProductId(@NonNull String productId, long openTime,
                                                                      int timeLenght, @NonNull String signType, final String fileKey,
                                                                      @NonNull final String appId, @NonNull final String userId,
                                                                      @NonNull final String serialNumber, @NonNull final String token,
                                                                      final long rangeStart, final long rangeEnd,
                                                                      final int maxReconnectCount, final onGetDeviceFileDownloadUrlListener downloadUrlListener) {

        if (licenseList == null) {
            licenseList = new HashMap<>();
        }
        // A missing signature is fetched first, and the URL is only requested once the fetch
        // succeeds.
        if (licenseList.get(serialNumber) == null) {
            preVerifySignatureByProductId(productId, openTime, timeLenght, signType, serialNumber, new OnpreVerifySignatureCompletionListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // The serial number is passed in the sessionToken position, which
                    // getDeviceFileDownloadUrlWithFileKey also uses as the MQTT topic.
                    getDeviceFileDownloadUrlWithFileKey(fileKey, QHVCSdk.getInstance().getConfig().getMachineId(),
                            appId, userId, serialNumber, licenseList.get(serialNumber).getSign(), token, rangeStart, rangeEnd, maxReconnectCount, downloadUrlListener);
                    NetLogger.d(TAG, "QHVCNetGodSees，mRelaySignData ==null,createGodSeesSessionByProductId  onSuccess");
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                }
            });
        } else {
            getDeviceFileDownloadUrlWithFileKey(fileKey, QHVCSdk.getInstance().getConfig().getMachineId(),
                    appId, userId, serialNumber, licenseList.get(serialNumber).getSign(), token, rangeStart, rangeEnd, maxReconnectCount, downloadUrlListener);
            NetLogger.d(TAG, "QHVCNetGodSees，mRelaySignData！=null,createGodSeesSessionByProductId  onSuccess");
        }
    }

    /**
     * Builds the URL synchronously from GodSees, then reports it through downloadUrlListener. In
     * internal mode that happens after the device topic (taken from sessionToken) is subscribed: 0
     * on success, -1 on failure. In external mode it happens immediately with 0. The return value
     * is 0 in every case.
     */
    public static @CheckResult int getDeviceFileDownloadUrlWithFileKey(String fileKey, String usrId,
                                                                       final String accessKeyId, final String secretKey,
                                                                       final String sessionToken, String deviceSecretKey,
                                                                       final String ticket, final long nRangeStart,
                                                                       final long nRangeEn, final int reconnectMaxCount,
                                                                      final onGetDeviceFileDownloadUrlListener downloadUrlListener) {
        NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey, fileKey: " + fileKey +", clientId: "+usrId
                + ", appId: " + accessKeyId + ", userId: " + secretKey + ", serialNumber:" + sessionToken
                + ", rangeStart : "+ nRangeStart + ", rangeEnd: " + nRangeEn + ", downloadUrlListener: "+downloadUrlListener);
        updateGodSeesColudControl();
        // Cloud control is refreshed just before this, so the URL reflects the current connection
        // settings.
        final String url = GodSees.getDeviceFileDownloadUrl(fileKey,usrId,accessKeyId,secretKey,sessionToken,deviceSecretKey,ticket,nRangeStart,nRangeEn,reconnectMaxCount);
            // Subscribing first lets the download's signalling reach the device before the caller
            // starts using the URL.
            if (sUseInternalSignaling) {
                MqttManager.preRequestSignAndSubcribeTopic(sBusinessId, sessionToken,new MqttManager.onSubscribeListener() {

                    @Override
                    public void onSubscribeSucc(String serialNumber, int grandQos) {
                        NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey onSubscribeSucc and sUseInternalSignaling, topic : "+serialNumber + ", grandQos: "+grandQos + ", url: "+url);
                        if(null != downloadUrlListener){
                            downloadUrlListener.onCompletion(0, url);
                        }
                    }

                    @Override
                    public void onSubscribeFail(String serialNumber, int grandQos,String msg) {
                        NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey onSubscribeFail and sUseInternalSignaling, topic : "+serialNumber + ", grandQos: "+grandQos + ", msg: " + msg + ", url: "+url);
                        if(null != downloadUrlListener){
                            downloadUrlListener.onCompletion(-1, url);
                        }
                    }
                });
            }else{
                NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey onCompletion and sUseInternalSignaling: false"  + ", url: "+url);
                if(null != downloadUrlListener){
                    downloadUrlListener.onCompletion(0, url);
                }
            }
        return 0;
    }

    /**
     * Picks the key index at position length/3 of the cached index array, e.g. 6 indexes use
     * position 2 and 1 index uses position 0. It returns 0, meaning no encryption, when there is
     * no entry or the array is empty.
     */
    private static int  getEncryptIndex(String sessionId)
    {
        HashMap hm = streamKeysCache.get(sessionId);
        if(null == hm)return 0;//不加密
        int [] indexs = (int [] )hm.get(kQHVCNetGodSeesStreamKeysCacheMapIndex);
        if(indexs.length == 0)return 0;//不加密
        return indexs[indexs.length/3];
    }

    /**
     * Uses the same length/3 position as getEncryptIndex, so the index and key sent together
     * belong to each other. For example, with keys ["a","b","c"] it returns "b".
     */
    private static String getEncryptKey(String sessionId)
    {
        HashMap hm = streamKeysCache.get(sessionId);
        if(null == hm)return null;//不加密
        String [] values = (String[] )hm.get(kQHVCNetGodSeesStreamKeysCacheMapValue);
        if(values.length == 0)return null;//不加密
        return values[values.length/3];
    }

    /**
     * Finds the key paired with a given index, as a receiver must; e.g. indexes [5,9,12] and
     * keyIdx 9 give values[1]. It returns null when there is no entry, either array is empty, or
     * the index is not listed.
     */
    private static String getEncryptKey(String sessionId,int keyIdx)
    {
        HashMap hm = streamKeysCache.get(sessionId);
        if(null == hm)return null;//不加密
        int [] indexs = (int [] )hm.get(kQHVCNetGodSeesStreamKeysCacheMapIndex);
        String [] values = (String[] )hm.get(kQHVCNetGodSeesStreamKeysCacheMapValue);
        if(indexs.length == 0 || values.length == 0)return null;//不加密

        int pos = -1;
        // Linear scan, stopping at the first match if an index appears twice.
        for(int k = 0;k < indexs.length;k++){
            if(keyIdx == indexs[k]){
                pos = k;
                break;
            }
        }
        if(pos == -1)return null;

        return values[pos];
    }

    /**
     * Returns the input unchanged when it is not JSON, has no "sn", already carries a "bc" field,
     * or has no key entry for that sn. Otherwise encryptMsg rewrites the envelope and it is
     * serialized again.
     */
    private static String encryptSignallingMsg(String data) {
        JSONObject jsonData = QHVCToolUtils.stringConvertToJSONObject(data);
        if (jsonData == null) {
            return data;
        }
        String serialNumber = jsonData.optString(QHVCNET_KEY_SN);
        String bc = jsonData.optString(QHVCNET_KEY_BASE_CAPCITY);
        // 没有sn或带基础能力字段的信令不在此加密
        if (TextUtils.isEmpty(serialNumber) || !TextUtils.isEmpty(bc) ) {
            NetLogger.d(TAG, "jbb streamSecurity (encrypt) 不加密加密 sn = " + serialNumber+" ,capacity:"+bc);
            return data;
        } else {
            // The key table is looked up with the envelope's serial number.
            if ( streamKeysCache.get(serialNumber) == null) {
                NetLogger.d(TAG, "jbb streamSecurity (encrypt) 不加密 秘钥缓存为空");
                return data;
            } else {
                JSONObject jsonObject = encryptMsg(serialNumber, jsonData);
                String newData = QHVCToolUtils.jsonObjectConvertToString(jsonObject);
                return newData;
            }
        }

    }

    /**
     * Fills the "algo" and "sn" fields of the envelope in place, then either sets "index" to 0 to
     * mark the data as plain or, for RC4, replaces "data" with the Base64 of its RC4 encryption
     * and sets "index" to the key index used. On any exception the envelope is returned as
     * modified so far.
     */
    private static JSONObject encryptMsg(String serialNumber, JSONObject jsonData) {

        if (TextUtils.isEmpty(serialNumber) ||  jsonData== null) {
            return jsonData;
        }

        try {
            Integer algo = encryptAlgoCache.get(serialNumber);
            int keyIdx = getEncryptIndex(serialNumber);
            String encryptKey = getEncryptKey(serialNumber);
            String data = jsonData.optString(QHVCNET_KEY_DATA);

            // "algo" is written before the checks, so even plain messages say which algorithm the
            // device reported, or 0.
            jsonData.put(QHVCNET_KEY_ALGO,algo == null ? QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE : algo);
            jsonData.put(QHVCNET_KEY_SN,serialNumber);

            // An index of 0 counts as no key, so 0 cannot serve as a real key index; decryptMsg
            // treats index 0 the same way.
            if(data==null || keyIdx == 0 || encryptKey==null || algo == null || algo == QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE){
                NetLogger.d("jbb", "jbb streamSecurity (encrypt) 不加密 原因 ： sn="+serialNumber+",algo="+algo+",keyIdx="+keyIdx);
                jsonData.put(QHVCNET_KEY_INDEX,0);
                return jsonData;
            }

            byte[] after_rc4 = null;
            // Any algo other than 1 leaves after_rc4 null, so "data" and "index" are not changed.
            if (algo != null && algo == QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4) {
                after_rc4 = RC4.encry_RC4_byte(data, encryptKey);
                NetLogger.d(TAG, "jbb streamSecurity (encrypt) 加密后的数据： " + after_rc4.toString());
            }
            if (after_rc4 != null) {
                // NO_WRAP keeps the Base64 on one line with no newlines inside the JSON string.
                String base64Str = Base64.encodeToString(after_rc4, Base64.NO_WRAP);
                NetLogger.d(TAG, "jbb streamSecurity (encrypt) 编码后的数据： " + base64Str);
                jsonData.put(QHVCNET_KEY_INDEX,keyIdx);
                jsonData.put(QHVCNET_KEY_DATA, base64Str);
            }
            NetLogger.d("jbb", "jbb streamSecurity (encrypt) 加密编码流程 结束。");
            return jsonData;
        } catch (Exception e) {
            NetLogger.d("jbb", "jbb streamSecurity (encrypt) 加密编码 异常 "+e.toString());
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Reverses encryption on inbound signalling. Messages with an empty "bc" are decrypted by
     * decryptMsg with the per-session key for their "index". A "bc" of "2" is decrypted with the
     * native base-capacity key, and any other "bc" passes through. Non-JSON input and messages
     * without "sn" are returned unchanged.
     */
    private static String decryptSignallingData(String msg) {
        // encryption decryption routine
        JSONObject jsonData = QHVCToolUtils.stringConvertToJSONObject(msg);
        if (jsonData == null) {
            return msg;
        }
        String serialNumber = jsonData.optString(QHVCNET_KEY_SN);
        String bc = jsonData.optString(QHVCNET_KEY_BASE_CAPCITY);
        String data = jsonData.optString(QHVCNET_KEY_DATA);
        if (TextUtils.isEmpty(serialNumber) || data == null) {
            return msg;//不是加密的信令
        }

        if (TextUtils.isEmpty(bc)) {//基础能力为空，走原解密流程
            NetLogger.d(TAG, "jbb streamSecurity: 基础能力为空，走原解密流程");
            JSONObject jsonObject = decryptMsg(jsonData);
            String newData = QHVCToolUtils.jsonObjectConvertToString(jsonObject);
            return newData;
        } else if (bc.equals("2")) {//基础能力为2，用baseCapcity key解密
            NetLogger.d(TAG, "jbb streamSecurity: 基础能力为2 走baseCapcity解密");
            // 首先base64Decrypt
            byte[] afterDecry_byte = Base64.decode(data, Base64.NO_WRAP);
            // Base64 decoding throws IllegalArgumentException on malformed input; it is not caught
            // here, so callers see it, and onMessageArrived catches it.
            String afterDecry_str = RC4.decry_RC4(afterDecry_byte, GodSees.getBaseCapcityKey());
            try {
                jsonData.put(QHVCNET_KEY_DATA, afterDecry_str);
                return QHVCToolUtils.jsonObjectConvertToString(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Capacity values other than "2" are left as received.
            return msg;
        }
        // Reached when the JSON put above throws; the original text is returned.
        return msg;
    }

    /**
     * Decrypts "data" in place when the envelope has an sn, a nonzero index and algo 1, and the
     * index matches a cached key. In every other case the object is returned as is.
     */
    private static JSONObject decryptMsg(JSONObject jsonData){

        if (jsonData == null) {
            return null;
        }
        String sn = jsonData.optString(QHVCNET_KEY_SN);
        int index = jsonData.optInt(QHVCNET_KEY_INDEX);
        Integer algo = jsonData.optInt(QHVCNET_KEY_ALGO);
        String data = jsonData.optString(QHVCNET_KEY_DATA);

        if(TextUtils.isEmpty(sn) || index == 0  || algo == null || algo == QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE || data == null ){
            NetLogger.d("jbb","jbb streamSecurity (decrypt) 无需解密 sn="+sn+",index="+index+",algo="+algo);
            return jsonData;
        }else {
            // The sender's index chooses the key, so a device may use any key from the table, not
            // only the length/3 one this side sends with.
            String encryptKey = getEncryptKey(sn,index);
            if(encryptKey==null){
                return jsonData;
            }
            NetLogger.d("jbb","jbb streamSecurity (decrypt) 开始解码解密 algo="+algo+",keyIdx="+index);

            // Only RC4 is handled; another nonzero algo with a known key returns the data
            // undecrypted.
            if (algo == QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4) {
                byte[] afterDecry_byte = Base64.decode(data, Base64.NO_WRAP);
                String afterDecry_str = RC4.decry_RC4(afterDecry_byte, encryptKey);
                try {
                    jsonData.put(QHVCNET_KEY_DATA, afterDecry_str);
                    NetLogger.d(TAG, "jbb streamSecurity: 解密完成 解密后的数据:" + afterDecry_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return jsonData;
        }
    }
    //满足某些预置的key可以为空，统一处理
    private static synchronized String  checkParam(String value){
        // Turns null or empty into "", so coreOnAppStart never receives null for these fields.
        if(TextUtils.isEmpty(value)){
            value = "";
        }
        return value;
    }

    /**
     * Merges cloud control into native settings, then pushes the full cloud-control JSON with
     * updateCC. The P2P wait time is applied only if the app never set one and the cloud value is
     * nonzero. The connection type is the app's bits ANDed with the OR of the cloud list and is
     * applied only when the result is neither 0 nor 0xff.
     */
    private static void updateGodSeesColudControl()
    {
        String netCCStr = CloudControlNet.getNetCloudCtrolJsonStr(CloudControlManager.getInstance().getConfigJson());
        if(!TextUtils.isEmpty(netCCStr)){
            try {
                JSONObject jsonObj = new JSONObject(netCCStr);
                if (jsonObj == null){
                    return;
                }

                // A nonzero app value means the app chose the wait time and cloud control is
                // ignored.
                if( -1 == settingP2PMaxWaitTime )//如果不为-1，不接受云控
                {
                    int nTime = jsonObj.optInt("gs_p2p_max_wait_time");
                    if(nTime != 0){
                        GodSees.setMaxWaitP2pTime(nTime);
                    }
                }

                // No app setting (-1) starts from 0xff, all bits, so the cloud list alone decides;
                // otherwise only the app's low 8 bits take part.
                int twoLocalConnectionCross = -1 == settingNetworkConnectType ? 0xff : (settingNetworkConnectType & 0xff) ;
                JSONArray jsonArray = jsonObj.optJSONArray("gs_network_con_type");
                int closedType = 0;
                // ORs every entry, e.g. [1, 4] gives closedType 5; an empty or absent array leaves
                // 0, meaning no restriction.
                if(jsonArray!=null && jsonArray.length()>0){
                    closedType = jsonArray.getInt(0);
                    for (int i=1;i<jsonArray.length();i++){
                        closedType = closedType | jsonArray.getInt(i);
                    }
                }
                // e.g. app setting 3 (P2P|RELAY) with cloud 6 (RELAY|DIRECT_IP) gives 3 & 6 = 2,
                // relay only; app unset with cloud 5 gives 0xff & 5 = 5.
                if(closedType !=0){
                    twoLocalConnectionCross = twoLocalConnectionCross & closedType;
                }

                // 0xff means nothing narrowed the choice and 0 means no common type; in both cases
                // the current native setting is kept.
                if(twoLocalConnectionCross == 0xff||twoLocalConnectionCross == 0x00) {

                }else{
                    GodSees.setNetConnectType(twoLocalConnectionCross);
                }
            } catch (Exception e) {
                NetLogger.e("jbb","jbb updateGodSeesColudControl 解析云控异常:"+e.toString());
            }
        }

        // Runs even if parsing above threw, since exceptions are caught before reaching here.
        updateCC();
    }

    /**
     * Hands the network part of the cloud-control config to GodSees as a JSON string.
     */
    private static void updateCC() {
        GodSees.updateCC(CloudControlNet.getNetCloudCtrolJsonStr(CloudControlManager.getInstance().getConfigJson()));
    }

    /**
     * Arms the 30-second MQTT wait for startService. Any previous pending timeout is cancelled and
     * the report flag reset, so each start gets its own single report. The Handler is bound to the
     * calling thread's Looper, which must exist.
     */
    private static void servicesCompletionCheckTimerInit(final OnGodSeesCompletionListener completionListener){
        if(null != servicesCallbackCheckHander){
            servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
        }

        isGodSeesServicesCallBacked = false;
        // The callback captures this start's listener, so a timeout reports to the listener of the
        // start that armed it.
        servicesCallbackCheckHander = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE){
                    // Only reports if neither connect success nor connect failure got there first;
                    // setting the flag stops their later reports.
                    if(!isGodSeesServicesCallBacked){
                        isGodSeesServicesCallBacked = true;
                        if(null != completionListener){
                            NetLogger.d("jbb","jbb mqtt connect wait timeout completionListener.onFailed");
                            completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR,"mqtt connect wait timeout");
                        }
                    }
                }
                return true;
            }
        });

        // Delays 30,000 ms; onConnectComplete, onConnectFail and stopService remove this message
        // if they happen first.
        servicesCallbackCheckHander.sendEmptyMessageDelayed(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE,MQTT_CONNECT_WAIT_TIME);
    }



    /**
     * 代理godsess 内部信令回调
     */
    private static void internalSignalingInit(final Context context, final String gmaId, final OnGodSeesCompletionListener completionListener) {
        // Outgoing native signalling, already encrypted by onSignallingSendData, is published over
        // MQTT for the device's serial number. The extra class lock is reentrant, since the caller
        // already holds it.
        sOnGodSeesSignallingSendDataListener = new OnGodSeesSignallingSendDataListener() {
            @Override
            public int onGodSeesSignallingSendData(String serialNumber, String msg) {
                synchronized (QHVCNetGodSees.class) {
                    int ret = MqttManager.sendData(serialNumber, msg);
                    return ret;
                }
            }
        };

        // create must precede enableLog and init; logging is turned on whenever the LocalServer
        // log level is nonzero.
        MqttManager.create();
        MqttManager.enableLog(LocalServer.getLogLevel() != 0);
        // Connection results resolve startService's completion listener, and arriving messages are
        // decrypted and routed: "netsdk" model messages go to native code and all others go to the
        // registered receive listeners.
        MqttManager.init(context, gmaId, new MqttHelper.MsgListener() {
            @Override
            public void onConnectComplete(boolean reconnect, String serverURI) {
                // 回调完成
                NetLogger.d("jbb","jbb mqtt onConnectComplete");
                // A success after the timeout has already reported failure is not passed on, but
                // the timer is still torn down.
                if(!isGodSeesServicesCallBacked) {
                    if(null != completionListener)
                    {

                            NetLogger.i(TAG,"OnGodSeesCompletionListener onSuccess. sUseInternalSignaling: true.");
                            completionListener.onSuccess();
                    }
                }
                isGodSeesServicesCallBacked = true;

                // Nulling the handler also marks that no timeout is pending, which stopService
                // checks.
                if(null != servicesCallbackCheckHander){
                    servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
                    servicesCallbackCheckHander = null;
                }
            }

            @Override
            public void onConnectFail(Throwable throwable) {
                // 回调完成
                String info = "";
                if(null != throwable){
                    info = throwable.getMessage();
                }
                NetLogger.i(TAG,"jbb mqtt onConnectFail:"+info);

                // Reports QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR with the throwable's
                // message, or an empty string if there is none, unless a result was already
                // reported.
                if(!isGodSeesServicesCallBacked) {
                    if(null != completionListener) {
                        NetLogger.i(TAG,"OnGodSeesCompletionListener onFailed. errmsg: "+info+", sUseInternalSignaling: true.");
                        completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR,info);
                    }
                }
                isGodSeesServicesCallBacked = true;
                if(null != servicesCallbackCheckHander){
                    servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
                    servicesCallbackCheckHander = null;
                }
            }

            @Override
            public void onDisconnect(boolean reconnect, Throwable throwable) {
                String info = "";
                if(null != throwable){
                    info = throwable.getMessage();
                }
                NetLogger.i(TAG,"jbb mqtt onDisconnect, status: "+reconnect+", throwable : "+info);
            }

            @Override
            public void onConnectLost(String info) {
                NetLogger.d(TAG,"jbb mqtt onConnectLost  cause:"+info);
            }

            @Override
            public void onUnsubscribe(boolean status, String[] strings, String var3) {

            }

            @Override
            public void onMessageArrived(String serialNumber, String message) {
                // Empty messages are ignored; any parse or decode failure below is logged and the
                // message dropped.
                if(!TextUtils.isEmpty(message)){
                    try{
                        serialNumber.indexOf("|");
                        NetLogger.d(TAG,"onMessageArrived: jbb streamSecurity mqtt消息："+message);
                        // Decryption runs before the model field is read, because the routing
                        // fields must be readable after decryption.
                        message = decryptSignallingData(message);

                        JSONObject jsonObject = new JSONObject(message);
                        // getString throws JSONException when "model" is missing, so such messages
                        // reach neither native code nor listeners.
                        String model = jsonObject.getString("model");
                        if(TextUtils.equals(model,MODEL_NAME)){
                            GodSees.receiveSignalingMessages(message);
                        }else {
                            // Held while iterating so add/remove, which take the same lock, cannot
                            // change the list mid-loop; every receive listener gets the same
                            // decrypted message.
                            synchronized (QHVCNetGodSees.class) {
                                for (OnGodSeesSignallingReceiveDataListener listener : sOnGodSeesSignallingReceiveDataListeners) {
                                    NetLogger.i(TAG, "mqtt on message receive. call listener: " + listener);
                                    listener.onGodSeesSignallingReceiveData(message);
                                }
                            }
                        }
                    }catch (JSONException e){
                        NetLogger.e(TAG,"mqtt on message receive. ex: "+e.getMessage());
                    }catch ( Throwable t){
                        NetLogger.e(TAG,"mqtt on message receive. throwable: "+t.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribeSucc(boolean status,String serialNumber,int grandQos) {
                NetLogger.i(TAG,"jbb mqtt  subcribeTopic success reconnect: "+status + ", topic: "+serialNumber+ ",grandQos: "+grandQos);
            }

            @Override
            public void onSubscribeFail(boolean status, String serialNumber, int grandQos, String msg) {
                NetLogger.i(TAG,"jbb mqtt  subcribeTopic failed" + status + ", topic: "+serialNumber+ ",grandQos: "+grandQos +", msg: "+ msg);
            }

            @Override
            public void onDeliveryComplete(String serialNumber, String message) {

            }
        });
    }

}
