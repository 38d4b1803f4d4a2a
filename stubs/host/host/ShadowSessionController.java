package host;

import android.app.PendingIntent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

/**
 * Robolectric's media controller, answering from the session its token belongs to, as the
 * platform's controller does through the media session service (ShadowMediaSessionRecord): the
 * session's metadata, playback state and session activity, and its media button events handed to
 * the session's callback. A controller of no session here answers what a test set on it.
 */
@Implements(MediaController.class)
public class ShadowSessionController extends ShadowMediaController {

    @RealObject
    private MediaController controller;

    private ShadowMediaSessionRecord session() {
        return ShadowMediaSessionRecord.of(controller.getSessionToken());
    }

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        return session() == null ? super.getMetadata() : session().metadata;
    }

    @Implementation
    @Override
    protected PlaybackState getPlaybackState() {
        return session() == null ? super.getPlaybackState() : session().playbackState();
    }

    @Implementation
    @Override
    protected PendingIntent getSessionActivity() {
        return session() == null ? super.getSessionActivity() : session().activity;
    }

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent event) {
        if (session() == null) {
            return false;
        }
        session().mediaButton(controller.getPackageName(), event);
        return true;
    }
}
