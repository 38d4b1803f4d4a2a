/*
 * Holds the one ZegoAVKit for the process and configures it once. initSDK sets the log path,
 * capture factory, render and audio options, then calls init with the app id and a sign key
 * decoded from the app key. getZegoAVKit and getVideoSource return null before initSDK. uninit
 * releases the kit and drops the singleton, so the next getInstance builds a fresh manager that
 * needs initSDK again.
 */
package com.qihoo.livecloud.interact.sdk.zego;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;

import java.io.File;

public class QHLiveCloudZegoMananger {
    private static QHLiveCloudZegoMananger sInstance = null;
    private final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
    private ZegoAVKit     mZegoAVKit = null;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    private QHLiveCloudZegoMananger() {
    }

    /**
     * Created lazily; the second null check inside the class lock stops two racing threads from
     * each creating an instance.
     */
    public static QHLiveCloudZegoMananger getInstance() {
        if (sInstance == null) {
            synchronized (QHLiveCloudZegoMananger.class) {
                if (sInstance == null) {
                    sInstance = new QHLiveCloudZegoMananger();
                }
            }
        }

        return sInstance;
    }

    public void initSDK(Context appContext, String appId, String appKey, boolean useExternalCapture, boolean useExternalRender) {
        // Runs only while no kit exists, so repeated calls with other arguments do nothing. The
        // kit is assigned first, so if a later step throws, such as Long.parseLong on a
        // non-numeric appId, later calls also skip this block until uninit.
        if (mZegoAVKit == null) {
            mZegoAVKit = new ZegoAVKit();

            String rootPath = LogEntry.getLogDir();
            String logPath = rootPath + "zego_log" + File.separator;
            // When the log directory is null or empty, the fixed path replaces the one built from
            // it.
            if (TextUtils.isEmpty(LogEntry.getLogDir())) {
                logPath = "/sdcard/zegoLog";
            }
            InteractLogger.i("LiveCloudInteract", "zego log save path:" + logPath);
            mZegoAVKit.setLogLevel(appContext, 4, logPath);

            // A video source is created when either external capture or external render is
            // requested; otherwise the factory is cleared and getVideoSource stays null on a new
            // manager.
            if (useExternalCapture || useExternalRender) {
                mVideoSource = new QHLiveCloudVideoSourceForZego();
                mZegoAVKit.setVideoCaptureFactory(mVideoSource);
            } else {
                mZegoAVKit.setVideoCaptureFactory(null);
            }

            byte[] key = getSignKey(appKey);
            long id = Long.parseLong(appId);
            if (useExternalRender) {
                mZegoAVKit.setExternalRender(true);
            }
            ZegoAVKit.setAudioDeviceMode(3);
            audioPreset();
            mZegoAVKit.init(id, key, appContext);
        }
    }

    private void audioPreset() {
        ZegoExtPrepSet prepSet = new ZegoExtPrepSet();
        prepSet.encode = false;
        prepSet.sampleRate = 0;
        prepSet.channel =0;
        prepSet.samples = 0;
        ZegoAVKit.enableAudioPrep2(true,prepSet);
    }

    // The sign key is base64-decoded and RC4-decrypted twice
    public byte[] getSignKey(String signkey) {
        return RC4.decry_RC4_toByte(URLSafeBase64.decode(RC4.decry_RC4(URLSafeBase64.decode(signkey, 2), RC4_KEY), 2), RC4_KEY);
    }

    public ZegoAVKit getZegoAVKit() {
        return mZegoAVKit;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    public void uninit() {
        if (mZegoAVKit != null) {
            try {
                mZegoAVKit.unInit();
            } catch (Exception e) {
                Logger.e("LiveCloudInteract",e.getMessage());
            }
        }
        // The reference is cleared even if unInit threw, so getZegoAVKit returns null afterwards.
        mZegoAVKit = null;
        sInstance = null;
    }
}
