package com.norbelix.mobile.lbs.aitraffic.media;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almefen.q360.netlib.core.QSRManager;
import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;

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

/** The home screen's listening panel: the chosen kind plays what the voice service picks for it and shows it; next and pause. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    @Test
    public void choosingMusicPlaysTheSongTheServicePicksAndNextAndPauseAct() {
        Application app = TrafficScreens.prepare();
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
}
