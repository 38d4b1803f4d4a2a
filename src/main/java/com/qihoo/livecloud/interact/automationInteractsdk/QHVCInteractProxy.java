/*
 * Runs the interactive engine's lifecycle on its own foreground HandlerThread. Each public method
 * packs its arguments into a Message and posts it, and WorkerThreadHandler unpacks each message
 * into the matching private do method. Messages run one at a time in posting order, so callers set
 * the order of load, config, preview, join, leave and exit by the order of their calls.
 * mHandlerLock guards mWorkerHandler, which doExit clears on the worker thread while other threads
 * may be posting. The engine is static and shared by every proxy instance.
 */
package com.qihoo.livecloud.interact.automationInteractsdk;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalAudioCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCInteractProxy {

    /**
     * CURR_VIDEO_CAPTURE is fixed to RECORD_GPU, so setVideoCapture selects SURFACE_TEXTURE and
     * doConfigEngine may turn on the hardware encoder.
     */
    public enum VideoCapture {
        RECORD_ONPREVIEWFRAME,
        RECORD_GPU,
        RECORD_GPU_READPIXELS
    }

    private static final String TAG = QHVCInteractiveAutomation.TAG + "_"
            + QHVCInteractProxy.class.getSimpleName();
    // 工作线程消息类型
    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010;
    private static final int ACTION_WORKER_LOAD_ENGINE = ACTION_WORKER_THREAD_QUIT + 1;
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = ACTION_WORKER_JOIN_CHANNEL + 1;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0X2012;
    private static final int ACTION_WORKER_PREVIEW = ACTION_WORKER_CONFIG_ENGINE + 2;

    public static final VideoCapture CURR_VIDEO_CAPTURE = VideoCapture.RECORD_GPU;

    /**
     * The engine is static, so every proxy shares it. The constructor creates it only when it is
     * null, and doExit destroys it and sets it to null, which any other proxy then sees too.
     */
    private static QHVCInteractiveKit mInteractEngine;

    private int talkType;

    /**
     * When true, doLoadEngine opens data collection and doConfigEngine attaches the engine's video
     * source.
     */
    private boolean mUserVideoCapture;

    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private WorkerThreadHandler mWorkerHandler;
    /**
     * Option values collect here from each loadEngine call, with later keys overwriting earlier
     * ones, and are never cleared. They are merged on the calling thread before the message is
     * posted, so the later config and preview steps see them.
     */
    private Map<String, String> mOption;
    private int mChannelNo = 0;
    private QHVCInteractiveVideoSourceEvent mVideoSource;

    private OnExitLister mOnExitLister;
    public interface OnExitLister{
        public void onExit();
    }

    public QHVCInteractProxy() {
        mOption = new HashMap<String, String>();

        // start message thread
        HandlerThread threadHandler = new HandlerThread("QHVCInteractEventThread", Process.THREAD_PRIORITY_FOREGROUND);
        threadHandler.start();
        Looper workerLooper = threadHandler.getLooper();
        mWorkerHandler = new WorkerThreadHandler(workerLooper, this);

        if (mInteractEngine == null) {
            mInteractEngine = new QHVCInteractiveKit();
        }
    }

    public void setOnExitListener(OnExitLister ll){
        mOnExitLister = ll;
    }

    public void setTalkType(int talkType) {
        this.talkType = talkType;
    }

    /**
     * Unlike most setters here, this one runs immediately on the caller's thread and also writes
     * the value into the shared config.
     */
    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
        QHLiveCloudConfig.getInstance().setChannelNo(mChannelNo);
    }

    /**
     * Builds the path to rtc.log under a hostinLog folder in external storage, creating the folder
     * and an empty file when they are missing. If creating the file fails, the error is printed
     * and the path is still returned.
     */
    private String getLogPath() {
        String mDir = Environment.getExternalStorageDirectory()+ File.separator + "hostinLog";
        File file = new File(mDir);
        File file2 = new File(mDir + File.separator + "rtc.log");

        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mDir + File.separator + "rtc.log";
    }

    /**
     * Does nothing unless user video capture is on. Otherwise it attaches the engine's video
     * source and sets its transfer mode from CURR_VIDEO_CAPTURE.
     */
    private void setVideoCapture() {
        if (mUserVideoCapture) {
            if (mInteractEngine != null) {
                mVideoSource = mInteractEngine.getVideoSourceEvent();
                if (mVideoSource != null) {
                    mVideoSource.attach();

                    // RECORD_GPU selects texture transfer. Both other capture modes fall back to
                    // raw frame data.
                    if (CURR_VIDEO_CAPTURE == VideoCapture.RECORD_GPU) {
                        mVideoSource.setVideoTransMode(QHVCInteractiveVideoSourceEvent.VideoTransMode.SURFACE_TEXTURE);
                    } else if (CURR_VIDEO_CAPTURE == VideoCapture.RECORD_GPU_READPIXELS) {
                        mVideoSource.setVideoTransMode(QHVCInteractiveVideoSourceEvent.VideoTransMode.VIDEO_FRAME_DATA);
                    } else {
                        mVideoSource.setVideoTransMode(QHVCInteractiveVideoSourceEvent.VideoTransMode.VIDEO_FRAME_DATA);
                    }
                }
            }
        }
    }

    public QHVCInteractiveKit getInteractEngine() {
        return mInteractEngine;
    }

    public void setPublicServiceInfo(String remmortserver, String nm_port, String _request_url, String httpToken, Map<String, String> extra) {
        mInteractEngine.setPublicServiceInfo(remmortserver, nm_port, _request_url, httpToken, extra);
    }

    public final void loadEngine(String appID, String channelID, String uid, Map<String, String> extra, QHVCInteractiveEventHandler handler) {
        InteractLogger.v(TAG, TAG + ", worker thread loadEngine " + appID + " " + channelID);

        // Options are merged before posting so that a configEngine call posted after this one sees
        // the video flag.
        if (extra != null) {
            mOption.putAll(extra);
        }

        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_WORKER_LOAD_ENGINE;
                // The element order must match the casts in handleMessage: appID, channelID, uid,
                // extra, handler.
                msg.obj = new Object[]{appID, channelID,  uid, extra, handler};
                mWorkerHandler.sendMessage(msg);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private final void doLoadEngine(String appID, String channelID, String uid, Map<String, String> extra, QHVCInteractiveEventHandler handler) {
        InteractLogger.d(TAG, TAG + ", worker thread doLoadEngine " + appID + " " + channelID );
        if (mUserVideoCapture) {
            mInteractEngine.openCollectingData();
        }
        int res = mInteractEngine.loadEngine(appID, channelID,  uid, extra, handler);
        // A negative result is only logged. Config and join messages already queued still run
        // afterwards.
        if (res < 0) {
            InteractLogger.d(TAG, "loadEngine failed, err: " + res);
        }
    }

    public final void configEngine(int role, int profile, int mode) {
        InteractLogger.v(TAG, "configEngine() - worker thread asynchronously " + role + " " + profile);

        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                Message envMsg = new Message();
                envMsg.what = ACTION_WORKER_CONFIG_ENGINE;
                envMsg.obj = new Object[]{role, profile, mode};
                mWorkerHandler.sendMessage(envMsg);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private final void doConfigEngine(int role, int profile, int mode) {
        InteractLogger.d(TAG, "doConfigEngine() - worker thread asynchronously " + role + " " + profile);

        // The channel profile comes from the talkType field rather than a parameter, so
        // setTalkType must be called before configEngine's message is handled.
        mInteractEngine.setChannelProfile(talkType);

        setVideoCapture();

        if (!TextUtils.equals(mOption.get(IQHVCInteractiveAutomation.OPTION_KEY_ENABLE_VIDEO), "true")) {
            mInteractEngine.disableVideo();
        } else {
            mInteractEngine.enableVideo();
        }

        // A log file is set only when logging is enabled globally; otherwise getLogPath is not
        // called and no folder is created.
        if (Logger.LOG_ENABLE) {
            mInteractEngine.setLogFile(getLogPath());
        }

        if (CURR_VIDEO_CAPTURE == VideoCapture.RECORD_GPU) {
            // The hardware encoder is requested only on API level 20 and above, since the check is
            // greater than KITKAT (19).
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mInteractEngine.useHardwareEncoder(true);
            }
        }

        // Only mode 1 enables swapping; 0, 2 or any other value leaves it off.
        boolean swap = (mode == 1) ? true : false;

        mInteractEngine.setVideoProfile(profile, swap);

        mInteractEngine.setClientRole(role);
    }

    public final void joinChannel() {
        InteractLogger.v(TAG, "joinChannel() - worker thread asynchronously.");

        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_WORKER_JOIN_CHANNEL;
                mWorkerHandler.sendMessage(msg);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private final void doJoinChannel() {
        InteractLogger.d(TAG, "doJoinChannel() - worker thread asynchronously.");

        int res = mInteractEngine.joinChannel();
        if (res < 0) {
            InteractLogger.d(TAG, "加入频道失败， result: " + res);
        }
    }

    public final void leaveChannel(String channel) {
        InteractLogger.v(TAG, TAG + ":  leaveChannel() - worker thread asynchronously " + channel);

        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_WORKER_LEAVE_CHANNEL;
                msg.obj = channel;
                mWorkerHandler.sendMessage(msg);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private final void doLeaveChannel(String channel) {
        InteractLogger.d(TAG, TAG + ":  doLeaveChannel() - worker thread asynchronously " + channel);

        // If the engine is already gone, for example after exit, the log shows -1 instead of a
        // call result.
        int ret = -1;
        if (mInteractEngine != null) {
            ret = mInteractEngine.leaveChannel();
        }

        InteractLogger.d(TAG, TAG + ": rowan, WorkerThread leaveChannel() ," +
                        " channel: " + channel + " ret=" + ret);

    }

    /**
     * This call is not posted: it runs on the caller's thread, and the lock only keeps it from
     * overlapping other lock holders.
     */
    public final void setLocalAudioFrameCallback(QHVCInteractiveLocalAudioCallback callback){
        mHandlerLock.lock();

        try {
            if (mInteractEngine != null) {
                mInteractEngine.setLocalAudioFrameCallback(callback);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Messages posted before this quit message still run first, because the queue is processed in
     * order.
     */
    public final void exit() {
        InteractLogger.v(TAG, TAG + ":  exit() - worker thread asynchronously...");
        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private final void doExit() {
        InteractLogger.d(TAG, TAG + ":  doExit() - worker thread asynchronously...");

        // This runs on the worker thread itself. Quitting the looper drops any messages still
        // queued, and release stops any message already being delivered from reaching this proxy.
        // Clearing mWorkerHandler under the lock turns later public calls into no-ops.
        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                mWorkerHandler.getLooper().quit();
                mWorkerHandler.release();
                mWorkerHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        // The video source is detached before the engine is destroyed, because the source was
        // obtained from that engine.
        if (mVideoSource != null) {
            mVideoSource.detach();
            mVideoSource = null;
        }

        if (mInteractEngine != null) {
            mInteractEngine.destroy();
            mInteractEngine = null;
        }

        // The listener is called on the worker thread, after the engine has been destroyed.
        if(mOnExitLister!=null) {
            InteractLogger.d(TAG, TAG + ": start mWorkerEvent.onExit()...");
            mOnExitLister.onExit();
        }

        InteractLogger.d(TAG, TAG + ": rowan, WorkerThead exit()...");

    }

    public final void preview(boolean start, View view, String uid) {
        InteractLogger.v(TAG, "preview() - worker thread asynchronously " + start + " " + view + " " + uid);

        mHandlerLock.lock();
        try {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_WORKER_PREVIEW;
                msg.obj = new Object[]{start, view, uid};
                mWorkerHandler.sendMessage(msg);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * This method is public, so a direct call runs on the caller's thread instead of the worker
     * thread.
     */
    public final void doPreview(boolean start, View view, String uid) {

        if (start) {

            // The local view is bound only when video is enabled, but preview is started in either
            // case.
            if (TextUtils.equals(mOption.get(IQHVCInteractiveAutomation.OPTION_KEY_ENABLE_VIDEO), "true")) {

                mInteractEngine.setupLocalVideo(view, 1, uid);
            }

            int ret = mInteractEngine.startPreview();

            InteractLogger.d(TAG, "interact engine start preview ret=" + ret);
        } else {
            if (mInteractEngine != null) {
                mInteractEngine.stopPreview();
            }
        }
    }

    /**
     * The handler is static and holds an explicit reference to the proxy, which release clears.
     */
    private static final class WorkerThreadHandler extends Handler {
        private QHVCInteractProxy mQHVCInteractProxy;

        public WorkerThreadHandler(Looper looper, QHVCInteractProxy t) {
            super(looper);
            this.mQHVCInteractProxy = t;
        }

        public void release() {
            mQHVCInteractProxy = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once released, any messages that still arrive are logged and ignored.
            if (mQHVCInteractProxy == null) {
                InteractLogger.d(TAG, "handler is already released! " + msg.what);
                return;
            }

            switch (msg.what) {
                // The Integer and Boolean casts unbox the values that the posting methods
                // autoboxed into the Object array.
                case ACTION_WORKER_CONFIG_ENGINE: {
                    Object[] config = (Object[]) msg.obj;
                    mQHVCInteractProxy.doConfigEngine((Integer) config[0], (Integer) config[1], (Integer) config[2]);
                }
                break;
                case ACTION_WORKER_LOAD_ENGINE: {
                    Object[] engine = (Object[]) msg.obj;
                    mQHVCInteractProxy.doLoadEngine((String) engine[0], (String) engine[1], (String) engine[2],
                            (Map<String, String>) engine[3],
                            (QHVCInteractiveEventHandler) engine[4]);
                }
                break;
                case ACTION_WORKER_THREAD_QUIT: {
                    mQHVCInteractProxy.doExit();
                }
                break;
                case ACTION_WORKER_JOIN_CHANNEL: {
                    mQHVCInteractProxy.doJoinChannel();
                }
                break;
                case ACTION_WORKER_LEAVE_CHANNEL: {
                    String channel = (String) msg.obj;
                    mQHVCInteractProxy.doLeaveChannel(channel);
                }
                break;
                case ACTION_WORKER_PREVIEW: {
                    Object[] preview = (Object[]) msg.obj;
                    mQHVCInteractProxy.doPreview((Boolean) preview[0], (View) preview[1], (String) preview[2]);
                }
                break;
                default:
                    break;
            }
        }
    }


}
