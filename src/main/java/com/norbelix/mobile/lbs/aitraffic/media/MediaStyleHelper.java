/*
 * Builds the media notification for MediaService: it reads the session's current metadata through
 * the session's controller, falls back to a placeholder string for title and text, and returns a
 * builder that the caller extends with actions, icon and style.
 */
package com.norbelix.mobile.lbs.aitraffic.media;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.norbelix.mobile.lbs.aitraffic.R;

/**
 * Provides helper methods for building media notifications.
 */
public class MediaStyleHelper {

    /**
     * Builds a notification filled from the session's metadata.
     *
     * @param context             The context.
     * @param mediaSession        The media session.
     * @param notificationChannel Notification channel ID.
     * @return The builder for further customization.
     */
    public static NotificationCompat.Builder from(
            final Context context,
            final MediaSessionCompat mediaSession,
            String notificationChannel) {
        // The metadata read here is whatever MediaService last passed to setMetadata.
        final MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        String unknown = context.getResources().getString(R.string.unknown);
        // Both fields stay at the unknown placeholder when the session has no metadata yet.
        String description = unknown;
        String title = unknown;
        String appName = context.getResources().getString(R.string.player_notification_channel_name);

        if (mediaMetadata != null && mediaMetadata.getDescription() != null) {
            MediaDescriptionCompat mMediaDescription = mediaMetadata.getDescription();
            // Once a description exists, the title and subtitle take its values even if they are
            // empty.
            title = (String) mMediaDescription.getTitle();
            description = (String) mMediaDescription.getSubtitle();
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel);

        builder
                .setContentTitle(title)
                .setContentText(description)
                .setSubText(appName)
                .setContentIntent(controller.getSessionActivity())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0)
                .setShowWhen(false);
        return builder;
    }
}
