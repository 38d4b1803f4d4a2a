package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The platform's media session service's record of an app's MediaSession, over Robolectric's
 * session (which hands what it sets to no one): it keeps the metadata and session activity the
 * session sets; the controllers made from the session's token (ShadowSessionController) read them
 * and its playback state, and hand it their media button events, as the service does.
 */
@Implements(MediaSession.class)
public class ShadowMediaSessionRecord extends ShadowMediaSession {

    private static final Map<Object, WeakReference<ShadowMediaSessionRecord>> RECORDS = new WeakHashMap<>();

    @RealObject
    private MediaSession session;
    MediaMetadata metadata;
    PendingIntent activity;

    /** The record of the session a token belongs to, or null. */
    static ShadowMediaSessionRecord of(MediaSession.Token token) {
        WeakReference<ShadowMediaSessionRecord> record = token == null ? null : RECORDS.get(token.getBinder());
        return record == null ? null : record.get();
    }

    @Implementation
    @Override
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        RECORDS.put(session.getSessionToken().getBinder(), new WeakReference<>(this));
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    @Implementation
    protected void setSessionActivity(PendingIntent activity) {
        this.activity = activity;
    }

    PlaybackState playbackState() {
        return ReflectionHelpers.getField(session, "mPlaybackState");
    }

    /** A controller's media button, handed to the session's callback as the service hands it. */
    void mediaButton(String caller, KeyEvent event) {
        MediaSession.CallbackStub callback = ReflectionHelpers.getField(session, "mCbStub");
        callback.onMediaButtonFromController(caller, Process.myPid(), Process.myUid(),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
    }
}
