/*
 * Builds a settings object for network playback features (local server, preload cache,
 * persistence, P2P, proxy URL) from the "net" section of a cloud-control JSON string. fromJsonStr
 * starts from built-in defaults and overwrites only the keys it recognises. If the section is
 * switched off or cannot be read, it returns the defaults. getNetCloudCtrolJsonStr just extracts
 * the raw "net" section as text. The remaining methods are plain read-only getters for the parsed
 * values.
 */
package com.qihoo.videocloud.config;

import android.text.TextUtils;

import com.qihoo.videocloud.utils.NetLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlNet {
    static final String TAG = "net" ;
    /**
     * The defaults apply whenever parsing returns early: P2P and original-URL notification are off
     * (0), while local server, preload cache, persistence, local-server-first and proxy URL are on
     * (1).
     */
    private int enable_p2p = 0;
    private int p2p_coverage = 0;
    private String p2p_operators = "1:1:1";
    private int p2p_upload_net_type = 0;

    private int enable_localserver = 1;
    private int enable_preload_cache = 1;
    private int enable_persistence = 1;
    private int first_localserver_then_p2p = 1;
    private int enable_proxy_url = 1;
    private int notify_original_url = 0;

    public static CloudControlNet fromJsonStr(String str){
        CloudControlNet cloudControlNet = new CloudControlNet();
        // A null or empty input yields the defaults untouched.
        if(TextUtils.isEmpty(str)){
            return cloudControlNet;
        }
        try{
            JSONObject allObj = new JSONObject(str);
            // getJSONObject throws when "net" is absent or not an object, so such input falls to
            // the catch below and returns the defaults.
            JSONObject jsonObject = allObj.getJSONObject("net");
            if(jsonObject != null){
                Iterator<String> keys;
                // An explicit "enable": 0 discards every other key in the section. A missing
                // "enable" is treated as enabled.
                if(jsonObject.has("enable")){
                    if(jsonObject.getInt("enable") == 0){
                        return cloudControlNet;
                    }
                }

                int allCnt = 0 ;
                int dfc = 0 ;
                // The loop visits every key and counts unknown ones, including "enable" itself.
                // For example, {"enable":1,"enable_p2p":1,"foo":2} sets enable_p2p to 1 and logs
                // an all count of 3 with a not-match count of 2.
                for (keys=jsonObject.keys(); keys.hasNext();) {
                    String key = keys.next();
                    allCnt ++ ;
                    if(key.equals("enable_localserver")){
                        cloudControlNet.enable_localserver = jsonObject.getInt(key) ;
                    }else if(key.equals("enable_preload_cache")){
                        cloudControlNet.enable_preload_cache = jsonObject.getInt(key);
                    }else if(key.equals("enable_persistence")){
                        cloudControlNet.enable_persistence = jsonObject.getInt(key);
                    }else if(key.equals("enable_p2p")){
                        cloudControlNet.enable_p2p = jsonObject.getInt(key);
                    }else if(key.equals("p2p_coverage")){
                        cloudControlNet.p2p_coverage = jsonObject.getInt(key);
                    }else if(key.equals("p2p_operators")){
                        cloudControlNet.p2p_operators = jsonObject.getString(key) ;
                    }else if(key.equals("p2p_upload_net_type")){
                        cloudControlNet.p2p_upload_net_type = jsonObject.getInt(key);
                    }else if(key.equals("first_localserver_then_p2p")){
                        cloudControlNet.first_localserver_then_p2p = jsonObject.getInt(key);
                    }else if(key.equals("enable_proxy_url")){
                        cloudControlNet.enable_proxy_url = jsonObject.getInt(key);
                    }else if(key.equals("notify_original_url")){
                        cloudControlNet.notify_original_url = jsonObject.getInt(key);
                    }else{
                        NetLogger.v(TAG, "net json not match key =  " + key);
                        dfc++;
                    }

                }

                NetLogger.v(TAG, "net json all obj count " + allCnt + " not match count " + dfc );
                NetLogger.v(TAG, cloudControlNet.toString());
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return cloudControlNet;
    }
    /**
     * Returns the "net" object re-serialised as text, or null for empty input. optJSONObject
     * yields null for a missing or non-object "net", and the exception that follows is caught, so
     * null is returned then too.
     */
    public static String getNetCloudCtrolJsonStr(String cloudctrol){
        String netJsonStr = null;
        if(!TextUtils.isEmpty(cloudctrol)) {
            try {
                JSONObject totalJsonObj = new JSONObject(cloudctrol);
                JSONObject netObje = totalJsonObj.optJSONObject("net");
                netJsonStr = netObje.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return netJsonStr;
    }

    public int getEnableLocalserver() {
        return enable_localserver;
    }

    public int getEnablePreloadCache() {
        return enable_preload_cache;
    }

    public int getEnablePersistence() {
        return enable_persistence;
    }

    public int getEnableP2P(){ return enable_p2p ;}
    public int getP2PCoverage() { return p2p_coverage ;}
    public String getP2POperators() { return p2p_operators ;}
    public int getP2PUploadNetType() { return p2p_upload_net_type;}


    public int getFirstLocalserverThenP2P() {
        return first_localserver_then_p2p;
    }

    public int getEnableProxyUrl() {
        return enable_proxy_url;
    }

    public int getNotifyOriginalUrl() {
        return notify_original_url;
    }

    @Override
    public String toString() {
        return "CloudControlNet{" +
                "enable_p2p=" + enable_p2p +
                ", p2p_coverage=" + p2p_coverage +
                ", p2p_operators='" + p2p_operators + '\'' +
                ", p2p_upload_net_type=" + p2p_upload_net_type +
                ", enable_localserver=" + enable_localserver +
                ", enable_preload_cache=" + enable_preload_cache +
                ", enable_persistence=" + enable_persistence +
                ", first_localserver_then_p2p=" + first_localserver_then_p2p +
                ", enable_proxy_url=" + enable_proxy_url +
                ", notify_original_url=" + notify_original_url +
                '}';
    }
}
