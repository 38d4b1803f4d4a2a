package com.almefen.q360.netlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.almefen.q360.netlib.core.H2ConnectManager.IConnector;
import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.bean.LocationInfo;
import com.almefen.q360.netlib.core.bean.TTSInfo;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;
import com.almefen.q360.netlib.core.media.AbstractMediaPlayer;
import com.almefen.q360.netlib.core.media.IMediaController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceClientTest {
    private final List<ChatInfo> chats = new CopyOnWriteArrayList<>();
    private final List<String> directives = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        QSRConfig.Builder builder = new QSRConfig.Builder()
                .setAppKey("YOUR_APP_KEY")
                .setIotSecret("YOUR_IOT_SECRET")
                .setDeviceSn("device-1")
                .setOption("option")
                .setOpusEncode(true);
        builder.setParameter(100, 2);
        // as VUIManager: the connector keeps the proxy, and the directive stream stays closed
        builder.setParameter(102, (IConnector) proxy -> { });
        builder.setVisibleType(1);
        builder.setRetryCount(5);
        builder.setRecordTimeout(8000);
        builder.setTTSMode(new TTSInfo(2, 7), new TTSInfo(1, 7), new TTSInfo(0, 7));
        builder.setChatType(1);
        QSRManager.getInstance().init(RuntimeEnvironment.getApplication(), builder.build());
        QSRManager.getInstance().setDirectiveCallback(new IDirectiveCallback() {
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
        });
    }

    @Test
    public void typedMusicRequestGivesChatTextAndAPlayingAudioItem() throws Exception {
        QSRManager.getInstance().getTextCommand().requestQuery("我想听周杰伦的歌曲");
        waitFor(() -> !directives.isEmpty());

        JSONObject payload = new JSONObject(directives.get(0)).getJSONObject("directive").getJSONObject("payload");
        assertEquals("music", payload.getString("botName"));
        assertEquals("晴天", payload.getJSONObject("audioItem").getString("title"));
        assertTrue(chats.get(chats.size() - 1).text.contains("晴天"));

        AbstractMediaPlayer player = (AbstractMediaPlayer) SdkContext.client.getPlayer(TtsPlayer.PlayerType.MEDIA.getTypeId());
        waitFor(player::isPlaying);
    }

    @Test
    public void updatedLocationReachesTheServerWithTheCredentials() throws Exception {
        QSRConfig updated = QSRManager.getInstance().getConfig().newBuilder()
                .setLocation(new LocationInfo("current_addr", "上海市", "31.23", "121.47", "人民广场"))
                .build();
        QSRManager.getInstance().setConfig(updated);
        QSRManager.getInstance().getTextCommand().requestQuery("今天天气怎么样");
        waitFor(() -> !directives.isEmpty());

        JSONObject payload = new JSONObject(directives.get(0)).getJSONObject("directive").getJSONObject("payload");
        assertEquals("上海市", payload.getString("city"));
        assertTrue(payload.getString("text").contains("多云"));
    }

    @Test
    public void nextAndPreviousFetchTheNeighbouringItems() throws Exception {
        IMediaController controller = QSRManager.getInstance().getMediaController();
        QSRManager.getInstance().getTextCommand().requestQuery("放一首朴树的歌曲");
        waitFor(() -> directives.size() == 1);
        controller.next();
        waitFor(() -> directives.size() == 2);
        controller.previous();
        waitFor(() -> directives.size() == 3);

        assertEquals("平凡之路", title(directives.get(0)));
        assertEquals("夜空中最亮的星", title(directives.get(1)));
        assertEquals("平凡之路", title(directives.get(2)));
    }

    private static String title(String directive) throws Exception {
        return new JSONObject(directive).getJSONObject("directive").getJSONObject("payload")
                .getJSONObject("audioItem").getString("title");
    }

    @Test
    public void spokenPromptPlaysPcmOfTheTextLength() throws Exception {
        java.util.concurrent.atomic.AtomicInteger bytes = new java.util.concurrent.atomic.AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            QSRManager.getInstance().getTTS().requestTTS("  前方路口右转 ");
            // 6 characters, 250 ms each, 16 kHz, 16 bit
            int expected = 6 * 4000 * 2;
            waitFor(() -> bytes.get() >= expected);
            Thread.sleep(100);
            assertEquals(expected, bytes.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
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
