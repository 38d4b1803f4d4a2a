package host;

import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for QhClient's natives in native-lib (see VoiceEngine): keeps the configuration, makes
 * the media player at init, starts a spoken request and follows the players' states.
 */
@Implements(QhClient.class)
public class ShadowQhClient {
    @RealObject
    private QhClient client;

    @Implementation
    protected void init(String json) {
        VoiceEngine.config = json == null ? "{}" : json;
        client.create(TtsPlayer.PlayerType.MEDIA.getTypeName());
    }

    @Implementation
    protected void updateParameters(String json) {
        VoiceEngine.config = json == null ? "{}" : json;
    }

    @Implementation
    protected void synchronizeState() {
    }

    /** A spoken request: media is paused while the user speaks, then the recorder streams the audio. */
    @Implementation
    protected void recognize() {
        int media = TtsPlayer.PlayerType.MEDIA.getTypeId();
        VoiceEngine.pausedForSpeech = client.isPlaying(media);
        if (VoiceEngine.pausedForSpeech) {
            client.pause(media);
        }
        String dialogId = VoiceEngine.newDialogId();
        client.callRecognize(dialogId, VoiceEngine.metadata(dialogId, "speech", "format", "pcm", "rate", "16000"));
    }

    /** The players report their state here: (player type id, TtsPlayer.PlayerEvent ordinal). */
    @Implementation
    protected void setState(int player, int event) {
        VoiceEngine.onPlayerState(player, event);
    }
}
