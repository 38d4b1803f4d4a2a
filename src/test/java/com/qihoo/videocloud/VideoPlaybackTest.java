package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.FullVideoActivity;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.manager.VideoPlayManager;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.qihoo.videocloud.view.QHVCTextureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private static final String CLIP = "https://video.map.example/jam/clip-1.mp4";

    private final List<String> events = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    private VideoPlayManager manager() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(5000, 200));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        VideoPlayManager manager = VideoPlayManager.getInstance();
        manager.setPlayStatusListener(new VideoPlayManager.PlayStatusListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onCompletion() {
                events.add("completion");
            }

            @Override
            public void onProgressChange(int total, int position) {
                events.add("progress " + total + " " + position);
            }
        });
        return manager;
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void close() {
        VideoPlayManager.getInstance().playerClose();
        VideoPlayManager.getInstance().setMute(false);
    }

    @Test
    public void aTrafficClipPlaysInTheInlinePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        VideoPlayManager manager = manager();
        QHVCTextureView view = new QHVCTextureView(app, null);

        assertTrue(manager.playVideo(CLIP, view));
        play(300);
        assertEquals("prepared", events.get(0));
        assertTrue(manager.isPlaying());
        // The view keeps the clip's shape: 1280x720 in a 640x640 box
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        assertEquals(640, view.getMeasuredWidth());
        assertEquals(360, view.getMeasuredHeight());

        play(2000);
        assertTrue(events.toString(), events.contains("progress 5000 2000"));

        manager.pauseVideo();
        assertFalse(manager.isPlaying());
        play(1000);
        assertFalse(events.toString(), events.contains("progress 5000 3000"));
        manager.resumeVideo();
        assertTrue(manager.isPlaying());

        play(4000);
        assertEquals("completion", events.get(events.size() - 1));
        // A finished clip rewinds and stays paused; the same URL plays it again
        assertFalse(manager.isPlaying());
        assertFalse(manager.playVideo(CLIP, view));
        assertTrue(manager.isPlaying());
    }

    @Test
    public void aMutedClipPlaysWithoutSound() {
        VideoPlayManager manager = manager();
        manager.setMute(true);

        manager.playVideo(CLIP, new QHVCTextureView(RuntimeEnvironment.getApplication(), null));
        play(300);

        assertTrue(manager.isPlaying());
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);
    }

    @Test
    public void aClipThatCannotBeOpenedIsReportedAndNeverPlays() {
        VideoPlayManager manager = manager();

        manager.playVideo("https://video.map.example/jam/missing.mp4", new QHVCTextureView(RuntimeEnvironment.getApplication(), null));
        play(1000);

        assertEquals("prepareAsync 异常", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void theClipPlaysFullScreenAndATapPausesIt() {
        Application app = RuntimeEnvironment.getApplication();
        manager().setMute(true);
        VideoInfoBean info = new VideoInfoBean();
        info.setVideo_url(CLIP);
        info.setAddr("京藏高速");
        // As VideoItemPlayController opens full screen
        Intent intent = new Intent("fullSceen_action").addCategory("fullSceen_category")
                .setPackage(app.getPackageName()).putExtra("video_info", info);
        assertEquals(FullVideoActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        FullVideoActivity screen = Robolectric.buildActivity(FullVideoActivity.class, intent).setup().get();
        play(300);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        play(2500);
        SeekBar progress = screen.findViewById(R.id.sb_play_progress);
        assertEquals(40, progress.getProgress());
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.tv_play_time)).getText().toString());
        assertEquals("00:05", ((TextView) screen.findViewById(R.id.tv_total_time)).getText().toString());

        screen.findViewById(R.id.rl_click_area).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_change_play).getVisibility());
        screen.findViewById(R.id.rl_click_area).performClick();
        assertTrue(player.isPlaying());

        play(3000);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_change_play).getVisibility());
    }
}
