/*
 * Opens an MQTT signalling channel for a camera-side device and sorts each incoming message into
 * one of three listener callbacks. A single shared instance is reached through getInstance.
 * enableLog only stores a flag, which internalSignalingInit later hands to MqttManager, so it must
 * be called first. internalSignalingInit sets up MqttManager and registers a callback that
 * subscribes to the device's serial topic on every connect. It also parses each arrived JSON
 * message by its "model" and "cmd" fields. requestSignallingSendData sends data over the same
 * MqttManager channel.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.godsees.MqttManager;
import com.qihoo.videocloud.mqtt.MqttHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QHVCNetDevice {
    private String TAG = QHVCNetDevice.class.getSimpleName();
    /**
     * Forwarded to MqttManager only inside internalSignalingInit, so a later enableLog call does
     * not reach an already initialised channel.
     */
    private boolean enable_log = false;

    /**
     * The JVM creates the instance once, when this nested class is first initialised on the first
     * getInstance call.
     */
    private static class QHVCNetDeviceHolder {
        private static QHVCNetDevice instance = new QHVCNetDevice();
    }

    public static QHVCNetDevice getInstance() {
        return QHVCNetDeviceHolder.instance;
    }

    /**
     * 开启摄像头端sdk日志，默认为关
     * @param enable 是否开启
     */
    public void enableLog(boolean enable) {
        this.enable_log = enable;
    }

    /**
     * For each non-empty message that parses, onMessageArrived calls at most one of these methods,
     * and none if parsing fails.
     */
    public interface OnMessageListener {
        /**
         * 非RTC消息回调
         * @param topic 消息主题
         * @param msg 消息内容
         */
        void onNetSdkMessage(String topic, String msg);

        /**
         * 邀请加入RTC的消息回调
         * @param room_id RTC房间号
         * @param other 用户ID
         * @param invite_recorder_id 邀请ID
         * @param app_name RTC请求的业务ID
         * @param app_key RTC签名的key
         * @param usign 加入房间所用的签名
         */
        void onRtcInvitedMessage(String room_id, String other, String invite_recorder_id, String app_name, String app_key, String usign);

        /**
         * RTC相关消息
         * @param topic 消息主题
         * @param msg 消息内容
         */
        void onRtcSdkMessage(String topic, String msg);

    }


    /**
     * 初始化MQTT通道
     * @param context 上下文
     * @param value 应用ID
     * @param serial 设备序列号
     * @param listener 消息回调
     * @return 0
     */
    public int internalSignalingInit(@NonNull Context context, @NonNull final String value, @NonNull final String serial, final OnMessageListener listener) {
        // The order matters: create, then the log flag, then init. The log flag has to be set
        // before init so that it applies to the new connection.
        MqttManager.create();
        MqttManager.enableLog(enable_log);
        MqttManager.init(context, value, new MqttHelper.MsgListener() {
            @Override
            public void onConnectComplete(boolean reconnect, String serverURI) {
                Logger.i(TAG, "kim, mqtt onConnectComplete, reconnect: " + reconnect + " uri : " + serverURI);
                // 签名并订阅自身 serial 通道
                MqttManager.requestSignAndSubcribeTopic(value, serial);
            }

            @Override
            public void onConnectFail(Throwable e) {
                String reason = "";
                if(e != null) {
                    reason = e.getMessage();
                }
                Logger.i(TAG, "kim, mqtt onConnectFail, : " + reason);
            }

            @Override
            public void onDisconnect(boolean b, Throwable e) {
                String s = "";
                if(e != null) {
                    s = e.getMessage();
                }
                Logger.i(TAG, "kim, mqtt onDisconnect, status: " + b + " throwable: " + s);

            }

            @Override
            public void onConnectLost(String cause) {
                Logger.i(TAG, "kim, mqtt onConnectLost, cause: " + cause);
            }

            @Override
            public void onMessageArrived(String topic, String message) {
                Logger.i(TAG, "kim, mqtt onMessageArrived, topic: " + topic + " content : " + message);
                // A null or empty payload is only logged above and reaches no callback.
                if (message != null && message.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // getString throws when "model" is missing, so such a message goes to the
                        // JSONException handler and reaches no callback.
                        String model = jsonObject.getString("model");
                        if (TextUtils.equals(model, "rtcsdk")) {
                            // RTC消息
                            String data = jsonObject.getString("data");
                            JSONObject josn_data = new JSONObject(data);
                            if(josn_data != null) {
                                // Only "cmd" is required for every command. An invite missing any
                                // of its own fields is logged and dropped.
                                String cmd = josn_data.getString("cmd");
                                // Any cmd other than an invite goes to onRtcSdkMessage with the
                                // whole raw message, not just the "data" part.
                                if(!TextUtils.isEmpty(cmd) && cmd.equals("invite_join_room")) {
                                    // 收到RTC邀请
                                    String other_id = josn_data.getString("uid");
                                    String room_id = josn_data.getString("room_id");
                                    String app_name = josn_data.getString("app_name");
                                    String app_key = josn_data.getString("appKey");
                                    String usign = josn_data.getString("usign");
                                    String recorder_id = josn_data.getString("invite_id");
                                    if (listener != null) {
                                        // The argument order differs from the extraction order:
                                        // room_id comes first, the sender's uid second and
                                        // invite_id third, matching the interface signature.
                                        listener.onRtcInvitedMessage(room_id, other_id, recorder_id, app_name, app_key, usign);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onRtcSdkMessage(topic, message);
                                    }
                                }
                            }

                        } else {
                            if (listener != null) {
                                listener.onNetSdkMessage(topic, message);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "mqtt on message receive. ex: " + e.getMessage());
                    } catch (Throwable e) {
                        Logger.e(TAG, "mqtt on message receive. throwable: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onDeliveryComplete(String topic, String message) {
                Logger.i(TAG, "kim, mqtt onDeliveryComplete, topic: " + topic + " content: " + message);
            }

            @Override
            public void onSubscribeSucc(boolean b, String s, int i) {
                Logger.i(TAG, "kim, mqtt onSubscribeSucc, reconnect: " + b + " topic: " + s + " grandQos: " + i);
            }

            @Override
            public void onSubscribeFail(boolean b, String s, int i, String s1) {
                Logger.i(TAG, "kim, mqtt onSubscribeFail, reconnect: " + b + " topic: " + s + " grandQos: " + i + " msg: " + s1);
            }

            @Override
            public void onUnsubscribe(boolean b, String[] strings, String s) {
                Logger.i(TAG, "kim, mqtt onUnsubscribe, b: " + b + " s: " + s);
            }
        });
        // The result is fixed. Connection success or failure shows up only in the logging
        // callbacks above.
        return 0;
    }


    /**
     * 使用内部通道发送消息
     * @param to_id 接收方
     * @param msg 消息内容
     * @return 发送结果
     */
    public synchronized int requestSignallingSendData(String to_id, String msg) {
        // synchronized serialises calls on the shared instance. The return value is whatever
        // MqttManager.sendData reports.
        Logger.i(TAG, "[use internal signaling] requestSignallingSendData sn = " + to_id + "data = " + msg);
        return MqttManager.sendData(to_id, msg);
    }

}
