/*
 * Manages one shared MQTT connection and its topic subscriptions, with every piece of state held
 * in static fields guarded by the class lock. create() must build the helper before init() wires
 * its callbacks and requests a user signature, whose success opens the connection. Each topic
 * keeps a signature from NetServerApi.getSign in one of two maps: one for normal subscriptions and
 * one for pre-connect subscriptions. Entries are subscribed once both a signature and a live
 * connection exist, either when the signature arrives or in onConnectComplete. sendData publishes
 * with a topic's cached signature, and destory() resets all of this state.
 */
package com.qihoo.videocloud.godsees;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUtils;
import com.qihoo.videocloud.godsees.NetServerApi.ResultCallback;
import com.qihoo.videocloud.godsees.NetServerApi.SignData;
import com.qihoo.videocloud.mqtt.MqttHelper;
import com.qihoo.videocloud.utils.NetLogger;

import java.util.concurrent.ConcurrentHashMap;

public class MqttManager {

    /**
     * Total attempts made by requestSign before failing: the first call plus two retries.
     */
    private static final int REQUEST_SIGN_MAX_COUNT = 3;
    private static final String MQTT_APP_KEY = "videocloud";
    /**
     * Prefix for usernames and map keys: keys have the form prefix + bid + "|" + topic.
     */
    private static final String MQTT_APP_KEY_WITH_SEPARATOR = MQTT_APP_KEY + "/";
    private static final String TAG = "MQTTSDK";

    /**
     * Topics subscribed through requestSignAndSubcribeTopic, keyed by the full prefixed topic
     * string; onConnectComplete subscribes only entries in this map.
     */
    private static ConcurrentHashMap<String, ItemData> sDataMap = new ConcurrentHashMap<>();
    /**
     * Topics subscribed through preRequestSignAndSubcribeTopic, with the same key format as
     * sDataMap; requestSignAndSubcribeTopic reuses an entry here when it is already subscribed.
     */
    private static ConcurrentHashMap<String, ItemData> sPreConnectDataMap = new ConcurrentHashMap<>();
    private static MqttHelper sMqttHelper = null;
    /**
     * First signature that any request returns; it is set only while null, and it must be non-null
     * before the pre-connect entries are reused.
     */
    private static NetServerApi.SignData sUserSignData = null;
    /**
     * Set once connect() returns 0, so later signature replies do not open a second connection;
     * init and destory clear it.
     */
    private static boolean sMqttDoConnect = false;
    private static final int mqtt_qos = 1;
    private static Context sAppContext = null;
    private static String sBid = null;
    /**
     * Only one listener is kept: each preRequestSignAndSubcribeTopic call replaces it, and the
     * wrapped helper callbacks notify it.
     */
    private static onSubscribeListener sSubscribeListener = null;

    public interface onSubscribeListener {
        void onSubscribeSucc(String topic, int grantedQos);

        void onSubscribeFail(String topic, int qOs, String msg);
    }

    /**
     * Idempotent while a helper exists. If the new helper reports itself invalid, it is dropped,
     * so init and every other method turn into no-ops until create succeeds.
     */
    public static synchronized void create() {
        if (sMqttHelper == null) {
            sMqttHelper = new MqttHelper();
            if(!sMqttHelper.isValid()) {
                sMqttHelper = null;
                NetLogger.e(TAG, "Mqtt helper construction fail!");
            }
        }
    }

    /**
     * Stores the application context and bid even when no helper exists, but callbacks and the
     * connect-triggering sign request start only when create() succeeded first. Calling it again
     * resets the connect flag and registers a new wrapped listener.
     */
    public static synchronized void init(Context context, String bid, MqttHelper.MsgListener listener) {
        sMqttDoConnect = false;
        sAppContext = context.getApplicationContext();
        sBid = bid;

        if (sMqttHelper != null) {
            initMqtt(context, bid, listener);
            initRequestUserSign(context, bid);
        }
    }

    /**
     * Not synchronized; it only forwards to the helper if one currently exists.
     */
    public static void enableLog(boolean isOpen) {
        if(sMqttHelper != null) {
            sMqttHelper.enableLog(isOpen);
        }
    }

    /**
     * Also drops the helper, so create() and init() have to run again before the manager can be
     * used. The helper disconnects only when a context is given; with a null context the maps and
     * fields are still cleared.
     */
    public static synchronized void destory(Context context) {
        NetLogger.i(TAG, "MQTTSDK destory");
        sUserSignData = null;
        sBid = null;
        sAppContext = null;
        sDataMap.clear();
        sPreConnectDataMap.clear();

        if(context != null && sMqttHelper != null) {
            sMqttHelper.disconnect(context);
        }

        sMqttHelper = null;
        sMqttDoConnect = false;
    }

    /**
     * Returns 0 once publish has been called and -1 when there is no connection or no cached
     * signature for the topic. The connection check runs before the lock is taken, which is why
     * the helper is null-checked again inside it.
     */
    public static int sendData(String topic, String data) {
        if (sMqttHelper != null && sMqttHelper.isConnected(sAppContext)) {
            synchronized (MqttManager.class) {
                // Builds the map key from the caller's short topic, e.g. bid "b" and topic "room1"
                // give "videocloud/b|room1".
                topic = MQTT_APP_KEY_WITH_SEPARATOR + sBid + "|" + topic;
                SignData signData = null;
                // A normal subscription's signature wins, and the pre-connect signature is the
                // fallback, so publishing works after either kind of subscribe.
                ItemData itemData = sDataMap.get(topic);
                if (itemData != null && itemData.signData != null) {
                    signData = itemData.signData;
                } else {
                    itemData = sPreConnectDataMap.get(topic);
                    if (itemData != null && itemData.signData != null) {
                        signData = itemData.signData;
                    }
                }

                if (signData != null && sMqttHelper != null) {
                    NetLogger.i(TAG, "MQTTSDK publish. \ntopic=" + topic
                            + "\ndata=" + data
                            + "\naclSign=" + signData.getAclSign()
                            + "\nrandom=" + signData.getRandom()
                            + "\n\n");
                    // Publishes at QoS 1 with retained set to false, passing the topic's ACL
                    // signature and random value.
                    sMqttHelper.publish(sAppContext, topic, mqtt_qos, false, data, signData.getAclSign(),
                            String.valueOf(signData.getRandom()));
                    return 0;

                } else {
                    NetLogger.w(TAG, "MQTTSDK no sign cache. topic = " + topic);
                }
            }
        } else {
            NetLogger.w(TAG, "mqtt not connected!");
        }

        return -1;
    }

    /**
     * The count only goes down while it is above 1. At 1 the entry stays in sDataMap with its
     * signature, and no unsubscribe is sent to the helper, so sendData can still publish on the
     * topic.
     */
    public static synchronized void unSubscribe(Context context, String topic) {
        topic = MQTT_APP_KEY_WITH_SEPARATOR + sBid + "|" + topic;
        ItemData itemData = sDataMap.get(topic);
        if (itemData != null) {
            if (itemData.subCount == 1) {
                NetLogger.i(TAG, "MQTTSDK unSubscribe. do nothing");
            } else {
                itemData.subCount--;
            }
        }
    }

    /**
     * Wraps the caller's listener so that connection and subscription events first update this
     * manager's maps, then get forwarded. The listener may be null.
     */
    private static void initMqtt(Context context, String bid, final MqttHelper.MsgListener listener) {
        if (sMqttHelper == null) {
            return;
        }

        sMqttHelper.initialize(context, new MqttHelper.MsgListener() {
            @Override
            public void onConnectComplete(boolean reconnect, String s) {
                NetLogger.i(TAG, "MQTTSDK onConnectComplete: " + reconnect + " " + s);
                // Subscribes every normal entry that has a signed topic and is not yet marked
                // subscribed. Entries whose signature arrived before the connection came up are
                // subscribed here. Pre-connect entries are not part of this loop.
                synchronized (MqttManager.class) {
                    for (ItemData itemData : sDataMap.values()) {
                        if (itemData.signData != null && !TextUtils.isEmpty(itemData.signData.getTopic()) && !itemData.isSubcribe) {
                            if (sMqttHelper != null) {
                                // requestSign removed the first "videocloud/" from the signed
                                // topic, so the prefix is added back here before subscribing.
                                String topic = MQTT_APP_KEY_WITH_SEPARATOR + itemData.signData.getTopic();

                                NetLogger.i(TAG, "MQTTSDK subscribe. \ntopic=" + topic
                                        + "\naclSign=" + itemData.signData.getAclSign()
                                        + "\nrandom=" + itemData.signData.getRandom()
                                        + "\n\n");
                                sMqttHelper.subscribe(sAppContext, topic, mqtt_qos, itemData.signData.getAclSign(), String.valueOf(itemData.signData.getRandom()));
                            }

                        }
                    }
                }
                if (listener != null) {
                    listener.onConnectComplete(reconnect, s);
                }
            }

            @Override
            public void onConnectFail(Throwable throwable) {
                NetLogger.w(TAG, "MQTTSDK onConnectFail: " + (throwable != null ? throwable.getMessage() : ""));
                if (listener != null) {
                    listener.onConnectFail(throwable);
                }
            }

            @Override
            public void onDisconnect(boolean reconnect, Throwable throwable) {
                NetLogger.w(TAG, "MQTTSDK onDisconnect, status: " + reconnect + " throwable: " + (throwable != null ? throwable.getMessage() : ""));
                if (listener != null) {
                    listener.onDisconnect(reconnect, throwable);
                }
            }

            @Override
            public void onConnectLost(String s) {
                NetLogger.w(TAG, "MQTTSDK onConnectLost: " + s);
                if (listener != null) {
                    listener.onConnectLost(s);
                }
            }

            @Override
            public void onMessageArrived(String topic, String data) {
                NetLogger.i(TAG, "MQTTSDK onMessageArrived:topic=" + topic + "  content:" + data);
                if (listener != null) {
                    listener.onMessageArrived(topic, data);
                }
            }

            @Override
            public void onDeliveryComplete(String topic, String s1) {
                NetLogger.i(TAG, "MQTTSDK deliveryComplete: " + s1);
                if (listener != null) {
                    listener.onDeliveryComplete(topic, s1);
                }
            }

            @Override
            public void onSubscribeSucc(boolean reconnect, String topic, int grantedQos) {
              NetLogger.i(TAG, "MQTTSDK onSubscribeSucc. \nreconnect=" + reconnect
                        + "\ntopic=" + topic + "\ngrandQos=" + grantedQos
                        + "\n\n");
                // The broker topic may carry a query after "?". Only the part before it is used as
                // the map key, e.g. "videocloud/b|room1?x=1" gives "videocloud/b|room1". That key
                // is marked subscribed in both maps, because either kind of request may own it.
                if (!TextUtils.isEmpty(topic)) {
                    String[] parts = topic.split("\\?", 2);
                    if (parts.length >= 1) {
                        String key = parts[0];
                        synchronized (MqttManager.class) {
                            ItemData itemData = sPreConnectDataMap.get(key);
                            if (itemData != null) {
                                itemData.isSubcribe = true;
                            }
                            itemData = sDataMap.get(key);
                            if (itemData != null) {
                                itemData.isSubcribe = true;
                            }
                        }
                    }

                }
                if (listener != null) {
                    listener.onSubscribeSucc(reconnect, topic, grantedQos);
                }
                // The shared pre-connect listener gets every subscribe success, including those
                // from normal requests.
                if (sSubscribeListener != null) {
                    sSubscribeListener.onSubscribeSucc(topic, grantedQos);
                }
            }

            @Override
            public void onSubscribeFail(boolean reconnect, String topic, int grantedQos, String msg) {
                NetLogger.w(TAG, "MQTTSDK onSubscribeFail. \nreconnect=" + reconnect
                        + "\ntopic=" + topic + "\ngrandQos=" + grantedQos + "\nmsg=" + msg
                        + "\n\n");
                if (listener != null) {
                    listener.onSubscribeFail(reconnect, topic, grantedQos, msg);
                }
                if (sSubscribeListener != null) {
                    sSubscribeListener.onSubscribeFail(topic, grantedQos, msg);
                }
            }

            @Override
            public void onUnsubscribe(boolean reconnect, String[] topics, String msg) {
                NetLogger.i(TAG, "MQTTSDK onUnsubscribe");
                if (listener != null) {
                    listener.onUnsubscribe(reconnect, topics, msg);
                }
            }
        }, null);
    }

    /**
     * Requests the connection-level signature: topic is null and username is prefix + bid + "|" +
     * SDKUtils.getM2 value. A failure after all retries is ignored, so in that case no connection
     * is opened by this path.
     */
    private static void initRequestUserSign(Context context, final String bid) {
        String username = MQTT_APP_KEY_WITH_SEPARATOR + bid + "|" + SDKUtils.getM2(sAppContext);
        requestSign(username, null, REQUEST_SIGN_MAX_COUNT, new OnRequestSignListener() {
            @Override
            public void onRequestSignSuc(SignData signData) {
                synchronized (MqttManager.class) {
                    // Connects only when the helper exists, is not yet connected and no earlier
                    // connect() returned 0. This guard stops concurrent signature replies from
                    // each opening a connection.
                    if (sMqttHelper != null && !sMqttHelper.isConnected(sAppContext)) {
                        if (!sMqttDoConnect) {
                            NetLogger.i(TAG, "MQTTSDK connect. \nappKey= " + signData.getAppkey()
                                    + "\nusername=" + signData.getUsername()
                                    + "\nrandom=" + signData.getRandom()
                                    + "\n\n");
                            int ret = sMqttHelper.connect(sAppContext, signData.getAppkey(), signData.getUsername(),
                                    signData.getUserSign(), String.valueOf(signData.getRandom()));

                            if (ret == 0) {
                                sMqttDoConnect = true;
                            }
                        } else {
                            NetLogger.i(TAG, "MQTTSDK not connected. already do connect.");
                        }

                    }
                    if (sUserSignData == null) {
                        sUserSignData = signData;
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    /**
     * Registers interest in a topic and increments its reference count. If the pre-connect map
     * already holds a subscribed, signed entry and a user signature exists, that signature is
     * copied into sDataMap and no request is made. Otherwise a sign request is sent only if the
     * entry is not yet subscribed or has no signature, so repeat calls just raise subCount.
     */
    public synchronized static void requestSignAndSubcribeTopic(String bid, String topic) {
        String username = MQTT_APP_KEY_WITH_SEPARATOR + bid + "|" + SDKUtils.getM2(sAppContext);
        topic = MQTT_APP_KEY_WITH_SEPARATOR + bid + "|" + topic;

        NetLogger.i(TAG, "MQTTSDK requestSignAndSubcribeTopic. \n appId= " + bid
                + "\nusername=" + username + "\ntopic=" + topic + "\n\n");


        // 针对预连接的能复用，这里就不需要需要单独请求了
        ItemData preItemData = sPreConnectDataMap.get(topic);
        if (preItemData != null && preItemData.isSubcribe && preItemData.signData != null && sUserSignData != null) {
            ItemData itemData = sDataMap.get(topic);
            if (itemData == null) {
                itemData = new ItemData();
                itemData.isSubcribe = true;
                itemData.signData = preItemData.signData;
                itemData.subCount = 1;

                sDataMap.put(topic, itemData);
            } else {
                itemData.isSubcribe = true;
                itemData.signData = preItemData.signData;
                itemData.subCount++;
            }
            return;
        }


        ItemData itemData = sDataMap.get(topic);
        if (itemData == null) {
            itemData = new ItemData();
            itemData.isSubcribe = false;
            itemData.subCount = 1;
            sDataMap.put(topic, itemData);
        } else {
            itemData.subCount++;
        }
        if (!itemData.isSubcribe || itemData.signData == null) {
            requestSignAndSubcribeTopicInternal(username, topic, false, null);
        }
    }

    /**
     * Same key building as requestSignAndSubcribeTopic, but the entry lives in sPreConnectDataMap
     * and the given listener replaces the shared one. Unless the topic is already subscribed and
     * signed, it always sends a new sign request, even if an entry already exists.
     */
    public synchronized static void preRequestSignAndSubcribeTopic(String bid, String topic, onSubscribeListener subscribeListener) {
        sSubscribeListener = subscribeListener;

        String username = MQTT_APP_KEY_WITH_SEPARATOR + bid + "|" + SDKUtils.getM2(sAppContext);
        topic = MQTT_APP_KEY_WITH_SEPARATOR + bid + "|" + topic;

        NetLogger.i(TAG, "MQTTSDK preRequestSignAndSubcribeTopic. \n appId= " + bid
                + "\nusername=" + username + "\ntopic=" + topic + "\n\n");

        ItemData preItemData = sPreConnectDataMap.get(topic);
        // Already subscribed: the listener gets an immediate success with QoS -1 in place of a
        // granted QoS, and no request is made.
        if (preItemData != null && preItemData.isSubcribe && preItemData.signData != null && sUserSignData != null) {
            // 订阅成功的回调
            if (subscribeListener != null) {
                NetLogger.i(TAG, "MQTTSDK preRequestSignAndSubcribeTopic, has PreConnect and onSubscribeSucc. " +
                        "\n appId= " + bid + "\nusername=" + username + "\ntopic=" + topic + "\n\n");
                subscribeListener.onSubscribeSucc(topic, -1);
            }
            return;
        }

        ItemData itemData = sPreConnectDataMap.get(topic);
        if (itemData == null) {
            itemData = new ItemData();
            itemData.isSubcribe = false;
            itemData.subCount = 1;

            sPreConnectDataMap.put(topic, itemData);
        } else {
            itemData.subCount++;
        }

        requestSignAndSubcribeTopicInternal(username, topic, true, subscribeListener);

    }

    /**
     * On signature success it connects if needed, caches the signature on the entry of the chosen
     * map, then subscribes right away if the connection is up. If the connection is not up, the
     * listener gets a failure with QoS -1. A sign failure after all retries is also reported to
     * the listener with QoS -1.
     */
    private synchronized static void requestSignAndSubcribeTopicInternal(String username, final String topic, final boolean isPreconnect,
                                                                         final onSubscribeListener subscribeListener) {
        final String tagIsPreConnect = isPreconnect ? "[pre connect] " : "";
        requestSign(username, topic, REQUEST_SIGN_MAX_COUNT, new OnRequestSignListener() {
            @Override
            public void onRequestSignSuc(SignData signData) {
                synchronized (MqttManager.class) {
                    if (sMqttHelper != null && !sMqttHelper.isConnected(sAppContext)) {
                        if (!sMqttDoConnect) {
                            NetLogger.i(TAG, tagIsPreConnect + "MQTTSDK connect. \nappKey= "
                                    + signData.getAppkey() + "\nusername=" + signData.getUsername()
                                    + "\nrandom=" + signData.getRandom()
                                    + "\n\n");
                            int ret = sMqttHelper.connect(sAppContext, signData.getAppkey(), signData.getUsername(),
                                    signData.getUserSign(), String.valueOf(signData.getRandom()));

                            if (ret == 0) {
                                sMqttDoConnect = true;
                            }
                        } else {
                            NetLogger.i(TAG, tagIsPreConnect + " MQTTSDK not connected. already do connect.");
                        }
                    }

                    if (sUserSignData == null) {
                        sUserSignData = signData;
                    }

                    // The entry may have been cleared by destory while the request was in flight;
                    // in that case the signature is not cached, but subscribing still goes ahead.
                    ItemData itemData = isPreconnect ? sPreConnectDataMap.get(topic) : sDataMap.get(topic);
                    if (itemData != null) {
                        itemData.signData = signData;
                    }

                    if (sMqttHelper != null && sMqttHelper.isConnected(sAppContext)) {
                        // A subscribe needs both the signed topic and the ACL signature; if either
                        // is missing the reply is only logged.
                        if (TextUtils.isEmpty(signData.getTopic()) || TextUtils.isEmpty(signData.getAclSign())) {
                            NetLogger.e(TAG, tagIsPreConnect + "requestSign data invalid=" + signData.toString());
                        } else {
                            String finalTopic = MQTT_APP_KEY_WITH_SEPARATOR + signData.getTopic();
                            NetLogger.i(TAG, tagIsPreConnect + "MQTTSDK subscribe. \ntopic= " + finalTopic
                                    + "\naclSign=" + signData.getAclSign()
                                    + "\nrandom=" + signData.getRandom());

                            sMqttHelper.subscribe(sAppContext, finalTopic, mqtt_qos, signData.getAclSign(), String.valueOf(signData.getRandom()));
                        }
                    } else {
                        //请求签名时还未建立mqtt链接，待onConnectComplete时再进行订阅
                        NetLogger.w(TAG, tagIsPreConnect + "MQTTSDK not conected!");
                        if (subscribeListener != null) {
                            subscribeListener.onSubscribeFail(topic, -1, "requestSignAndSubcribeTopicInternal failed, MQTTSDK not conected!");
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (subscribeListener != null) {
                    subscribeListener.onSubscribeFail(topic, -1, "MqttManager requestSign failed, msg: " + msg);
                }
            }
        });

    }

    /**
     * Asks NetServerApi for a signature and retries on failure with exponential backoff. With the
     * max of 3 the waits are 500*2^(3-2)=1000 ms, then 500*2^(3-1)=2000 ms, and the third failure
     * reaches listener.onFailed. The sleep blocks whichever thread delivers the failure callback.
     */
    private static synchronized void requestSign(final String username, final String topic, final int retry, final OnRequestSignListener listener) {
        NetLogger.i(TAG, "username=" + username + " topic=" + topic + " retryCount=" + retry);
        NetServerApi.getSign(sAppContext, MQTT_APP_KEY, username, topic, new ResultCallback<SignData>() {

            @Override
            public void onSuccess(SignData signData) {
                NetLogger.i(TAG, "requestSign /SdkAuth/getSign respond: " + signData.toString());
                // Normalises the reply in place: removes the first "videocloud/" from username and
                // topic, then URL-safe Base64-decodes both signatures. If a step throws, the
                // exception is logged and the partly converted data is still passed to the
                // listener.
                try {
                    if (!TextUtils.isEmpty(signData.getUsername())) {
                        signData.setUsername(signData.getUsername().replaceFirst("videocloud/", ""));
                    }

                    if (!TextUtils.isEmpty(signData.getTopic())) {
                        signData.setTopic(signData.getTopic().replaceFirst("videocloud/", ""));
                    }

                    if (!TextUtils.isEmpty(signData.getAclSign())) {
                        signData.setAclSign(new String(Base64.decode(signData.getAclSign(), Base64.URL_SAFE)));
                    }

                    if (!TextUtils.isEmpty(signData.getUserSign())) {
                        signData.setUserSign(new String(Base64.decode(signData.getUserSign(), Base64.URL_SAFE)));
                    }

                } catch (Exception e) {
                    NetLogger.e(TAG, e.getMessage());
                }

                NetLogger.i(TAG, "requestSign after decode base64: " + signData.toString());

                if (listener != null) {
                    listener.onRequestSignSuc(signData);
                }
            }

            @Override
            public void onFailed(int code, String msg) {

                NetLogger.e(TAG, "requestSign /SdkAuth/getSign failed. " + code + " " + msg);
                // retry counts the attempts left including this one, so retry 1 means no more
                // retries.
                if (retry > 1) {
                    int curRetry = retry;
                    curRetry--;
                    long sleep = (long) (500 * (Math.pow(2, REQUEST_SIGN_MAX_COUNT - curRetry)));
                    try {
                        Thread.sleep(sleep);
                        requestSign(username, topic, curRetry, listener);
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "requestSign thread sleep exception = " + (e != null ? e.getMessage() : ""));
                    }
                } else if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Internal callback for requestSign: success gets the normalised SignData, and failure comes
     * only after all retries are used up.
     */
    interface OnRequestSignListener {
        void onRequestSignSuc(NetServerApi.SignData signData);

        void onFailed(int code, String msg);
    }

    /**
     * Per-topic state shared by both maps. subCount counts the register calls, and isSubcribe is
     * set only by the broker's subscribe success or by reuse of a subscribed pre-connect entry.
     */
    private static class ItemData {
        boolean isSubcribe;
        SignData signData;
        int subCount;
    }

}
