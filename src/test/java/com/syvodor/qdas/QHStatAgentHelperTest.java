package com.syvodor.qdas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ShellEndpoints;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentHelperTest {

    static JSONObject awaitEvent(String key, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (JSONObject record : ShellEndpoints.statRecords()) {
                if ("event".equals(record.optString("kind")) && key.equals(record.optString("key"))) {
                    return record;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void anEventLoggedByTheAppReachesTheStatisticsServer() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();

        QHStatAgentHelper.onEvent(app, "setting_view_login_succ", "设置页登录成功", "设置 页");

        JSONObject event = awaitEvent("setting_view_login_succ", 20000);
        assertNotNull("the event reached the statistics server", event);
        // The value was cleaned of spaces before it was sent, and the event carries its session.
        assertEquals("设置页", event.getJSONObject("seg").getString("设置页登录成功"));
        assertEquals(false, event.optString("session").isEmpty());
    }
}
