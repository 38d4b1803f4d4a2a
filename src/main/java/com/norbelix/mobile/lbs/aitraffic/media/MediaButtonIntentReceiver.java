package com.norbelix.mobile.lbs.aitraffic.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media buttons (headset, car) for the app's media session and hands each key event
 * to MediaService, which passes it to the session.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            return;
        }
        Intent service = new Intent(context, MediaService.class);
        service.setAction(Intent.ACTION_MEDIA_BUTTON);
        service.putExtras(intent);
        context.startService(service);
    }
}
