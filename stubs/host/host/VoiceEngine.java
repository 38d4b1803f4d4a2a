package host;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the voice client's native library (native-lib), shared by its shadows: it keeps the
 * configuration the client hands it, turns queries and events into the metadata of an event
 * request to the speech server, parses the server's answer stream (one JSON message a line) into
 * chat text and directives, starts the media player on an audio item, and makes the PCM of
 * spoken prompts.
 */
public final class VoiceEngine {
    /** Sample rate of the TTS player (AudioPlayer): 16 kHz mono, 16 bit. */
    static final int SAMPLE_RATE = 16000;
    /** Speech length of one character, as AudioPlayerForApp.getDuration assumes. */
    static final int MS_PER_CHAR = 250;

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, ByteArrayOutputStream> PARSERS = new ConcurrentHashMap<>();
    private static final ExecutorService SPEAKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "voice-engine-tts");
        t.setDaemon(true);
        return t;
    });

    static volatile String config = "{}";
    static volatile int debugLevel;
    static volatile boolean playWhenPrepared;
    static volatile boolean pausedForSpeech;
    static volatile String lastDialogId;

    private VoiceEngine() {
    }

    static QhClient client() {
        return SdkContext.client;
    }

    static String newDialogId() {
        lastDialogId = UUID.randomUUID().toString().replace("-", "");
        return lastDialogId;
    }

    /** Event metadata: the dialog, what kind of event, its fields, and the client's configuration. */
    static String metadata(String dialogId, String type, String... fields) {
        try {
            JSONObject json = new JSONObject();
            json.put("dialogId", dialogId);
            json.put("type", type);
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            json.put("config", new JSONObject(config));
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A typed query or a custom event goes to the server as a state event. */
    static void sendEvent(String type, String... fields) {
        QhClient client = client();
        if (client != null) {
            client.callEventState(0, metadata(newDialogId(), type, fields));
        }
    }

    // ---- the answer stream ----

    static long createParser() {
        long handle = HANDLES.incrementAndGet();
        PARSERS.put(handle, new ByteArrayOutputStream());
        return handle;
    }

    /** Appends a chunk and handles every complete line; returns the bytes taken, -1 for an unknown parser. */
    static int write(long handle, byte[] data, int len) {
        ByteArrayOutputStream buffer = PARSERS.get(handle);
        if (buffer == null) {
            return -1;
        }
        String complete = null;
        synchronized (buffer) {
            buffer.write(data, 0, len);
            byte[] all = buffer.toByteArray();
            int end = lastNewline(all);
            if (end >= 0) {
                complete = new String(all, 0, end + 1, StandardCharsets.UTF_8);
                buffer.reset();
                buffer.write(all, end + 1, all.length - end - 1);
            }
        }
        if (complete != null) {
            handleLines(complete);
        }
        return len;
    }

    /** The rest of the stream is handled as a last line. */
    static void release(long handle) {
        ByteArrayOutputStream buffer = PARSERS.remove(handle);
        if (buffer != null) {
            handleLines(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static int lastNewline(byte[] data) {
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static void handleLines(String text) {
        for (String line : text.split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                handleMessage(line);
            }
        }
    }

    private static void handleMessage(String line) {
        QhClient client = client();
        if (client == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(line);
            String type = message.optString("type");
            if ("chat".equals(type)) {
                client.chatText(message.optInt("itemType"), message.optString("dialogId"), message.optString("text"));
            } else if ("directive".equals(type)) {
                JSONObject directive = message.getJSONObject("directive");
                client.resultDirective(0, new JSONObject().put("directive", directive).toString());
                JSONObject audioItem = directive.optJSONObject("payload") == null ? null
                        : directive.getJSONObject("payload").optJSONObject("audioItem");
                JSONObject stream = audioItem == null ? null : audioItem.optJSONObject("stream");
                if (stream != null && !stream.optString("url").isEmpty()) {
                    playWhenPrepared = true;
                    System.out.println("play: " + audioItem.optString("title") + " - " + audioItem.optString("artist"));
                    client.prepare(TtsPlayer.PlayerType.MEDIA.getTypeId(), stream.optString("url"));
                }
            }
        } catch (JSONException e) {
            // not a message: skipped
        }
    }

    // ---- players ----

    /** The media player tells its state (a TtsPlayer.PlayerEvent ordinal). */
    static void onPlayerState(int player, int event) {
        QhClient client = client();
        int media = TtsPlayer.PlayerType.MEDIA.getTypeId();
        if (client == null || player != media) {
            return;
        }
        if (event == TtsPlayer.PlayerEvent.MEDIA_PREPARED.ordinal() && playWhenPrepared) {
            playWhenPrepared = false;
            client.play(media);
        } else if (event == TtsPlayer.PlayerEvent.MEDIA_PLAYBACK_COMPLETE.ordinal()) {
            // the next item of the same kind
            sendEvent("event", "namespace", "AudioPlayer", "name", "PlaybackFinished", "payload", "{}");
        }
    }

    /** Speaks a text: one tone a character, MS_PER_CHAR long, through the TTS player. */
    static void speak(String text) {
        QhClient client = client();
        if (client == null) {
            return;
        }
        int handle = client.create(TtsPlayer.PlayerType.AUDIO.getTypeName());
        client.prepare(handle, "");
        SPEAKER.execute(() -> {
            try {
                for (int i = 0; i < text.length(); i++) {
                    byte[] pcm = tone(text.charAt(i));
                    client.playStream(handle, pcm, pcm.length);
                }
            } catch (RuntimeException e) {
                // the next prompt replaced the player: this one stops here
            }
        });
    }

    /** 16-bit little-endian PCM of one character: a sine whose pitch follows the character code. */
    static byte[] tone(char c) {
        int samples = SAMPLE_RATE * MS_PER_CHAR / 1000;
        double frequency = 200 + (c % 64) * 25;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short value = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000);
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }
}
