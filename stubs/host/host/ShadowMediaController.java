package host;

import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;
import com.almefen.q360.netlib.core.media.MediaController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for MediaController's natives in native-lib: acts on the media player through the
 * client; next and previous ask the speech server for another item.
 */
@Implements(MediaController.class)
public class ShadowMediaController {
    private static final int MEDIA = TtsPlayer.PlayerType.MEDIA.getTypeId();

    @Implementation
    protected void next() {
        VoiceEngine.sendEvent("event", "namespace", "AudioPlayer", "name", "Next", "payload", "{}");
    }

    @Implementation
    protected void previous() {
        VoiceEngine.sendEvent("event", "namespace", "AudioPlayer", "name", "Previous", "payload", "{}");
    }

    @Implementation
    protected void pauseOrResume() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    @Implementation
    protected void pause() {
        QhClient client = VoiceEngine.client();
        if (client != null) {
            client.pause(MEDIA);
        }
    }

    @Implementation
    protected void resume() {
        QhClient client = VoiceEngine.client();
        if (client != null) {
            client.resume(MEDIA);
        }
    }

    @Implementation
    protected boolean isPlaying() {
        QhClient client = VoiceEngine.client();
        return client != null && client.isPlaying(MEDIA);
    }
}
