/*
 * Public face of the automation SDK. Every call is forwarded to the
 * QHVCInteractiveAutomationManager created with this instance. The listener interfaces declared
 * here carry signaling messages, conversation events and volume reports back to the app. After
 * release the manager is null, so the forwarding methods do nothing and those returning int give
 * -1.
 */
package com.qihoo.livecloud.interact.automationInteractsdk;

import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalAudioCallback;

import java.util.Map;

/**
 * 自动化互动 SDK 对外接口实现
 */

public class QHVCInteractiveAutomation implements IQHVCInteractiveAutomation {

    public static final String MODEL_NAME = "rtcsdk";

    /**
     * QHVCInteractProxy also uses this tag as the prefix of its own tag.
     */
    public static final String TAG = QHVCInteractiveAutomation.class.getSimpleName();

    /**
     * The manager is created with the instance and set to null only by release.
     */
    private QHVCInteractiveAutomationManager manager = new QHVCInteractiveAutomationManager();

    /* 用于回调消息到应用层 */
    public interface OnSendingSignalingMessageListener {
        int onSendingSignalingMessage(String cmdStatus, String cmdData);

    }

    /* 用于回调onEvent信息到应用层 */
    public interface OnEventListener {
        void onStartAutomaticConversation();

        void onStopAutomaticConversation();

        void onError(int type, int errorCode);

        View onCreateViewWithUid(String userId);

        void onRemoveViewWithUid(String userId);

        void onUserJoined(String userId, int talkType);
    }

    /* 用于回调AudioVolumeIndication消息到应用层 */
    public interface OnAudioVolumeIndicationListener {
        /** 回调音量大小
         *
         * @param speakers   各用户的音量信息，见 {@link QHVCInteractiveEventHandler.AudioVolumeInfo}
         *
         * @param totalVolume 混合音量
         */
        void onAudioVolumeIndication(QHVCInteractiveEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    }

    /**
     * 设置信令消息回调
     */
    public void setOnSendingSignalingMessageListener(OnSendingSignalingMessageListener ll) {
        if (manager != null) {
            // The manager stores this listener under the name setOnLongLivedListener.
            manager.setOnLongLivedListener(ll);
        }
    }

    /**
     * 设置音量回调
     */
    public void setOnAudioVolumeIndicationListener(OnAudioVolumeIndicationListener ll) {
        if (manager != null) {
            manager.setOnAudioVolumeIndicationListener(ll);
        }
    }

    /**
     * 设置公共服务信息
     *
     * @param remoteAddr  服务地址
     * @param port        端口号
     * @param request_url 请求地址
     * @param auth        auth token
     * @param extra       other args
     */
    public void setPublicServiceInfo(String remoteAddr, String port, String request_url,
                                              String auth, Map<String, String> extra) {
        if (manager != null) {
            manager.setPublicServiceInfo(remoteAddr, port, request_url, auth, extra);
        }
    }

    /**
     * 启动自动化开关 同时启动频道
     *
     * @param channelNo        频道
     * @param talkRole         主叫方角色
     * @param uid              业务uid
     * @param appID            分配的 appkey
     * @param token            appID，channelNo 生成的token
     * @param extra            options
     * @param onEventListener 通知事件流
     * @return 结果，已释放时返回 -1
     */
    public  int startAutomaticConversation(String channelNo, int talkRole, String uid,
                                           String appID, String token,
                                           Map<String, String> extra, OnEventListener onEventListener) {
        if (null != manager) {
            // The result is the manager's return value; -1 is returned here only when release has
            // already run.
            return manager.startAutomaticConversation(channelNo, talkRole, uid, appID, token, extra, onEventListener);
        }
        return -1;
    }

    /**
     * 设置本地声音采集回调
     * @param callback 回调
     * @return 0 成功，-1 无可用代理
     */
    public int setLocalAudioFrameCallback(QHVCInteractiveLocalAudioCallback callback) {
        QHVCInteractProxy proxy = getInteractProxy();
        // The proxy is null after release, or whenever the manager has no proxy, and in that case
        // the callback is not registered.
        if (proxy == null){
            return  -1;
        }
        // The proxy sets the callback immediately under its lock instead of posting it to the
        // worker thread.
        proxy.setLocalAudioFrameCallback(callback);
        return 0;
    }

    public QHVCInteractProxy getInteractProxy(){
        if (manager != null) {
            return manager.getInteractProxy();
        }
        return null;
    }
    /**
     * 向观众端投递信令信息
     *
     * @param msg 序列化的消息体
     */
    public void receiveSignalingMessages(String msg) {
        if (manager != null) {
            // The message is passed on as given; when the instance has been released it is
            // silently dropped.
            manager.receiveSignalingMessages(msg);
        }
    }

    /**
     * 关闭自动化开关， 同时退出频道
     *
     * @return 关闭结果，已释放时返回 -1
     */
    public int stopAutomaticConversation() {
        if (manager != null) {
            // The result is the manager's return value; -1 is returned here only when the instance
            // has been released.
            return manager.stopAutomaticConversation();
        }
        return -1;
    }

    public void release() {
        // A second call does nothing, because the manager has already been set to null.
        if (manager != null) {
            manager.release();
            manager = null;
        }
    }
}
