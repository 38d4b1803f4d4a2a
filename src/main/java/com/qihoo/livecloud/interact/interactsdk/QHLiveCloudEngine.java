/*
 * Builds the vendor engine for an interactive session and hands out the matching external video
 * source, both through one shared instance. createHostInEngine reads the vendor and app id from
 * QHLiveCloudConfig, builds the agora, zego or juphoon engine and keeps it in mHostInEngine.
 * getCurrVideoSource then reads that engine or the stored agora source, so it has to follow a
 * successful create. releaseHostInEngine only drops these references.
 */
package com.qihoo.livecloud.interact.interactsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.interact.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.interact.sdk.agora.QHLiveCloudVideoSourceForAgora;
import com.qihoo.livecloud.interact.sdk.oldjuphoon.QHLiveCloudUseOldJuphoon;
import com.qihoo.livecloud.interact.sdk.zego.QHLiveCloudUseZego;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.tools.Version;

/**
 * 根据调度得到的服务商创建对应的HostInEngine及外部采集视频源
 */
public class QHLiveCloudEngine {

    /**
     * Holds the last engine built. The Qlive branch and unknown vendors leave it unchanged, so
     * createHostInEngine then returns whatever an earlier call stored, or null.
     */
    private QHLiveCloudInteractEngine mHostInEngine;

    private boolean mUseExternalRender = false;

    private boolean mUserVideoCapture;

    /**
     * Set only by the agora branch and only with external capture. It is also what
     * getCurrVideoSource returns for vendors that match none of its branches.
     */
    private QHVCInteractiveVideoSourceEvent mAgoraVideoSource;

    /**
     * Refetched from the zego engine on each getCurrVideoSource call.
     */
    private QHVCInteractiveVideoSourceEvent mZegoVideoSource;

    private final static String VERSION = "0.0.0.0";
    
    private static class QHLiveCloudEngineHolder {
        private static QHLiveCloudEngine instance = new QHLiveCloudEngine();
    }

    public static QHLiveCloudEngine getInstance() {
        return QHLiveCloudEngineHolder.instance;
    }

    private QHLiveCloudEngine() {

    }

    /**
     * Only clears references; the engine's destroy is not called here.
     */
    public void releaseHostInEngine() {
        mHostInEngine = null;
        mAgoraVideoSource = null;
        mZegoVideoSource = null;
    }

    /**
     * 创建HostInEngine
     *
     * @param context
     * @param useExternalVideo 是否使用外部采集
     * @param useExternalRender 是否使用外部渲染
     * @param callback
     * @param qos
     * @param channelId
     * @return 创建的engine，vendor或appId为空时返回null
     */
    public QHLiveCloudInteractEngine createHostInEngine(Context context, boolean useExternalVideo, boolean useExternalRender, QHVCInteractiveEventHandler callback, QHLCQOSStats qos, String channelId) {
        // Stored before the vendor checks, so the flags change even when this returns null.
        mUserVideoCapture = useExternalVideo;
        mUseExternalRender = useExternalRender;
        //在创建前，检测使用的方法与sdk是否匹配
        Version.check("2.0.3.0");
        String vendor = QHLiveCloudConfig.getInstance().getVendor();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        // TextUtils.isEmpty treats null and "" alike, so an unset vendor and a blank one both end
        // here.
        if (TextUtils.isEmpty(vendor)) {
            InteractLogger.e("LiveCloudInteract", "Error! vendor is null, maybe you invoke schedule first!");
            return null;
        } else if (TextUtils.isEmpty(appId)) {
            InteractLogger.e("LiveCloudInteract", "Error! appId is null when create HostInEngine, maybe you invoke schedule first!");
            return null;
        } else {
            // equals is case-sensitive: "Agora" skips this branch, matches no other, and so
            // returns the previous engine.
            if (vendor.equals("agora")) {
                mHostInEngine = new QHLiveCloudUseAgora(context, appId, mUseExternalRender, callback, qos);
                // The Agora source wraps this engine's RtcEngine and is only built with external
                // capture. Without it, mAgoraVideoSource is null.
                if (useExternalVideo) {
                    mAgoraVideoSource = new QHLiveCloudVideoSourceForAgora(((QHLiveCloudUseAgora) mHostInEngine).getRtcEngine());
                } else {
                    mAgoraVideoSource = null;
                }
                InteractLogger.i("LiveCloudInteract", "Used agora vendor!!");
            } else if (vendor.equalsIgnoreCase("Qlive")) {
                // Builds no engine; mHostInEngine keeps its earlier value.
                InteractLogger.i("LiveCloudInteract", "Used 360LiveCloud vendor!!");
            } else if (vendor.equals("zego")) {
                String token = QHLiveCloudConfig.getInstance().getToken();
                mHostInEngine = new QHLiveCloudUseZego(context, appId, token, useExternalVideo, mUseExternalRender, callback, qos);
                InteractLogger.i("LiveCloudInteract", "Used zego vendor!!");
            } else if (vendor.equals("juphoon")) {
                String token = QHLiveCloudConfig.getInstance().getToken();
                // Only juphoon receives channelId; the other branches ignore it.
                mHostInEngine = new QHLiveCloudUseOldJuphoon(context, appId, token, useExternalVideo, mUseExternalRender, callback, qos, channelId);
                InteractLogger.i("LiveCloudInteract", "Used oldjuphoon vendor!!");
            }
            return mHostInEngine;
        }
    }

    public QHVCInteractiveVideoSourceEvent getCurrVideoSource() {
        String vendor = QHLiveCloudConfig.getInstance().getVendor();
        if (TextUtils.isEmpty(vendor)) {
            InteractLogger.e("LiveCloudInteract", "Error! createVideoSource fail, isp is null, maybe you invoke schedule first!");
            return null;
        } else {
            // Agora returns the source built at create time, zego asks the engine on each call,
            // Qlive gives null, and any other vendor, juphoon included, falls through to
            // mAgoraVideoSource.
            if (vendor.equals("agora")) {
                return mAgoraVideoSource;
            } else if (vendor.equals("zego")) {
                if (null != mHostInEngine) {
                    // The cast needs mHostInEngine to come from the zego branch; an engine built
                    // for another vendor throws ClassCastException here.
                    mZegoVideoSource = ((QHLiveCloudUseZego) mHostInEngine).getVideoSource();
                } else {
                    // Unlike an empty vendor, a missing engine throws here instead of returning
                    // null.
                    throw new NullPointerException("Error! createVideoSource failed, QHLiveCloudHostInEngine is null, please createHostInEngine first!");
                }
                return mZegoVideoSource;
            } else if (vendor.equalsIgnoreCase("Qlive")) {
                return null;
            }
            return mAgoraVideoSource;
        }
    }

    /**
     * Static, so it can be called before any engine exists; it returns the fixed VERSION string.
     */
    public static String getVersion() {
        return VERSION;
    }
}
