package com.norbelix.mobile.lbs.report.abtest;

import android.os.Bundle;

/**
 * What the A/B tests are set up with: the channel, the signed-in user, debug mode and the app's
 * own settings.
 */
public class ABTestConfig {
    public String channel;
    public String userId;
    public boolean debugMode;
    public Bundle setting;
}
