/*
 * Runs the app's voice assistant as a lazily created singleton built on a speech SDK. create()
 * registers for location updates, configures and initialises the SDK, installs one directive
 * callback, fetches the recorder engine and hands a TTS player to the lock-screen traffic manager.
 * The callback and textCommand relay events to observers that ObserverManager stores in
 * mAttachedObservers, keyed by interface class name. Location fixes that move more than 5 km are
 * written into the SDK config as current, home and company addresses. startTalk and cancel drive
 * the recorder, and the SDK's start and stop record events show and hide a progress dialog on the
 * UI thread.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.media.MediaManager;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.navi.AudioPlayerForTTS;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.almefen.q360.netlib.core.QSRConfig;
import com.almefen.q360.netlib.core.QSRManager;
import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.bean.LocationInfo;
import com.almefen.q360.netlib.core.bean.TTSInfo;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.core.ifaces.IRecorderEngineControl;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizerListener;
import com.almefen.q360.netlib.core.media.IMediaController;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.util.Locale;
import java.util.Map;

/**
 * 语音助手
 */
public class VUIManager extends ObserverManager implements IQHLocationListener, ISpeechRecognizerListener {
    private static final String Tag = "MediaVui";

    /**
     * Notified by textCommand before the query reaches the SDK; the mode is -1 when the
     * one-argument overload is used.
     */
    public interface VUIListener {
        void onTextCommand(int i, String str);
    }

    /**
     * Built lazily by showProgressDialog and set back to null on close, so the next show builds a
     * new dialog against the current activity.
     */
    private AlertDialog dialog;

    /**
     * Stays null until create() has run; startTalk and cancel skip the recorder while it is null.
     */
    private IRecorderEngineControl engine;

    /**
     * The last location pushed into the SDK config, not the last one received; it is the reference
     * point for the 5 km check.
     */
    private QHLocation mLatestLocation;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    static volatile VUIManager mInstance;
    private Context mContext = null;
    /**
     * True from SDK init until release(); volatile so threads other than the caller see the
     * change.
     */
    private volatile boolean hasInited = false;

    public static VUIManager getInstance() {
        if (mInstance == null) {
            synchronized (VUIManager.class) {
                if (mInstance == null) {
                    mInstance = new VUIManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Steps run in order: location registration, SDK init, directive callback, then recorder
     * engine and TTS player. Both the engine and the player's media controller are read from the
     * SDK only after init.
     */
    public void create(Context context) {

        mContext = context;

        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);

        // The device verify id becomes the SDK device serial and is logged after init.
        final String imei = DeviceUtils.getVerifyId(mContext);
        // 初始化SDK
        LogPrinter.setDebug(SettingManager.getInstance().getBoolean("DEBUG_NXOS_LOG", false));

        QSRConfig.Builder builder = new QSRConfig.Builder()
                .setAppKey("YOUR_APP_KEY")
                .setIotSecret("YOUR_IOT_SECRET")
                .setDeviceSn(imei)
                .setOption("option")
                .setOpusEncode(true);

        builder.setParameter(100, 2);
        builder.setParameter(102, new CustomConnector());

        builder.setVisibleType(1);
        builder.setRetryCount(5); // 重试次数

        // 8 * 1000 = 8000 ms recording timeout.
        builder.setRecordTimeout(8 * 1000); // 录音超时时间ms
        builder.setVoiceType(0);

        builder.setTTSMode(
                new TTSInfo(2, 7),
                new TTSInfo(1, 7),
                new TTSInfo(0, 7));
        builder.setChatType(1);
        builder.setRecorderMode(1);

        QSRManager.getInstance().init(context, builder.build());
        // Set just after init returns, before the directive callback is registered.
        hasInited = true;

        IOUtils.log(Tag, "nxos inited:" + imei);

        // 注册返回结果回调监听
        initDirectiveCallback();

        engine = QSRManager.getInstance().getRecorderEngine();

        // 设置TTS播放接口
        QLockScreenTrafficManager.getInstance().setTTS(new AudioPlayerForApp());
    }

    /**
     * Undoes create's location registration and callback, and clears the flag read by isInited.
     */
    public void release() {
        IOUtils.log(Tag, " ********* uninit *********");

        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        hasInited = false;
        uninitDirectiveCallback();
    }

    public boolean isInited() {
        return hasInited;
    }

    public void initDirectiveCallback() {
        QSRManager.getInstance().setDirectiveCallback(mDirectiveCallback);
    }

    /**
     * clear() on the SDK manager is the counterpart release() uses for setDirectiveCallback.
     */
    public void uninitDirectiveCallback() {
        QSRManager.getInstance().clear();
    }

    /**
     * Single SDK callback that forwards each event to every observer stored under the
     * IDirectiveCallback class name. A missing or empty map means the event is only logged.
     */
    IDirectiveCallback mDirectiveCallback = new IDirectiveCallback() {
        @Override
        public void onStatusChange(int code) {

            // Status codes are logged only while the debug setting is on; forwarding below happens
            // regardless.
            if (SettingManager.getInstance().getBoolean("DEBUG_NXOS_LOG", false)) {

                IOUtils.log(Tag, "onStatusChange status " + code);

                // Going by the log text, 200 means the recogniser connected and 201 that it
                // disconnected.
                if (code == 200) {
                    IOUtils.log(Tag, "--------> 语音识别连接成功");

                    StringUtils.isBelong("9:00", "21:00");

                } else if (code == 201) {
                    IOUtils.log(Tag, "语音识别已断开");
                    StringUtils.isBelong("9:00", "21:00");
                }
            }

            Map<String, Object> map = mAttachedObservers.get(IDirectiveCallback.class.getName());
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    Class<IDirectiveCallback> callbackClass = IDirectiveCallback.class;
                    Object value = stringObjectEntry.getValue();

                    // isInstance is false for null and for objects of other types, so such entries
                    // are skipped instead of failing the cast.
                    if (callbackClass.isInstance(value)) {
                        IDirectiveCallback cb = callbackClass.cast(value);
                        if (cb != null) {
                            cb.onStatusChange(code);
                        }
                    }
                }
            }
        }

        @Override
        public void onResultDirective(String json) {

            IOUtils.log(Tag, "onResultDirective json:" + json); // 语音命令返回的JSON

            Map<String, Object> map = mAttachedObservers.get(IDirectiveCallback.class.getName());
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    Class<IDirectiveCallback> callbackClass = IDirectiveCallback.class;
                    Object value = stringObjectEntry.getValue();

                    if (callbackClass.isInstance(value)) {
                        IDirectiveCallback cb = callbackClass.cast(value);
                        if (cb != null) {
                            cb.onResultDirective(json);
                        }
                    }
                }
            }

        }

        @Override
        public void onChatText(ChatInfo info) {

            IOUtils.log(Tag, String.format("chat text : %s", info.toString()));

            // Each observer receives the whole ChatInfo, not just this item type.
            int type = info.itemType;

            Map<String, Object> map = mAttachedObservers.get(IDirectiveCallback.class.getName());
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    Class<IDirectiveCallback> callbackClass = IDirectiveCallback.class;
                    Object value = stringObjectEntry.getValue();

                    if (callbackClass.isInstance(value)) {
                        IDirectiveCallback cb = callbackClass.cast(value);
                        if (cb != null) {
                            cb.onChatText(info);
                        }
                    }
                }
            }
        }

        @Override
        public void onException(int code, String msg) {

            // code + "" turns the int into a string for the %s placeholder.
            IOUtils.log(Tag, String.format("onException code %s msg %s", code + "", msg));

            Map<String, Object> map = mAttachedObservers.get(IDirectiveCallback.class.getName());
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    Class<IDirectiveCallback> callbackClass = IDirectiveCallback.class;
                    Object value = stringObjectEntry.getValue();

                    if (callbackClass.isInstance(value)) {
                        IDirectiveCallback cb = callbackClass.cast(value);
                        if (cb != null) {
                            cb.onException(code, msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Drops null fixes. The first fix is always pushed; later ones are pushed only when more than
     * 5000 from the last pushed fix. For example, 4800 returns early and 5200 updates.
     */
    @Override
    public void onReceiveLocation(QHLocation location) {

        if (location == null) return;

        if (mLatestLocation != null) {

            double dis = SpatialDistance.calLineDistance(location.getLatitude(), location.getLongitude(), mLatestLocation.getLatitude(), mLatestLocation.getLongitude());
            if (dis <= 1000 * 5) return;// 5km ;
        }

        IOUtils.log(Tag, "update loc:" + location.getShortAddr());

        // Only pushed fixes replace the reference, so slow drift adds up until it passes 5 km.
        mLatestLocation = location;

        updateLocation(mLatestLocation);
    }

    @Override
    public void onLocationError(int i) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Starts from a copy of the current SDK config and adds up to three LocationInfo entries
     * tagged current_addr, home_addr and company_addr. Coordinates use five decimals with
     * Locale.US so the separator is always a dot, e.g. 39.9042 becomes "39.90420".
     */
    private void updateLocation(QHLocation location) {
        QSRConfig oldConfig = QSRManager.getInstance().getConfig();
        // Before init the SDK has no config, so nothing is written.
        if (oldConfig == null)
            return;

        // Fixed default city, used for home and company only when no location is given.
        String city = "北京市";
        QSRConfig.Builder builder = oldConfig.newBuilder();

        if (location != null) {
            city = location.getCity();
            builder.setLocation(new LocationInfo("current_addr",
                    location.getCity(),
                    String.format(Locale.US, "%.5f", location.getLatitude()),
                    String.format(Locale.US, "%.5f", location.getLongitude()),
                    location.getAddrStr()));
        }

        SearchHistoryItem home = QLockScreenTrafficManager.getInstance().getHome();
        if (home != null) {
            builder.setLocation(
                    new LocationInfo("home_addr",
                            city,
                            String.format(Locale.US, "%.5f", home.lat),
                            String.format(Locale.US, "%.5f", home.lon),
                            home.name));
        }

        SearchHistoryItem company = QLockScreenTrafficManager.getInstance().getCompany();
        if (company != null) {
            builder.setLocation(
                    new LocationInfo("company_addr",
                            city,
                            String.format(Locale.US, "%.5f", company.lat),
                            String.format(Locale.US, "%.5f", company.lon),
                            company.name));
        }

        // The rebuilt config replaces the SDK's config in one call.
        QSRManager.getInstance().setConfig(builder.build());
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The connect runs 1000 ms later, and any exception it throws is printed, not
     * passed on.
     */
    public void connectASR() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    IOUtils.log(Tag, "connectASR");
                    ConnectorHelper.getInstance().connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    public void disconnectASR() {
        IOUtils.log(Tag, "disconnectASR");
        ConnectorHelper.getInstance().disconnect();
    }

    public void textCommand(String str) {
        textCommand(-1, str);
    }

    /**
     * Returns early when StringUtils.isEmpty reports the text empty. Listeners run before the
     * query, inside the same try, so an exception from a listener also skips requestQuery and is
     * only logged.
     */
    public void textCommand(int mode, String str) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        try {
            IOUtils.log(Tag, String.format("MediaManager textCommand: %s", str));

            Map<String, Object> map = mAttachedObservers.get(VUIListener.class.getName());
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    Class<VUIListener> listenerClass = VUIListener.class;
                    Object value = stringObjectEntry.getValue();

                    if (listenerClass.isInstance(value)) {
                        VUIListener cb = listenerClass.cast(value);
                        if (cb != null) {
                            cb.onTextCommand(mode, str);
                        }
                    }
                }
            }

            QSRManager.getInstance().getTextCommand().requestQuery(str);
        } catch (Exception e) {
            IOUtils.log(Tag,e.getMessage());
        }
    }

    /**
     * Time in ms of the latest startTalk call.
     */
    private long reqtime;

    /**
     * 语音开始
     */
    public void startTalk(View view) {
        // When the SDK is not connected, a toast is shown on the current activity and recording
        // does not start.
        if (!QSRManager.getInstance().isConnected()) {
            Toast.makeText(Host.getCurrentActivity(), "sdk连接断开，请查看网络", Toast.LENGTH_SHORT).show();
            return;
        }

        reqtime = System.currentTimeMillis();

        if (engine != null) {
            // Cancelling first discards any session still in progress before new audio input
            // begins.
            engine.cancel();
            engine.startAudioInput();
        }
    }

    /**
     * 语音取消
     */
    public void cancel(View view) {
        // Same connection check as startTalk; the view argument is not read, so cancel(null) is
        // valid.
        if (!QSRManager.getInstance().isConnected()) {
            Toast.makeText(Host.getCurrentActivity(), "sdk连接断开，请查看网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (engine != null) {
            engine.cancel();
        }
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap; only its button closes it and also
     * cancels recording. A second call while it shows does nothing.
     */
    private void showProgressDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(Host.getCurrentActivity())
                    .setMessage("语音识别中...")
                    .setCancelable(false)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            closeProgressDialog();
                            cancel(null);
                        }
                    }).create();
        }

        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    private void closeProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        dialog.dismiss();

        dialog = null;
    }

    /**
     * runOnUiThread runs the dialog work at once on the UI thread or posts it there from any other
     * thread.
     */
    @Override
    public void onStartRecord() {
        IOUtils.log(Tag, "语音识别开始！");

        Host.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    /**
     * Closing the dialog also drops the reference, so the next recording builds a new one.
     */
    @Override
    public void onStopRecord() {
        IOUtils.log(Tag, "语音识别结束");

        Host.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
            }
        });
    }

    // TTS播放接口实现，通过SDK请求播报
    private class AudioPlayerForApp implements AudioPlayerForTTS {
        private static final String TAG = "TtsByApp";
        /**
         * When false, playVoice returns 0 without contacting the SDK.
         */
        private boolean mEnableVoice = true;
        private int mStreamType = AudioManager.STREAM_MUSIC;
        /**
         * Read when the player is constructed, which happens in create() after SDK init.
         */
        IMediaController controller = QSRManager.getInstance().getMediaController();

        private AudioPlayerForApp() {

        }


        /**
         * Returns 1 once the TTS request has been sent. Returns 0 when prompts are disabled, the
         * text is empty or requestTTS throws; the byte array is ignored.
         */
        @Override
        public int playVoice(String Text, byte[] bytes) {

            if (!mEnableVoice) {
                return 0;
            }

            if (TextUtils.isEmpty(Text)) {
                return 0;
            }

            try {
                // tts播报
                QSRManager.getInstance().getTTS().requestTTS(Text);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

            return 1;
        }

        @Override
        public int getDuration(String text) {
            // Rough estimate of 250 ms per character plus 200 ms, e.g. 10 characters give 2700 ms;
            // null text throws.
            return text.length() * 250 + 200;
        }

        @Override
        public void init() {

        }

        @Override
        public boolean addCustomResFile(int type, String filename) {
            // Reports success without loading anything.
            return true;
        }

        @Override
        public void setVoiceVolume(float vol) {

        }

        @Override
        public void setStreamType(int type) {
            mStreamType = type;
        }

        @Override
        public void setVoicePromptEnable(boolean bPlayVoice) {
            mEnableVoice = bPlayVoice;
        }

        @Override
        public boolean isVoicePromptEnable() {
            return mEnableVoice;
        }

        @Override
        public void stop() {

        }

        @Override
        public void release() {

        }

        @Override
        public boolean setSpeakerRole(int role) {
            // Accepts any role without applying it.
            return true;
        }

        /**
         * Pauses the SDK media controller only when MediaManager reports it is not playing;
         * exceptions are printed and swallowed.
         */
        @Override
        public void discardCurrentVoice() {
            try {
                if (!MediaManager.getInstance().isPlaying())
                    controller.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
