/*
 * Static helpers for the P2P layer: loading native libraries, through a reflective SDK loader with
 * a System.loadLibrary fallback, and sending session and speed statistics through Stats.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.p2p.P2PServer;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Util {
    /**
     * Without a context only System.loadLibrary is tried, with libName passed unchanged.
     */
    public static void loadLibrary(Context context, String libName) {
        if(context == null) {
            try {
                System.loadLibrary(libName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            Class cls = Class.forName("com.qihoo.livecloud.tools.SDKUtils");
            Method method = cls.getMethod("loadLibrary", Context.class, String.class);
            method.invoke(null, context, libName);
        }catch (Throwable e) {
            try {
                // The fallback turns a file name into a library name. Example: "libfoo.so" becomes
                // "foo" and "foo.so" becomes "foo", while a name without ".so" is passed
                // unchanged.
                System.loadLibrary(libName.endsWith(".so") ? libName.substring(libName.startsWith("lib") ? 3 : 0, libName.length() - 3) : libName);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void sessionStart(final String sessionId, String channelId, String userId, String p2pVendor) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", "p2p");
        params.put("sdk_ver", P2PServer.getVersion());
        params.put("so_ver", P2PServer.getNativeVersion());
        params.put("p2p_vendor", p2pVendor);
        // Network type and versions are read from P2PServer when the session starts, so they
        // reflect the state at the moment of task creation.
        Stats.sessionStart(sessionId, userId, channelId, P2PServer.getNetworkType(), "", params);
    }

    /**
     * The session is stopped before it is destroyed.
     */
    public static void sessionStop(final String sessionId) {
        Stats.sessionStop(sessionId);
        Stats.sessionDestroy(sessionId);

    }

    public static void notifySpeedInfo(String sessionId, String addOnName, long cdnRate, long p2pRate, String url) {

        Map<String, String> params = new HashMap<String, String>();

        // Rates are divided by 1024 with integer division. Example: 2047 becomes "1", and anything
        // below 1024 becomes "0".
        params.put("down_cdn_speed", String.valueOf(cdnRate / 1024));
        params.put("down_peer_speed", String.valueOf(p2pRate / 1024));

        try {
            // The one-argument URLEncoder.encode uses the platform default charset. If encoding
            // fails, p2p_url is left out and the stat is still sent.
            params.put("p2p_url", URLEncoder.encode(url));
        } catch (Exception e) {}

        try {
            Stats.notifyCommonStat(sessionId, "p2p_down", 407, 0, params);
        } catch (Throwable e) {}
    }
}
