package com.norbelix.mobile.lbs.aitraffic.media;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.View;
import android.widget.TextView;

import com.almefen.q360.netlib.core.QSRManager;
import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's listening panel: the chosen kind plays what the voice service picks for it and
 * shows it; next and pause, on the panel and on the media notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    @After
    public void tearDown() {
        // as the traffic screen leaves
        MediaManager.getInstance().release();
    }

    @Test
    public void choosingMusicPlaysTheSongTheServicePicksAndNextAndPauseAct() {
        View root = musicChosen(TrafficScreens.prepare());
        MediaManager media = MediaManager.getInstance();
        assertEquals(MediaManager.MEDIA_MUSIC, media.getCurrMediaType());
        String first = media.getNowPlaying().getSongName();
        assertEquals("晴天", first);
        assertTrue(QSRManager.getInstance().getMediaController().isPlaying());
        // the panel reads the song from the media service it is bound to
        TextView title = TrafficScreens.find(root, "tv_music_name");
        assertTrue("the panel shows the song", TrafficScreens.await(() -> first.contentEquals(title.getText())));
        assertEquals("周杰伦", ((TextView) TrafficScreens.find(root, "tv_music_author")).getText().toString());

        TrafficScreens.find(root, "ll_next_item").performClick();
        assertTrue("the next song plays", TrafficScreens.await(() -> media.getNowPlaying() != null
                && !first.equals(media.getNowPlaying().getSongName()) && media.isPlaying()));
        assertNotEquals(first, media.getNowPlaying().getSongName());

        TrafficScreens.find(root, "rl_current_play").performClick();
        assertTrue(TrafficScreens.await(() -> !media.isPlaying()));
        assertFalse(QSRManager.getInstance().getMediaController().isPlaying());
    }

    @Test
    public void theMediaNotificationShowsTheSongAndItsNextButtonPlaysTheNextOne() throws Exception {
        Application app = TrafficScreens.prepare();
        // the media service as the system runs it: the one instance the app binds and starts
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        MediaService service = Robolectric.buildService(MediaService.class, browse).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(browse));
        musicChosen(app);
        MediaManager media = MediaManager.getInstance();
        String first = media.getNowPlaying().getSongName();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the notification shows the song", TrafficScreens.await(() -> shown(manager, first) != null));

        for (Notification.Action action : shown(manager, first).actions) {
            if ("下一首".contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
        TrafficScreens.settle(100);
        // the media button receiver starts the service with the key, as the system delivers it
        Intent press;
        do {
            press = shadowOf(app).getNextStartedService();
        } while (!press.hasExtra(Intent.EXTRA_KEY_EVENT));
        service.onStartCommand(press, 0, 2);
        assertTrue("the next song plays", TrafficScreens.await(() -> !first.equals(media.getNowPlaying().getSongName()) && media.isPlaying()));
        String next = media.getNowPlaying().getSongName();
        assertTrue("the notification shows it", TrafficScreens.await(() -> shown(manager, next) != null));
    }

    @Test
    public void unpluggingTheHeadphonesPausesTheMusic() {
        Application app = TrafficScreens.prepare();
        musicChosen(app);
        MediaManager media = MediaManager.getInstance();

        // the headphones come out: the system tells the apps that audio becomes noisy
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(TrafficScreens.await(() -> !media.isPlaying()));
        assertFalse(QSRManager.getInstance().getMediaController().isPlaying());
    }

    /** The traffic screen, once 音乐 chosen on its listening panel plays a song. */
    private static View musicChosen(Application app) {
        ActivityController<QTrafficActivity> screen = Robolectric.buildActivity(QTrafficActivity.class,
                new Intent(app, QTrafficActivity.class)).setup();
        TrafficScreens.settle(500);
        View root = screen.get().getWindow().getDecorView();
        // the listening kinds come from the media intents the app downloads
        assertTrue(TrafficScreens.await(() -> !StandInServer.received("media.example", "/cms/map/app/tmap/media_intent.json").isEmpty()));

        TrafficScreens.find(root, "rl_music_item_click").performClick();
        TrafficScreens.settle(300);
        TrafficScreens.find(root, "ll_choose_music").performClick();
        MediaManager media = MediaManager.getInstance();
        assertTrue("a song plays", TrafficScreens.await(() -> media.getNowPlaying() != null && media.isPlaying()));
        return root;
    }

    private static Notification shown(NotificationManager manager, String title) {
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (title.contentEquals(shown.extras.getCharSequence(Notification.EXTRA_TITLE, ""))) {
                return shown;
            }
        }
        return null;
    }
}
