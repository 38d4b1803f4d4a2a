/*
 * Gathers SDK, app, OS, device, network and locale values into one map and turns it into a JSON
 * object string. getCommonParameters drives the flow: it hands the application context to the
 * private builder, which fills the map from AppUtils, DeviceUtils, NetUtils and android.os.Build,
 * and then copies each entry into a JSONObject. A null context, or a map with no entries, gives
 * the empty string.
 */
package com.qihoo.mqtt.util;

import android.content.Context;
import android.os.Build;

import com.qihoo.mqtt.IoTMqttConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公共方法类
 */
public class CommonUtils {

    public static String getCommonParameters(Context context) {
        if (context == null) {
            return "";
        }
        Map<String,String> mParamsMap = buildCommonParameters(context.getApplicationContext());
        if (mParamsMap != null && mParamsMap.entrySet().size() != 0) {
            JSONObject jsonObject = new JSONObject();
            // If a put throws partway, the exception is swallowed and the entries added so far are
            // still serialized. A null value from a helper makes JSONObject.put drop that key
            // rather than write it.
            try{
                for (Map.Entry<String,String> entry : mParamsMap.entrySet()) {
                    jsonObject.put(entry.getKey(),entry.getValue());
                }
            }catch (Exception e) {
            }
            return jsonObject.toString();
        }
        return "";
    }

    /**
     * 构建公共参数
     */
    private static Map<String,String> buildCommonParameters(final Context context) {
        HashMap paramsMap = new HashMap();
        paramsMap.put("sdk_bid", "mqtt");
        paramsMap.put("sdk_ver", IoTMqttConfig.getVersion());
        paramsMap.put("app_bid", AppUtils.getPackageName(context));
        paramsMap.put("app_ver", AppUtils.getVersionName(context));
        paramsMap.put("sys_nam", "android");
        paramsMap.put("sys_ver", Build.VERSION.SDK);
        paramsMap.put("dev_com", Build.MANUFACTURER);
        paramsMap.put("dev_typ", Build.MODEL);
        paramsMap.put("dev_uid", DeviceUtils.getDeviceM2(context));
        paramsMap.put("br", Build.BRAND);
        paramsMap.put("n", AppUtils.getAppName(context));
        paramsMap.put("ver", "1.0");
        // "r" is the current time in milliseconds, so two calls on the same device never yield
        // identical JSON unless made in the same millisecond.
        paramsMap.put("r", System.currentTimeMillis() + "");
        paramsMap.put("net", NetUtils.getNetworkType(context));
        paramsMap.put("imei", DeviceUtils.getPhoneImei(context));
        paramsMap.put("ov", Build.VERSION.RELEASE);
        paramsMap.put("sc",DeviceUtils.getDisplayMetrics(context));
        paramsMap.put("aid", DeviceUtils.getAndroidId(context));
        paramsMap.put("sid", DeviceUtils.getDeviceSerial());
        // Language and country are joined by a hyphen, for example "zh" and "CN" give "zh-CN". An
        // empty country gives "zh-".
        paramsMap.put("app_lan", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        return paramsMap;
    }
}
