package com.vivo.push.model;

import java.util.Map;

/**
 * Stand-in for the vivo push SDK's notification (that SDK is served by no registry): what a
 * tapped notification carried, its skip content (the app's JSON) and its parameters.
 */
public class UPSNotificationMessage {

    private final String skipContent;
    private final Map<String, String> params;

    public UPSNotificationMessage(String skipContent, Map<String, String> params) {
        this.skipContent = skipContent;
        this.params = params;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
