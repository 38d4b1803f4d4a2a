/*
 * Runs an automatic two-party call on top of an interactive engine proxy. A caller starts a
 * conversation with a room, a user and an invitee; the engine loads, and the engine callbacks then
 * join the channel, start a local preview, poll room membership and send join and invite signaling
 * messages through a listener the host supplies. Remote users are tracked in one shared id list,
 * updated by a three-second membership poll and by incoming join or leave signaling messages, and
 * each change adds or removes a remote view. One reentrant lock guards the proxy, the listeners
 * and the list across timer, network, UI and engine threads. Stopping leaves the channel and sends
 * a leave message; the leave callback then tears everything down, and the instance cannot be
 * started again.
 */
package com.qihoo.livecloud.interact.automationInteractsdk;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the event handler passed to loadEngine, and turns engine callbacks into listener calls,
 * signaling messages and remote view changes.
 */
class QHVCInteractiveAutomationManager extends QHVCInteractiveEventHandler {

    private static final String TAG =  QHVCInteractiveAutomation.TAG + "_" + QHVCInteractiveAutomationManager.class.getSimpleName();

    /**
     * Created only in the constructor and set to null by exitWorker, so each use checks it for
     * null under mLock.
     */
    private QHVCInteractProxy mmInteractProxy;
    /**
     * Per-instance id from caluSessionForTest, passed to loadEngine.
     */
    private String mSessionId = "";
    private String mServiceName = "";
    private String mChannelId = "";
    private String mAppKey = "";
    private String mUserSign = "";

    /**
     * Conversation parameters saved by startAutomaticConversation and read when building signaling
     * messages and matching callbacks.
     */
    private String mRoomId = "";
    private String mUserId = "";
    private String mInvitedUserId = "";
    private String mBeInvitedUserSign = "";
    private int mChannelNo = 0;

    /**
     * Reentrant, so methods that hold it, such as onJoinChannelSuccess and doArrivedMessage, can
     * call setupRemoteVideo or sendingSignalingMessage, which take it again.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * The timer is created once in the constructor and cancelled in exitWorker; startTimerTask
     * creates the task at most once, while it is null.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Remote user ids believed present. The poll result replaces the whole list, and
     * doArrivedMessage edits it one id at a time; both do so under mLock.
     */
    private List<String> mUserIdList = new ArrayList<>();
    private QHVCInteractiveAutomation.OnEventListener mOnEventListener;
    private QHVCInteractiveAutomation.OnSendingSignalingMessageListener onSendingSignalingMessageListener;
    private QHVCInteractiveAutomation.OnAudioVolumeIndicationListener onAudioVolumeIndicationListener;
    /**
     * Only matching options in startAutomaticConversation set these, and only to true; nothing
     * here sets them back to false.
     */
    private boolean mEnableVideo = false;
    private boolean mInvitedUserOpenVideo = false;

    /**
     * These stay -1 unless given as options; startInteract turns on volume indication only when
     * both are above zero.
     */
    private int mAudioVolumeIndication_interval = -1;
    private int mAudioVolumeIndication_smooth = -1;

    /**
     * Keys and command names of the signaling JSON; K_CHANNEL_NO and K_INVITE_CHANNEL_NO hold the
     * same key string.
     */
    interface LLConstant {
        String RTC_MODEL = "rtcsdk";
        String K_MODEL = "model";
        String K_DATA = "data";

        String K_CMD = "cmd";
        String K_USER_ID = "uid";
        String K_ROOM_ID = "room_id";
        String K_INVITE_ID = "invite_id";
        String K_APP_KEY = "appKey";
        String K_SERVER_NAME = "app_name";
        String K_INVITED_USER_SIGN = "usign";
        String K_CHANNEL_NO = "channel_no";
        String K_INVITE_CHANNEL_NO = "channel_no";

        String CMD_INVITE_JOIN_ROOM = "invite_join_room";
        String CMD_JOIN_ROOM = "join_room";
        String CMD_LEAVE_ROOM = "leave_room";
    }

    /**
     * Builds the session id, then the timer and the proxy. These are the only places the timer and
     * proxy are created, so after exitWorker the instance stays unusable.
     */
    public QHVCInteractiveAutomationManager() {
        mSessionId = caluSessionForTest();
        mLock.lock();
        try {
            if (mTimer == null) mTimer = new Timer();
            if (mmInteractProxy == null) mmInteractProxy = new QHVCInteractProxy();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Hashes the current time in milliseconds joined with a random int to give a per-instance
     * session id.
     */
    private String caluSessionForTest() {
        return MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
    }

    public QHVCInteractProxy getInteractProxy() {
        return mmInteractProxy;
    }

    /**
     * Checks service name, channel id, app key and user sign in that order and stores each one as
     * it passes. An empty later value therefore returns early with the earlier fields already
     * changed and the proxy not told. The proxy gets all four values plus the options only when
     * every value is non-empty.
     */
    public void setPublicServiceInfo(String serviceName, String appKey, String userSign, String channelId, Map<String, String> options) {

        if (TextUtils.isEmpty(serviceName)) {
            InteractLogger.w(TAG, "service name is null!");
            return;
        }
        mServiceName = serviceName;

        if (TextUtils.isEmpty(channelId)) {
            InteractLogger.w(TAG, "channel id is null!");
            return;
        }
        mChannelId = channelId;

        if (TextUtils.isEmpty(appKey)) {
            InteractLogger.w(TAG, "app key is null!");
            return;
        }
        mAppKey = appKey;

        if (TextUtils.isEmpty(userSign)) {
            InteractLogger.w(TAG, "user sign is null!");
            return;
        }
        mUserSign = userSign;

        mLock.lock();
        try {
            if (mmInteractProxy != null)
                mmInteractProxy.setPublicServiceInfo(serviceName, appKey, userSign, channelId, options);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Stored without mLock; onAudioVolumeIndication forwards to it only when it is non-null.
     */
    public void setOnAudioVolumeIndicationListener(QHVCInteractiveAutomation.OnAudioVolumeIndicationListener listener) {
        onAudioVolumeIndicationListener = listener;
    }


    /**
     * Must be set before startAutomaticConversation, which returns -1 without it; exitWorker
     * clears it.
     */
    public void setOnLongLivedListener(QHVCInteractiveAutomation.OnSendingSignalingMessageListener listener) {
        mLock.lock();
        try {
            onSendingSignalingMessageListener = listener;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Returns -1 in these cases: the room, user or invitee id is empty; the event or signaling
     * listener is missing; the SDK config is absent; or the proxy was released. The sign is not
     * checked. A return of 0 only means loadEngine was requested; joining follows in
     * onLoadEngineSuccess and onJoinChannelSuccess.
     */
    public int startAutomaticConversation(String roodId, int channelNo, String userId, String invitedUserId, String sign, Map<String,String> options, QHVCInteractiveAutomation.OnEventListener listener) {
        InteractLogger.i(TAG, "startAutomaticConversation roodId=" + roodId + " channelNo=" + channelNo + " userId=" + userId + " invitedUserId=" + invitedUserId + " options=" + options);
        if (TextUtils.isEmpty(roodId)) {
            InteractLogger.w(TAG, "roomId is null");
            return -1;
        }

        if (TextUtils.isEmpty(userId)) {
            InteractLogger.w(TAG, "userId is null");
            return -1;
        }

        if (TextUtils.isEmpty(invitedUserId)) {
            InteractLogger.w(TAG, "invitedUserId sn is null");
            return -1;
        }

        if (listener == null) {
            InteractLogger.w(TAG, "event listener is null");
            return -1;
        }

        if (onSendingSignalingMessageListener == null) {
            InteractLogger.w(TAG, "longlived listener is null");
            return -1;
        }

        if (QHVCSdk.getInstance().getConfig() == null) {
            InteractLogger.w(TAG, "QHVCSDK config is null");
            return -1;
        }

        // Only the exact string true turns a video flag on; any other value leaves the flag as it
        // was.
        if (options != null) {
            if (TextUtils.equals(options.get("com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_ENABLE_VIDEO"), "true"))
                mEnableVideo = true;
            if (TextUtils.equals(options.get("com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_INVITED_USER_OPEN_VIDEO"), "true"))
                mInvitedUserOpenVideo = true;

            // A non-numeric value parses to -1. For example, interval abc with smooth 3 stores -1
            // and 3, so startInteract leaves volume indication off.
            String interval = options.get("com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_AUDIO_VOLUME_INDICATION_INTERVAL");
            if (!TextUtils.isEmpty(interval)) {
                int _interval = -1;
                try {
                    _interval = Integer.parseInt(interval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAudioVolumeIndication_interval = _interval;
            }

            String smooth = options.get("com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_AUDIO_VOLUME_INDICATION_SMOOTH");
            if (!TextUtils.isEmpty(smooth)) {
                int _smooth = -1;
                try {
                    _smooth = Integer.parseInt(smooth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAudioVolumeIndication_smooth = _smooth;
            }
        }

        // These fields are saved before the lock is taken, so a return at the null-proxy check
        // still leaves them changed.
        mOnEventListener = listener;

        mRoomId = roodId;
        mUserId = userId;
        mInvitedUserId = invitedUserId;
        mBeInvitedUserSign = sign;

        mChannelNo = channelNo;

        // The engine receives a fresh map filled from the caller's options, not the caller's map
        // itself.
        Map<String,String> tmpOptions = new HashMap<String,String>();
        if (options != null) {
            tmpOptions.putAll(options);
        }

        mLock.lock();
        try {
            if (mmInteractProxy == null) {
                return -1;
            }
            mmInteractProxy.loadEngine(roodId, userId, mSessionId, tmpOptions, this);
            // The channel number is applied right after loadEngine; joinChannel runs later, from
            // startInteract.
            mmInteractProxy.setChannelNo(mChannelNo);
        } finally {
            mLock.unlock();
        }
        return 0;
    }

    /**
     * Leaves the channel and tells peers with a leave_room message. The proxy and listeners stay
     * in place until onLeaveChannel calls exitWorker. Returns -1 only when the proxy is already
     * released.
     */
    public int stopAutomaticConversation() {
        mLock.lock();
        try {
            if (mmInteractProxy == null) {
                return -1;
            }
            mmInteractProxy.leaveChannel(mRoomId);
            sendingSignalingMessage(LLConstant.CMD_LEAVE_ROOM);
        } finally {
            mLock.unlock();
        }
        return 0;
    }

    /**
     * Tears down at once through exitWorker, without sending a leave_room message.
     */
    public void release() {
        exitWorker();
    }

    /**
     * Cancels the timer and the poll task, exits and drops the proxy, and clears the event and
     * signaling listeners; the audio volume listener stays set. A second call finds everything
     * null and does nothing more.
     */
    private void exitWorker() {
        mLock.lock();
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mmInteractProxy != null) {
                mmInteractProxy.exit();
                mmInteractProxy = null;
            }

            mOnEventListener = null;
            onSendingSignalingMessageListener = null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Runs from onLoadEngineSuccess. It configures the engine, turns dual stream off and joins. It
     * then turns on volume indication only when interval and smooth are both positive: 200 and 3
     * turns it on, but 200 and -1 does not.
     */
    private void startInteract() {
        mLock.lock();
        try {
            if (mmInteractProxy != null) {
                mmInteractProxy.configEngine(1, 22, 1);
                mmInteractProxy.getInteractEngine().enableDualStreamMode(false);
                mmInteractProxy.joinChannel();
                if (mAudioVolumeIndication_interval > 0 && mAudioVolumeIndication_smooth > 0)
                    mmInteractProxy.getInteractEngine().enableAudioVolumeIndication(mAudioVolumeIndication_interval, mAudioVolumeIndication_smooth);
            } else {
                InteractLogger.w(TAG, "Error! joinChannel failed, mWorker is null!");
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Chooses the view for a remote uid and calls the engine even when that view is null. With
     * video on, the invited user gets a view only if the invited-user-open-video option was true,
     * and any other uid gets one whenever an event listener exists. With video off, every uid gets
     * null.
     */
    private void setupRemoteVideo(final String uid) {
        mLock.lock();
        try {
            if (mmInteractProxy != null) {
                View view = null;
                if (mEnableVideo) {
                    if (TextUtils.equals(uid, mInvitedUserId)) {
                        if (mInvitedUserOpenVideo && mOnEventListener != null) {
                            view = mOnEventListener.onCreateViewWithUid(uid);
                        }
                    } else if (mOnEventListener != null) {
                        view = mOnEventListener.onCreateViewWithUid(uid);
                    }
                }
                mmInteractProxy.getInteractEngine().setupRemoteVideo(view, 1, uid, "");
                InteractLogger.i(TAG, "setup remote video. uid = " + uid);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Detaches the engine's remote video first, then lets the listener drop its view; the listener
     * is told even when the proxy is gone.
     */
    private void removeRemoteVideo(final String uid) {
        mLock.lock();
        try {
            if (mmInteractProxy != null) {
                mmInteractProxy.getInteractEngine().removeRemoteVideo("", uid);
                InteractLogger.i(TAG, "remove remote video. uid = " + uid);
            }

            if (mOnEventListener != null) {
                mOnEventListener.onRemoveViewWithUid(uid);
            }

        } finally {
            mLock.unlock();
        }
    }

    /**
     * Polls the room member list on the Timer thread, starting at once and then every 3000 ms; the
     * task is created only once. The callback compares the result with mUserIdList under mLock and
     * posts view changes to the UI thread, where setupRemoteVideo and removeRemoteVideo take the
     * lock themselves.
     */
    private void startTimerTask() {
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // An empty user id skips the request for this tick; the task keeps running.
                    if (!TextUtils.isEmpty(mUserId)) {
                        ServerApi.getRoomMemberIDList(mRoomId, mUserId, new ServerApi.ResultCallback<List<String>>() {
                            @Override
                            public void onSuccess(List<String> result) {
                                mLock.lock();
                                try {
                                    // The comparison runs only when size or membership differs.
                                    // Old [a,b] and result [b,a] match, so nothing is posted. Old
                                    // [a,b] and result [b,c] posts a setup for c and a removal for
                                    // a.
                                    if (mUserIdList.size() != result.size() ||
                                            !mUserIdList.containsAll(result)) {
                                        for (final String _uid: result) {
                                            // The local user never gets a remote view, but it
                                            // stays in the stored list if the server returns it.
                                            if (!mUserIdList.contains(_uid) && !_uid.equals(mUserId)) {
                                                GPThreadTools.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setupRemoteVideo(_uid);
                                                    }
                                                });
                                            }
                                        }

                                        for (final String uid: mUserIdList) {
                                            if (!result.contains(uid)) {
                                                GPThreadTools.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        removeRemoteVideo(uid);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    // The list is replaced by the result object itself, so later
                                    // add and remove calls in doArrivedMessage act on that object.
                                    mUserIdList = result;
                                } finally {
                                    mLock.unlock();
                                }
                            }

                            // Failures are ignored; the next tick tries again.
                            @Override
                            public void onFailed(int errCode, String msg) {
                            }
                        });
                    }
                }
            };

            mTimer.scheduleAtFixedRate(mTimerTask, 0, 3000);
        }
    }

    /**
     * Builds a two-level message: the command object is turned into a string and placed under data
     * in an outer object whose model is rtcsdk, the form receiveSignalingMessages expects. Join
     * and leave carry user, room and a channel number given as the string 1. The invite also
     * carries invitee, sign, mChannelNo as a number, service name and app key. Any other command,
     * or a JSON error, leaves result empty, and nothing is sent.
     */
    private void sendingSignalingMessage(String cmd) {

        String result = "";
        try {
            if (TextUtils.equals(cmd, LLConstant.CMD_JOIN_ROOM) || TextUtils.equals(cmd, LLConstant.CMD_LEAVE_ROOM)) {
                JSONObject cmdContent = new JSONObject();
                cmdContent.put(LLConstant.K_MODEL, LLConstant.RTC_MODEL);
                cmdContent.put(LLConstant.K_CMD, cmd);
                cmdContent.put(LLConstant.K_USER_ID, mUserId);
                cmdContent.put(LLConstant.K_ROOM_ID, mRoomId);
                cmdContent.put(LLConstant.K_CHANNEL_NO, "1");
                String cmdStr = cmdContent.toString();

                JSONObject dataContent = new JSONObject();
                dataContent.put(LLConstant.K_MODEL, LLConstant.RTC_MODEL);
                dataContent.put(LLConstant.K_DATA, cmdStr);
                result = dataContent.toString();

            } else if (TextUtils.equals(cmd, LLConstant.CMD_INVITE_JOIN_ROOM)) {

                JSONObject cmdContent = new JSONObject();
                cmdContent.put(LLConstant.K_MODEL, LLConstant.RTC_MODEL);
                cmdContent.put(LLConstant.K_CMD, cmd);
                cmdContent.put(LLConstant.K_ROOM_ID, mRoomId);
                cmdContent.put(LLConstant.K_USER_ID, mUserId);
                cmdContent.put(LLConstant.K_INVITE_ID, mInvitedUserId);
                cmdContent.put(LLConstant.K_INVITED_USER_SIGN, mBeInvitedUserSign);
                cmdContent.put(LLConstant.K_INVITE_CHANNEL_NO, mChannelNo);
                cmdContent.put(LLConstant.K_SERVER_NAME, mServiceName);
                cmdContent.put(LLConstant.K_APP_KEY, mAppKey);
                String cmdStr = cmdContent.toString();

                JSONObject dataContent = new JSONObject();
                dataContent.put(LLConstant.K_MODEL, LLConstant.RTC_MODEL);
                dataContent.put(LLConstant.K_DATA, cmdStr);
                result = dataContent.toString();
            }
        } catch (JSONException e) {
        }

        // The listener's return value is only logged.
        if (!TextUtils.isEmpty(result)) {
            mLock.lock();
            try {
                if (onSendingSignalingMessageListener != null) {
                    final int ans = onSendingSignalingMessageListener.onSendingSignalingMessage(mRoomId, result);
                    InteractLogger.d(TAG, "longlived send data ret = " + ans);
                }
            } finally {
                mLock.unlock();
            }
        }

    }

    /**
     * Handles join_room and leave_room, matched case-insensitively. A join from another user in
     * this room who is not yet listed sets up that user's view and adds the id; a leave for a
     * listed user removes both. Other commands are ignored, and a missing uid or room_id throws
     * JSONException to the caller. Unlike the poll, view changes here run on the calling thread.
     */
    private void doArrivedMessage(JSONObject object) throws JSONException {

        final String cmd = object.getString(LLConstant.K_CMD);
        if (LLConstant.CMD_JOIN_ROOM.equalsIgnoreCase(cmd)) {
            final String uid = object.getString(LLConstant.K_USER_ID);
            final String roomId = object.getString(LLConstant.K_ROOM_ID);

            mLock.lock();
            try {
                if (TextUtils.equals(roomId, mRoomId) && !TextUtils.equals(uid, mUserId) &&
                    !mUserIdList.contains(uid)) {
                    setupRemoteVideo(uid);
                    mUserIdList.add(uid);
                    InteractLogger.d(TAG, "room id = " + roomId + ", LLCmd add uid = " + uid);
                }
            } finally {
                mLock.unlock();
            }
        } else if (LLConstant.CMD_LEAVE_ROOM.equalsIgnoreCase(cmd)) {
            final String uid = object.getString(LLConstant.K_USER_ID);
            final String roomId = object.getString(LLConstant.K_ROOM_ID);

            mLock.lock();
            try {
                if (TextUtils.equals(roomId, mRoomId) && !TextUtils.equals(uid, mUserId) &&
                        mUserIdList.contains(uid)) {
                    removeRemoteVideo(uid);
                    mUserIdList.remove(uid);
                    InteractLogger.d(TAG, "room id = " + roomId + ", LLCmd remove uid = " + uid);
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Entry point for messages from the host's signaling channel. The input must be an object with
     * model rtcsdk and a non-empty data string that itself parses as JSON. Any parse or
     * missing-key error is printed and dropped; a wrong model is only logged.
     */
    public void receiveSignalingMessages(String extend) {
        try {

            if (TextUtils.isEmpty(extend)) {
                return;
            }

            JSONObject object = new JSONObject(extend);
            String model = object.getString(LLConstant.K_MODEL);
            String data = object.getString(LLConstant.K_DATA);

            if (TextUtils.equals(model, LLConstant.RTC_MODEL) && !TextUtils.isEmpty(data)) {
                doArrivedMessage(new JSONObject(data));
            } else {
                InteractLogger.w(TAG, "reveive signaling messages format invalid");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     ****************************************
     Callback Methods...
     ****************************************
     */

    @Override
    public void onLoadEngineSuccess(String roomId, String uid) {
        // Goes on to startInteract only when the loaded room and uid match those stored by
        // startAutomaticConversation; other loads are logged and ignored.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(uid)) {
            InteractLogger.e(TAG, TAG + " ERROR! onLoadEngineSuccess(), but uid or roomId is NULL!");
            return;
        }
        InteractLogger.i(TAG, TAG + ", onLoadEngineSuccess, roomId: " + roomId + ", uid:" + uid);

        if(roomId.equals(mRoomId) && uid.equals(mUserId))
        {
            startInteract();
        }
    }

    /**
     * Holds mLock throughout, so the nested sendingSignalingMessage calls rely on the lock being
     * reentrant. The local view is created for the uid the engine reports, while the preview is
     * bound to mUserId.
     */
    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        mLock.lock();
        try {
           if (mmInteractProxy != null) {
                View view = null;
                if (mEnableVideo && mOnEventListener != null) {
                    view = mOnEventListener.onCreateViewWithUid(uid);
                }
                mmInteractProxy.preview(true, view, mUserId);
                startTimerTask();
                mmInteractProxy.getInteractEngine().setEnableSpeakerphone(true);
            }

            // The listener is told the conversation started even when the proxy was null above.
            if (mOnEventListener != null) {
                mOnEventListener.onStartAutomaticConversation();
            }

            // The join goes first so peers add this user; the invite then asks the invitee to join
            // with the stored sign and channel number.
            sendingSignalingMessage(LLConstant.CMD_JOIN_ROOM);
            // 邀请某人进入房间
            sendingSignalingMessage(LLConstant.CMD_INVITE_JOIN_ROOM);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Logs every speaker, then forwards to the volume listener if one is set. These calls are
     * expected only after startInteract turned on indication with a positive interval and smooth.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        StringBuffer stringBuffer = new StringBuffer();
        for (AudioVolumeInfo speaker : speakers) {
            stringBuffer.append(speaker.toString());
        }
        InteractLogger.i(TAG, "onAudioVolumeIndication, totalVolume: " + totalVolume + stringBuffer.toString());

        if (onAudioVolumeIndicationListener != null)
            onAudioVolumeIndicationListener.onAudioVolumeIndication(speakers, totalVolume);
    }

    /**
     * Only logs; remote views are removed by the membership poll or by a leave_room message.
     */
    @Override
    public void onUserOffline(final String uid, int reason) {
        InteractLogger.d(TAG, "uid = " + uid + " offline--------");
    }

    /**
     * Forwards to the event listener without changing mUserIdList or any view.
     */
    @Override
    public void onUserJoined(String uid, int elapsed) {
        InteractLogger.i(TAG, "onUserJoined, uid: " + uid + ", elapsed: " + elapsed);
        mLock.lock();
        try {
            if (mOnEventListener != null) {
                mOnEventListener.onUserJoined(uid, elapsed);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Final step of stopping: notifies the listener, then releases everything through exitWorker,
     * so any later start returns -1.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        InteractLogger.d(TAG, "------onLeaveChannel----- ");
        mLock.lock();
        try {
            if (mOnEventListener != null) {
                mOnEventListener.onStopAutomaticConversation();
            }
        } finally {
            mLock.unlock();
        }
        // Runs after the listener is told, since it clears mOnEventListener.
        exitWorker();
    }

    /**
     * Forwards only the two codes handled here, logged as engine-load and channel-join failures,
     * to the event listener. Every other code is dropped without a log.
     */
    @Override
    public void onError(int err, int msg) {
        switch (err){
            case 3603:
                InteractLogger.w(TAG, "LoadInteractEngine failed! errCode: " + msg);
                mLock.lock();
                try {
                    if (mOnEventListener != null) {
                        mOnEventListener.onError(err, msg);
                    }
                } finally {
                    mLock.unlock();
                }
                break;
            case 3601:
                InteractLogger.w(TAG,"加入频道失败！err: "+msg);
                mLock.lock();
                try {
                    if (mOnEventListener != null) {
                        mOnEventListener.onError(err, msg);
                    }
                } finally {
                    mLock.unlock();
                }
                break;
        }
    }

    /**
     * Logs stats at verbose level; null is skipped.
     */
    @Override
    public void onRtcStats(RtcStats stats) {
        if (stats !=null) {
            InteractLogger.v(TAG, "stats: " + "\n" + stats.toString());
        }
    }

    /**
     * Logs delay, size, bitrate and frame rate of a remote stream at verbose level; null is
     * skipped.
     */
    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        if (stats !=null) {
            InteractLogger.v(TAG, "Delay :" + stats.delay + "\n" + "Width :" + stats.width + "\n"
                    + "Height :" + stats.height + "\n"
                    + "R-Bitrate :" + stats.receivedBitrate + "\n"
                    + "R-Fps :" + stats.receivedFrameRate);
        }
    }

    /**
     * Only logs; nothing here reconnects or tears down.
     */
    @Override
    public void onConnectionLost(int err) {
        InteractLogger.w(TAG, "已断开！err: " + err);
    }

    /**
     * Local video stats are not used.
     */
    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {

    }

    /**
     * Role changes are ignored.
     */
    @Override
    public void onChangeClientRoleSuccess(int oldRole, int newRole) {

    }

    /**
     * The first remote frame is ignored, since views are attached earlier through
     * setupRemoteVideo.
     */
    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {

    }

}
