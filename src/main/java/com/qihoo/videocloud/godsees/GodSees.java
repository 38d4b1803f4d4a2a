/*
 * Wraps the native localserver library in static Java methods for device sessions: pre-connect and
 * handshake, signalling input, live and recorded playback control, timeline queries, key updates,
 * media decryption and audio sending. Guarded methods log their arguments and return 102 when
 * isGodseesInit fails. Some also return 2 for empty or negative arguments. They then forward to a
 * private native method, usually returning its result as is. The required order is LocalServer
 * initialization, then init with a non-null EventCallback to set sInit; destory clears sInit, and
 * guarded calls fail again until the next successful init. setMaxWaitP2pTime, setRelaySignRule,
 * extendDeviceIdSwitch and getBaseCapcityKey skip the guard, and coreOnAppStart checks only that
 * LocalServer is initialized.
 */
package com.qihoo.videocloud.godsees;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.qihoo.videocloud.utils.NetLogger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import net.renrira.videocloud.LocalServer;

/**
 * Holds only static members and a nested callback interface, so callers use it without creating
 * instances. sInit is the one Java-side flag the guard reads alongside LocalServer's own state.
 */
public class GodSees {
    private static final String TAG = "GodSees";
    /**
     * 错误码
     */
    public static final int NVDERR_SUCCESS = 0;              // 成功
    /**
     * Codes returned by native calls pass through unchanged, so callers can receive values beyond
     * this list. The Java-side checks in this class return only 0, 2 or 102.
     */
    public static final int NVDERR_FAILED  = 1;              // 错误
    public static final int NVDERR_INVALID_PARAM = 2;        // 无效参数
    public static final int NVDERR_SIGNALLING_MODEL_ERROR = 3; //信令模块错误
    /**
     * Returned when the guard fails or LocalServer is not initialized. The constant is private, so
     * callers outside the class see only the number 102.
     */
    private static final int NVDERR_GODSEES_NOT_INIT     = 102;   // godsees 未初始化
    public static final int NVDERR_MQTT_SUBSCRIBE_FAILED     = 103;   // mqtt订阅失败
    public static final int NVDERR_MQTT_CONNECT_FAILED     = 104;   // mqtt连接失败
    public static final int NVDERR_MQTT_CONNECT_WAIT_TIMEOUT     = 105;   // mqtt连接超时

    //项目设备能力字段
    public final static String QHVCNET_DEVICE_BASE_CAPCITY_KEY = "a0e^63b2de5eea&a1451@e0c27c54a80";

    /**
     * Reason codes for reconnect. networkChange passes 1, while the public reconnect forwards
     * whatever int it receives without checking it against these values.
     */
    private static final int NVDRECONNECT_REASON_NONE             = 0;
    private static final int NVDRECONNECT_REASON_NETWORK_CHANGE   = 1;     // 网络切换
    private static final int NVDRECONNECT_REASON_IOS_SWITCH_FOREGROUND = 2; // iOS App 切换前后台
    private static final int NVDRECONNECT_REASON_IOS_UNLOCK_SCREEN   = 3;    // iOS 手机解锁屏幕
    /**
     * Set only by a successful init and cleared by destory. init, destory and isGodseesInit are
     * all static synchronized, so every read and write of this flag goes through the class
     * monitor.
     */
    private static boolean sInit = false;

    private static final double PLAY_SPEED_MIN = 0.1;
    private static final double PLAY_SPEED_MAX = 4;

    private static int sDisableP2p = 0;

    // Load the native library, preferring LocalSoLoadManager and falling back to System.loadLibrary
    static {
        // Runs once when the class is initialized, so the library load is attempted before any
        // wrapper can reach a native method. If both loading attempts fail, the error is only
        // logged and class initialization still completes.
        loadLibrary(null);
    }

    /**
     * Tries a static loadLibrary(String) looked up by reflection on LocalSoLoadManager, then falls
     * back to System.loadLibrary. Catching Throwable means a missing class, a missing method or an
     * error thrown inside the invoked loader all lead to the fallback. A second failure is logged
     * and swallowed, so neither path throws to the caller.
     */
    static private void loadLibrary(final Context context) {
        try {
            Class<?> localSoLoadManager = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
            Method loadLibraryMethod = localSoLoadManager.getMethod("loadLibrary", String.class);
            // The receiver is null because the looked-up method is static. Any exception it throws
            // arrives wrapped in InvocationTargetException, which the catch below also handles.
            loadLibraryMethod.invoke(null, "localserver");
        } catch (Throwable t) {
            NetLogger.i(TAG, "loadLibrary localserver failed by relinker, e=" + t.getMessage());

            try {
                // Android maps the name to liblocalserver.so and searches the app's native library
                // paths for it.
                System.loadLibrary("localserver");
            } catch (Throwable t2) {
                NetLogger.i(TAG, "loadLibrary localserver failed, e=" + t2.getMessage());
            }
        }
    }

    /**
     * Returns true only when LocalServer reports initialized, sInit is set, and LocalServer auth
     * is ok. Auth is queried first and each failed condition is logged separately, so one call can
     * write both an error and a warning. Example: initialized with sInit true but auth failing
     * logs only the error and returns false. The calling wrapper then returns 102, or null or the
     * input length for the non-int wrappers.
     */
    private static synchronized boolean isGodseesInit() {
        boolean authok = LocalServer.isAuthOk();
        boolean isok = false;
        if (LocalServer.isInitialized() && sInit) {
            isok = true;
        }
        if (!authok) {
            NetLogger.e(TAG, "GodSees isGodseesInit, LocalServer auth failed.");
        }
        if (!isok) {
            NetLogger.w(TAG, "GodSees isGodseesInit init failed.");
        }
        return isok && authok;
    }

    /**
     * Requires LocalServer to be initialized first; otherwise it returns 102 without calling
     * native Init. A null callback returns 2. Only a native result of 0 sets sInit. A non-zero
     * result is logged and leaves sInit as it was, so a failed re-init after an earlier success
     * keeps the guarded methods enabled. Being synchronized, it cannot interleave with destory or
     * the guard.
     */
    @CheckResult
    public synchronized static int init(EventCallback eventCallback) {
        NetLogger.i(TAG, "init");

        if (!LocalServer.isInitialized()) {
            NetLogger.e(TAG, "localserver not init");
            return NVDERR_GODSEES_NOT_INIT;
        }

        int result;
        if (eventCallback != null) {
            result = Init(eventCallback);
            if (result == 0) {
                sInit = true;
            } else {
                NetLogger.e(TAG, "init ret = " + result);
            }
        } else {
            result = NVDERR_INVALID_PARAM;
        }

        return result;
    }

    /**
     * Only clears sInit and makes no native call. Afterwards guarded methods return 102 or null
     * until init succeeds again, while the unguarded ones keep reaching the native library.
     */
    public synchronized static void destory() {
        sInit = false;
    }

    /**
     * The guard is checked before the arguments, so an uninitialized library reports 102 even for
     * an empty sn. A timeout of 0 is accepted and only negative values are rejected. The value
     * becomes the second native argument.
     */
    public static int preConnect(String sn, int timeOutMs) {
        NetLogger.i(TAG, "preConnect. sn=" + sn + " channelNo=" + timeOutMs);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sn) || (timeOutMs < 0)) {
            return NVDERR_INVALID_PARAM;
        }

        return PreConnect(sn, timeOutMs);
    }

    public static int handShake(String sn) {
        NetLogger.i(TAG, "handShake. sn=" + sn);

        // Same guard-then-validate order as preConnect: a null or empty sn gives 2, otherwise the
        // native result is returned.
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sn)) {
            return NVDERR_INVALID_PARAM;
        }
        return HandShake(sn);
    }

    public static int updateCC(String CC) {
        NetLogger.i(TAG, "updateCC. cloudString=" + CC);

        // The cloud string is not validated here, so null or empty values are forwarded to native
        // UpdateCC as given.
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        return UpdateCC(CC);
    }

    public static int receiveSignalingMessages(String data) {
        NetLogger.i(TAG, "receive signaling messages = " + data);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // Null or empty data is rejected with 2. Otherwise the string is encoded with
        // String.getBytes(), which uses the platform default charset (UTF-8 on Android), and the
        // bytes go to native OnLongLivedData.
        if (TextUtils.isEmpty(data)) {
            return NVDERR_INVALID_PARAM;
        }
        return OnLongLivedData(data.getBytes());
    }

    public static int setMaxWaitP2pTime(int ms) {
        // No init check: the value goes to native immediately, so it can be set before init. ms is
        // not range-checked.
        NetLogger.i(TAG, "set max wait p2p time ms = " + ms);
        return SetMaxWaitP2pTime(ms);
    }

    public static int setRelaySignRule(int ver) {
        // Also unguarded, with the version number forwarded unchanged.
        NetLogger.i(TAG, "setRelaySignRule = " + ver);
        return RelaySignRule(ver);
    }

    @CheckResult
    public static int createSession(@NonNull String sid,
                                    @NonNull final String cid,
                                    @NonNull final String serviceName,
                                    @NonNull final String userId,
                                    @NonNull final String sn,
                                    final int channelIndex,
                                    String businessSign,
                                    final int sessionType,
                                    final Map<String, Object> options) {
        NetLogger.i(TAG, "create session. \n"
                + "sid=" + sid + " \n"
                + "clientId=" + cid + " \n"
                + "serviceName="+serviceName + " \n"
                + "userId=" + userId + " \n"
                + "serialNumber=" + sn + " \n"
                + "deviceChannelNumber=" + channelIndex + " "
                + "serviceSign=" + businessSign + "\n"
                +("(sessionType 1:live 2:record 3:fielDownLoad) \n")
                + "sessionType=" + sessionType + " \n"
                +("{(streamType 1:main 2:deputy 3:thrid) (playerReceivedataMode 1:callback 2:flv)} \n")
                + "options=" + (options != null ? options.toString() : "null"));

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(sn) || (channelIndex < 0)) {
            return NVDERR_INVALID_PARAM;
        }

        int result = CreateSession(sid, cid, serviceName, userId, sn, channelIndex, businessSign,
                sessionType, options);
        if (result != 0) {
            NetLogger.e(TAG, "create session. ret=" + result);
        }

        return result;
    }

    /**
     * Native DestroySession returns nothing, so once the guard and the sid check pass, this method
     * reports 0 regardless of what happened natively.
     */
    public static int destroySession(@NonNull String sid) {
        NetLogger.i(TAG, "destroySession sid = " + sid);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        if (TextUtils.isEmpty(sid)) {
            return NVDERR_INVALID_PARAM;
        }

        DestroySession(sid);
        return NVDERR_SUCCESS;
    }

    @CheckResult
    public static int transferTokenToDevice(@NonNull String sid, @Size(min = 0, max = 63) String token) {
        // The token is masked as *** in the log. A null token is rejected but an empty one passes,
        // since only sid goes through TextUtils.isEmpty. The @Size bound of 63 is a lint
        // annotation, so the token's length is not checked at runtime.
        NetLogger.i(TAG, "transfer token to device. sid=" + sid + " token=" + (token != null ? "***" : "null"));

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid) || token == null) {
            return NVDERR_INVALID_PARAM;
        }

        int result = TransferTokenToDevice(sid, token);
        if (result != 0) {
            NetLogger.e(TAG, "transfer token to device. ret=" + result);
        }

        return result;
    }

    @CheckResult
    public static String getPlayUrl(@NonNull String sid) {
        // Returns null both when the guard fails and when sid is empty, so a null result alone
        // does not show which check stopped the call. Otherwise the native string is returned as
        // is.
        NetLogger.i(TAG, "get play url. sid=" + sid);

        if (!isGodseesInit()) {
            return null;
        }

        if (TextUtils.isEmpty(sid))
            return null;

        return GetPlayUrl(sid);
    }

    /**
     * 功能：获取设备可回放时间轴，等待回调
     * @param sid
     * @param rangeStart 查询起始时间
     * @param rangeEnd 查询结束时间
     */
    @CheckResult
    public static int getRecordTimeline(@NonNull final String sid, final long rangeStart, final long rangeEnd) {
        NetLogger.i(TAG, "get record timeline. sid=" + sid + " range(" + rangeStart + ", " + rangeEnd + ")");

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid)) {
            return NVDERR_INVALID_PARAM;
        }
        // rangeStart and rangeEnd are forwarded without any ordering or sign check, so an inverted
        // range reaches native code. A non-zero return is logged and returned.
        int ret = GetRecordTimeline(sid, rangeStart, rangeEnd);
        if (ret != 0) {
            NetLogger.e(TAG, "get record timeline. ret=" + ret);
        }
        return ret;
    }

    /**
     * 功能：获取设备可回放多类型时间轴，等待回调
     * @param sid
     * @param multi_flag 录像类型标志
     * @param rangeStart 查询起始时间
     * @param rangeEnd 查询结束时间
     */
    @CheckResult
    public static int getRecordMultiTypeTimeline(@NonNull final String sid, final int multi_flag, final long rangeStart, final long rangeEnd) {
        NetLogger.i(TAG, "get record MultiType timeline. sid=" + sid + ",multi_flag:" + multi_flag + " range(" + rangeStart + ", " + rangeEnd + ")");

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid)) {
            return NVDERR_INVALID_PARAM;
        }
        // Same checks as getRecordTimeline: only sid is validated, and multi_flag and the range go
        // to native unchecked.
        int ret = GetRecordMultiTypeTimeline(sid, multi_flag, rangeStart, rangeEnd);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordMultiTypeTimeline. ret=" + ret);
        }
        return ret;
    }

    /**
     * 功能：获取设备可回放多类型day，等待回调
     * @param sid
     * @param multi_flag 录像类型标志
     */
    @CheckResult
    public static int getRecordMultiTypeDay(@NonNull final String sid, final int multi_flag) {
        NetLogger.i(TAG, "get record MultiType Day. sid=" + sid + ",multi_flag:" + multi_flag);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid)) {
            return NVDERR_INVALID_PARAM;
        }
        // multi_flag is forwarded unchecked; only an empty sid is rejected locally.
        int ret = GetRecordMultiTypeDay(sid, multi_flag);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordMultiTypeDay. ret=" + ret);
        }
        return ret;
    }

    /**
     * 获取录像日历
     * @param sid 业务ID
     * @param recordType 录像类型
     * @param rangeStart 所要查询的起始时间(时间戳)
     * @param rangeEnd 所要查询的结束时间(时间戳)
     * @return NVD_ERR
     */
    public static int getRecordTimelineWithType(@NonNull final String sid, int recordType, final long rangeStart, final long rangeEnd) {
        NetLogger.i(TAG, "getRecordTimelineWithType. sid=" + sid + ", recordType= " + recordType + " range(" + rangeStart + ", " + rangeEnd + ")");

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid)) {
            return NVDERR_INVALID_PARAM;
        }
        // Unlike the neighbouring queries, this method carries no @CheckResult, so lint does not
        // flag callers that ignore its result. recordType and the range pass through unchecked.
        int ret = GetRecordTimelineWithType(sid, recordType, rangeStart, rangeEnd);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordTimelineWithType,  ret=" + ret);
        }
        return ret;
    }

    @CheckResult
    public static int recordSeek(@NonNull final String sid, final long position) {
        NetLogger.i(TAG, "record seek. sid=" + sid + " position=" + position);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // A position of 0 is accepted and only negative values are rejected. No conversion is
        // applied before the value reaches native RecordSeek.
        if (TextUtils.isEmpty(sid) || (position < 0))
            return NVDERR_INVALID_PARAM;

        int ret = RecordSeek(sid, position);
        if (ret != 0) {
            NetLogger.e(TAG, "record seek. ret=" + ret);
        }
        return ret;
    }

    @CheckResult
    public static int recordPause(@NonNull String sid) {
        NetLogger.i(TAG, "record pause. sid=" + sid);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // Pairs with recordCancelPause. Both check only the guard and that sid is non-empty before
        // calling native.
        if (TextUtils.isEmpty(sid))
            return NVDERR_INVALID_PARAM;
        int ret = RecordPause(sid);
        if (ret != 0) {
            NetLogger.e(TAG, "record pause. ret=" + ret);
        }
        return ret;
    }

    @CheckResult
    public static int recordCancelPause(@NonNull String sid) {
        NetLogger.i(TAG, "record cancel pause. sid=" + sid);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid))
            return NVDERR_INVALID_PARAM;
        int ret = RecordCancelPause(sid);
        if (ret != 0) {
            NetLogger.e(TAG, "record cancel pause. ret=" + ret);
        }
        return ret;
    }

    @CheckResult
    public static int setRecordPlaySpeed(@NonNull String sid, double rate) {
        NetLogger.i(TAG, "set record play speed. sid=" + sid + " rate=" + rate);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(sid))
            return NVDERR_INVALID_PARAM;

        // rate is forwarded without a range check, so values such as 0 or a negative number reach
        // native SetRecordPlaySpeed as given.
        int ret = SetRecordPlaySpeed(sid, rate);
        if (ret != 0) {
            NetLogger.e(TAG, "set record play speed. ret=" + ret);
        }
        return ret;
    }

    public static int networkChange() {
        NetLogger.i(TAG, "network change");

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // reconnect checks the guard again before sending reason 1 to native Reconnect.
        return reconnect(NVDRECONNECT_REASON_NETWORK_CHANGE);
    }

    public static int updateSecretKey(String sn, int[] key,
                                      String[] value, int secretIntervalSec) {
        NetLogger.i(TAG, "jbb update secret key");

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // A null sn, key or value gives 2. The arrays are not checked for matching lengths, and
        // empty arrays are accepted.
        if (TextUtils.isEmpty(sn) || key == null || value == null) {
            return NVDERR_INVALID_PARAM;
        }
        // Only the key numbers and the count of values are logged, not the values themselves.
        NetLogger.i(TAG, "jbb param sn=" + sn + " keys=" + Arrays.toString(key) +
                " valueCount=" + value.length + ",secretIntervalSec:" + secretIntervalSec);
        int result = UpdateSecretKey(sn, key, value, secretIntervalSec);
        if (result == NVDERR_SUCCESS) {
            NetLogger.e(TAG, "jbb update secret NVDERR_SUCCESS");
        } else {
            NetLogger.e(TAG, "jbb update secret key ret = " + result);
        }
        return result;
    }

    public static long decryptMediaData(int encryptMethod,
                                        String params,
                                        long encrypt_data,
                                        long encrypt_data_length) {
        NetLogger.i(TAG, "decrypt media data");

        // When the guard fails, returns encrypt_data_length unchanged with no native call: a
        // caller passing a length of 4096 gets 4096 back. Otherwise the long returned by native
        // DecryptMediaData is passed through.
        if (!isGodseesInit()) {
            return encrypt_data_length;
        }
        return DecryptMediaData(encryptMethod, params, encrypt_data, encrypt_data_length);
    }

    public static int setMonitorVideoState(boolean videoState) {
        NetLogger.i(TAG, "set monitor video state");

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // The boolean becomes 1 for true and 0 for false before the native call.
        return SetMonitorVideoState(videoState?1:0);
    }
    public static int setNetConnectType(int nettype) {
        NetLogger.i(TAG, "set net connect type. type = " + nettype);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // nettype is forwarded unchecked.
        return SetNetConnectType(nettype);
    }

    public static int setDeviceNetAddr(String sn,String address,int port) {
        NetLogger.i(TAG, "set device net addr. sn = " + sn + ", ip = " + address + ", port = " + port);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // sn, address and port are forwarded without validation.
        return SetDeviceNetAddr(sn,address,port);
    }
    public static int coreOnAppStart(String clientIdentifier, String appVersion,
                                     String cloudString, String buildVersion,
                                     String phoneMac, String signature,
                                     String deviceClientIdentifier, Map<String,Object> extra) {
        NetLogger.i(TAG, "core onAppStart. bid = " + clientIdentifier 
            + ", pid = " + appVersion + ", ver = " + cloudString + ", os = " + buildVersion 
            + ", mid = " + phoneMac + ", model = " + signature + ", urlCC = " + deviceClientIdentifier 
            + ", params = " + (extra != null ? extra.toString() : "null"));

        // Guarded only by LocalServer.isInitialized, not by sInit or auth, so this can run before
        // init. All eight values are forwarded in parameter order, and extra may be null.
        if (!LocalServer.isInitialized()) {
            NetLogger.w(TAG,"");
            return NVDERR_GODSEES_NOT_INIT;
        }

        return CoreOnAppStart(
                clientIdentifier, appVersion, cloudString, buildVersion, phoneMac, signature, deviceClientIdentifier, extra);
    }

    public static String getDeviceFileDownloadUrl(String fielkey, String cid , String appkey,
                                                  String userId,
                                                  String deviceusn, String securityKey, String token,
                                                  long rangestart, long rangeend, int maxReconnect) {
        NetLogger.i(TAG, "get device file download url. \n"
                + "filekey=" + fielkey + " \n"
                + "clientId=" + cid + " \n"
                + "appId=" + appkey + " \n"
                + "userId=" + userId + " \n"
                + "serialNumber=" + deviceusn + " \n"
                + "businessSign=" + securityKey + " \n"
                + "token=" + (token != null ? "***" : "null") + " \n"
                + "rangeStart=" + rangestart + " \n"
                + "rangeEnd=" + rangeend + " \n"
                + "maxReconnectCount=" + maxReconnect);

        if (!isGodseesInit()) {
            return null;
        }
        // Returns null when the guard fails or when any of fielkey, appkey, userId, deviceusn,
        // securityKey or token is null or empty. cid may be empty, and the range and maxReconnect
        // go to native unchecked.
        if (TextUtils.isEmpty(fielkey)
                || TextUtils.isEmpty(appkey)
                || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(deviceusn)
                || TextUtils.isEmpty(securityKey)
                || TextUtils.isEmpty(token) ){
            return null;
        }
        return GetDeviceFileDownloadUrl(fielkey, cid, appkey, userId, deviceusn, securityKey, token,
                rangestart, rangeend, maxReconnect);
    }

    public static void enableTestEnvironment(boolean enabled) {
        NetLogger.i(TAG, "enable test environment " + enabled);

        // Returns silently when the guard fails, so the setting is not applied before init.
        if (!isGodseesInit()) {
            return;
        }
        EnableTestEnvironment(enabled?1:0);
    }

    public static  int setSendAudioParam(final String sid,final int codecType,
                                  int nbChannle,int sampleRate,int samplebit){
        NetLogger.i(TAG, "set send audio param. sid=" + sid
                         + " audioCodecType=" + codecType
                         + " sampleRate=" + nbChannle
                         + " sampleDepth=" + sampleRate
                         + " audioChannelConfig=" + samplebit);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // The four numeric values reach native in the order they are given, with no validation of
        // sid or of any value.
        return SetSendAudioParam(sid,codecType,nbChannle,sampleRate,samplebit);
    }

    public static int sendAudio(final String sid, final int codecType,
                                final long pAudioData, final int nAudioDataSizeByte,
                                long tsMs, int bytesPerSample, int sampleRate) {
        // Writes a log line on every call, before the guard.
        NetLogger.i(TAG, "send audio. sid=" + sid
            + " frameType=" + codecType
            + " frameData=" + pAudioData
            + " frameDataLen=" + nAudioDataSizeByte
            + " dts=" + tsMs
            + " nbChannle=" + bytesPerSample
            + " sampleRate=" + sampleRate);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // sid, the audio data value, its byte size and tsMs are forwarded without validation.
        return SendAudio(sid,pAudioData,nAudioDataSizeByte,tsMs);
    }

    public static int mediaDataCallbackSwitch(final String sid, int onoff) {
        NetLogger.i(TAG, "media data callback switch. sid=" + sid + " onoff=" + onoff);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // onoff is forwarded as an int without being restricted to 0 or 1.
        return MediaDataCallbackSwitch(sid, onoff);
    }
    public static int extendDeviceIdSwitch(int onoff) {
        NetLogger.i(TAG, "extendDeviceIdSwitch. onoff=" + onoff);

        // Unguarded: onoff reaches native even before init.
        return ExtendDeviceIdSwitch(onoff);
    }

    /**
     * Returns the constant as is, treated as an opaque value; no initialization is needed.
     */
    public static String getBaseCapcityKey() {
        return QHVCNET_DEVICE_BASE_CAPCITY_KEY;
    }

    /**
     * Public entry for any reason code. The NVDRECONNECT constants are private, so callers outside
     * the class pass the raw int.
     */
    public static int reconnect(int reason) {
        NetLogger.i(TAG, "reconnect. reason=" + reason);

        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        return Reconnect(reason);
    }

    /**
     * Native counterparts implemented in the localserver library that the static block loads.
     * Their names, parameter types and this class's package form the JNI binding, so changing any
     * of them without matching native changes breaks the call at runtime.
     */
    private static native int CoreOnAppStart(String clientIdentifier, String appVersion, String cloudString,
                                             String buildVersion, String phoneMac, String signature,
                                             String deviceClientIdentifier, Map<String, Object> extra);

    private static native int CreateSession(@NonNull String sid, @NonNull String cid, @NonNull String serviceName,
                                            @NonNull String userId, @NonNull String sn, int channelIndex,
                                            String businessSign, int sessionType, Map<String, Object> options);

    /**
     * Returns a long, which decryptMediaData passes straight back to its caller.
     */
    private static native long DecryptMediaData(int encryptMethod, String params, long encryptData,
                                                long encryptDataLength);

    /**
     * Declared void, which is why destroySession cannot report a native failure.
     */
    private static native void DestroySession(String sid);

    private static native void EnableTestEnvironment(int enabled);

    private static native int ExtendDeviceIdSwitch(int onoff);

    private static native String GetDeviceFileDownloadUrl(String fileKey, String cid, String appKey, String userId,
                                                          String serialNumber, String businessSign, String token,
                                                          long rangeStart, long rangeEnd, int maxReconnect);

    private static native String GetPlayUrl(String sid);

    private static native int GetRecordMultiTypeDay(String sid, int multiFlag);

    private static native int GetRecordMultiTypeTimeline(String sid, int multiFlag, long rangeStart, long rangeEnd);

    private static native int GetRecordTimeline(String sid, long rangeStart, long rangeEnd);

    private static native int GetRecordTimelineWithType(String sid, int recordType, long rangeStart, long rangeEnd);

    private static native int HandShake(String sn);

    /**
     * Receives the callback object. The Java code never calls EventCallback methods itself, so
     * those calls come from native code.
     */
    private static native int Init(EventCallback eventCallback);

    private static native int MediaDataCallbackSwitch(String sid, int onoff);

    /**
     * Takes the bytes already encoded by receiveSignalingMessages rather than a String.
     */
    private static native int OnLongLivedData(byte[] data);

    private static native int PreConnect(String sn, int channelNo);

    private static native int Reconnect(int reason);

    private static native int RecordCancelPause(String sid);

    private static native int RecordPause(String sid);

    private static native int RecordSeek(String sid, long position);

    private static native int RelaySignRule(int ver);

    private static native int SendAudio(String sid, long audioData, int audioDataSizeByte, long tsMs);

    private static native int SetDeviceNetAddr(String sn, String address, int port);

    private static native int SetMaxWaitP2pTime(int ms);

    private static native int SetMonitorVideoState(int videoState);

    private static native int SetNetConnectType(int netType);

    private static native int SetRecordPlaySpeed(String sid, double rate);

    private static native int SetSendAudioParam(String sid, int codecType, int sampleRate, int sampleDepth,
                                                int channelConfig);

    private static native int TransferTokenToDevice(String sid, String token);

    private static native int UpdateCC(String cloudString);

    private static native int UpdateSecretKey(String sn, int[] keys, String[] values, int secretIntervalSec);

    // 设备回调接口
    public interface EventCallback {

        /**
         * @param sid - streamID
         * @param errorCode - server error
         */
        void onError(final String sid, final int errorCode);

        /**
         * @param pStreamID - streamID
         * @param reason - call reason
         */
        void onVerifyToken(final String pStreamID, final int reason);

        /**
         * @param sid - streamID
         * @param currentTimeMs - realtime currentTimestamp Ms
         */
        void onRecordUpdateCurrentTimestamp(final String sid, final long currentTimeMs);

        /**
         * @param sid - streamID
         * @param timeLine - 时间轴
         */
        void onRecordTimeline(final String sid, final QHVCNetGodSeesRecordTimeline[] timeLine);
        /**
         * Uses the same element type as onRecordTimeline for the multi-type result.
         */
        void onRecordMultiTypeTimeline(final String sid, final QHVCNetGodSeesRecordTimeline[] timeLine);
        /**
         * The per-day result also arrives as QHVCNetGodSeesRecordTimeline elements.
         */
        void onRecordMultiTypeDay(final String sid, final QHVCNetGodSeesRecordTimeline[] recordDay);

        /**
         * @param sid - pStream id
         */
        void onSeekComplete(final String sid);

        /**
         * @param streamId - streamID
         * @param playbackRate - 回放倍率
         */
        void onRecordPlaybackRate(final String streamId, final double playbackRate);

        /**
         * @param sid - streamID
         */
        void onRecordPlayComplete(final String sid);

        /**
         * @param streamId - streamID
         */
        void onRecordPause(final String streamId);

        /**
         * @param sid - streamID
         */
        void onRecordResume(final String sid);

        /**
         * @param sign - 信令模块过来的信令
         * @return 信令发送的结果
         */
        int onSignallingSendData(final String sid, final String sign);

        /**
         * @param result - P2P连接结果
         */
        void onRtcSession(final String streamId, final int result);

        /**
         * @param state - 当前设备的视频状态
         */
        void onVideoState(final String streamId, final String state);

        /**
         * Carries an int status and a device client id alongside the stream id.
         */
        void onUserRequestDeviceStop(final String streamId, final int status, final String deviceClientId);

        /**
         * The frame payload arrives as a long value with its byte count in frameDataLen, not as a
         * Java array. dts, pts and tsMs are separate long values.
         */
        void onFrameDataCallback(final String sid, final int frameType,
                                 final long frameData, final int frameDataLen,
                                 final long dts, final long pts,
                                 int streamType, long tsMs);

        /**
         * Reports an int capacity value for the device identified by sn.
         */
        void onDeviceBaseCapacityCallBack(final String sn, final int capacityValue);
    }
}
