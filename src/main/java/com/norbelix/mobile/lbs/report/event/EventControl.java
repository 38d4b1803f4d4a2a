package com.norbelix.mobile.lbs.report.event;

import android.content.Context;

import com.norbelix.mobile.lbs.report.support.Logger2;

/**
 * Trigger events: registration, payment and order events, and those the cloud-controlled event
 * list marks, are sent as soon as they are stored, with everything waiting before them.
 */
public final class EventControl {

    private EventControl() {
    }

    public static void notifyEvent(Context context, String eventId) {
        Logger2.debug("EventControl", "trigger " + eventId);
        Logger2.triggerUpload(context, true);
    }
}
