package host;

import android.content.Context;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app engine's native side (libqhappfactory): one handle per created instance,
 * the view state and debug flag it keeps, and readEntireBinary as a real HTTP GET (the body, with
 * the HTTP status in version[0]). Everything else the engine would do (peer data exchange,
 * logging) has no effect here.
 */
@Implements(QHAppFactory.class)
public class ShadowQHAppFactory {
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    private static volatile boolean debugMode;
    private static volatile int viewState = QHAppFactory.kViewState_Foreground;
    private static volatile String oaid = "";

    @Resetter
    public static void reset() {
        debugMode = false;
        viewState = QHAppFactory.kViewState_Foreground;
        oaid = "";
    }

    @Implementation
    protected static long nativeCreateInstance(Context context, String resPath, String custPath, String cachePath,
            String tempPath, String userId, String verifyKey, String registerPackage, String signatureSha1,
            String quickAppId, String appVersion, String oaidValue) {
        oaid = oaidValue;
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected static void nativeReleaseInstance(long appFactory) {
    }

    @Implementation
    protected static void runOnMainThread(long appFactory, long param) {
    }

    @Implementation
    protected static void nativeSetDebugMode(long appFactory, boolean debug) {
        debugMode = debug;
    }

    @Implementation
    protected static boolean nativeIsDebugMode(long appFactory) {
        return debugMode;
    }

    @Implementation
    protected static void nativeSetLogger(long appFactory, String path) {
    }

    @Implementation
    protected static void nativeSetViewState(long appFactory, int state) {
        viewState = state;
    }

    @Implementation
    protected static int nativeGetViewState(long appFactory) {
        return viewState;
    }

    @Implementation
    protected static void nativeSetOaid(long appFactory, String value) {
        oaid = value;
    }

    @Implementation
    protected static void nativeOnCallbaclRequestData(long appFactory, String requestID, byte[] requestData,
            byte[] responseData) {
    }

    @Implementation
    protected static void nativeRequestData(long appFactory, String requestID, byte[] requestData) {
    }

    /**
     * GET of path; with gzip the body is asked for and read gzip-compressed. Returns the body of
     * any answer (also an error page) or null when the host cannot be reached; status[0] gets the
     * HTTP code, 0 without an answer.
     */
    @Implementation
    protected static byte[] nativeReadEntireBinary(long appFactory, int[] status, String path, boolean gzip) {
        if (status != null && status.length > 0) {
            status[0] = 0;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (gzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            int code = connection.getResponseCode();
            if (status != null && status.length > 0) {
                status[0] = code;
            }
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return new byte[0];
            }
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
