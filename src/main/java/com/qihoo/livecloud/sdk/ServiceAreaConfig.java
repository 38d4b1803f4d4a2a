/*
 * Keeps one process-wide service area, "cn" by default, and derives server URLs from it. For "cn"
 * the fixed constants are used; for any other area, the area code is put into the %s of the
 * matching template. The signature, licence and schedule getters also check the cloud control JSON
 * for an override under its "net" object. The area is set by the QHVCSdkConfig constructor options
 * and by QHVCSdk.updateCloudControlServiceArea. Each getter reads it at call time, so the URLs
 * follow the latest setting.
 */
package com.qihoo.livecloud.sdk;

import android.text.TextUtils;

import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务区域config  String
 * 对应大网国内服务  cn
 * 海外服务对应 大网定义的国家类型  如新加坡  sg
 */
public class ServiceAreaConfig {
    /**
     * 国内服务
     */
    public static final String AREA_CHINA = "cn";

    /**
     * 国内服务地址
     */
    public static final String QHVCNET_RELEASE_SIGNATURE_SERVER_URL = "https://ac.vendor.example";
    public static final String QHVCNET_RELEASE_LICENCE_SERVER_URL = "https://license.vendor.example";
    public static final String QHVCNET_RELEASE_SCHEUDLE_SERVER_URL = "http://g-iot.vendor.example/";
    public static final String QHVCNET_MQTT_SERVER_URL_DEFAULT  = "https://dp.connect.iot.vendor.example";
    public static final String QHVC_COMMON_BLACKLIST_URL = "http://sdk.vendor.example";
    public static final String QHVC_COMMON_VIDEOCLOUD_CC_URL = "https://cloudcontrol.vendor.example/sdk";

    /**
     * 大网定义的国外服务区域替换(%s)的字段名
     */
    public static final String QHVC_COMMON_VIDEOCLOUD_CC_URL_UNIVERSAL = "https://%s-video-iotext.partner.example/sdk";
    /**
     * Each template holds exactly one %s, which is filled with the current area code.
     */
    public static final String QHVC_COMMON_BLACKLIST_URL_UNIVERSAL = "https://%s-video-sdkext.partner.example";
    public static final String QHVCNET_MQTT_SERVER_URL_DEFAULT_US = "https://%s-iot-emqxdp.partner.example";
    public static final String QHVCNET_RELEASE_SIGNATURE_SERVER_URL_UNIVERSAL = "https://%s-video-licenseext.partner.example";
    public static final String QHVCNET_RELEASE_LICENCE_SERVER_URL_UNIVERSAL = "https://%s-video-licenseext.partner.example";
    public static final String QHVCNET_RELEASE_SCHEUDLE_SERVER_URL_UNIVERSAL = "http://%s-video-schedule.partner.example/";




    /**
     * This is compared by exact, case-sensitive equality, so "CN" counts as a foreign area and
     * gets a templated host starting with "CN-".
     */
    private static String currentArea = AREA_CHINA;

    /**
     * No check is made here. QHVCSdk only passes non-empty strings, but the QHVCSdkConfig options
     * path passes any String.
     */
    public static void setCurrentArea(String currentArea) {
        ServiceAreaConfig.currentArea = currentArea;
    }

    public static String getCurrentArea() {
        return currentArea;
    }

    /**
     * Worked case: for area "sg", the template's %s becomes "sg", giving a host that begins
     * "sg-video-iotext". This getter never consults the cloud control JSON.
     */
    public final static String getCloudControlURL(){

        if (currentArea.equals(AREA_CHINA)){
            return QHVC_COMMON_VIDEOCLOUD_CC_URL;

        }else{
            return String.format(QHVC_COMMON_VIDEOCLOUD_CC_URL_UNIVERSAL,currentArea);
        }
    }


    public final static String getBlacklistURL(){
        if (currentArea.equals(AREA_CHINA)){
            return QHVC_COMMON_BLACKLIST_URL;

        }else{
            return String.format(QHVC_COMMON_BLACKLIST_URL_UNIVERSAL,currentArea);
        }

    }

    /**
     * The default is picked by area first. Then the cloud control JSON is parsed: a non-empty
     * "ll_dispatch_service" in "net" wins. A missing key gives "" from optString and falls back to
     * the default. A missing "net" object or unparsable JSON throws JSONException, which is
     * caught, and the default is returned.
     */
    public final static String getNetSignatureServerURL(){
        String defaultUrl = QHVCNET_RELEASE_SIGNATURE_SERVER_URL;
        if (!currentArea.equals(AREA_CHINA)){
            defaultUrl = String.format(QHVCNET_RELEASE_SIGNATURE_SERVER_URL_UNIVERSAL,currentArea);
        }

        try {
            JSONObject jsonObjAll = new JSONObject(CloudControlManager.getInstance().getConfigJson());
            JSONObject jsonObject = jsonObjAll.getJSONObject("net");
            if (jsonObject!=null){
                String url = jsonObject.optString("ll_dispatch_service");
                if (!TextUtils.isEmpty(url)) {
                    Logger.v("Logger", "getnetSignatureServerURL:" + url);
                    return url;
                }
                Logger.v("Logger", "getnetSignatureServerURL(default)" + defaultUrl);
                return defaultUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultUrl;
    }

    /**
     * Follows the same order as the signature lookup, but reads "license_dispatch_service".
     */
    public final static String getLicenceServerUrl(){
        String defaultUrl = QHVCNET_RELEASE_LICENCE_SERVER_URL;
        if (!currentArea.equals(AREA_CHINA)){
            defaultUrl = String.format(QHVCNET_RELEASE_LICENCE_SERVER_URL_UNIVERSAL,currentArea);
        }
        try {
            JSONObject jsonObjAll = new JSONObject(CloudControlManager.getInstance().getConfigJson());
            JSONObject jsonObject = jsonObjAll.getJSONObject("net");
            if (jsonObject!=null){
                String url = jsonObject.optString("license_dispatch_service");
                if (!TextUtils.isEmpty(url)) {
                    Logger.v("Logger", "getLicenceServerUrl:" + url);
                    return url;
                }
                Logger.v("Logger", "getLicenceServerUrl(default):" + defaultUrl);
                return defaultUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultUrl;
    }

    /**
     * Follows the same override order, reading "relay_dispatch_service". This is separate from
     * QHVCSdkConfig.getScheduleUrl, which returns the Builder's server address instead.
     */
    public final static String getScheduleUrl(){
        String defaultUrl = QHVCNET_RELEASE_SCHEUDLE_SERVER_URL;
        if (!currentArea.equals(AREA_CHINA)){
            defaultUrl = String.format(QHVCNET_RELEASE_SCHEUDLE_SERVER_URL_UNIVERSAL,currentArea);
        }

        try {
            JSONObject jsonObjAll = new JSONObject(CloudControlManager.getInstance().getConfigJson());
            JSONObject jsonObject = jsonObjAll.getJSONObject("net");
            if (jsonObject!=null){
                String url = jsonObject.optString("relay_dispatch_service");
                if (!TextUtils.isEmpty(url)) {
                    Logger.v("Logger", "getScheduleUrl:" + url);
                    return url;
                }
                Logger.v("Logger", "getScheduleUrl(default):" + defaultUrl);
                return defaultUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultUrl;
    }
}
