package com.qihoo.manufacturer;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's message model: one message, token or alias result as it travels
 * from a push channel to the app's receiver and, on a notification tap, to the app's activity
 * (as the Serializable extra "key_message").
 */
public class PushMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** messageType values. */
    public static final String TYPE_CONNECTED = "key_on_connected";
    public static final String TYPE_DISCONNECTED = "key_on_disconnected";
    public static final String TYPE_PASS_THROUGH = "key_pass_through";
    public static final String TYPE_NOTIFICATION_ARRIVED = "key_notification_arrived";
    public static final String TYPE_NOTIFICATION_CLICKED = "key_notification_clicked";
    public static final String TYPE_TOKEN = "key_on_token";
    public static final String TYPE_ALIAS = "key_on_alias";

    public String messageId;
    public String messageType;
    /** The channel: "qihoo" for the SDK's own, or a maker's name ("vivo", "oppo"). */
    public String messageSource;
    /** 1 for a pass-through (data) message, 0 for a notification. */
    public int passThrough;
    public String title;
    public String description;
    public String content;
    public String jumpData;
    /** What a tap does: 1 opens the app, 2 opens jumpTo as an intent URI, 3 opens jumpTo in the browser. */
    public int laterAction;
    public String jumpTo;
    public String token;
    public String alias;
    public boolean aliasSuccess;
}
