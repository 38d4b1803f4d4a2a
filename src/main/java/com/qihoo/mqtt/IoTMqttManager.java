/*
 * Public facade over MqttClientManager for connecting, publishing, subscribing and unsubscribing,
 * with every transport event forwarded to one IIoTMessageListener on the main thread.
 * setMqttListener and connect both install the internal MqttEventListener on MqttClientManager,
 * and that listener turns each event into a post through mHandler. Subscriptions are recorded in
 * mTopics so they can be replayed after a reconnect; a rejected subscription or a successful
 * unsubscribe removes its entry. connect only stores credentials in MqttSettings and starts a
 * config fetch; the socket opens later, so publish and subscribe calls depend on that having
 * finished.
 */
package com.qihoo.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.mqtt.org.eclipse.paho.a.a.n;
import com.qihoo.mqtt.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IoTMqttManager {
    private static final String TAG = IoTMqttManager.class.getSimpleName();
    private Context mContext;
    private static IoTMqttManager sMqttManager;
    private Handler mHandler;
    /**
     * Keyed by the bare topic, without the query suffix. Each value keeps qos, s and r so the same
     * full topic can be rebuilt. A concurrent map lets tryToReSubscribe call subscribe, which puts
     * into this map, while it is still iterating the map.
     */
    private Map<String, TopicInfo> mTopics = new ConcurrentHashMap<>();
    /**
     * Set on every connect completion and passed to the subscribe success and failure callbacks,
     * so the app can tell replayed subscriptions from first-time ones.
     */
    private boolean mIsReconnect = false;
    private IIoTMessageListener mMessageListener;

    private MqttEventListener listener = new MqttEventListener() {
        @Override
        public void onConnect(boolean success, final Throwable exception) {
            // Only a failed connect reaches the app here; success is reported separately through
            // onConnectComplete.
            String msg = exception != null ? exception.toString() : "";
            LogUtils.d(TAG, "onConnect:" + success + "-" + msg);
            if (!success && mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListener.onConnectFail(exception);
                    }
                });
            }
        }

        @Override
        public void onDisconnect(final boolean success, final Throwable exception) {
            String msg = exception != null ? exception.toString() : "";
            LogUtils.d(TAG, "onDisconnect:" + success + "-" + msg);
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListener.onDisconnect(success, exception);
                    }
                });
            }
        }

        @Override
        public void onSubscribe(boolean success, final String[] topics, final int[] qos, Throwable exception) {
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg = "";
                            if (exception != null) {
                                msg = exception.getMessage();
                            }
                            if (topics != null && topics.length > 0) {
                                for (int i = 0; i < topics.length; i++) {
                                    try {
                                        // A topic with no matching entry in qos gets 0x80, and any
                                        // value outside 0 to 2 counts as a failure. Example:
                                        // topics {"a","b"} with qos {1,128} reports "a" as
                                        // subscribed at 1, and removes "b" and reports it failed
                                        // with 128.
                                        int granted = (qos != null && i < qos.length) ? qos[i] : 0x80;
                                        if (granted >= 0 && granted <= 2) {
                                            mMessageListener.onSubscribeSucc(mIsReconnect, topics[i], granted);
                                        } else {
                                            // Removing the entry keeps a rejected topic from being
                                            // replayed on the next reconnect.
                                            mTopics.remove(topics[i]);
                                            mMessageListener.onSubscribeFail(mIsReconnect, topics[i], granted, msg);
                                        }
                                    } catch (Throwable e) {
                                        LogUtils.d(TAG, "onSubscribe callback error:" + topics[i] + "-" + e);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            LogUtils.d(TAG, "onSubscribe error:" + e);
                        }
                    }
                });
            }
        }

        @Override
        public void onUnsubscribe(boolean success, final String[] topics, Throwable exception) {
            // Only a successful unsubscribe drops entries, so a failed one keeps the topic queued
            // for replay.
            if (success) {
                if (topics != null && topics.length > 0) {
                    for (int i = 0; i < topics.length; i++) {
                        mTopics.remove(topics[i]);
                    }
                }
            }
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";
                        if (exception != null) {
                            msg = exception.getMessage();
                        }
                        mMessageListener.onUnsubscribe(success, topics, msg);
                    }
                });
            }
        }

        @Override
        public void onPublish(boolean success, String topic, Throwable exception) {
            String msg = exception != null ? exception.toString() : "";
            LogUtils.d(TAG, "onPublish:" + success + "-" + topic + "-" + msg);
        }

        @Override
        public void onConnectComplete(final boolean reconnect, final String serverURI) throws Exception {
            // This is stored before the replay below, so the replayed subscriptions report
            // reconnect as true.
            mIsReconnect = reconnect;
            // 重连成功后重新订阅已记录的主题
            if (reconnect && isConnected()) {
                tryToReSubscribe();
            }

            // The replayed subscribe requests are issued before the app is told that the
            // connection completed.
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListener.onConnectComplete(reconnect, serverURI);
                    }
                });
            }
        }

        @Override
        public void onConnectionLost(final Throwable cause) {
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";
                        if (cause != null) {
                            msg = cause.getMessage();
                        }
                        mMessageListener.onConnectLost(msg);
                    }
                });
            }
        }

        @Override
        public void onMessageArrived(final String topic, final String message) throws Exception {
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListener.onMessageArrived(topic, message);
                    }
                });
            }
        }

        @Override
        public void onDeliveryComplete(final String topic, final String message) {
            if (mMessageListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListener.onDeliveryComplete(topic, message);
                    }
                });
            }
        }
    };

    /**
     * Binding the handler to the main looper makes every listener callback run on the main thread,
     * whichever thread raised the event. Only the application context is kept.
     */
    private IoTMqttManager(Context context) {
        Looper.myLooper();
        Looper looper = Looper.getMainLooper();
        mHandler = new Handler(looper);
        mContext = context.getApplicationContext();
    }

    /**
     * 获取单例实例
     */
    public static IoTMqttManager getInstance(Context context) {
        // The first caller's context decides mContext; contexts passed on later calls are ignored.
        if (sMqttManager == null) {
            sMqttManager = new IoTMqttManager(context);
        }
        return sMqttManager;
    }

    /**
     * Replaces the app listener and re-installs the bridge listener. Until this or connect runs,
     * MqttClientManager has no event listener to call.
     */
    public void setMqttListener(IIoTMessageListener listener) {
        if (mContext == null) {
            throw new IllegalArgumentException("context can not be empty");
        }
        mMessageListener = listener;
        if (this.listener != null) {
            MqttClientManager.getInstance(mContext).setListener(this.listener);
        }
    }

    /**
     * 连接
     * @param appKey 应用key
     * @param deviceName 设备名
     * @param userSign 用户签名
     * @param signMethod 签名方法
     */
    public void connect(String appKey, String deviceName, final String userSign, String signMethod) {
        if (mContext == null){
            throw new IllegalArgumentException("context can not be empty");
        }
        if (this.listener != null) {
            MqttClientManager.getInstance(mContext).setListener(this.listener);
        }
        // first check app key, if not equal, clear push config cache.
        setAppKey(mContext, appKey);
        // Validation runs after setAppKey. An empty appKey has therefore already cleared the cache
        // and been stored when the exception is thrown.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(userSign)) {
            throw new IllegalArgumentException("appKey , deviceName, userSign can not be empty");
        }
        // Example: appKey "k1", deviceName "dev", signMethod "hmac" and userSign "abc" give
        // clientId and userName "k1/dev" and password "hmac/abc". A null signMethod becomes the
        // text "null".
        String  clientId = appKey + "/" + deviceName;
        String userName = appKey + "/" + deviceName;
        String password = signMethod + "/" + userSign;
        MqttSettings.setClientId(clientId);
        MqttSettings.setUserName(userName);
        MqttSettings.setPassword(password);
        // Nothing is connected here. MqttClientManager opens the connection from onConfigReceived
        // once the config request returns server channels.
        MqttClientManager.getInstance(mContext).fetchConfig();
    }

    public void disconnect() {
        if (mContext == null) {
            throw new IllegalArgumentException("context can not be empty");
        }
        try {
            MqttClientManager.getInstance(mContext).disconnect();
        } catch (n mre) {
            mre.printStackTrace();
            MqttEventListener cb = MqttClientManager.getInstance(mContext).getListener();
            if (cb != null) {
                cb.onDisconnect(false, mre);
            }
        }
    }

    /**
     * 发布消息，qos为1，不保留
     */
    public void publish(String topic, String content, String s, String r) {
        publish(topic, 1, false, content, s, r);
    }

    /**
     * 发布消息
     * @param topic 发布的主题
     * @param qos 0:至多一次 1：至少一次
     * @param retain 是否保留
     * @param content 消息内容
     */
    public void publish(String topic, int qos, boolean retain, String content, String s, String r) {
        // The listener is read up front so that both failure branches report to the same listener.
        MqttEventListener cb = MqttClientManager.getInstance(mContext).getListener();
        // Example: topic "dev/up" with r "1" and s "2" becomes "dev/up?r=1&s=2". Failure callbacks
        // still report the bare topic.
        String fullTopic = topic + "?r=" + r + "&s=" + s;
        try {
            MqttClientManager.getInstance(mContext).publish(mContext, content, qos, retain, fullTopic);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onPublish(false, topic, e);
            }
        } catch (n mre) {
            mre.printStackTrace();
            if (cb != null) {
                cb.onPublish(false, topic, mre);
            }
        }
    }


    /**
     * 订阅接口, qos默认为1
     */
    public void subscribe(String topic, String s, String r) {
        subscribe(topic, 1, s, r);
    }

    /**
     * 订阅接口
     * @param topic 订阅的主题
     * @param qos 0:至多一次 1：至少一次
     */
    public void subscribe(String topic, int qos, String s, String r) {
        if (mContext == null) {
            throw new IllegalArgumentException("context can not be empty");
        }
        // Built the same way as in publish. tryToReSubscribe rebuilds this string from the stored
        // s and r.
        String fullTopic = topic + "?r=" + r + "&s=" + s;
        // The entry is recorded before the request is made. It stays until a failure callback or a
        // successful unsubscribe removes it, and a replay simply overwrites it with the same
        // values.
        mTopics.put(topic, new TopicInfo(topic, qos, s, r));
        try {
            MqttClientManager.getInstance(mContext).subscribe(mContext, fullTopic, qos);
        } catch (n mre) {
            mre.printStackTrace();
            MqttEventListener cb = MqttClientManager.getInstance(mContext).getListener();
            if (cb != null) {
                // A synchronous failure is fed through the same onSubscribe path as server
                // results, with the requested qos as the status.
                cb.onSubscribe(false, new String[] { topic }, new int[]{qos}, mre);
            }
        }
    }

    public void unSubscribe(String topic){
        if (mContext == null) {
            throw new IllegalArgumentException("context can not be empty");
        }
        try {
            MqttClientManager.getInstance(mContext).unsubscribe(mContext, topic);
        } catch (n mre) {
            mre.printStackTrace();
            MqttEventListener cb = MqttClientManager.getInstance(mContext).getListener();
            if (cb != null) {
                cb.onUnsubscribe(false, new String[] { topic }, mre);
            }
        }
    }

    /**
     * Exceptions from clearing the cache are dropped, so connect goes on either way.
     */
    private void clearPushConfigCache(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be empty");
        }
        try {
            MqttClientManager.getInstance(context).clearCache();
        } catch (Exception e) {
        }
    }
    private void setAppKey(Context context, String appKey) {
        // The cached config is cleared only when the key changes, so a config fetched for a
        // different key is not reused. The first call, with no stored key, also clears it unless
        // appKey is null.
        if (!TextUtils.equals(appKey, MqttSettings.getAppKey())) {
            clearPushConfigCache(context.getApplicationContext());
        }
        MqttSettings.setAppKey(appKey);
    }
    public boolean isConnected() {
        return MqttClientManager.getInstance(mContext).isConnected();
    }


    /**
     * Replays every recorded topic through subscribe using its stored qos, s and r. An exception
     * other than the one subscribe handles ends the loop silently.
     */
    private void tryToReSubscribe() {
        try {
            Set<Map.Entry<String, TopicInfo>> entrySet = mTopics.entrySet();
            for (Map.Entry<String, TopicInfo> entry : entrySet) {
                if (entry != null) {
                    TopicInfo t = entry.getValue();
                    subscribe(t.topic, t.qos, t.s, t.r);
                }
            }
        } catch (Throwable e) {

        }
    }
}
