package host;

import com.almefen.q360.netlib.core.SpeechRecognizer.RecorderAgent;
import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for RecorderAgent's natives in native-lib: a cancelled or failed spoken request gives
 * the media back if it was paused for it.
 */
@Implements(RecorderAgent.class)
public class ShadowRecorderAgent {
    @Implementation
    protected void cancelRecord2Jni(String dialogId) {
        restoreMediaStateIfPlay();
    }

    @Implementation
    protected void restoreMediaStateIfPlay() {
        QhClient client = VoiceEngine.client();
        if (VoiceEngine.pausedForSpeech && client != null) {
            VoiceEngine.pausedForSpeech = false;
            client.resume(TtsPlayer.PlayerType.MEDIA.getTypeId());
        }
    }
}
