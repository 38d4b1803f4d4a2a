package host;

import com.almefen.q360.netlib.core.opus.OpusManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Opus codec in native-lib: the "encoded" frame is the PCM itself (native byte
 * order, as ByteUtils reads it), so the speech server gets plain 16 kHz PCM.
 */
@Implements(OpusManager.class)
public class ShadowOpusManager {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Set<Long> OPEN = ConcurrentHashMap.newKeySet();

    @Implementation
    protected long createEncoder(int sampleRate, int channels, int bitrate) {
        long handle = HANDLES.incrementAndGet();
        OPEN.add(handle);
        return handle;
    }

    @Implementation
    protected void destroyEncoder(long encoder) {
        OPEN.remove(encoder);
    }

    @Implementation
    protected long createDecoder(int sampleRate, int channels) {
        return createEncoder(sampleRate, channels, 0);
    }

    @Implementation
    protected void destroyDecoder(long decoder) {
        OPEN.remove(decoder);
    }

    /** Bytes written to data, or -1 for an unknown encoder. */
    @Implementation
    protected int encode(long encoder, short[] pcm, int offset, byte[] data) {
        if (!OPEN.contains(encoder)) {
            return -1;
        }
        int samples = Math.min(pcm.length - offset, data.length / 2);
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm, offset, samples);
        return samples * 2;
    }

    /** Samples written to pcm, or -1 for an unknown decoder. */
    @Implementation
    protected int decode(long decoder, byte[] data, short[] pcm) {
        if (!OPEN.contains(decoder)) {
            return -1;
        }
        int samples = Math.min(data.length / 2, pcm.length);
        ByteBuffer.wrap(data, 0, samples * 2).order(ByteOrder.nativeOrder()).asShortBuffer().get(pcm, 0, samples);
        return samples;
    }
}
