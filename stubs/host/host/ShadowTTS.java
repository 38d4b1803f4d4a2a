package host;

import com.almefen.q360.netlib.core.tts.TTS;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for TTS's native in native-lib: speaks the text as PCM through the TTS player (see
 * VoiceEngine.speak), and prints it ("say: ...") for the runner's user to hear.
 */
@Implements(TTS.class)
public class ShadowTTS {
    @Implementation
    protected void requestTTS2c(String txt) {
        System.out.println("say: " + txt);
        VoiceEngine.speak(txt);
    }
}
