/*
 * Turns the "common" object of the cloud-control JSON into an object of int settings that starts
 * from built-in defaults. fromJsonString never throws. Empty input, invalid JSON, or a "common"
 * whose enable is 0 all give a fresh default object. Known keys overwrite their fields and other
 * keys are counted and logged. getVarCount counts the '=' signs in toString and is used only for
 * the summary log line.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stats云控制类
 */
public class CloudControlTrans {

    // 是否使用DNS缓存
    public int dns_cache_enable = 1;
    // DNS的缓存时间
    public int dns_cache_seconds = 300 * 1000;
    // 时间校准阈值
    public int time_adjust_threshold = 200;
    // 是否统计上传
    public int no_stats_upload = 0;
    // 是否上传Core Dump
    @Deprecated
    public int upload_dump = 0;
    // 写文件的错误日志
    public int write_file_log = 0;

    public int upload_java_crash = 0;

    public int upload_c_crash = 0;

    // 是否开启鉴权
    public int enable_authenticate = 0;

    // 鉴权间隔
    public int authenticate_delay = 120;

    /**
     * Overwritten from common.enable only when that value is nonzero, because a zero makes
     * fromJsonString return the defaults first.
     */
    public int enable = 1;

    static final String TAG = "NewCloudControl";

    /**
     * Some JSON keys differ from the field names: use_dns_cache sets dns_cache_enable, and
     * dns_cache_timeout sets dns_cache_seconds.
     */
    public static CloudControlTrans fromJsonString(String jsonStr) {
        CloudControlTrans cloudControl = new CloudControlTrans();
        if (TextUtils.isEmpty(jsonStr)) {
            return cloudControl;
        }
        try {
            JSONObject jasonObject = new JSONObject(jsonStr);
            JSONObject obj = jasonObject.optJSONObject("common");
            if (obj != null) {
                if (obj.has("enable")) {
                    // getInt throws JSONException for a value it cannot convert to int; the catch
                    // below then returns the object as filled so far.
                    if (obj.getInt("enable") == 0) {
                        Logger.i(TAG, "CloudControlTrans enable = 0 return " + cloudControl.toString());
                        return cloudControl;
                    }
                }
                int count = 0;
                int match = 0;
                int mismatch = 0;
                // Keys are applied one by one. If one fails getInt, the loop stops there; earlier
                // keys keep their parsed values and later ones keep their defaults.
                for (Iterator<String> tmp = obj.keys(); tmp.hasNext(); ) {
                    String key = tmp.next();
                    count++;
                    if (key.equals("use_dns_cache")) {
                        cloudControl.dns_cache_enable = obj.getInt(key);
                        match++;
                    } else if (key.equals("dns_cache_timeout")) {
                        cloudControl.dns_cache_seconds = obj.getInt(key);
                        match++;
                    } else if (key.equals("time_adjust_threshold")) {
                        cloudControl.time_adjust_threshold = obj.getInt(key);
                        match++;
                    } else if (key.equals("no_stats_upload")) {
                        cloudControl.no_stats_upload = obj.getInt(key);
                        match++;
                    } else if (key.equals("upload_dump")) {
                        cloudControl.upload_dump = obj.getInt(key);
                        match++;
                    } else if (key.equals("upload_java_crash")) {
                        cloudControl.upload_java_crash = obj.getInt(key);
                        match++;
                    } else if (key.equals("upload_c_crash")) {
                        cloudControl.upload_c_crash = obj.getInt(key);
                        match++;
                    } else if (key.equals("write_file_log")) {
                        cloudControl.write_file_log = obj.getInt(key);
                        match++;
                    } else if (key.equals("enable_authenticate")) {
                        cloudControl.enable_authenticate = obj.getInt(key);
                        match++;
                    } else if (key.equals("authenticate_delay")) {
                        cloudControl.authenticate_delay = obj.getInt(key);
                        match++;
                    } else if (key.equals("enable")) {
                        cloudControl.enable = obj.getInt(key);
                        match++;
                    } else {
                        mismatch++;
                        Logger.v(TAG, "not match key =  " + key);
                    }
                }
                // count equals match plus mismatch, since each key lands in exactly one branch.
                Logger.v(TAG, "comm json all obj count " + count + " var count " + cloudControl.getVarCount() +
                        " match count " + match + " not match count " + mismatch);
                Logger.v(TAG, cloudControl.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudControl;
    }

    @Override
    public String toString() {
        // Prints nine fields; enable_authenticate and authenticate_delay are not among them.
        return "CloudControlTrans{" +
                "dns_cache_enable=" + dns_cache_enable +
                ", dns_cache_seconds=" + dns_cache_seconds +
                ", time_adjust_threshold=" + time_adjust_threshold +
                ", no_stats_upload=" + no_stats_upload +
                ", upload_dump=" + upload_dump +
                ", write_file_log=" + write_file_log +
                ", upload_java_crash=" + upload_java_crash +
                ", upload_c_crash=" + upload_c_crash +
                ", enable=" + enable +
                '}';
    }

    /**
     * Every field printed by toString holds an int, so the count is always 9, one '=' per printed
     * field.
     */
    public int getVarCount() {
        int count = 0;
        try {
            String sString = toString();
            Pattern p = Pattern.compile("=");
            Matcher m = p.matcher(sString);
            while (m.find()) {
                count++;
            }
        } catch (Throwable e) {
        }
        return count;
    }
}
