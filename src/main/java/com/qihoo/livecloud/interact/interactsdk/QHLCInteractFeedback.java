/*
 * Builds two reports for an interactive push session: a key=value status line handed to
 * Stats.notifyRtcStreamStatus, and a JSON description of the mix-stream canvas and per-user layout
 * regions, returned URL-safe encoded. Both rename caller-facing names to short wire keys through
 * one static table. The per-user layout versions live in a map owned by the instance, so versions
 * only count changes when the same object handles successive layout updates. sid and vendor are
 * fixed at construction, while cid and the native version come from setters and are read when a
 * report is built.
 */
package com.qihoo.livecloud.interact.interactsdk;

import android.text.TextUtils;

import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.StatsRtcCallback;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报互动推流状态与合流布局信息
 * ty: pub_status,推流的上下行状态
 * sid: 上报互动的alogSid
 * rtc_role: 这条质量反馈是哪个角色推的
 * rtc_rolesn: 角色SN
 * eof: 1/0 上行结束传1
 * br: 码率
 * rtc_ctx: 用于把信息带回业务
 * totalTime: 推流总时长
 * timeDuration: 瞬时时间
 * sendBitrate: 推流视频码率
 * sendFps: 推流视频帧率
 * sendQuality: 推流质量
 * sendAudioBitRate: 推流音频码率
 * mergeStreamAddress: 合流地址
 * width: 合流画布宽
 * height: 合流画布高
 * bgColor: 合流画布颜色
 * iframeInterval: 合流I帧间隔
 * audioFormat: 合流音频格式
 * audioSampleRate: 合流音频采样率
 * audioBitrate: 合流音频码率
 * audioChannels: 合流音频通道数目
 * mergeStreamRegin: 合流布局
 * rtc_x: 布局位置x
 * rtc_y: 布局位置y
 * zOrder: 布局图层
 * alpha: 透明度alpha
 * renderMode: 渲染模式
 * rtc_ver: 布局版本，修改一次从0加1
 */
public class QHLCInteractFeedback {

    /* *
     * 这个类用来记录单个混流视频的位置大小信息
     * 每次更新之前先调setValue方法，比较新旧位置大小，如果不同则自增1否则不变
     */
    private static class MixStreamRegion {
        /**
         * Last rectangle seen for one user. The fields start at zero, so the first setValue with
         * any non-zero value counts as one change.
         */
        private int x;
        private int y;
        private int width;
        private int height;
        public int layoutChange = 0;

        /**
         * Compares before overwriting. From zeros, (10,20,100,100) raises the count to 1, the same
         * values again leave it at 1, and a move to x=30 raises it to 2.
         */
        public void setValue(int x, int y, int width, int height) {
            if (this.x != x || this.y != y || this.width != width || this.height != height) {
                layoutChange++;
            }
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getLayoutChange(){
            return layoutChange;
        }
    }

    private String sid;
    private String vendor;
    private String cid;
    /**
     * Sent as so_ver until setNativeVersion replaces it.
     */
    private String nativeVersion = "0.0.0.0";

    /**
     * The left column is the name callers and map keys use, and the right column is the key
     * written out. Names not listed, such as so_ver and rtc_cid, pass through unchanged.
     */
    private final static String[][] OPTIONAL_KEY = {
            {"rtc_role", "rtc_role"},
            {"rtc_roomsn", "rtc_roomsn"}, {"rtc_rolesn", "rtc_rolesn"},
            {"eof", "eof"}, {"br", "br"}, {"rtc_ctx", "rtc_ctx"},
            {"totalTime", "tt"}, {"timeDuration", "td"}, {"sendBitrate", "rtc_sbr"}, {"sendFps", "rtc_fps"}, {"sendQuality", "rtc_tq"}, {"sendAudioBitRate", "rtc_tabr"},
            {"mergeStreamAddress", "rtc_mix"}, {"width", "rtc_w"}, {"height", "rtc_h"}, {"bgColor", "rtc_bg"}, {"iframeInterval", "rtc_gop"},
            {"audioFormat", "rtc_afmt"}, {"audioSampleRate", "rtc_afps"}, {"audioBitrate", "rtc_arate"}, {"audioChannels", "rtc_achl"},
            {"mergeStreamRegin", "rtc_regin"}, {"rtc_x", "rtc_x"}, {"rtc_y", "rtc_y"}, {"zOrder", "rtc_z"}, {"alpha", "rtc_a"}, {"renderMode", "rtc_mode"}, {"rtc_ver", "rtc_ver"}, {"rtc_uid", "rtc_uid"},
            {"ty", "ty"}, {"vendor", "vend"},

    };

    private static HashMap<String, String> keyMaps = new HashMap<>();

    static {
        for (String[] strings : OPTIONAL_KEY) {
            keyMaps.put(strings[0], strings[1]);
        }
    }

    private HashMap<String, MixStreamRegion>  mMixStreamRegionPosition = new HashMap<>(); //key是用户ID

    public QHLCInteractFeedback(String sid, String vendor) {
        this.sid = sid;
        this.vendor = vendor;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setNativeVersion(String so_ver){
        nativeVersion = so_ver;
    }

    /**
     * For example, totalTime becomes tt and rtc_x stays rtc_x. Any unknown name is returned as
     * given.
     */
    public static String getAKey(String key){
        if(keyMaps.containsKey(key)){
            return keyMaps.get(key);
        }
        return key;
    }

    /**
     * Entry order follows HashMap iteration, not insertion order. Entries with null values are
     * skipped. Keys are written raw and values are URL-encoded as UTF-8. A null or empty map gives
     * an empty string.
     */
    private String hashMapToKvList(HashMap<String, ?> hashmap)
    {
        if ( hashmap == null || hashmap.size() <= 0 ){
            return "";
        }
        StringBuffer kvList = new StringBuffer();

        for (String key : hashmap.keySet()) {
            try {
                Object tmp = hashmap.get(key);
                if (tmp != null) {
                    kvList.append(getAKey(key));
                    kvList.append("=");
                    kvList.append(URLEncoder.encode(tmp.toString(), "utf-8"));
                    kvList.append("&");
                }
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        // Drops the trailing ampersand. If every value was null, the buffer is empty and nothing
        // is removed.
        if (kvList.length() > 0) {
            kvList.deleteCharAt(kvList.length() - 1);//最后多一个&符号需要删掉
        }
        return kvList.toString();
    }

    /**
     * When a map is given, the fixed fields are written into the caller's own map and replace any
     * entries with the same names. The resulting list is sent with the sid given at construction.
     */
    public void notifyFeedback(HashMap<String, Object> hashmap, String rtc_role, String rtc_roomsn, String rtc_rolesn, boolean eof, int br){
        HashMap<String, Object> hashmapTemp = hashmap;
        if (hashmapTemp == null){
            hashmapTemp = new HashMap<>();
        }
        //增加互动so的版本号
        hashmapTemp.put("rtc_role", rtc_role);
        hashmapTemp.put("rtc_roomsn", rtc_roomsn);
        hashmapTemp.put("rtc_rolesn", rtc_rolesn);
        hashmapTemp.put("so_ver", nativeVersion);
        hashmapTemp.put("ty", "pub_status");
        if (!TextUtils.isEmpty(vendor)) {
            hashmapTemp.put("vendor", vendor);
        }
        // br is added only when the upstream ends (eof=1). Otherwise eof=0 is sent and br is
        // omitted.
        if (eof){
            hashmapTemp.put("eof", 1);
            hashmapTemp.put("br", br);
        }else {
            hashmapTemp.put("eof", 0);
        }

        String kvList = hashMapToKvList(hashmapTemp);
        // The callback only logs the returned status.
        Stats.notifyRtcStreamStatus(sid, kvList, new StatsRtcCallback() {
            @Override
            public void rtcNotifyStatus(int status) {
                Logger.i("LiveCloudInteract", "LiveCloudInteract,rtcNotifyStatus: " + status);
            }
        });
    }

    /**
     * Returns null when config is null. Otherwise it returns the JSON text, passed through
     * UrlSafeEncode.
     */
    public String getMergeStreamOptionInfo(QHVCInteractiveMixStreamConfig config, QHVCInteractiveMixStreamRegion[] regions){
       if (config == null){
            return null;
        }
        JSONObject optionInfo = new JSONObject();
        try {
            // The canvas fields go through getAKey, so for example the canvas width is stored as
            // rtc_w.
            optionInfo.put(getAKey("mergeStreamAddress"), config.getMixStreamAddr());
            optionInfo.put(getAKey("sendFps"), config.getVideoFps());
            optionInfo.put(getAKey("sendBitrate"), config.getVideoBitrate());
            optionInfo.put(getAKey("iframeInterval"), config.getIframeInterval());
            optionInfo.put(getAKey("width"), config.getCanvasWidth());
            optionInfo.put(getAKey("height"), config.getCanvasHeight());
            optionInfo.put(getAKey("bgColor"), config.getBackgroundColor());
            optionInfo.put(getAKey("audioFormat"), config.getAudioFormat());
            optionInfo.put(getAKey("audioSampleRate"), config.getAudioSampleRate());
            optionInfo.put(getAKey("audioBitrate"), config.getAudioBitrate());
            optionInfo.put(getAKey("audioChannels"), config.getAudioNumsChannel());
            // rtc_cid is not in the table, so it keeps its own name. If setCid was never called,
            // org.json drops the null value and the key is absent.
            optionInfo.put(getAKey("rtc_cid"), cid);

            if (regions != null && regions.length > 0){
                JSONArray jsonArrays = new JSONArray();
                for (int i = 0; i < regions.length; i++){
                    QHVCInteractiveMixStreamRegion region = regions[i];
                    JSONObject json = new JSONObject();

                    // Entries are keyed by user ID, created on first sight and never removed.
                    // Version counts therefore persist across calls for as long as this object
                    // lives.
                    MixStreamRegion entry = mMixStreamRegionPosition.get(region.getUserID());
                    if (entry == null) {
                        entry = new MixStreamRegion();
                        mMixStreamRegionPosition.put(region.getUserID(), entry);
                    }
                    //先设置值
                    entry.setValue(region.getX(), region.getY(), region.getWidth(), region.getHeight());

                    json.put(getAKey("rtc_uid"), region.getUserID());
                    json.put(getAKey("rtc_x"), region.getX());
                    json.put(getAKey("rtc_y"), region.getY());
                    json.put(getAKey("zOrder"), region.getzOrder());
                    // The region size reuses the canvas keys rtc_w and rtc_h, but at the nested
                    // level inside each array element.
                    json.put(getAKey("width"), region.getWidth());
                    json.put(getAKey("height"), region.getHeight());
                    json.put(getAKey("alpha"), region.getAlpha());
                    json.put(getAKey("renderMode"), region.getRenderMode());
                    json.put(getAKey("rtc_ver"), entry.getLayoutChange());//移动一次位置，自增1
                    jsonArrays.put(json);
                }
                optionInfo.put(getAKey("mergeStreamRegin"), jsonArrays);
            }else {
                // With no regions, the key holds an empty string instead of an array.
                optionInfo.put(getAKey("mergeStreamRegin"), "");
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String optionInfo_str = optionInfo.toString();
        if (Logger.LOG_ENABLE) {
            Logger.i("LiveCloudInteract", "LiveCloudInteract, optionInfo: " + optionInfo_str);
        }
        return UrlSafeEncode.encode(optionInfo_str);
    }
}
