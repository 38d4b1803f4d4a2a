package host;

import com.almefen.q360.netlib.toolbox.LogPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for LogPrinter's native in native-lib: keeps the native log level.
 */
@Implements(LogPrinter.class)
public class ShadowLogPrinter {
    @Implementation
    protected static void setDebugLevel(int level) {
        VoiceEngine.debugLevel = level;
    }
}
