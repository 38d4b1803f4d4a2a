package host;

import com.almefen.q360.netlib.core.command.Command;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Command's natives in native-lib: a typed query or a custom event becomes an event
 * request to the speech server (see VoiceEngine).
 */
@Implements(Command.class)
public class ShadowCommand {
    @Implementation
    protected void requestQuery2c(String query) {
        VoiceEngine.sendEvent("text", "query", query);
    }

    @Implementation
    protected void nativeSendSelfEvent(String namespace, String name, String payload) {
        VoiceEngine.sendEvent("event", "namespace", namespace, "name", name, "payload", payload);
    }
}
