package host;

import com.almefen.q360.netlib.core.impl.NativeParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for NativeParser's natives in native-lib: reads the speech server's answer stream (see
 * VoiceEngine).
 */
@Implements(NativeParser.class)
public class ShadowNativeParser {
    @Implementation
    protected long createNativeParser() {
        return VoiceEngine.createParser();
    }

    @Implementation
    protected void release(long parser) {
        VoiceEngine.release(parser);
    }

    /** The header is the answer's content type; any is taken. */
    @Implementation
    protected int writeHeaderCallback(long parser, byte[] header, int len) {
        return 0;
    }

    @Implementation
    protected int writeBodyCallback(long parser, byte[] body, int len) {
        return VoiceEngine.write(parser, body, len);
    }
}
