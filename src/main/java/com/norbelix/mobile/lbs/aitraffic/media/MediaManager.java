/*
 * Coordinates in-app media playback. It loads a media command configuration from the cached copy
 * or a bundled asset, refreshes it over HTTP, connects a MediaBrowserCompat to MediaService, and
 * takes an IMediaController from QSRManager. play turns a media type into a VUIManager text
 * command. Replies come back through two callbacks: the directive callback pushes parsed Song
 * entries onto a capped queue, and the text-command listener records the current type and marks
 * the state as connecting. Transport calls and audio-focus changes update mPlayState, forward to
 * the controller and republish the state as local broadcasts for the media UI. create must run
 * before playback because it supplies the Activity used for binding and broadcasting; release
 * undoes it.
 */
package com.norbelix.mobile.lbs.aitraffic.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import android.support.v4.content.LocalBroadcastManager;
import com.norbelix.mobile.lbs.aitraffic.manager.IntentManager;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.manager.VUIManager;
import com.norbelix.mobile.lbs.aitraffic.utils.FileUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.HttpXUtils3;
import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.almefen.q360.netlib.core.QSRManager;
import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.core.media.IMediaController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared manager built on ObserverManager, which supplies mInnerHandler and the
 * mAttachedObservers map used to fan controller callbacks out to registered listeners.
 */
public class MediaManager extends ObserverManager {

    /**
     * SettingManager keys: the last applied configuration text and the time it was fetched, in
     * epoch milliseconds, which together drive the 12-hour refresh check in initMediaIntent.
     */
    public static final String KEY_MEDIA_INTENT_STAMP      = "media_intent_stamp";
    public static final String KEY_MEDIA_INTENT_CONTENT    = "media_intent_content";

    /**
     * Configuration source used normally; initMediaIntent switches to the test address when the
     * DEBUG_MUSIC_DATA setting is true.
     */
    public static final String MEDIA_INTENT_URL      = "https://media.example/cms/map/app/tmap/media_intent.json";
    public static final String MEDIA_INTENT_URL_TEST = "https://media.example/cms/map/app/tmap/media_intent_test.json";

    private static final String  Tag = "MediaManager";
    static MediaManager mInstance = null;

    /**
     * Media type codes; each one is also an index into MEDIA_TEXT_VIEW, so codes 0 to 7 line up
     * with its eight labels.
     */
    public static final int MEDIA_MUSIC     = 0;
    public static final int MEDIA_NEWS      = 1;
    public static final int MEDIA_XIAOSHUO  = 2;
    public static final int MEDIA_ERGE      = 3;
    public static final int MEDIA_WEATHER   = 4;
    public static final int MEDIA_LIMIT     = 5;
    public static final int MEDIA_XIAOHUA   = 6;
    public static final int MEDIA_XIANGSHENG= 7;

    private Activity mContext = null;

    private MediaBrowserCompat mBrowser;
    private MediaControllerCompat mController;
    /**
     * Upper bound on mQueue; the directive callback drops the last entry before inserting once
     * this many songs are held.
     */
    public static final int MEDIA_SESSION_QUEUE_MAX_SIZE = 12;
    private Bitmap mCurrMusicImage;
    private String mediaId;

    private boolean mAudioFocused = false;
    IMediaController controller = null;
    private boolean mResumeOnFocusGain = false;

    private MediaIntentConf mMediaConf;
    /**
     * String.hashCode of the last configuration text applied; 0 until the first successful parse.
     * Fetched data with the same hash is not re-applied.
     */
    private long mMediaIntentHashCode = 0;

    /**
     * Fallback labels used by getMediaCommand when no configuration has been parsed; the position
     * in the array is the media type code.
     */
    String[] MEDIA_TEXT_VIEW = {
            "音乐","新闻","小说","儿歌","天气","限行",
            "故事","相声",
    };

    /**
     * Media type last accepted by onTextCommand; -1 means nothing has been chosen yet, and
     * uninitMediaController sets it back to -1.
     */
    private int mCurrMediaType = -1;
    public void setCurrMusicImage(Bitmap bitmap) {
        this.mCurrMusicImage = bitmap;
    }
    public Bitmap getCurrMusicImage() {
        return this.mCurrMusicImage;
    }

    public enum State {
        stateNone,
        stateConnecting,
        statePlaying,
        stateStoped,
        statePaused
    }

    /**
     * Internal playback state, set optimistically by the transport methods before the controller
     * reports back; broadcastMediaPlayState maps it to PlaybackStateCompat.
     */
    private State mPlayState = State.stateNone;
    private List<Song> mQueue = new ArrayList<Song>();
    /**
     * Index of the now-playing song in mQueue; the directive callback always sets it to 0 because
     * new songs are inserted at the front.
     */
    private int mQueueIndex = 0;

    // 播放器状态监听
    public static interface OnMediaPlaybackStateListener {
        void onPlaybackStateChanged(PlaybackStateCompat state);
    }

    // 媒体信息监听
    public static interface OnMediaMetaDataListener {
        void onMetadataChanged(MediaMetadataCompat metadata);
    }


    private MediaManager() {}

    /**
     * Lazily creates the shared instance; the inner null check stops two threads that both passed
     * the outer check from building two managers.
     */
    public static MediaManager getInstance(){
        if(mInstance == null){
            synchronized (MediaManager.class) {
                if(mInstance == null){
                    mInstance = new MediaManager();
                }
            }
        }
        return  mInstance;
    }

    @Override
    protected void onReceivedMessage(Message msg) {

        // Listening timer for MEDIA_XIAOSHUO: each tick adds TimeInterval seconds and schedules
        // the next tick. It is started by onTextCommand and by updatePlayState on STATE_PLAYING,
        // and stopped on pause, on stop, or when play switches to another clickable type.
        if (msg.what == MSG_START_TIME) {
            playTime += TimeInterval;

            // With 5-second ticks, playTime reaches 180 after 36 ticks, so the three-minute flag
            // is set and persisted on that tick and not again while it stays true.
            if (playTime >= fristPlayMinTime && !isPlayThreeMins){
                IOUtils.log(Tag , "playTime > 3mins");

                isPlayThreeMins = true;
                SettingManager.getInstance().putBoolean("KEY_LAST_XIAOSHUO_PLAYTHREEMINS",isPlayThreeMins);
            }

            // A strict comparison: 60 is not enough, so the one-minute flag is set on the 13th
            // tick, when playTime becomes 65.
            if (playTime > nextPlayMinTime && !isPlayOneMin) {
                isPlayOneMin = true;
                SettingManager.getInstance().putBoolean("KEY_LAST_XIAOSHUO_PALYONEMIN",isPlayOneMin);
            }

            // The delay is in milliseconds, so 5 * 1000 gives one tick every five seconds;
            // removing pending MSG_START_TIME messages is the only way the chain stops.
            mInnerHandler.sendEmptyMessageDelayed(MSG_START_TIME,TimeInterval * 1000);
        }
    }

    long playTime = 0 ;
    boolean isPlayOneMin = false;
    boolean isPlayThreeMins = false;
    long fristPlayMinTime = 3 * 60;
    long nextPlayMinTime = 1 * 60;
    final int MSG_START_TIME = 10;
    final int TimeInterval = 5;//秒
    /**
     * Applies configuration text without caching it; used for the locally loaded copy, which is
     * already cached or bundled.
     */
    private boolean updateMediaIntent(String s) {
        return updateMediaIntent(s, false);
    }
    /**
     * Parses the JSON into a MediaIntentConf and, on success, swaps it in under the instance lock,
     * the same lock the synchronized getMediaCommand methods hold. Returns false for empty text, a
     * parse error or a null result, leaving the previous configuration in place.
     */
    private boolean updateMediaIntent(String s , boolean isFromNetOrLocal) {
        if(StringUtils.isEmpty(s)){
            return false;
        }
        Gson gson = new Gson();
        try{
            MediaIntentConf conf = gson.fromJson(s, MediaIntentConf.class);
            if(conf != null){
                synchronized (this){
                    mMediaConf = conf;
                    // Image loading starts only after a successful parse, so a bad download never
                    // triggers image requests.
                    mMediaConf.loadImage(HttpManager.getInstance().getImageLoader());
                    mMediaIntentHashCode = s.hashCode();

                    // Only network data is written back with a fresh timestamp; the local path
                    // must not reset the stamp, or the 12-hour refresh would keep being postponed.
                    if (isFromNetOrLocal) {
                        // 缓存媒体业务配置信息
                        SettingManager.getInstance().putString(KEY_MEDIA_INTENT_CONTENT, s);
                        long stamp = System.currentTimeMillis();
                        SettingManager.getInstance().putLong(KEY_MEDIA_INTENT_STAMP, stamp);
                    }

                    return true;
                }
            }
        }catch (JsonSyntaxException ex){
            ex.printStackTrace();
            IOUtils.log(Tag,"GSON Error:" + ex.getMessage());
        }catch (Exception ex){
            ex.printStackTrace();
            IOUtils.log(Tag,"GSON Error:" + ex.getMessage());
        }
        return false;
    }

    /**
     * Stores the Activity, then loads the configuration before the controller so that
     * getMediaCommand has data once VUI commands start. Any failure is logged rather than thrown,
     * which can leave controller null for play to retry later.
     */
    public void create(Activity context) {

        IOUtils.log(Tag," ********* create *********");

        mContext = context;

        try {
            initMediaIntent();
            initMediaController();
        } catch (Exception ex) {
            IOUtils.log(Tag, "onError: " + ex.getMessage());
        }
    }



    /**
     * Stops playback, detaches from VUIManager and the media browser, and tells the media UI to
     * close through a package-restricted local broadcast. It depends on create having set
     * mContext; otherwise the resulting exception is caught and logged.
     */
    public void release() {

        IOUtils.log(Tag, " ********* release *********");

        stop();

        try {
            uninitMediaController();

            // 结束媒体Ui
            Intent intent = new Intent("com.norbelix.mobile.lbs.media.action_media_finish");
            intent.setPackage(mContext.getPackageName());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        } catch (Exception ex) {
            IOUtils.log(Tag,"onError: " + ex.getMessage());
        }
    }

    /**
     * Applies the cached configuration, or the bundled asset when nothing is cached, so a
     * configuration exists before any network reply. It then fetches a fresh copy asynchronously
     * if refresh is due.
     */
    private void initMediaIntent(){
        // 默认地图媒体设置
        String intent = SettingManager.getInstance().getString(KEY_MEDIA_INTENT_CONTENT, "");
        if (StringUtils.isEmpty(intent)) {
            String fileName = "intent/default_intent.json";
            intent = FileUtils.getFromAssets(mContext, fileName);
        }
        updateMediaIntent(intent);

        // 更新线上媒体相关配置
        long now = System.currentTimeMillis();
        // A missing stamp reads as 0, so on first run now - stamp is far above 43,200,000 ms (12
        // hours) and a fetch always happens.
        long stamp = SettingManager.getInstance().getLong(KEY_MEDIA_INTENT_STAMP, 0);
        boolean switchTest = SettingManager.getInstance().getBoolean("DEBUG_MUSIC_DATA", false);
        // 更新不能太过于频繁，此处限制12 小时
        if (now - stamp > 3600 * 12 * 1000 || StringUtils.isEmpty(intent) || switchTest) {

            String url = MEDIA_INTENT_URL;
            if (switchTest)
                url = MEDIA_INTENT_URL_TEST;

            IOUtils.log(Tag,  "  useUrl   " + url);
            HttpXUtils3.get(url, null, new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String data) {
                    // Skips re-parsing and re-caching when the downloaded text hashes the same as
                    // the configuration already applied.
                    if (data.hashCode() != mMediaIntentHashCode) {
                        IOUtils.log(Tag, "update media_intent-conf:" + data);
                        updateMediaIntent(data, true);
                    }
                }
                @Override
                public void onFailure(String err) {
                    IOUtils.log(Tag  , err);
                }
            });
        }
    }

    /**
     * Runs after mBrowser.connect() completes. It subscribes to the browser root and replaces the
     * controller bound to the session token, then pulls the session's current metadata and state
     * so the manager catches up on anything already playing.
     */
    private MediaBrowserCompat.ConnectionCallback BrowserConnectionCallback = new
            MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    IOUtils.log(Tag, "MediaBrowserCompat:onConnected------");
                    if (mBrowser.isConnected()) {
                        mediaId = mBrowser.getRoot();
                        // Unsubscribing first avoids stacking a second subscription on the same
                        // root when onConnected fires again after a reconnect.
                        mBrowser.unsubscribe(mediaId);
                        mBrowser.subscribe(mediaId, mBrowserSubscriptionCallback);

                        try {
                            // The old controller's callback is removed before the new one is
                            // built, so events are not delivered twice after a reconnect.
                            if (mController != null) {
                                mController.unregisterCallback(mControllerCallback);
                            }
                            mController = new MediaControllerCompat(mContext, mBrowser.getSessionToken());
                            mController.registerCallback(mControllerCallback);

                            // The playback state is read only when metadata exists, so an empty
                            // session leaves the logged state untouched.
                            if (mController.getMetadata() != null) {
                                updatePlayMetadata(mController.getMetadata());
                                updatePlayState(mController.getPlaybackState());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onConnectionFailed() {
                    IOUtils.log(Tag, "Media 连接失败！");
                }
            };

    private final MediaBrowserCompat.SubscriptionCallback mBrowserSubscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    IOUtils.log(Tag, "onChildrenLoaded------" + children);
                }
            };

    /**
     * Bridges MediaSession events to this manager: each event is first applied locally, then
     * handed to every observer registered under the matching listener interface name.
     */
    private final MediaControllerCompat.Callback mControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
                    IOUtils.log(Tag, "onPlaybackStateChanged------ " + playbackState.toString());
                    updatePlayState(playbackState);

                    Map<String,Object> observers = mAttachedObservers.get(OnMediaPlaybackStateListener.class.getName());
                    if(observers != null && observers.size() >0){
                        for (Map.Entry<String, Object> observer : observers.entrySet()) {
                            Class<?> clz = OnMediaPlaybackStateListener.class;
                            Object obj = observer.getValue();
                            // Registered values are stored as Object, so entries that do not
                            // implement the listener are skipped instead of causing a
                            // ClassCastException.
                            if(clz.isInstance(obj)){
                                OnMediaPlaybackStateListener target = (OnMediaPlaybackStateListener) obj;
                                target.onPlaybackStateChanged(playbackState);
                            }
                        }
                    }

                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    IOUtils.log(Tag, "onMetadataChanged------ " + metadata.toString());
                    updatePlayMetadata(metadata);

                    Map<String,Object> observers = mAttachedObservers.get(OnMediaMetaDataListener.class.getName());
                    if(observers != null && observers.size() >0){
                        for (Map.Entry<String, Object> observer : observers.entrySet()) {
                            Class<?> clz = OnMediaMetaDataListener.class;
                            Object o = observer.getValue();
                            if(clz.isInstance(o)){
                                OnMediaMetaDataListener target = (OnMediaMetaDataListener)o;
                                target.onMetadataChanged(metadata);
                            }
                        }
                    }
                }
            };

    /**
     * Wires the QSRManager player and the media browser, then registers with VUIManager. It
     * returns early, leaving controller null, when VUIManager is not initialised; play checks for
     * null and calls this again.
     */
    private void initMediaController() {

        if (!VUIManager.getInstance().isInited()) {
            IOUtils.log(Tag, "VUIManager uninited.");
            return;
        }

        // 创建播放器实体
        controller = QSRManager.getInstance().getMediaController();
        controller.setOnErrorListener(mMediaErrorListener);
        controller.setOnPreparedListener(mMediaPreparedListener);
        controller.setOnCompletionListener(mMediaCompletionListener);
        controller.setOnInfoListener(mMediaInfoListener);

        // Queries and logs installed MediaBrowserServiceCompat implementations; the result is only
        // written to the log and does not affect which service is used.
        Intent intent = new Intent(android.support.v4.media.MediaBrowserServiceCompat.SERVICE_INTERFACE);
        List<ResolveInfo> resInfos = mContext.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_ALL);
        IOUtils.log(Tag, "resInfos=" + resInfos);

        for (ResolveInfo info : resInfos) {
            IOUtils.log(Tag, "pkg=" + info.serviceInfo.packageName + ", service=" +
                    info.serviceInfo.name + ", " + info.loadLabel(mContext.getPackageManager()
            ).toString());
        }

        try {
            // Starts MediaService explicitly before binding the browser to it. connect() is
            // asynchronous, and the outcome arrives in BrowserConnectionCallback.
            mContext.startService(new Intent(mContext, MediaService.class));
            ComponentName cn = new ComponentName(mContext, MediaService.class);
            mBrowser = new MediaBrowserCompat(mContext, cn, BrowserConnectionCallback, null);
            mBrowser.connect();
        } catch (Exception ex) {
            IOUtils.log(Tag,  ex.getMessage());
        }

        // 注册到VUI
        VUIManager.getInstance().initDirectiveCallback();
        VUIManager.getInstance().registerObserver(IDirectiveCallback.class.getName(), mNxosResultCallback);
        VUIManager.getInstance().registerObserver(VUIManager.VUIListener.class.getName(), mTextCmdListener);

    }

    /**
     * Undoes initMediaController: it unregisters the VUI observers, forgets the current media
     * type, disconnects the browser, gives up audio focus and drops the player reference.
     */
    private void uninitMediaController() {

        VUIManager.getInstance().unregisterObserver(IDirectiveCallback.class.getName(),mNxosResultCallback);
        VUIManager.getInstance().unregisterObserver(VUIManager.VUIListener.class.getName(), mTextCmdListener);

        mCurrMediaType = -1;

        if (mBrowser != null) {
            mBrowser.disconnect();
        }
        mBrowser = null;

        MapAudioManager.getInstance().abandonAudioFocus(mOnAudioFocusChangeListener);
        mAudioFocused = false;

        controller = null;
    }

    //region 播放器响应

    MediaPlayer.OnErrorListener mMediaErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            IOUtils.log(Tag, "mMediaErrorListener------:" + what);
            return false;
        }
    };

    MediaPlayer.OnPreparedListener mMediaPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            IOUtils.log(Tag, "mMediaPreparedListener------");
            mPlayState = State.statePlaying;
            broadcastMediaPlayState();
        }
    };

    MediaPlayer.OnCompletionListener mMediaCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            IOUtils.log(Tag, "mMediaCompletionListener------");
        }
    };

    MediaPlayer.OnInfoListener mMediaInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            IOUtils.log(Tag, "mMediaInfoListener------");
            return false;
        }
    };

    //endregion


    //region 读取运营配置-兼容低版本
    public synchronized MediaIntentConf.MediaItem getMediaCommand(int mediaType) {

        if (mMediaConf != null) {
            return mMediaConf.findMediaItem(mediaType);

        } else {
            // 兼容服务器数据为空

            MediaIntentConf.MediaItem item = new MediaIntentConf.MediaItem();

            if (MEDIA_TEXT_VIEW.length > mediaType && mediaType >= 0) {
                item.setIdx(mediaType);
                item.setText(MEDIA_TEXT_VIEW[mediaType]);
                item.setQuery(MEDIA_TEXT_VIEW[mediaType]);
            }
            return item;
        }
    }

    /**
     * Looks up the item for mCurrMediaType, which is -1 before any selection and then takes the
     * no-configuration branch's out-of-range path.
     */
    public synchronized MediaIntentConf.MediaItem getMediaCommand() {
        return getMediaCommand(mCurrMediaType);
    }

    public int getCurrMediaType() {
        return mCurrMediaType;
    }

    //endregion

    //region 音频焦点管理

    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Maps audio focus events onto the transport methods. Transient losses remember whether to
        // resume, a permanent loss never resumes, and ducking lowers the volume only before
        // Android O.
        @Override
        public void onAudioFocusChange(int focusChange) {
            IOUtils.log(Tag," ** AudioFoucs **,onAudioFocusChange : " + mAudioFocused + " changed--> " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    IOUtils.log(Tag, "  ---- AUDIOFOCUS_GAIN");
                    mAudioFocused = true;
                    setVolume(1.0f);
                    // mResumeOnFocusGain is set only by a transient loss while playing, so gaining
                    // focus after a permanent loss or a user pause does not restart playback.
                    if (mResumeOnFocusGain) {
                        resume();
                    }
                    mResumeOnFocusGain = false;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                    IOUtils.log(Tag, "  ---- AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        IOUtils.log(Tag, "Focus lost transiently. Letting system duck.");
                    } else {
                        // pre-O behavior: manually duck for certain events.
                        IOUtils.log(Tag, "Focus lost transiently. Ducking.");
                        setVolume(0.5f);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                    IOUtils.log(Tag, "  ---- AUDIOFOCUS_LOSS_TRANSIENT");

                    // pause, remembering whether to resume on regaining focus
                    boolean resumeOnGain = isPlaying() || mResumeOnFocusGain;
                    resumeOnGain = !isStopped() && resumeOnGain;

                    mAudioFocused = false;
                    pause();
                    mResumeOnFocusGain = resumeOnGain;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:

                    IOUtils.log(Tag, "  ---- AUDIOFOCUS_LOSS ");

                    mAudioFocused = false;
                    // A permanent loss clears the resume flag so that a later focus gain leaves
                    // playback paused.
                    mResumeOnFocusGain = false;
                    pause();
                    break;

                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    IOUtils.log(Tag, "  ---- AUDIOFOCUS_REQUEST_FAILED");

                    break;

                default:
                    IOUtils.log(Tag,"  ---- OTHER");
                    break;
            }
        }
    };

    //endregion

    //region 播放命令


    public synchronized void reset(){
        mQueue = new ArrayList<Song>();
        mQueueIndex = 0;
        mPlayState = State.stateNone;
    }

    public synchronized Song getNowPlaying() {

        // Returns null for an empty queue; callers such as broadcastMediaMeta and getDuration
        // check for this.
        if (mQueue == null || mQueue.isEmpty()) {
            return null;
        }
        return mQueue.get(mQueueIndex);
    }

    public synchronized List<Song> getQueue() {

        return mQueue;
    }
    public synchronized int getQueueSize() {
        return mQueue.size();
    }

    public int getQueueIndex() {
        return mQueueIndex;
    }
    public void setQueueIndex(int index) {
    }

    /**
     * Duration of the current song, or 0 when the queue is empty.
     */
    public long getDuration() {
        return getNowPlaying() != null ? getNowPlaying().getSongDuration() : 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public void setVolume(float volume) {
    }

    public boolean isConnecting(){
        return mPlayState == State.stateConnecting;
    }
    public boolean isPlaying(){
        return mPlayState == State.statePlaying;
    }
    public boolean isPaused(){
        return mPlayState == State.statePaused;
    }
    public boolean isStopped(){
        return mPlayState == State.stateStoped;
    }

    /**
     * 播放媒体信息
     *
     * @param mediaType 媒体类型，-1 表示不指定
     */
    public void play(int mediaType) {

        try {
            if (controller == null) {
                IOUtils.log(Tag, "play reinit:" + mediaType);
                initMediaController();
            }

            getFocus();

            // With no explicit type, VUIManager's suggestion is used first; only if that is also
            // -1 does the fallback below apply.
            if (mediaType == -1) {
                mediaType = IntentManager.getInstance().getSuggMediaType();
            }

            boolean samePlaying = false;

            // Examples: first play with no type and no suggestion plays MEDIA_MUSIC. With
            // mCurrMediaType 1, play(-1) without a suggestion or play(1) resumes the current
            // content instead of issuing a new command.
            if (mediaType == -1) {
                // 不指定播放内容
                if (mCurrMediaType == -1) {
                    // 第一次播放-音乐
                    mediaType = MediaManager.MEDIA_MUSIC;
                } else {
                    samePlaying = true;
                }
            } else if (mCurrMediaType == mediaType) {
                samePlaying = true;
            }

            // When the controller is still null after the retry, even a same-type request falls
            // through and sends the command again.
            if (samePlaying && controller != null) {
                resume();
                return;
            }

            MediaIntentConf.MediaItem media = getMediaCommand(mediaType);
            // Switching to any other clickable type stops the MEDIA_XIAOSHUO listening timer; for
            // MEDIA_XIAOSHUO itself, the timer is restarted by onTextCommand or by the session
            // reporting that it is playing.
            if (mediaType != MediaManager.MEDIA_XIAOSHUO && media.getClick_able() == 1) {

                IOUtils.log(Tag, "stop time");
                mInnerHandler.removeMessages(MSG_START_TIME);

            }

            VUIManager.getInstance().textCommand(mediaType, media.getIntentQuery());

        } catch (Exception ex) {
            IOUtils.log(Tag, "onError: " + ex.getMessage());
        }
    }
    public void play() {
        play(-1);
    }

    /**
     * In stateNone the manager is not tracking a session, but a controller that is still playing
     * is paused anyway. Otherwise the state becomes stopped, the player is paused, and focus will
     * not resume it.
     */
    public void stop() {

        try {
            if (mPlayState == State.stateNone) {
                if (controller != null && controller.isPlaying()) {
                    controller.pause();
                    broadcastMediaPlayState();
                }
                return;
            }

            mPlayState = State.stateStoped;

            // Without a player there is nothing to stop, so the state falls back to none; later
            // resume calls are then ignored.
            if (controller == null) {
                mPlayState = State.stateNone;
                return;
            }

            mResumeOnFocusGain = false;
            controller.pause();

            broadcastMediaPlayState();
        } catch (Exception ex) {
            IOUtils.log(Tag, "onError: " + ex.getMessage());
        }
    }
    /**
     * Marks the state paused and pauses the player. It also clears mResumeOnFocusGain, which is
     * why the transient-loss branch saves that flag before calling pause.
     */
    public void pause() {
        mPlayState = State.statePaused;

        if (controller == null) {
            mPlayState = State.stateNone;
            return;
        }

        mResumeOnFocusGain = false;
        controller.pause();

        broadcastMediaPlayState();
    }
    public void pauseOrResume() {

        if (isPlaying())
            pause();
        else
            resume();
    }
    /**
     * Ignored in stateNone, so resume cannot start playback that play never began; pauseOrResume
     * relies on this when nothing has been played.
     */
    public void resume() {

        if (mPlayState == State.stateNone) {
            //resume 不是正常播放
            return;
        }

        mPlayState = State.statePlaying;
        if (controller == null) {
            mPlayState = State.stateNone;
            return;
        }

        controller.resume();
        broadcastMediaPlayState();
    }

    /**
     * Marks the state connecting until the player or session reports the new track. A missing
     * player drops the state to none instead.
     */
    public void previous() {

        mPlayState = State.stateConnecting;

        if (controller == null) {
            mPlayState = State.stateNone;
            return;
        }

        controller.previous();
        broadcastMediaPlayState();
    }
    public void next() {

        mPlayState = State.stateConnecting;

        if (controller == null) {
            mPlayState = State.stateNone;
            return;
        }

        controller.next();
        broadcastMediaPlayState();
    }

    //endregion

    IDirectiveCallback mNxosResultCallback = new IDirectiveCallback() {
        @Override
        public void onResultDirective(String s) {

            try {
                JSONObject jb = new JSONObject(s);

                if (jb.has("directive")) {
                    JSONObject jo = jb.getJSONObject("directive");
                    jo.getJSONObject("header");
                    JSONObject payload = jo.getJSONObject("payload");

                    if (payload.has("audioItem")) {

                        // The reply's botName is passed along with the payload so Song.parse can
                        // build the entry; a null result leaves the queue unchanged.
                        Song song = Song.parse(payload.getString("botName"), payload);
                        if (song != null) {
                            synchronized (MediaManager.this) {
                                // Removes an equal entry first, so a repeated song moves to the
                                // front instead of appearing twice. Example: with 12 distinct
                                // songs and a new one, the last is dropped, the new one goes to
                                // index 0, and the size stays at 12.
                                mQueue.remove(song);
                                if (mQueue.size() >= MEDIA_SESSION_QUEUE_MAX_SIZE) {
                                    mQueue.remove(mQueue.size() - 1);
                                }
                                mQueue.add(0, song);
                                mQueueIndex = 0;
                            }
                            // Broadcast outside the lock; broadcastMediaMeta takes the lock again
                            // through getNowPlaying.
                            broadcastMediaMeta();
                        }

                    } else if (payload.has("botName")) {
                        String botName = payload.getString("botName");
                        String text = payload.getString("text");
                        if (botName.equals("map")) {

                        }
                        IOUtils.log(Tag, "not media:" + botName + "-> " + text);


                    } else if (payload.has("type")) {
                        String type = payload.getString("type");
                        if (type.equals("WeatherTemplate")) {

                        }
                    }
                }

            } catch (Exception ex) {
                IOUtils.log(Tag, "onResultDirective: " + ex.getMessage());
            }
        }

        @Override
        public void onException(int i, String s) {

        }

        @Override
        public void onStatusChange(int i) {

        }

        @Override
        public void onChatText(ChatInfo chatInfo) {

        }
    };
    /**
     * Receives the media type that VUIManager resolved for a text command. It ignores negative
     * types, types without an item and items whose click_able is 0, and otherwise makes the type
     * current and reports connecting.
     */
    VUIManager.VUIListener mTextCmdListener = new VUIManager.VUIListener() {

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onTextCommand(int mediaType, String queryText) {
            if (mediaType < 0) {
                return;
            }

            MediaIntentConf.MediaItem media = MediaManager.getInstance().getMediaCommand(mediaType);
            if (media == null) {
                return;
            }

            if (media.getClick_able() == 0) {
                return;
            }
            IOUtils.log(Tag, "mCurrMediaType  changed    " + mCurrMediaType);
            // Entering MEDIA_XIAOSHUO from any other type resets the one-minute flag and the
            // listening time, then starts the timer after 1 s. Staying on that type keeps the
            // accumulated time.
            if (mCurrMediaType != MEDIA_XIAOSHUO && mediaType == MEDIA_XIAOSHUO) {

                IOUtils.log(Tag, "start time");
                isPlayOneMin = false ;
                playTime = 0 ;

                SettingManager.getInstance().putBoolean("KEY_LAST_XIAOSHUO_PALYONEMIN",isPlayOneMin);
                mInnerHandler.sendEmptyMessageDelayed(MSG_START_TIME, 1000);
            }

            mCurrMediaType = mediaType;
            mPlayState = State.stateConnecting;

            broadcastMediaPlayState();
        }
    };

    //region 广播
    public void broadcastMediaMeta() {

        IOUtils.log(Tag,  "Broadcast MediaSession--MediaMeta");

        final Song currSong = getNowPlaying();
        if (currSong == null) return;

        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()

                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currSong.getSongName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currSong.getAlbumName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currSong.getArtistName())

                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currSong.getSongName())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, currSong.getAlbumName())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currSong.getArtistName())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currSong.getCover().toString())

                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currSong.getSongDuration())
                ;

        // get image
        try {
            HttpManager.getInstance().getImageLoader().get(currSong.getCover().toString(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    Bitmap bitmap = imageContainer.getBitmap();
                    if (bitmap != null) {
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        } catch (Exception ex) {
            IOUtils.log(Tag,  ex.getMessage());
        }

        try {
            // 至媒体Ui
            Intent intent = new Intent("com.norbelix.mobile.lbs.media.action_media_meta");
            intent.putExtra("com.norbelix.mobile.lbs.media.action_media.extra", builder.build());
            intent.setPackage(mContext.getPackageName());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception ex) {
            IOUtils.log(Tag,  ex.getMessage());
        }
    }

    /**
     * Converts mPlayState into a PlaybackStateCompat with a fixed action mask and speed 1.0, and
     * sends it to the media UI. The active queue item is set only when the queue is not empty.
     */
    public void broadcastMediaPlayState() {

        IOUtils.log(Tag,  "Broadcast MediaSession--PlayState");

        try {
            final PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                    .setActions(2361143L);

            if(!getQueue().isEmpty()){
                builder.setActiveQueueItemId(getQueueIndex());
            }

            // The state values are mutually exclusive, so exactly one branch matches; stateNone
            // and anything unmatched map to STATE_NONE.
            if (isConnecting()) {
                builder.setState(PlaybackStateCompat.STATE_CONNECTING, getCurrentPosition(), 1.0f);
            } else if(isPlaying()){
                builder.setState(PlaybackStateCompat.STATE_PLAYING, getCurrentPosition(), 1.0f);
            } else if (isPaused()) {
                builder.setState(PlaybackStateCompat.STATE_PAUSED, getCurrentPosition(), 1.0f);
            } else if (isStopped()) {
                builder.setState(PlaybackStateCompat.STATE_STOPPED, getCurrentPosition(), 1.0f);
            } else {
                builder.setState(PlaybackStateCompat.STATE_NONE, getCurrentPosition(), 1.0f);
            }

            // 至媒体Ui
            Intent intent = new Intent("com.norbelix.mobile.lbs.media.action_media_state");
            intent.putExtra("com.norbelix.mobile.lbs.media.action_media.extra", builder.build());
            // Restricting the intent to this package together with LocalBroadcastManager keeps the
            // state update inside the app process.
            intent.setPackage(mContext.getPackageName());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        } catch (Exception ex) {
            IOUtils.log(Tag,  ex.getMessage());
        }
    }

    //endregion

    //region getFocus
    public boolean getFocus() {

        if (!mAudioFocused) {
            IOUtils.log(Tag, "Requesting AudioFocus...");
            mAudioFocused = MapAudioManager.getInstance().requestAudioFocus(mOnAudioFocusChangeListener,
                    3,
                    AudioManager.AUDIOFOCUS_GAIN);
            return mAudioFocused;
        }

        return mAudioFocused;
    }
    //endregion

    //region 状态变化回调
    private void updatePlayState(PlaybackStateCompat state){

        if (state == null) return;

        String playState = "none";
        if (state != null) {
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_NONE:
                    playState = "none-" + PlaybackStateCompat.STATE_NONE;
                    break;
                case PlaybackStateCompat.STATE_CONNECTING:
                    playState = "connecting";
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    if (MediaManager.getInstance().getCurrMediaType() == MEDIA_XIAOSHUO) {
                        // Pending ticks are removed before the immediate tick, because each tick
                        // reschedules itself; repeated playing events would otherwise run several
                        // timer chains in parallel.
                        mInnerHandler.removeMessages(MSG_START_TIME);
                        mInnerHandler.sendEmptyMessage(MSG_START_TIME);
                    }
                    playState = "playing";
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    mInnerHandler.removeMessages(MSG_START_TIME);
                    playState = "paused";
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    mInnerHandler.removeMessages(MSG_START_TIME);
                    playState = "stoped";
                    break;
            }
        }

        IOUtils.log(Tag,  "--->playState: " + playState + "  " + MediaManager.getInstance().getCurrMediaType());
    }
    /**
     * Logs only the title and subtitle of incoming metadata; the data is not stored here.
     */
    private void updatePlayMetadata(MediaMetadataCompat metadata){

        if (metadata == null) return;

        IOUtils.log(Tag,  "--->metaData: "
                        + metadata.getDescription().getTitle() + " - "
                        + metadata.getDescription().getSubtitle()
        );
    }

    //endregion

}
