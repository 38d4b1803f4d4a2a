package com.almefen.q360.netlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.os.Looper;

import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.VUIManager;
import com.norbelix.mobile.lbs.aitraffic.media.MediaManager;
import com.norbelix.mobile.lbs.aitraffic.media.MediaService;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import host.StandInServer;

/**
 * The voice client as the traffic screen starts it (VUIManager.create, MediaManager.create), on
 * the native-lib stand-in and the speech server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceClientTest {
    private final List<ChatInfo> chats = new CopyOnWriteArrayList<>();
    private final List<String> directives = new CopyOnWriteArrayList<>();
    private final IDirectiveCallback recorder = new IDirectiveCallback() {
        @Override
        public void onStatusChange(int what) {
        }

        @Override
        public void onChatText(ChatInfo chat) {
            chats.add(chat);
        }

        @Override
        public void onResultDirective(String json) {
            directives.add(json);
        }

        @Override
        public void onException(int what, String error) {
        }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        VUIManager.getInstance().create(RuntimeEnvironment.getApplication());
        VUIManager.getInstance().registerObserver(IDirectiveCallback.class.getName(), recorder);
    }

    /** The traffic screen's activity, with the media service bound as the system would bind it. */
    private static Activity trafficScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        IBinder binder = Robolectric.buildService(MediaService.class, browse).create().get().onBind(browse);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), binder);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        VUIManager.getInstance().unregisterObserver(IDirectiveCallback.class.getName(), recorder);
        // as the traffic screen leaves
        MediaManager.getInstance().release();
        VUIManager.getInstance().release();
    }

    @Test
    public void playingMusicQueuesAndPlaysTheSongTheServerChose() throws Exception {
        MediaManager.getInstance().create(trafficScreen());
        MediaManager.getInstance().play(MediaManager.MEDIA_MUSIC);
        waitFor(() -> !directives.isEmpty());
        String title = title(directives.get(0));
        waitFor(() -> MediaManager.getInstance().getNowPlaying() != null
                && title.equals(MediaManager.getInstance().getNowPlaying().getSongName()));

        assertEquals("music", new JSONObject(directives.get(0)).getJSONObject("directive")
                .getJSONObject("payload").getString("botName"));
        assertTrue(chats.get(chats.size() - 1).text.contains(title));
        waitFor(() -> QSRManager.getInstance().getMediaController().isPlaying());
        // the engine asks the player for the song's length
        assertEquals(200000, SdkContext.client.getDuration(TtsPlayer.PlayerType.MEDIA.getTypeId()));
    }

    @Test
    public void weatherIsAskedForTheCityTheLocationMovedTo() throws Exception {
        QHLocation shanghai = new QHLocation("network");
        shanghai.setLatitude(31.23);
        shanghai.setLongitude(121.47);
        shanghai.setAddress(LocAddress.parseJosn(new JSONObject("{\"country\":\"中国\",\"city\":\"上海市\"}")));
        SearchHistoryItem home = new SearchHistoryItem();
        home.name = "家";
        home.lat = 31.2;
        home.lon = 121.5;
        QLockScreenTrafficManager.getInstance().setHome(home);
        VUIManager.getInstance().onReceiveLocation(shanghai);
        // the home goes to the engine with its latitude as the latitude
        JSONObject homeAt = new JSONObject(QSRManager.getInstance().getConfig().k().get("home_addr").toJsonString());
        assertEquals("31.20000", homeAt.getString("lat"));
        assertEquals("121.50000", homeAt.getString("lng"));
        // the listening panel's 天气
        MediaManager.getInstance().create(trafficScreen());
        MediaManager.getInstance().play(MediaManager.MEDIA_WEATHER);
        waitFor(() -> !directives.isEmpty());

        // read out as an audio item, from Shanghai's forecast of today, and played
        JSONObject item = new JSONObject(directives.get(0)).getJSONObject("directive").getJSONObject("payload")
                .getJSONObject("audioItem");
        assertEquals("上海市", item.getString("album"));
        String title = item.getString("title");
        assertEquals("上海市今天多云，17到25度", title);
        waitFor(() -> MediaManager.getInstance().getNowPlaying() != null
                && title.equals(MediaManager.getInstance().getNowPlaying().getSongName()));
        waitFor(() -> QSRManager.getInstance().getMediaController().isPlaying());
    }

    @Test
    public void nextAndPreviousFetchTheNeighbouringItems() throws Exception {
        MediaManager.getInstance().create(trafficScreen());
        VUIManager.getInstance().textCommand("放一首朴树的歌曲");
        waitFor(() -> directives.size() == 1);
        MediaManager.getInstance().next();
        waitFor(() -> directives.size() == 2);
        MediaManager.getInstance().previous();
        waitFor(() -> directives.size() == 3);

        assertEquals("平凡之路", title(directives.get(0)));
        assertEquals("夜空中最亮的星", title(directives.get(1)));
        assertEquals("平凡之路", title(directives.get(2)));
    }

    @Test
    public void spokenPromptPlaysPcmOfTheTextLength() throws Exception {
        AtomicInteger bytes = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            assertEquals(1, QLockScreenTrafficManager.getInstance().getTTS().playVoice("  前方路口右转 ", null));
            // 6 characters, 250 ms each, 16 kHz, 16 bit
            int expected = 6 * 4000 * 2;
            waitFor(() -> bytes.get() >= expected);
            Thread.sleep(100);
            assertEquals(expected, bytes.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    private static String title(String directive) throws Exception {
        return new JSONObject(directive).getJSONObject("directive").getJSONObject("payload")
                .getJSONObject("audioItem").getString("title");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
