/*
 * Reports lifecycle and quality events of an interactive session to Stats.notifyCommonStat under
 * the category interactive. Each dot method fills a map with caller-facing names for one event
 * code. notifyStat then adds the shared fields and a ty category, and getKvList renames keys
 * through the static table and URL-safe encodes the values into key=value pairs joined by
 * ampersands. Room id, app id, vendor, identity and native version come from setters and are read
 * when each event is built, so a value set later only affects later events. getTyValue groups the
 * event codes into error, join, quit, monitor and operate.
 */
package com.qihoo.livecloud.interact.interactsdk;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;

public class QHLCQOSStats {
    /**
     * Error code that the dot methods pass for events that always report success.
     */
    public static final int ERR_OK = 0;

    /**
     * Event codes passed to notifyStat as the type argument. getTyValue turns each code into a ty
     * category.
     */
    public static final int ST_VD_ON_ERROR = 301;
    public static final int ST_WB_ROOM_PUB_RTC = 303;
    public static final int ST_VD_JOIN_CHANNEL = 304;
    public static final int ST_VD_ON_JOIN_CHANNEL = 305;
    public static final int ST_WB_ROOM_JOIN = 306;
    public static final int ST_VD_HEARTBEAT = 307;
    public static final int ST_WB_HEARTBEAT = 308;
    public static final int ST_VD_LEAVE_CHANNEL = 309;
    public static final int ST_VD_ON_LEAVE_CHANNEL = 310;

    public static final int ST_WB_ROOM_QUIT = 311;
    public static final int ST_VD_ON_CONNECTION_LOST = 312;
    public static final int ST_VD_ON_CONNECTION_INTERRUPTED =313;
    public static final int ST_VD_LOCAL_MUTE = 314;
    public static final int ST_VD_REMOTE_MUTE = 315;
    public static final int ST_VD_REMOTE_MUTE_ALL = 316;
    public static final int ST_VD_SETUP_REMOTE_VIDEO = 317;
    public static final int ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME = 318;
    public static final int ST_VD_REMOTE_USER_MONITOR = 319; // 远端用户质量监测
    public static final int ST_VD_REMOVE_REMOTE_VIDEO = 320;

    public static final int ST_VD_USER_OFFLINE = 321;
    public static final int ST_VD_USER_REJOIN = 322;

    public static final int ST_WB_MIX_STREAM_INFO_UPDATE = 323;
    public static final int ST_VD_MIX_STREAM_UPDATE = 324;
    public static final int ST_VD_OVER_MIX_STREAM = 325;

    /**
     * getTyValue files this code under quit.
     */
    public static final int ST_BUSINESS_RESULT = 326; //使用该EP来通知业务结果

    private static final String TY_ERROR = "error";
    private static final String TY_JOIN = "join";
    private static final String TY_MONITOR = "monitor";
    private static final String TY_OPERATE = "operate";
    private static final String TY_QUIT = "quit";


    private String roomId;
    private String appid;
    private String vendor;
    private String identity;
    private String sid;
    /**
     * Sent as so_ver on every event. It stays an empty string until setNativeVersion is called.
     */
    private String nativeVersion = "";

    /**
     * vendorSdkVersion appears twice. The static loop keeps the later pair, so it is written as
     * vendor_ver. Names absent from the table, such as identity, so_ver, ty, rxStreamType and
     * businessResult, are written under their own names.
     */
    private final static String[][] OPTIONAL_KEY = {
            //common
            {"roomId", "roomid"}, {"rtmpAddress", "rtmp"}, {"vendor", "vendor"}, {"vendorAppId", "vendor_id"},

            //join&quit
            {"elapsed", "elap"}, {"totalDuration", "dur"},
            {"txBytes", "txb"}, {"rxBytes", "rxb"},
            {"txKBitRate", "txrate"}, {"rxKBitRate", "rxrate"},
            {"txAudioKBitRate", "txarate"}, {"rxAudioKBitRate", "rxarate"},
            {"txVideoKBitRate", "txvrate"}, {"rxVideoKBitRate", "rxvrate"},
            {"cpuTotalUsage", "cutu"}, {"cpuAppUsage", "cuau"},

            //mointor&operate
            {"sentBitrate", "lcvrate"}, {"sentFrameRate", "vfps"},
            {"txQuality", "txqt"}, {"rxQuality", "rxqt"},

            {"muted", "muted"}, {"muteType", "mut_ty"},
            {"renderMode", "rdmd"}, {"width", "vw"}, {"height", "vh"},
            {"remoteUid", "remt_uid"}, {"vendorSdkVersion", "vender_ver"},
            {"delay", "delay"}, {"receivedBitrate", "remtvrate"}, {"videoFPS", "remtvfps"},

            {"muteAll", "mut_all"}, {"optionInfo", "optinfo"}, {"spendTime", "sptm"},
            {"bind", "bind"}, {"userOption", "uopt"},
            {"mergePush", "megrtmp"}, {"roomOpt", "rmopt"},
            {"errMsg", "errmsg"}, {"vendorPlat", "vendor_plat"}, {"vendorSdkVersion", "vendor_ver"},

            {"offlineReason", "reason"}, {"streamLifeCycle", "stream_life"},
    };

    /**
     * Filled once at class load from OPTIONAL_KEY. Later pairs replace earlier ones that have the
     * same left name.
     */
    private static HashMap<String, String> keyMaps = new HashMap<>();

    static {
        for (String[] strings : OPTIONAL_KEY) {
            keyMaps.put(strings[0], strings[1]);
        }
    }

    public QHLCQOSStats(String sid){
        this.sid = sid;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setNativeVersion(String so_ver){
        nativeVersion = so_ver;
    }

    public void setVendor(String vendor){
        this.vendor = vendor;
    }

    public void setAppId(String appId) {
        this.appid = appId;
    }

    public void setIdentity(String userId){
        this.identity = userId;
    }

    /**
     * For example, elapsed becomes elap and identity stays identity.
     */
    private static String getAKey(String key){
        if(keyMaps.containsKey(key)){
            return keyMaps.get(key);
        }
        return key;
    }

    /**
     * Null values are skipped, so an unset roomId, vendor or identity produces no entry. Values go
     * through UrlSafeEncode, and keys are written raw. Order follows HashMap iteration.
     */
    private String getKvList(HashMap<String, ?> statsMap)
    {
        if ( statsMap == null || statsMap.size() <= 0 ){
            return "";
        }
        StringBuilder kvList = new StringBuilder();

        for (String key : statsMap.keySet()) {
            Object tmp = statsMap.get(key);
            if (tmp != null) {
                kvList.append(getAKey(key));
                kvList.append("=");
                kvList.append(UrlSafeEncode.encode(tmp.toString()));
                kvList.append("&");
            }
        }
        // Drops the trailing ampersand. A map whose values are all null yields an empty string.
        if (kvList.length() > 0) {
            kvList.deleteCharAt(kvList.length() - 1);//最后多一个&符号需要删掉
        }
        return kvList.toString();
    }
    //type与上报给后端的ty字段对应
    public void notifyStat(int type, int errCode, HashMap<String, Object> statsMap){
        HashMap<String, Object> tempMap = statsMap;
        if(tempMap == null){
            tempMap = new HashMap<String, Object>();
        }
        tempMap.put("so_ver", nativeVersion);
        tempMap.put("roomId", roomId);
        tempMap.put("vendor", vendor);
        tempMap.put("ty", getTyValue(type));

        String kvList = getKvList(tempMap);
        // errCode and type travel as their own arguments and are not part of the key/value text.
        Stats.notifyCommonStat(sid, "interactive", type, errCode, kvList);
    }

    //304
    public void dotVDJoinChannel(String vendorSdkVersion, String optionInfo){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();
        statsMap.put("vendorSdkVersion", vendorSdkVersion);
        statsMap.put("vendorAppId", appid);
        statsMap.put("optionInfo", optionInfo);
        statsMap.put("identity", identity);

        notifyStat(ST_VD_JOIN_CHANNEL, ERR_OK, statsMap);
    }

    //305
    public void dotVDJoinChannelResult(int errCode, int elapsedTime){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();
        statsMap.put("identity", identity);
        statsMap.put("elapsed", elapsedTime);

        notifyStat(ST_VD_ON_JOIN_CHANNEL, errCode, statsMap);
    }

    //309
    public void dotVDLeaveChannel(int errCode){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();
        statsMap.put("identity", identity);

        notifyStat(ST_VD_LEAVE_CHANNEL, errCode, statsMap);

    }

    //310
    public void dotVDLeaveChannelResult(int errCode, QHVCInteractiveEventHandler.RtcStats rtcStats){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();

        if(rtcStats != null) {
            statsMap.put("totalDuration", rtcStats.totalDuration);
            statsMap.put("txBytes", rtcStats.txBytes);
            statsMap.put("rxBytes", rtcStats.rxBytes);
            statsMap.put("txKBitRate", rtcStats.txKBitRate);
            statsMap.put("rxKBitRate", rtcStats.rxKBitRate);
            statsMap.put("txAudioKBitRate", rtcStats.txAudioKBitRate);
            statsMap.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate);
            statsMap.put("txVideoKBitRate", rtcStats.txVideoKBitRate);
            statsMap.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate);
            statsMap.put("cpuTotalUsage", rtcStats.cpuTotalUsage);
            statsMap.put("cpuAppUsage", rtcStats.cpuAppUsage);
        }

        notifyStat(ST_VD_ON_LEAVE_CHANNEL, errCode, statsMap);
    }

    //318
    public void dotVDOnFirstRemoteVideoFrame(String remoteUId, int width, int height, int elapsed){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();
        statsMap.put("remoteUid", remoteUId);
        statsMap.put("width", width);
        statsMap.put("height", height);
        statsMap.put("elapsed", elapsed);
        notifyStat(ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME, ERR_OK, statsMap);
    }

    //307
    public void dotVDHeartbeat(QHVCInteractiveEventHandler.RtcStats rtcStats, int sentBitrate, int sentFrameRate, int txQuality, int rxQuality){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("identity", identity);
        statsMap.put("totalDuration", rtcStats.totalDuration);
        statsMap.put("txBytes", rtcStats.txBytes);
        statsMap.put("rxBytes", rtcStats.rxBytes);
        statsMap.put("txKBitRate", rtcStats.txKBitRate);
        statsMap.put("rxKBitRate", rtcStats.rxKBitRate);
        statsMap.put("txAudioKBitRate", rtcStats.txAudioKBitRate);
        statsMap.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate);
        statsMap.put("txVideoKBitRate", rtcStats.txVideoKBitRate);
        statsMap.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate);
        statsMap.put("cpuTotalUsage", rtcStats.cpuTotalUsage);
        statsMap.put("cpuAppUsage", rtcStats.cpuAppUsage);

        statsMap.put("sentBitrate", sentBitrate);
        statsMap.put("sentFrameRate", sentFrameRate);
        statsMap.put("txQuality", txQuality);
        statsMap.put("rxQuality", rxQuality);
        notifyStat(ST_VD_HEARTBEAT, ERR_OK, statsMap);
    }

    /**
     * A null argument sends nothing. Otherwise the received frame rate is sent as remtvfps and the
     * quality as rxqt.
     */
    public void dotVDOnRemoteVideoStats(QHVCInteractiveEventHandler.RemoteVideoStats remoteVideoStats){
        // 319 用户质量变化
        if (remoteVideoStats != null) {
            HashMap<String, Object> statsMap = new HashMap<String, Object>();
            statsMap.put("remoteUid", remoteVideoStats.uid);
            statsMap.put("delay", remoteVideoStats.delay);
            statsMap.put("width", remoteVideoStats.width);
            statsMap.put("height", remoteVideoStats.height);
            statsMap.put("receivedBitrate", remoteVideoStats.receivedBitrate);
            statsMap.put("videoFPS", remoteVideoStats.receivedFrameRate);
            statsMap.put("rxStreamType", remoteVideoStats.rxStreamType);
            statsMap.put("rxQuality", remoteVideoStats.quality);

            notifyStat(ST_VD_REMOTE_USER_MONITOR, ERR_OK, statsMap);
        }
    }

    //互动接口调用结果通知
    //306
    public void dotWBRoomJoin(int errCode, String roomOpt,String rtcUserIdStr, long clientSpendTime){

        HashMap<String, Object> statsMap = new HashMap<String, Object>();
        statsMap.put("optionInfo", roomOpt);
        statsMap.put("identity", rtcUserIdStr);
        statsMap.put("elapsed", clientSpendTime);

        notifyStat(ST_WB_ROOM_JOIN, errCode, statsMap);
    }

    //311
    public void dotWBRoomQuit(int errCode, long clientSpendTime){

        HashMap<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("identity", identity);
        statsMap.put("elapsed", clientSpendTime);

        notifyStat(ST_WB_ROOM_QUIT, errCode, statsMap);

    }

    /**
     * Sent as code 308, which getTyValue groups under monitor.
     */
    public void dotWBRoomUserHeartbeat(int errCode, long clientSpendTime){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("identity", identity);
        statsMap.put("elapsed", clientSpendTime);

        notifyStat(ST_WB_HEARTBEAT, errCode, statsMap);
    }

    /**
     * businessResult is not in the table, so it goes out under its own name, filed as quit.
     */
    public void dotBusinessResult(String businessResult){
        HashMap<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("businessResult", businessResult);
        notifyStat(ST_BUSINESS_RESULT, ERR_OK, statsMap);
    }

    /**
     * Several codes share one category, for example both heartbeats map to monitor. Any code not
     * listed returns an empty string.
     */
    private String getTyValue(int statType){
        String ty = "";
        switch (statType){
            case ST_VD_ON_ERROR:
                ty = TY_ERROR;
                break;
            case ST_WB_ROOM_PUB_RTC:
            case ST_VD_JOIN_CHANNEL:
            case ST_VD_ON_JOIN_CHANNEL:
            case ST_WB_ROOM_JOIN:
            case ST_VD_SETUP_REMOTE_VIDEO:
            case ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME:
            case ST_VD_USER_REJOIN:
                ty = TY_JOIN;
                break;
            case ST_VD_LEAVE_CHANNEL:
            case ST_VD_ON_LEAVE_CHANNEL:
            case ST_WB_ROOM_QUIT:
            case ST_VD_REMOVE_REMOTE_VIDEO:
            case ST_VD_USER_OFFLINE:
            case ST_BUSINESS_RESULT:
                ty = TY_QUIT;
                break;
            case ST_VD_HEARTBEAT:
            case ST_WB_HEARTBEAT:
            case ST_VD_ON_CONNECTION_LOST: //断网
            case ST_VD_ON_CONNECTION_INTERRUPTED: //强制中断
            case ST_VD_REMOTE_USER_MONITOR:
                ty = TY_MONITOR;
                break;
            case ST_VD_LOCAL_MUTE:
            case ST_VD_REMOTE_MUTE:
            case ST_VD_REMOTE_MUTE_ALL:
            case ST_WB_MIX_STREAM_INFO_UPDATE:
            case ST_VD_MIX_STREAM_UPDATE:
            case ST_VD_OVER_MIX_STREAM:
                ty = TY_OPERATE;
                break;
            default:
                break;
        }

        return ty;
    }
}
