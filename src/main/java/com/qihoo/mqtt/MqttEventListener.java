/*
 * Event callbacks that IoTMqttManager implements and installs on MqttClientManager. onSubscribe
 * carries the topics together with a parallel array of per-topic status codes, which
 * IoTMqttManager reads as granted qos values.
 */
package com.qihoo.mqtt;

public interface MqttEventListener {
    void onConnect(boolean success, Throwable exception);
    void onDisconnect(boolean success, Throwable exception);
    void onSubscribe(boolean success, String[] topic, int[] status, Throwable exception);
    void onUnsubscribe(boolean success, String[] topic, Throwable exception);
    void onPublish(boolean success, String targetTopic, Throwable exception);
    void onConnectComplete(boolean reconnect, String serverURI) throws Exception;
    void onConnectionLost(Throwable cause);
    void onMessageArrived(String topic, String message) throws Exception;
    void onDeliveryComplete(String topic, String message);
}
