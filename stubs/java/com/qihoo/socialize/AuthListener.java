package com.qihoo.socialize;

import java.util.Map;

/**
 * Stand-in for the social login SDK's authorization callback.
 */
public interface AuthListener {
    void onComplete(String platformName, int platform, Map<String, String> info);

    void onError(String platformName, int platform, SocializeException e);

    void onCancel(String platformName, int platform);

    void onStop(String platformName);
}
