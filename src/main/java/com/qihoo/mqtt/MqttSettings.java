/*
 * Process-wide static store of connection parameters, shared by IoTMqttConfig, IoTMqttManager and
 * MqttClientManager. Values written by connect and by onConfigReceived are read when
 * MqttClientManager builds its client and connect options, so they must be set before connecting.
 * It also assembles the URL for the config request from scheme, host, port and path.
 */
package com.qihoo.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.mqtt.util.CommonUtils;

public class MqttSettings {
    private static int keepAliveInterval = 60;
    private static String rootCrt = "";
    private static String clientId;
    private static boolean cleanSession = true;
    private static String userName;
    private static String password = "";
    private static boolean automaticReconnect = true;
    private static int mqttNetProtocol  = 1;
    private static String version = "1.0.5";

    /**
     * 基本参数
     */
    private static String appKey;
    private static String scheme = "https";
    private static String port = "443";
    private static String host = "dp.connect.iot.example";
    private static String path = "";
    private static String connectUrl;

    private static String[] serverUris;

    public static String[] getServerUris() {
        return serverUris;
    }

    /**
     * A null or empty array is ignored, so the previously stored URIs stay in use.
     */
    public static void setServerUris(String[] serverUris) {
        if (serverUris != null && serverUris.length > 0) {
            MqttSettings.serverUris = serverUris;
        }
    }


    public static int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public static void setKeepAliveInterval(int keepAliveInterval) {
        MqttSettings.keepAliveInterval = keepAliveInterval;
    }


    public static String getRootCrt() {
        return rootCrt;
    }

    public static void setRootCrt(String rootCrt) {
        MqttSettings.rootCrt = rootCrt;
    }


    public static boolean isCleanSession() {

        return cleanSession;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        MqttSettings.appKey = appKey;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        MqttSettings.clientId = clientId;
    }

    public static int getMqttNetProtocol(){
        return mqttNetProtocol;
    }
    public static void setMqttNetProtocol(int protocolType) {
        mqttNetProtocol = protocolType;
    }

    /**
     * The first URI is the one the client is created with; this returns null when none has been
     * stored.
     */
    public static String getServerUri() {
        if (serverUris != null && serverUris.length > 0)
            return serverUris[0];
        return null;
    }
    public static void setUserName(String userName) {
        MqttSettings.userName = userName;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setPassword(String password) {
        MqttSettings.password = password;
    }

    public static String getPassword() {
        return password;
    }


    public static boolean isSsl() {
        if (!TextUtils.isEmpty(getServerUri())) {
            if (getServerUri().startsWith("ssl://"))
                return true;
            if (getServerUri().startsWith("wss://"))
                return true;
        }
        return false;
    }

    public static boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    public static void setAutomaticReconnect(boolean automaticReconnect) {
        MqttSettings.automaticReconnect = automaticReconnect;
    }

    /**
     * 动态构建url
     */
    public static String buildConnectUrl(Context context) {
        connectUrl = scheme + "://" + host + ":" + port + path;
        int appRole;
        if(mqttNetProtocol == 0){
            appRole = 3;
        }else{
            appRole = 4;
        }
        return connectUrl + "?appkey=" + getAppKey() + "&appRole="+ appRole +"&common=" + CommonUtils.getCommonParameters(context.getApplicationContext());
    }

    public static String getVersion() {
        return version;
    }

    /**
     * Scheme and port change together. This affects only buildConnectUrl and not the MQTT URIs
     * built from channel data.
     */
    public static void setHttps(boolean isHttps) {
        if (isHttps) {
            scheme = "https";
            port = "443";
        } else {
            scheme = "http";
            port = "80";
        }
    }
}
