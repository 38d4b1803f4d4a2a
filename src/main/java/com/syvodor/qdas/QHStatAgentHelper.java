/*
 * Wraps the QHStatAgent statistics SDK behind static methods that set it up on demand and report
 * pages, push stages and events with up to four string parameters. The event and push methods call
 * init first, which runs the SDK setup once per process, guarded by a static flag. The lifecycle
 * methods, the page methods and setDebugMode do not call init, so they rely on it having run
 * already. Parameter values pass through fixParamValue before reaching the SDK, while keys and the
 * log output keep the raw text.
 */
package com.syvodor.qdas;

import android.content.Context;

import com.syvodor.aitraffic.util.Log;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

import java.util.HashMap;

public class QHStatAgentHelper {

    /**
     * Guards init. Once set to true it stays true for the life of the process.
     */
    private static boolean inited = false;

    public static void init(Context context) {
        if (inited) {
            return;
        }
        // The flag is set before the SDK calls, so if one of them throws, later init calls return
        // early and do not retry.
        inited = true;
        QHStatAgent.init(context);
        QHStatAgent.openActivityDurationTrack(context, false);
        // The channel comes from AppDevUtils.getInstallChannel and is set only during the first
        // init.
        QHStatAgent.setChannel(context, AppDevUtils.getInstallChannel(context));
        QHStatAgent.onError(context);
        Log.i("QHStatAgentHelper", "init");
    }

    /**
     * Only toggles SDK logging. The context argument is unused and init is not called.
     */
    public static void setDebugMode(Context context, boolean debug) {
        QHStatAgent.setLoggingEnabled(debug);
        Log.i("QHStatAgentHelper", "setDebugMode=" + debug);
    }

    /**
     * Neither this method nor onPause, onPageStart or onPageEnd calls init.
     */
    public static void onResume(Context context) {
        QHStatAgent.onResume(context);
    }

    public static void onPause(Context context) {
        QHStatAgent.onPause(context);
    }

    public static void onPageStart(Context context, String page) {
        QHStatAgent.onPageStart(context, page);
        Log.i("QHStatAgentHelper", "onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        QHStatAgent.onPageEnd(context, page);
        Log.i("QHStatAgentHelper", "onPageEnd " + page);
    }

    /**
     * push
     */
    public static void onPushEvent(Context context, String msgId, long pushType) {
        // msgId and pushType are passed through unchanged, and the last SDK argument is always
        // null.
        init(context);
        QHStatAgent.onPushEvent(context, msgId, pushType, (String) null);
        Log.i("QHStatAgentHelper", "onPushEvent message_id = " + msgId + " type = " +  pushType);
    }

    public static void onEvent(Context context, String eventID) {
        init(context);
        QHStatAgent.onEvent(context, eventID);
        Log.i("QHStatAgentHelper", "onEvent eventID = " + eventID);
    }

    /**
     * Null becomes an empty string. Otherwise every space, comma, colon, [ and ] is removed; for
     * example, "A, B:[1]" becomes "AB1".
     */
    private static String fixParamValue(String value) {
        if (value == null){
            return "";
        }
        return value.replaceAll("[ ,:\\[\\]]", "");
    }

    /**
     * Builds a one-entry map. The key is not cleaned, and the log line shows the raw value rather
     * than the cleaned one.
     */
    public static void onEvent(Context context, String eventID, String key, String value) {
        init(context);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, fixParamValue(value));
        QHStatAgent.onEvent(context, eventID, map);
        Log.i("QHStatAgentHelper", "onEvent eventID = " + eventID+"  " + key+ "="+value);
    }

    /**
     * If key1 equals key2, the second put overwrites the first, so only the cleaned value2 is
     * sent.
     */
    public static void onEvent(Context context, String eventID, String key1, String value1, String key2, String value2){
        init(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key1, fixParamValue(value1));
        map.put(key2, fixParamValue(value2));
        QHStatAgent.onEvent(context, eventID, map);
        Log.i("QHStatAgentHelper", "onEvent eventID = " + eventID+"  " + key1+ "="+value1+ "  " +key2+ "="+value2);
    }

    /**
     * Same scheme with four pairs. Duplicate keys collapse into one entry, and the later pair
     * wins.
     */
    public static void onEvent(Context context, String eventID,
                               String k1, String v1,
                               String k2, String v2,
                               String k3, String v3,
                               String k4, String v4
                               ){
        init(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(k1, fixParamValue(v1));
        map.put(k2, fixParamValue(v2));
        map.put(k3, fixParamValue(v3));
        map.put(k4, fixParamValue(v4));
        QHStatAgent.onEvent(context, eventID, map);
        Log.i("QHStatAgentHelper","onEvent eventID = "+ eventID+"  "
                +k1+ "="+v1+ "  "
                +k2+ "="+v2+ "  "
                +k3+ "="+v3+ "  "
                +k4+ "="+v4);
    }

}
