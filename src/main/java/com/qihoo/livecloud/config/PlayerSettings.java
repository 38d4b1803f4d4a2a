/*
 * Holds player tuning values that a cloud-control JSON document can override, and builds an
 * instance from that document. fromJsonStr is the entry point: it passes a non-empty string to
 * internalFromJsonStr, which reads the "play" object key by key into a fresh instance, and it
 * falls back to an instance built from field defaults, adjusted for the mode, whenever parsing
 * yields null. The mode (1 default, 2 low delay, 3 card rec) both chooses a prefix for six JSON
 * keys and picks the local fallback values. Two getters for 265 decoder flags report 0 on x86
 * devices through isX86, whatever value was stored.
 */
package com.qihoo.livecloud.config;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable value holder with no synchronization; each call to fromJsonStr returns a new
 * instance, so nothing here is shared between parses.
 */
public class PlayerSettings {

    /**
     * Log tag used by every message in the parse and fallback paths, so all cloud-control logging
     * can be filtered under one name.
     */
    static final String TAG = "NewCloudControl";

    /**
     * Sentinel default for the two gp_ fields; the JSON parser below never assigns them, so they
     * keep this value unless a setter is called.
     */
    private static final int NO_USE_CLOUDCONTROL = -1000;

    /**
     * Start value 1; a parsed instance can never end up with 0 here, because internalFromJsonStr
     * returns null on "enable" == 0 before the key loop runs.
     */
    int enable=1;
    int skipDetectFull=1;
    int bufferingType = 0;
    int bufferingFirst = 300;
    int bufferingMaxTime = 10000;
    int use_sound_speed = 0;
    int duration_sound_speed_1 = 10000;
    /**
     * Float because the JSON value is read as a double and cast down in the parser.
     */
    float sound_speed_1=2.F;
    int use_rtmp_delay_reconnection = 0;
    /**
     * Evaluates to 15000.
     */
    int duration_delay_reconnection = 1500*10;
    int use_framedrop_first = 0;
    int max_buffering_delay = 2000;

    int max_rtmp_reconnection_waittime=2000;

    //vod
    int huikan_skip_detect_fullstreaminfo = 1;
    int huikan_buffering_first = 300;
    int huikan_buffering_max_time = 2000;

    int use_hw_decode = 0;
    int use_ffmpeg_hw_decode =0;
    /**
     * Read from JSON under no key; the parse log states that these two are not used.
     */
    int gp_play_state_upload = NO_USE_CLOUDCONTROL;
    long gp_play_state_upload_size=NO_USE_CLOUDCONTROL;

    /**
     * Stored as given by the setter, but getUse_qy265dec hides it on x86; toString prints the
     * stored value, so a log can show 1 while the getter returns 0.
     */
    int use_qy265dec=0;
    int open_addgroup=0;
    int switch_buffering_first=0;
    int use_lent265decode=0;//if use 265 decode

    int use_hw_record = 0;
    int max_analyze_duration = 0;

    // for address schedule func in pull
    double ip_scheduling_timeout = 1.5;
    /**
     * Integer value read with getInt under the key of the same name.
     */
    int pre_scheduling_dirtytime = 60;
    int failed_count_265=2;

    int plugin_type = 0;
    int filter_enable = 1;
    int filter_mode = 0;
    /**
     * The three filter defaults (0.05, 1.16, 1.2) remain in place when the JSON strings for them
     * are empty or fail to parse as floats.
     */
    float filter_brightness = 0.05f;
    float filter_contrast = 1.16f;
    float filter_saturation = 1.2f;

    /**
     * Evaluates to 10000.
     */
    int av_sync_statistics_duration = 10*1000;
    int av_diff_warning_threshold = 300;

    public PlayerSettings() {
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSkipDetectFull() {
        return skipDetectFull;
    }

    public void setSkipDetectFull(int skipDetectFull) {
        this.skipDetectFull = skipDetectFull;
    }

    public int getBufferingType() {
        return bufferingType;
    }

    public void setBufferingType(int bufferingType) {
        this.bufferingType = bufferingType;
    }

    public int getBufferingFirst() {
        return bufferingFirst;
    }

    public void setBufferingFirst(int bufferingFirst) {
        this.bufferingFirst = bufferingFirst;
    }

    public int getBufferingMaxTime() {
        return bufferingMaxTime;
    }

    public void setBufferingMaxTime(int bufferingMaxTime) {
        this.bufferingMaxTime = bufferingMaxTime;
    }

    public int getUse_sound_speed() {
        return use_sound_speed;
    }

    public void setUse_sound_speed(int use_sound_speed) {
        this.use_sound_speed = use_sound_speed;
    }

    public int getDuration_sound_speed_1() {
        return duration_sound_speed_1;
    }

    public void setDuration_sound_speed_1(int duration_sound_speed_1) {
        this.duration_sound_speed_1 = duration_sound_speed_1;
    }

    public float getSound_speed_1() {
        return sound_speed_1;
    }

    public void setSound_speed_1(float sound_speed_1) {
        this.sound_speed_1 = sound_speed_1;
    }

    public int getUse_rtmp_delay_reconnection() {
        return use_rtmp_delay_reconnection;
    }

    public void setUse_rtmp_delay_reconnection(int use_rtmp_delay_reconnection) {
        this.use_rtmp_delay_reconnection = use_rtmp_delay_reconnection;
    }

    public int getDuration_delay_reconnection() {
        return duration_delay_reconnection;
    }

    public void setDuration_delay_reconnection(int duration_delay_reconnection) {
        this.duration_delay_reconnection = duration_delay_reconnection;
    }

    public int getUse_framedrop_first() {
        return use_framedrop_first;
    }

    public void setUse_framedrop_first(int use_framedrop_first) {
        this.use_framedrop_first = use_framedrop_first;
    }

    public int getMax_buffering_delay() {
        return max_buffering_delay;
    }

    public void setMax_buffering_delay(int max_buffering_delay) {
        this.max_buffering_delay = max_buffering_delay;
    }

    public int getHuikan_skip_detect_fullstreaminfo() {
        return huikan_skip_detect_fullstreaminfo;
    }

    public void setHuikan_skip_detect_fullstreaminfo(int huikan_skip_detect_fullstreaminfo) {
        this.huikan_skip_detect_fullstreaminfo = huikan_skip_detect_fullstreaminfo;
    }

    public int getHuikan_buffering_first() {
        return huikan_buffering_first;
    }

    public void setHuikan_buffering_first(int huikan_buffering_first) {
        this.huikan_buffering_first = huikan_buffering_first;
    }

    public int getHuikan_buffering_max_time() {
        return huikan_buffering_max_time;
    }

    public void setHuikan_buffering_max_time(int huikan_buffering_max_time) {
        this.huikan_buffering_max_time = huikan_buffering_max_time;
    }

    public int getUse_hw_decode() {
        return use_hw_decode;
    }

    public void setUse_hw_decode(int use_hw_decode) {
        this.use_hw_decode = use_hw_decode;
    }

    public int getUse_ffmpeg_hw_decode() {
        return use_ffmpeg_hw_decode;
    }

    public void setUse_ffmpeg_hw_decode(int use_ffmpeg_hw_decode) {
        this.use_ffmpeg_hw_decode = use_ffmpeg_hw_decode;
    }

    /**
     * No parse path calls this setter; it is the only way to move the field off the -1000
     * sentinel.
     */
    public void setGp_play_state_upload(int gp_play_state_upload) {
        this.gp_play_state_upload = gp_play_state_upload;
    }

    public int getGp_play_state_upload() {
        return gp_play_state_upload;
    }

    /**
     * Same as the int setter above: nothing in the parser assigns this field.
     */
    public void setGp_play_state_upload_size(long gp_play_state_upload_size) {
        this.gp_play_state_upload_size = gp_play_state_upload_size;
    }

    public long getGp_play_state_upload_size() {
        return gp_play_state_upload_size;
    }

    public int getMax_rtmp_reconnection_waittime() {
        return max_rtmp_reconnection_waittime;
    }

    public void setMax_rtmp_reconnection_waittime(int max_rtmp_reconnection_waittime) {
        this.max_rtmp_reconnection_waittime = max_rtmp_reconnection_waittime;
    }

    public void setUse_qy265dec(int use_qy265dec) {
        this.use_qy265dec = use_qy265dec;
    }

    /**
     * On x86 this returns 0 even after setUse_qy265dec(1), so callers cannot enable this decoder
     * on that platform through the stored value.
     */
    public int  getUse_qy265dec() {
        if(isX86()) {
            return 0;
        }
        return use_qy265dec;
    }

    /**
     * Same x86 override as getUse_qy265dec: for example, a stored 1 reads back as 0 when
     * Build.CPU_ABI is "x86_64".
     */
    public int getUse_lent265decode() {
        if(isX86()) {
            return 0;
        }
        return use_lent265decode;
    }

    /**
     * Stores the value without the platform check; the check happens only on read.
     */
    public void setUse_lent265decode(int use_lent265decode) {
        this.use_lent265decode = use_lent265decode;
    }

    public void setOpen_addgroup(int open_addgroup) {
        this.open_addgroup = open_addgroup;
    }

    public int getOpen_addgroup() {
        return open_addgroup;
    }

    public void setUse_hw_record(int use_hw_record) {
        this.use_hw_record = use_hw_record;
    }

    public int getUse_hw_record() {
        return use_hw_record;
    }

    public int getMax_analyze_duration() {
        return max_analyze_duration;
    }

    public void setMax_analyze_duration(int max_analyze_duration) {
        this.max_analyze_duration = max_analyze_duration;
    }

    public double getIp_scheduling_timeout() {
        return ip_scheduling_timeout;
    }

    public void setIp_scheduling_timeout(double ip_scheduling_timeout) {
        this.ip_scheduling_timeout = ip_scheduling_timeout;
    }

    public int getPre_scheduling_dirtytime() {
        return pre_scheduling_dirtytime;
    }

    public void setPre_scheduling_dirtytime(int pre_scheduling_dirtytime) {
        this.pre_scheduling_dirtytime = pre_scheduling_dirtytime;
    }

    public int getFailed_count_265() {
        return failed_count_265;
    }

    public void setFailed_count_265(int failed_count_265) {
        this.failed_count_265 = failed_count_265;
    }

    public int getPlugin_type() {
        return plugin_type;
    }

    public void setPlugin_type(int plugin_type) {
        this.plugin_type = plugin_type;
    }

    public int getFilter_enable() {
        return filter_enable;
    }

    public int getFilter_mode() {
        return filter_mode;
    }

    public float getFilter_brightness() {
        return filter_brightness;
    }

    public float getFilter_contrast() {
        return filter_contrast;
    }

    public float getFilter_saturation() {
        return filter_saturation;
    }

    public void setFilter_enable(int filter_enable) {
        this.filter_enable = filter_enable;
    }

    public void setFilter_mode(int filter_mode) {
        this.filter_mode = filter_mode;
    }

    public void setFilter_brightness(float filter_brightness) {
        this.filter_brightness = filter_brightness;
    }

    public void setFilter_contrast(float filter_contrast) {
        this.filter_contrast = filter_contrast;
    }

    public void setFilter_saturation(float filter_saturation) {
        this.filter_saturation = filter_saturation;
    }

    public int getAv_sync_statistics_duration() {
        return av_sync_statistics_duration;
    }

    public void setAv_sync_statistics_duration(int av_sync_statistics_duration) {
        this.av_sync_statistics_duration = av_sync_statistics_duration;
    }

    public int getAv_diff_warning_threshold() {
        return av_diff_warning_threshold;
    }

    public void setAv_diff_warning_threshold(int av_diff_warning_threshold) {
        this.av_diff_warning_threshold = av_diff_warning_threshold;
    }

    @Override
    public String toString() {
        // Lists all 37 instance fields as name=value pairs; getVarCount counts the '=' signs in
        // this text, so a field added without an entry here is not counted.
        return "PlayerSettings{" +
                "enable=" + enable +
                ", skipDetectFull=" + skipDetectFull +
                ", bufferingType=" + bufferingType +
                ", bufferingFirst=" + bufferingFirst +
                ", bufferingMaxTime=" + bufferingMaxTime +
                ", use_sound_speed=" + use_sound_speed +
                ", duration_sound_speed_1=" + duration_sound_speed_1 +
                ", sound_speed_1=" + sound_speed_1 +
                ", use_rtmp_delay_reconnection=" + use_rtmp_delay_reconnection +
                ", duration_delay_reconnection=" + duration_delay_reconnection +
                ", use_framedrop_first=" + use_framedrop_first +
                ", max_buffering_delay=" + max_buffering_delay +
                ", max_rtmp_reconnection_waittime=" + max_rtmp_reconnection_waittime +
                ", huikan_skip_detect_fullstreaminfo=" + huikan_skip_detect_fullstreaminfo +
                ", huikan_buffering_first=" + huikan_buffering_first +
                ", huikan_buffering_max_time=" + huikan_buffering_max_time +
                ", use_hw_decode=" + use_hw_decode +
                ", use_ffmpeg_hw_decode=" + use_ffmpeg_hw_decode +
                ", gp_play_state_upload=" + gp_play_state_upload +
                ", gp_play_state_upload_size=" + gp_play_state_upload_size +
                ", use_qy265dec=" + use_qy265dec+
                ", open_addgroup=" + open_addgroup+
                ", switch_buffering_first=" + switch_buffering_first +
                ", use_lent265decode=" + use_lent265decode +
                ", use_hw_record=" + use_hw_record +
                ", max_analyze_duration=" + max_analyze_duration +
                ", ip_scheduling_timeout=" + ip_scheduling_timeout +
                ", pre_scheduling_dirtytime=" + pre_scheduling_dirtytime +
                ", failed_count_265=" + failed_count_265 +
                ", plugin_type=" + plugin_type +
                ", filter_enable="+filter_enable+
                ", filter_mode=" + filter_mode +
                ", filter_brightness=" + filter_brightness +
                ", filter_contrast=" + filter_contrast +
                ", filter_saturation=" + filter_saturation +
                ", av_sync_statistics_duration=" + av_sync_statistics_duration +
                ", av_diff_warning_threshold=" + av_diff_warning_threshold +
                '}';
    }


    /**
     * Uses mode 1, whose JSON keys have no prefix and whose fallback is the plain field defaults.
     */
    public static PlayerSettings fromJsonStr(String json) {
        return fromJsonStr(json, 1);
    }

    /**
     * Never returns null: the result is either the parsed remote config or a locally built
     * instance.
     */
    public static PlayerSettings fromJsonStr(String json, int mode) {
        PlayerSettings ps = null;
        // A null or empty string skips parsing entirely and goes straight to the local fallback.
        if(!TextUtils.isEmpty(json)) {
            ps = internalFromJsonStr(json, mode);
        }
        // A null here covers every parse failure: malformed JSON, a missing "play" object,
        // "enable" equal to 0, or any key whose value has the wrong type.
        if (ps != null) {
            PlayerLogger.i(TAG, "cloud ctrol[remote] = " + ps.toString());
            return ps;
        }
        // The fallback starts from field defaults; a mode other than 1, 2 or 3 matches no case and
        // keeps those defaults unchanged.
        PlayerLogger.i(TAG,"use local cloud ctrol config");
        ps = new PlayerSettings();
        switch (mode) {
            case 1://default
                PlayerLogger.i(TAG,"local cloud ctrol config mode = default");
                break;
            case 2://low delay 低延时
                PlayerLogger.i(TAG,"local cloud ctrol config mode = low delay");
                // Low delay fallback: 1000, 300 and 300, against defaults of 2000, 300 and 10000.
                ps.max_buffering_delay = 1000;
                ps.bufferingFirst = 300;
                ps.bufferingMaxTime = 300;
                break;
            case 3://card rec 卡片回看
                PlayerLogger.i(TAG,"local cloud ctrol config mode = card rec");
                // Card rec fallback sets bufferingFirst to 300, which already equals its default,
                // and cuts bufferingMaxTime from 10000 to 3000; max_buffering_delay stays at 2000.
                ps.bufferingFirst = 300;
                ps.bufferingMaxTime = 3000;
                break;
        }
        PlayerLogger.i(TAG, "cloud ctrol[local] = " + ps.toString());
        return ps;
    }

    /**
     * Returns null instead of a partial result: a JSONException thrown at any point, including
     * from a single getInt on a mistyped value, drops every key read so far.
     */
    private static PlayerSettings internalFromJsonStr(String json, int mode) {
        String KEY_OPTIMIZE_DELAY = "optimize_delay";
        String KEY_CHASE_TRACK_SPEED = "chase_track_speed";
        String KEY_DURATION_CHASE_TRACK = "duration_chase_track";
        String KEY_USE_FRAMEDROP_FIRST = "use_framedrop_first";
        String KEY_MAX_BUFFERING_DELAY = "max_buffering_delay";
        String KEY_LIVE_BUFFERING_MAX_TIME = "live_buffering_max_time";
        // In modes 2 and 3 the six keys gain a prefix, so the unprefixed names stop matching and
        // are logged as unmatched; for example in mode 2 "low_delay_max_buffering_delay": 1500
        // sets max_buffering_delay to 1500, while a plain "max_buffering_delay" is ignored.
        if(2 == mode) {//low delay
            PlayerLogger.i(TAG,"parse cloud ctrol mode = low delay");
            KEY_OPTIMIZE_DELAY = "low_delay_"+KEY_OPTIMIZE_DELAY;
            KEY_CHASE_TRACK_SPEED = "low_delay_"+KEY_CHASE_TRACK_SPEED;
            KEY_DURATION_CHASE_TRACK = "low_delay_"+KEY_DURATION_CHASE_TRACK;
            KEY_USE_FRAMEDROP_FIRST = "low_delay_"+KEY_USE_FRAMEDROP_FIRST;
            KEY_MAX_BUFFERING_DELAY = "low_delay_"+KEY_MAX_BUFFERING_DELAY;
            KEY_LIVE_BUFFERING_MAX_TIME = "low_delay_"+KEY_LIVE_BUFFERING_MAX_TIME;
        } else if(3 == mode) {//card rec
            PlayerLogger.i(TAG,"parse cloud ctrol mode = card rec");
            KEY_OPTIMIZE_DELAY = "card_rec_"+KEY_OPTIMIZE_DELAY;
            KEY_CHASE_TRACK_SPEED = "card_rec_"+KEY_CHASE_TRACK_SPEED;
            KEY_DURATION_CHASE_TRACK = "card_rec_"+KEY_DURATION_CHASE_TRACK;
            KEY_USE_FRAMEDROP_FIRST = "card_rec_"+KEY_USE_FRAMEDROP_FIRST;
            KEY_MAX_BUFFERING_DELAY = "card_rec_"+KEY_MAX_BUFFERING_DELAY;
            KEY_LIVE_BUFFERING_MAX_TIME = "card_rec_"+KEY_LIVE_BUFFERING_MAX_TIME;
        } else {
            PlayerLogger.i(TAG,"parse cloud ctrol mode = default");
        }
        // Other keys such as "live_buffering_first" or "vod_fast_open" are read under the same
        // names in every mode.
        try {
            JSONObject root = new JSONObject(json);
            // getJSONObject throws JSONException when "play" is absent or not an object, so that
            // case is handled by the catch below.
            JSONObject obj = root.getJSONObject("play");
            if(obj != null) {
                // Checked before the loop so that "enable": 0 rejects the whole remote document; a
                // non-zero value passes here and is stored again when the loop reaches the
                // "enable" key.
                if(obj.has("enable")) {
                    int en = obj.getInt("enable");
                    if(en == 0) {
                        PlayerLogger.w(TAG,"PlayerSettings enable = 0. use local cloud ctrol config");
                        return null;
                    }
                }
                // Starts from field defaults, so any setting the JSON leaves out keeps its default
                // value.
                PlayerSettings ret = new PlayerSettings();
                int num = 0;
                int unMatching = 0;
                int matching = 0;
                // Each key is compared against the chain in order and handled by the first branch
                // that matches; num always ends up equal to matching plus unMatching.
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    num++;
                    // Several JSON names differ from the fields they set: "live_fast_open" sets
                    // skipDetectFull, the "vod_" keys set the huikan_ fields, and "use_h265decode"
                    // sets use_qy265dec.
                    if (key.equals("live_fast_open")) {
                        ret.setSkipDetectFull(obj.getInt(key));
                        matching++;
                    } else if (key.equals("live_buffering_type")) {
                        ret.setBufferingType(obj.getInt(key));
                        matching++;
                    } else if (key.equals("live_buffering_first")) {
                        ret.setBufferingFirst(obj.getInt(key));
                        matching++;
                    } else if (key.equals(KEY_LIVE_BUFFERING_MAX_TIME)) {
                        ret.setBufferingMaxTime(obj.getInt(key));
                        matching++;
                    } else if (key.equals(KEY_OPTIMIZE_DELAY)) {
                        ret.setUse_sound_speed(obj.getInt(key));
                        matching++;
                    } else if (key.equals(KEY_DURATION_CHASE_TRACK)) {
                        ret.setDuration_sound_speed_1(obj.getInt(key));
                        matching++;
                    }else if (key.equals(KEY_CHASE_TRACK_SPEED)) {
                        // Read as a double and narrowed to float; for example 1.5 is stored as
                        // 1.5f.
                        ret.setSound_speed_1((float) obj.getDouble(key));
                        matching++;
                    } else if (key.equals("use_delay_reconnection")) {
                        ret.setUse_rtmp_delay_reconnection(obj.getInt(key));
                        matching++;
                    } else if (key.equals("duration_delay_reconnection")) {
                        ret.setDuration_delay_reconnection(obj.getInt(key));
                        matching++;
                    } else if (key.equals("max_reconnection_waittime")) {
                        ret.setMax_rtmp_reconnection_waittime(obj.getInt(key));
                        matching++;
                    } else if (key.equals(KEY_USE_FRAMEDROP_FIRST)) {
                        ret.setUse_framedrop_first(obj.getInt(key));
                        matching++;
                    } else if (key.equals(KEY_MAX_BUFFERING_DELAY)) {
                        ret.setMax_buffering_delay(obj.getInt(key));
                        matching++;
                    } else if (key.equals("vod_fast_open")) {
                        ret.setHuikan_skip_detect_fullstreaminfo(obj.getInt(key));
                        matching++;
                    } else if (key.equals("vod_buffering_first")) {
                        ret.setHuikan_buffering_first(obj.getInt(key));
                        matching++;
                    } else if (key.equals("vod_buffering_max_time")) {
                        ret.setHuikan_buffering_max_time(obj.getInt(key));
                        matching++;
                    } else if (key.equals("use_hw_decode")) {
                        ret.setUse_hw_decode(obj.getInt(key));
                        matching++;
                    } else if (key.equals("use_ffmpeg_hw_decode")) {
                        ret.setUse_ffmpeg_hw_decode(obj.getInt(key));
                        matching++;
                    } else if (key.equals("use_h265decode")) {
                        // Stores the raw value; the x86 override applies only when getUse_qy265dec
                        // is called.
                        ret.setUse_qy265dec(obj.getInt(key));
                        matching++;
                    } else if (key.equals("use_lent265decode")) {
                        ret.setUse_lent265decode(obj.getInt(key));
                        matching++;
                    } else if (key.equals("open_addgroup")) {
                        ret.setOpen_addgroup(obj.getInt(key));
                        matching++;
                    }else if (key.equals("switch_buffering_first")) {
                        ret.setSwitch_buffering_first(obj.getInt(key));
                        matching++;
                    } else if (key.equals("use_hw_record")) {
                        ret.setUse_hw_record(obj.getInt(key));
                        matching++;
                    }  else if (key.equals("ip_scheduling_timeout")) {
                        ret.setIp_scheduling_timeout(obj.getDouble(key));
                        matching++;
                    }  else if (key.equals("pre_scheduling_dirtytime")) {
                        ret.setPre_scheduling_dirtytime(obj.getInt(key));
                        matching++;
                    }  else if (key.equals("failed_count_265")) {
                        ret.setFailed_count_265(obj.getInt(key));
                        matching++;
                    } else if (key.equals("enable")) {
                        ret.setEnable(obj.getInt(key));
                        matching++;
                    } else if (key.equals("plugin_type")) {
                        ret.setPlugin_type(obj.getInt(key));
                        matching++;
                    } else if(key.equals("filter_enable")) {
                        ret.setFilter_enable(obj.getInt(key));
                        matching++;
                    } else if(key.equals("filter_mode")) {
                        ret.setFilter_mode(obj.getInt(key));
                        matching++;
                    } else if(key.equals("filter_brightness")) {
                        // The three filter floats are read as strings and parsed here; an
                        // unparsable text such as "abc" is swallowed and leaves the default, for
                        // example 0.05 for brightness.
                        String fb = obj.getString(key);
                        if(!TextUtils.isEmpty(fb)) {
                            try {
                                ret.setFilter_brightness(Float.parseFloat(fb));
                            } catch (Exception e) {
                            }
                        }
                        // Counted as matched even when the value was empty or failed to parse, so
                        // the match count does not show whether the value was applied.
                        matching++;
                    } else if(key.equals("filter_contrast")) {
                        String fb = obj.getString(key);
                        if(!TextUtils.isEmpty(fb)) {
                            try {
                                ret.setFilter_contrast(Float.parseFloat(fb));
                            } catch (Exception e) {
                            }
                        }
                        matching++;
                    } else if(key.equals("filter_saturation")) {
                        String fb = obj.getString(key);
                        if(!TextUtils.isEmpty(fb)) {
                            try {
                                ret.setFilter_saturation(Float.parseFloat(fb));
                            } catch (Exception e) {
                            }
                        }
                        matching++;
                    } else if(key.equals("av_sync_statistics_duration")) {
                        ret.setAv_sync_statistics_duration(obj.getInt(key));
                        matching++;
                    } else if(key.equals("av_diff_warning_threshold")) {
                        ret.setAv_diff_warning_threshold(obj.getInt(key));
                        matching++;
                    } else {
                        // Unknown keys are logged and skipped rather than failing the parse, so
                        // new server-side keys do not break older clients.
                        PlayerLogger.i(TAG, "play json not match key =  " + key);
                        unMatching++;
                    }
                }
                // Diagnostic only: compares JSON keys seen and matched with the 37 fields that
                // getVarCount reports.
                PlayerLogger.i(TAG, "play json all obj count " + num
                        + " var count " + ret.getVarCount() +
                        " match count " + matching
                        + " not match count " + unMatching
                        + " gp_play_state_upload and gp_play_state_upload_size not used"
                        + " and 4 p2p key");
                // The parser can set 34 of the 37 fields; the two gp_ fields and
                // max_analyze_duration keep their defaults.
                return ret;
            } else {
                PlayerLogger.w(TAG, "cloud ctrol parse fail. json not find player cloud ctrol root key == play");
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing "play" object or a mistyped value all arrive here and
            // produce null, which makes the caller use the local config.
            PlayerLogger.w(TAG, "cloud ctrol parse fail. " + e.getMessage());
        }
        // Also reached after the "play" null branch logs its warning.
        return null;
    }


    // counts the fields by counting '=' in toString()
    public int getVarCount() {
        // Returns 37 for the current toString, as none of the printed numeric values contains '=';
        // if building the string fails, the count so far is returned, 0 when the failure comes
        // before matching starts.
        int size = 0;
        try {
            // The field names come from the hand-written toString text, not from reflection, so
            // the count tracks whatever that method prints.
            String var = this.toString();
            Pattern p2 = Pattern.compile("=");
            Matcher m2 = p2.matcher(var);
            // Each find moves past the previous match, so every '=' is counted once.
            while (m2.find()) {
                size++;
            }
        } catch (Throwable e) {
        }
        return size;
    }


    // platform check when config query
    public static boolean isX86() {
        // Defaults to false, so any failure while reading the ABI is treated as a non-x86 device.
        boolean isX86 = false;
        try {
            // Only the primary ABI string is checked.
            String abi = Build.CPU_ABI;
            // Lower-cased substring match, so "x86" and "x86_64" both count as x86.
            if(abi != null && abi.toLowerCase().contains("x86")) {
                isX86 = true;
            }
        } catch (Throwable e) {
        }
        return isX86;
    }

    /**
     * Set from the "switch_buffering_first" JSON key; unlike the 265 flags, no platform check
     * applies on read.
     */
    public int getSwitch_buffering_first() {
        return switch_buffering_first;
    }

    public void setSwitch_buffering_first(int switch_buffering_first) {
        this.switch_buffering_first = switch_buffering_first;
    }
}
