/*
 * Mirrors playback from the app-wide MediaManager into a MediaSession and a media-style
 * notification, and offers a fixed browse tree to media browsers. Other components send local
 * broadcasts with new metadata, a new playback state or a finish signal; MapMediaReceiver copies
 * these into the session, then notifyNowPlaystatus builds a notification through MediaStyleHelper
 * and showNotification decides whether to post it and whether the service stays in the foreground.
 * Media button intents enter through onStartCommand, are handed to the session, and reach
 * onMediaButtonEvent, which turns key codes into MediaManager calls. Headset and audio-noisy
 * broadcasts pause or resume playback directly. The flags mBeQuiet, mStopped and finished gate
 * notification and shutdown, and the receivers registered in onCreate are released in onDestroy.
 */
package com.norbelix.mobile.lbs.aitraffic.media;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import android.support.v4.content.LocalBroadcastManager;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaService extends MediaBrowserServiceCompat {

    private static final String TAG = "MediaService";

    /**
     * Actions MapMediaReceiver listens for: META and STATE carry a MediaMetadataCompat or a
     * PlaybackStateCompat under EXTRA_MEDIA_DATA, while FINISH needs no extra and leads to stop().
     */
    public static final String ACTION_MEDIA_META = "com.norbelix.mobile.lbs.media.action_media_meta";
    public static final String ACTION_MEDIA_STATE = "com.norbelix.mobile.lbs.media.action_media_state";
    public static final String ACTION_MEDIA_FINISH = "com.norbelix.mobile.lbs.media.action_media_finish";
    public static final String EXTRA_MEDIA_DATA = "com.norbelix.mobile.lbs.media.action_media.extra";

    /**
     * Shared between createNotificationChannel and MediaStyleHelper.from, so on Android O and
     * later notifications are posted to the channel created here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "drive_media_service";
    /**
     * A single id, so startForeground, notify and cancel all address the same notification.
     */
    private static final int NOTIFICATION_ID_MEDIA = 0x1002;
    /** Maximum number of songs in the session queue window. */
    private static final int MAX_WEAR_QUEUE_WINDOW_SIZE = 12;
    /**
     * onGetRoot hands MEDIA_ID_ROOT to every client; onLoadChildren answers it with three fixed
     * items and answers MEDIA_ID_EMPTY_ROOT with an empty list.
     */
    public static final String MEDIA_ID_ROOT = "__ROOT__";
    public static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__";
    /** Keeps the notification hidden until playback starts or a silent start is not requested. */
    private boolean mBeQuiet = true;
    private ComponentName mMediaButtonCompName;
    private MediaSessionCompat mSession;
    private PlaybackStateCompat mPlaybackState;
    /**
     * Read in onStartCommand with a default of true, so a start intent without this extra keeps
     * the service quiet.
     */
    private static final String EXTRA_START_SILENT =
            "PlayerService.SILENT_START";
    private HeadsetListener mHeadphoneListener;

    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy; it only
     * forwards to the superclass.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IOUtils.log(TAG, "onCreate-----------");
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // The media-button pending intent explicitly targets MediaButtonIntentReceiver in this
        // package, and the session is given it both in its constructor and through
        // setMediaButtonReceiver.
        mMediaButtonCompName = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mMediaButtonCompName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        // Start a new MediaSession
        mSession = new MediaSessionCompat(this, MediaService.class.getSimpleName(),
                mMediaButtonCompName,
                pendingIntent);
        mSession.setCallback(mSessionCallback);
        mSession.setMediaButtonReceiver(pendingIntent);

        // Without these flags the session would not receive media buttons or transport controls,
        // and onMediaButtonEvent would never run.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // MediaStyleHelper uses this session activity as the notification's content intent, so
        // tapping the notification opens QTrafficActivity.
        Intent playerIntent = new Intent(this, QTrafficActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 99 /* request Code */,
                playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mSession.setSessionActivity(pi);

        // The session starts in STATE_NONE at position 0 with speed 1.0; passing 0 to
        // getAvailableActions is not STATE_PLAYING, so PLAY is offered instead of PAUSE.
        mPlaybackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0f)
                .setActions(getAvailableActions(0)).build();
        mSession.setPlaybackState(mPlaybackState);
        mSession.setActive(true);

        // Publishing the token lets connecting browsers get a controller for this session.
        setSessionToken(mSession.getSessionToken());
        // A failure to register the phone listener is only printed and does not stop the rest of
        // setup.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHeadphoneListener = new HeadsetListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // Registered on the context rather than locally, because headset-plug and becoming-noisy
        // broadcasts come from the system.
        registerReceiver(mHeadphoneListener, filter);
        // The null check keeps a single local receiver; onDestroy unregisters it and resets the
        // field.
        if (mMapMediaReceiver == null) {
            mMapMediaReceiver = new MapMediaReceiver();
            filter = new IntentFilter(ACTION_MEDIA_META);
            filter.addAction(ACTION_MEDIA_STATE);
            filter.addAction(ACTION_MEDIA_FINISH);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMapMediaReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IOUtils.log(TAG, "onStartCommand-----------," + flags + "," + startId);
        try {
            if (intent != null) {
                // mBeQuiet can only be lowered here: once false, later intents do not raise it
                // again.
                if (mBeQuiet) {
                    mBeQuiet = intent.getBooleanExtra(EXTRA_START_SILENT, true);
                }
                // The notification is posted first with playing set to true, which reaches
                // startForeground, and only then is the key event handed to the session, where it
                // ends up in onMediaButtonEvent.
                if (intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                    notifyNowPlaying(true);
                    MediaButtonReceiver.handleIntent(mSession, intent);
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    IOUtils.log(TAG, event.toString());
                }
            }
        } catch (Exception e) {
        }
        // Any exception above is swallowed, so the start result always comes from the superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IOUtils.log(TAG, "onDestroy called");

        // Teardown undoes each registration made in onCreate; nulling each field makes a repeat
        // call a no-op and lets notifyNowPlaying see that the session is gone.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mMapMediaReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMapMediaReceiver);
            mMapMediaReceiver = null;
        }
        if (mHeadphoneListener != null) {
            unregisterReceiver(mHeadphoneListener);
            mHeadphoneListener = null;
        }
        if (mSession != null) {
            mSession.release();
            mSession = null;
        }
        // finish() is guarded by the finished flag, so calling it here after stop() or
        // onTaskRemoved has already finished the service does nothing.
        finish();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        IOUtils.log(TAG, "onTaskRemoved called");
        // keep the notification while playback goes on, otherwise clear it and shut down
        if (!mStopped && MediaManager.getInstance().isPlaying()) {
            // Refreshing the notification keeps it posted, and while playing this keeps the
            // service in the foreground after the task is swiped away.
            notifyNowPlaystatus();
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID_MEDIA);
            finish();
        }
    }

    /**
     * Before Lollipop this scans running processes for one named after the app package; from
     * Lollipop on it checks whether the app still has any task. It returns false when neither
     * finds a match.
     */
    private boolean isUiProcessRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).processName.equals("com.norbelix.mobile.lbs.aitraffic")) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            return !tasks.isEmpty();
        }
        return false;
    }

    /**
     * Set by stop() and cleared by showNotification once a notification is shown; while it is set,
     * only a playing update brings the notification back, and onTaskRemoved shuts down instead of
     * refreshing.
     */
    private boolean mStopped;

    /**
     * Triggered by ACTION_MEDIA_FINISH: the service only leaves the foreground if a UI task
     * remains, and stops itself otherwise.
     */
    public void stop() {
        IOUtils.log(TAG, "stop called");
        mStopped = true;
        if (isUiProcessRunning()) {
            // the UI is still present: keep the service alive, only leave the foreground
            stopForeground(true);
        } else {
            finish();
        }
    }

    /**
     * Once true it is never reset, so finish() stops the service at most once per instance.
     */
    private boolean finished;

    public void finish() {
        IOUtils.log(TAG, "finish() called");
        if (!finished) {
            stopForeground(true);
            stopSelf();
            finished = true;
        }
    }


    /**
     * Creates Notification Channel. This is required in Android O+ to display notifications.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        try {
            String channelName = getString(R.string.player_notification_channel_name);
            // IMPORTANCE_LOW lets the media notification appear without sound.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        } catch (Exception e) {
            IOUtils.log(TAG, e.getMessage());
        }
    }

    private MapMediaReceiver mMapMediaReceiver = null;

    private class MapMediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            IOUtils.log(TAG, "MapMediaReceiver:" + intent.toString());
            List<MediaSessionCompat.QueueItem> queue = buildQueueWindow();
            if (queue != null) {
                mSession.setQueue(queue);
            }
            mSession.setQueueTitle("播放中...");
            // A missing action or a bad extra throws inside this block and is only logged.
            try {
                String action = intent.getAction();
                if (action.equals(ACTION_MEDIA_META)) {
                    MediaMetadataCompat metadata = intent.getParcelableExtra(EXTRA_MEDIA_DATA);
                    // Both metadata and state updates are followed by a notification refresh, so
                    // the title, text and play/pause button follow the newest data.
                    mSession.setMetadata(metadata);
                    notifyNowPlaystatus();
                } else if (action.equals(ACTION_MEDIA_STATE)) {
                    PlaybackStateCompat playbackState = intent.getParcelableExtra(EXTRA_MEDIA_DATA);
                    mSession.setPlaybackState(playbackState);
                    notifyNowPlaystatus();
                } else if (action.equals(ACTION_MEDIA_FINISH)) {
                    stop();
                }
            } catch (Exception e) {
                IOUtils.log(TAG, e.getMessage());
            }
        }
    }

    private void notifyNowPlaystatus() {
        // Nothing is posted while MediaManager has no current item; otherwise its isPlaying value
        // decides how showNotification treats the notification.
        if (MediaManager.getInstance().getNowPlaying() == null) {
            IOUtils.log(TAG, "Not showing notification -- nothing is playing");
            return;
        }
        notifyNowPlaying(MediaManager.getInstance().isPlaying());
    }

    private void notifyNowPlaying(boolean playing) {
        IOUtils.log(TAG, "notifyNowPlaying called");
        if (mSession == null) {
            IOUtils.log(TAG, "Not showing notification. Media session is uninitialized");
            return;
        }
        // Once MediaManager reports playing, mBeQuiet drops to false and nothing here sets it back
        // to true.
        if (mBeQuiet) {
            // stay quiet until playback has started
            mBeQuiet = !MediaManager.getInstance().isPlaying();
        }
        try {
            NotificationCompat.Builder builder = MediaStyleHelper.from(this, mSession, NOTIFICATION_CHANNEL_ID);
            setupNotificationActions(builder);
            // This ACTION_STOP pending intent serves as both the delete intent and the cancel
            // button, so dismissing the notification sends a stop key event that
            // onMediaButtonEvent maps to MediaManager.stop().
            PendingIntent pi = MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                    PlaybackStateCompat.ACTION_STOP);
            // The compact view indices 0, 1 and 2 refer to the previous, play-or-pause and next
            // actions added by setupNotificationActions, in that order.
            builder.setSmallIcon(R.drawable.ic_dm_notify)
                    .setDeleteIntent(pi)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(pi)
                            .setMediaSession(mSession.getSessionToken()));
            Notification notification = builder.build();
            showNotification(notification, playing);
        } catch (Exception e) {
            IOUtils.log(TAG, e.getMessage());
        }
    }

    /**
     * Creates media actions for the notification.
     */
    private void setupNotificationActions(NotificationCompat.Builder builder) {
        // The middle action depends on isPlaying: while playing it sends ACTION_PLAY_PAUSE, which
        // arrives as KEYCODE_MEDIA_PLAY_PAUSE and calls pauseOrResume; otherwise it sends
        // ACTION_PLAY, which arrives as KEYCODE_MEDIA_PLAY and calls play.
        try {
            addNotificationAction(builder, R.drawable.ic_skip_previous_36dp,
                    R.string.action_previous, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            if (MediaManager.getInstance().isPlaying()) {
                addNotificationAction(builder, R.drawable.ic_pause_36dp,
                        R.string.action_pause, PlaybackStateCompat.ACTION_PLAY_PAUSE);
            } else {
                addNotificationAction(builder, R.drawable.ic_play_arrow_36dp,
                        R.string.action_play, PlaybackStateCompat.ACTION_PLAY);
            }
            addNotificationAction(builder, R.drawable.ic_skip_next_36dp,
                    R.string.action_skip, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        } catch (Exception e) {
            IOUtils.log(TAG, e.getMessage());
        }
    }

    private void addNotificationAction(NotificationCompat.Builder builder, @DrawableRes int icon,
                                       @StringRes int title, long actionType) {
        // Each button is a media-button broadcast built from actionType, so taps travel the same
        // path as hardware buttons.
        PendingIntent pi = MediaButtonReceiver.buildMediaButtonPendingIntent(this, actionType);
        builder.addAction(new NotificationCompat.Action(icon, getString(title), pi));
    }

    /**
     * Shows or hides the notification given the playback state and notification state.
     *
     * @param notification the notification to show.
     * @param playing      Whether music is currently playing.
     */
    private void showNotification(Notification notification, boolean playing) {
        if (mBeQuiet || mStopped) {
            // while quiet or stopped, only show the notification when playback is active
            if (!playing) {
                return;
            }
        }
        // Getting this far clears mStopped, so a later non-playing update is posted again instead
        // of being dropped. For example, with mBeQuiet true and playing false the method has
        // already returned and nothing is shown.
        mStopped = false;

        // Before Lollipop the service stays in the foreground even while paused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startForeground(NOTIFICATION_ID_MEDIA, notification);
        } else if (!playing) {
            IOUtils.log(TAG, "Removing service from foreground");
            // keep the service started so it survives leaving the foreground
            try {
                startService(new Intent(this, MediaService.class));
            } catch (IllegalStateException e) {
                IOUtils.log(TAG, String.format("Failed to apply workaround while transitioning into" +
                        " background %s", "(is the service already in the background?)"));
            }
            // stopForeground(false) keeps the notification, and the notify call below reposts it
            // under the same id, so a paused player remains visible but can be dismissed.
            stopForeground(false);
            IOUtils.log(TAG, "Bringing service into background");
            NotificationManager ntm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            ntm.notify(NOTIFICATION_ID_MEDIA, notification);
        } else {
            startForeground(NOTIFICATION_ID_MEDIA, notification);
        }
    }

    /**
     * Static, so it uses MediaManager directly instead of the service instance.
     */
    public static class HeadsetListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset-plug is a sticky broadcast replayed when the receiver is registered;
            // skipping that replay stops registration from triggering play or pause.
            if (isInitialStickyBroadcast()) {
                return;
            }

            IOUtils.log(TAG, "onReceive: " + intent.toString());
            boolean isHeadsetUnplugged = false;
            boolean isHeadsetPlugged = false;

            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The "state" extra is 0 for unplugged and 1 for plugged; a missing extra defaults
                // to -1 and matches neither.
                isHeadsetUnplugged = intent.getIntExtra("state", -1) == 0;
                isHeadsetPlugged = intent.getIntExtra("state", -1) == 1;
            }

            boolean isNoisy = AudioManager.ACTION_AUDIO_BECOMING_NOISY
                    .equals(intent.getAction());

            // Becoming noisy or unplugging pauses playback, and plugging in resumes it.
            if (isHeadsetUnplugged || isNoisy) {
                MediaManager.getInstance().pause();
            } else if (isHeadsetPlugged) {
                MediaManager.getInstance().play();
            }
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        IOUtils.log(TAG, "onGetRoot-----------");
        // Every client gets the same root with no extras, whatever its package or uid.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        IOUtils.log(TAG, "onLoadChildren-------- " + parentId);
        // The result is detached and then answered at once with the matching list.
        result.detach();
        if (MEDIA_ID_EMPTY_ROOT.equals(parentId)) {
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else if (MEDIA_ID_ROOT.equals(parentId)) {
            result.sendResult(transformPlayList());
        }
    }

    private static MediaBrowserCompat.MediaItem createMediaItem(MediaMetadataCompat metadata) {
        // Each item is marked playable and takes its title and id from the metadata's description.
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Builds a new list on each call with three playable items whose media ids are "0", "1" and
     * "2", each with a fixed title and an empty artist; it does not read MediaManager.
     */
    public static ArrayList<MediaBrowserCompat.MediaItem> transformPlayList() {
        ArrayList<MediaBrowserCompat.MediaItem> list;
        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "0")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "音乐")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .build();
        MediaMetadataCompat metadataCompat1 = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "1")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "新闻")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .build();
        MediaMetadataCompat metadataCompat2 = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "2")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "小说")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .build();
        list = new ArrayList<>();
        MediaBrowserCompat.MediaItem mediaItem = createMediaItem(metadataCompat);
        list.add(mediaItem);
        mediaItem = createMediaItem(metadataCompat1);
        list.add(mediaItem);
        mediaItem = createMediaItem(metadataCompat2);
        list.add(mediaItem);
        return list;
    }

    /**
     * Builds a window of the play queue around the current item for the media session.
     */
    private List<MediaSessionCompat.QueueItem> buildQueueWindow() {
        List<Song> queue = MediaManager.getInstance().getQueue();
        if (queue == null) {
            return null;
        }
        int queueIndex = MediaManager.getInstance().getQueueIndex();
        // The window never holds more than MAX_WEAR_QUEUE_WINDOW_SIZE (12) songs, and an empty
        // queue gives an empty list rather than null.
        int queueSize = Math.min(queue.size(), MAX_WEAR_QUEUE_WINDOW_SIZE);

        int windowStart;
        // With 30 songs and index 25, the second-half branch keeps min(4, 6) = 4 songs after it,
        // so windowStart = 25 - (11 - 4) = 18 and the window is 18..29. With 30 songs and index
        // 10, the first-half branch gives 10 - min(10, 6) = 4, so the window is 4..15. With index
        // 3 it gives 3 - 3 = 0.
        if (queue.size() <= MAX_WEAR_QUEUE_WINDOW_SIZE) {
            // All songs in the queue can be displayed.
            windowStart = 0;
        } else if (queueIndex >= queue.size() / 2) {
            // The active item is in the second half: keep up to half a window after it.
            windowStart = queueIndex - (MAX_WEAR_QUEUE_WINDOW_SIZE - 1 - Math.min(queue.size() - queueIndex - 1,
                    MAX_WEAR_QUEUE_WINDOW_SIZE / 2));
        } else {
            // The active item is in the first half: keep up to half a window before it.
            windowStart = queueIndex - Math.min(queueIndex, MAX_WEAR_QUEUE_WINDOW_SIZE / 2);
        }

        List<MediaSessionCompat.QueueItem> queueWindow = new ArrayList<>();
        // Each queue item id is the song's absolute position in the full queue, not its position
        // inside the window.
        for (int i = windowStart; i < windowStart + queueSize; i++) {
            Song song = queue.get(i);
            MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(
                    new MediaDescriptionCompat.Builder()
                            .setTitle(song.getSongName())
                            .setSubtitle(song.getArtistName())
                            .build(),
                    i);
            queueWindow.add(queueItem);
        }

        IOUtils.log(TAG, "queueWindow:" + queueIndex + ",song num:" + queue.size());
        return queueWindow;
    }

    /**
     * Helper method for the media session to determine possible actions a user can take, based on
     * the player's state.
     *
     * @param state of the music player.
     * @return available actions.
     */
    public long getAvailableActions(int state) {
        // Rewind, skip and fast-forward are always offered; the only state-dependent choice is
        // PAUSE while STATE_PLAYING and PLAY otherwise.
        long actions = PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_FAST_FORWARD;
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

    /**
     * The transport callbacks only log; hardware and notification buttons take effect through
     * onMediaButtonEvent.
     */
    private MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            IOUtils.log(TAG, "-->onPlay");
        }

        @Override
        public void onPause() {
            IOUtils.log(TAG, "-->onPause");
        }

        @Override
        public void onSkipToPrevious() {
            IOUtils.log(TAG, "-->onSkipToPrevious");
        }

        @Override
        public void onSkipToNext() {
            IOUtils.log(TAG, "-->onSkipToNext");
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            IOUtils.log(TAG, "-->onPlayFromUri");
            extras.getInt("playPosition");
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            IOUtils.log(TAG, "-->onPlayFromUri");

        }

        /**
         * 处理发过来的按键操作
         */
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            IOUtils.log(TAG, "MediaSessionCallback——》onMediaButtonEvent " + mediaButtonEvent);
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // 这里KeyEvent中封装了按键的类型,如下一首，上一首
                int eventcode = keyEvent.getKeyCode();
                int keyaction = keyEvent.getAction();
                long eventtime = keyEvent.getEventTime();
                // Only ACTION_DOWN acts, so a press followed by a release counts as one command.
                if (keyaction == KeyEvent.ACTION_DOWN) {
                    IOUtils.log(TAG, "keyCode:" + eventcode + ",keyAction:" + keyaction
                            + ",eventTime:" + eventtime);
                    // STOP and PAUSE both call stop(), while PLAY_PAUSE and the headset hook both
                    // toggle with pauseOrResume.
                    switch (eventcode) {
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            MediaManager.getInstance().stop();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            MediaManager.getInstance().pauseOrResume();
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            MediaManager.getInstance().pauseOrResume();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            MediaManager.getInstance().next();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            MediaManager.getInstance().previous();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            MediaManager.getInstance().play();
                            break;

                        default:
                            break;
                    }
                }
            }

            // The superclass may then dispatch to onPlay, onPause or the skip callbacks, which
            // only log here, so a press does not act twice.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };
}
