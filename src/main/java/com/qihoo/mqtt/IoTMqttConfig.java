package com.qihoo.mqtt;

/**
 * 接口参数配置
 */

public class IoTMqttConfig {
    /**
     * 设置根证书名称
     * @param rootCrt 根证书名称   example ：144.pem
     */
    public static void setRootCrt(String  rootCrt) {
        MqttSettings.setRootCrt(rootCrt);
    }

    /**
     * 是否开启加密 ,默认开启
     */
    public static void toggleHttps(boolean https) {
        // Switches only the scheme and port of the config request URL, https:443 or http:80, not
        // the MQTT connection itself.
        MqttSettings.setHttps(https);
    }

    /**
     * 获取当前版本号
     */
    public static String getVersion() {
        return MqttSettings.getVersion();
    }

    /**
     * <p>Sets the "keep alive" interval.
     * <p>This value, measured in seconds, defines the maximum time interval
     * between messages sent or received.
     * Default value is 60 seconds
     *
     * @param keepAliveInterval the interval, measured in seconds, must be >= 0
     */
    public static void setKeepAliveInterval(int keepAliveInterval) {
        // Negative values are ignored silently and the previous interval is kept.
        if (keepAliveInterval >= 0) {
            MqttSettings.setKeepAliveInterval(keepAliveInterval);
        }
    }

    /**
     * Returns the keep alive interval.
     * 获取keep_time
     *
     * @return the keep alive interval
     */
    public static int getKeepAliveInterval() {
        return MqttSettings.getKeepAliveInterval();
    }

    /**
     * Sets whether the client will automatically attempt to reconnect to the
     * server if the connection is lost.
     *
     * @param automaticReconnect If set to true, the client will attempt to reconnect to
     *                           the server in the event that the connection is lost. If set to false, the
     *                           client will not attempt automatic reconnection.
     *                           Default value is true
     */
    public static void setAutomaticReconnect(boolean automaticReconnect) {
        MqttSettings.setAutomaticReconnect(automaticReconnect);
    }

    /**
     * Returns whether the client will automatically attempt to reconnect to the
     * server if the connection is lost
     *
     * @return true if the client will automatically attempt to reconnect to the
     * server if the connection is lost
     * @see #setAutomaticReconnect(boolean)
     */
    public static boolean isAutomaticReconnect() {
        return MqttSettings.isAutomaticReconnect();
    }

    /**
     * 设置当前网络类型，0：tcp  ssl :1
     */
    public static void setMqttNetProtocl(int protocolType) {
        MqttSettings.setMqttNetProtocol(protocolType);
    }

    /**
     * 获取当前类型
     */
    public int getMqttNetProtocol(){
        // Instance method, unlike the other static accessors in this class.
        return MqttSettings.getMqttNetProtocol();
    }

}
