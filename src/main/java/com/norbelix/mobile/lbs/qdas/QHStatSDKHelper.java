/*
 * Wraps QHStatAgent for app statistics. The public init stores the app key, channel and SDK
 * version, then a one-time setup configures the agent, and each event method reruns that guarded
 * setup before reporting. Page-scoped event names are built as pageId_eventId, and parameter
 * values are cleaned by formatValue before they reach the agent. Most page-scoped overloads also
 * hand the raw arguments to an optional host proxy. The public init should run before any event
 * method, because whichever call reaches the private init first sets the flag and fixes the
 * configuration.
 */
package com.norbelix.mobile.lbs.qdas;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;

import java.util.HashMap;

public class QHStatSDKHelper {

    private static final String TAG = "QHStatSDKHelper";
    private static String mKey;
    private static String mChannel;
    private static String mSdkVer;
    /**
     * This is set by the first call to the private init and never cleared, so key or channel
     * values stored after that do not reach the agent.
     */
    private static boolean init = false;

    /**
     * Null means no forwarding, and each forwarding call checks for null first.
     */
    private static StatAgentProxy sHostStatAgentProxy;
    public static void init(Application application,String key,String channel,String sdkVer,boolean isOnError){
        mKey=key;
        mChannel=channel;
        mSdkVer=sdkVer;
        // registerActivity runs before the one-time setup, and onError runs after it only when
        // isOnError is true.
        QHStatAgent.registerActivity(application);//必须在Application中调用此函数，以开启监听Activity的切换
        init(application.getApplicationContext());
        if(isOnError){
            QHStatAgent.onError(application);
        }

    }

    private static void init(Context context) {
        if (init){
            return;
        }
        init = true;

        // appkey和渠道号在init之前设置
        QHConfig.setAppkey(context.getApplicationContext(), mKey);
        QHConfig.setVersionName(mSdkVer);
        QHConfig.setFileNameUseAppkey(true);
        // Logging starts off here, so setDebugMode only turns it on if it is called after this
        // runs; otherwise this line switches it back off.
        QHStatAgent.setLoggingEnabled(false);
        QHStatAgent.setChannel(context.getApplicationContext(), mChannel);
        QHStatAgent.init(context.getApplicationContext());
        QHStatAgent.openActivityDurationTrack(context, false);
        Log.i(TAG, "m2:" + QHStatAgent.getM2(context));

        Log.i(TAG, "init:"+mKey+","+mChannel+","+context.getPackageName()+","+mSdkVer);
    }

    /**
     * The context argument is not used.
     */
    public static void setDebugMode(Context context,boolean isDebugMode){
        QHStatAgent.setLoggingEnabled(isDebugMode);
        Log.i(TAG, "setDebugMode="+isDebugMode);

    }

    public static void setHostStatAgentProxy(StatAgentProxy statAgentProxy){
        sHostStatAgentProxy=statAgentProxy;
    }

    public static void onResume(Context context){
       QHStatAgent.onResume(context);
    }

    public static void onPause(Context context){
        QHStatAgent.onPause(context);
    }

    public static void onPageStart(Context context,String pageId){
        QHStatAgent.onPageStart(context,pageId);
         Log.i(TAG, "onPageStart "+pageId);
    }
    public static void onPageEnd(Context context,String pageId){
        QHStatAgent.onPageEnd(context,pageId);
         Log.i(TAG, "onPageEnd "+pageId);
    }
    /**onPushEvent
     * @param context
     * @param messageId
     * @param type 消息类型。1：接收push时调用；2：点击push时调用；3：用户打开应用时调用
     */
    public static void onPushEvent(Context context,String messageId,long type){
        init(context);
     // This is not forwarded to the host proxy, even when one is set.
     QHStatAgent.onPushEvent(context, messageId, type,(String)null);
        Log.i(TAG, "onPushEvent message_id = " + messageId+" type = "+type);
    }
    public static void onEvent(Context context,String eventId){
        init(context);
        QHStatAgent.onEvent(context, eventId);
        if(sHostStatAgentProxy!=null){
            sHostStatAgentProxy.onEvent(eventId);
        }
        Log.i(TAG, "onEvent eventID = " + eventId);
    }

    /**
     * 支持页面和事件组合
     * @param context
     * @param pageId
     * @param eventId
     */
    public static void onEvent(Context context,String pageId,String eventId){
        init(context);
        // The parts are joined with an underscore, so page_me and click_share become
        // page_me_click_share, while the proxy receives both parts separately.
        QHStatAgent.onEvent(context, String.format("%s_%s",pageId,eventId));
        if(sHostStatAgentProxy!=null){
            sHostStatAgentProxy.onEvent(pageId,eventId);
        }
        Log.i(TAG, "onEvent page = " + pageId+" eventID = " + eventId);
    }

    /**
     * Returns an empty string for null, and strips every space, comma, colon and square bracket,
     * so [a, b]:c becomes abc.
     */
    private static String formatValue(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("[ ,:\\[\\]]", "");
    }
    public static void onEvent(Context context, String eventID, String key, String value) {
        init(context);
        HashMap<String, String> event1 = new HashMap<String, String>();
        event1.put(key, formatValue(value));
        // This overload reaches only QHStatAgent; the host proxy is not called.
        QHStatAgent.onEvent(context, eventID, event1);
        Log.i(TAG, "onEvent eventID = " + eventID + "  " + key + "=" + value);
    }
    public static void onEvent(Context context,String pageId, String eventID, String key, String value) {
        init(context);
        HashMap<String, String> event1 = new HashMap<String, String>();
        event1.put(key, formatValue(value));
        QHStatAgent.onEvent(context, String.format("%s_%s",pageId,eventID), event1);
        if(sHostStatAgentProxy!=null){
            // The proxy receives the original value, not the result of formatValue.
            sHostStatAgentProxy.onEvent(pageId,eventID,key,value);
        }
        Log.i(TAG, "onEvent page = " + pageId+" eventID = " + eventID + "  " + key + "=" + value);
    }

    public static void onEvent(Context context, String eventID, String key, String value, String key1, String value1) {
        init(context);
        HashMap<String, String> event2 = new HashMap<String, String>();
        event2.put(key, formatValue(value));
        // If key1 equals key, this put replaces the first value, so the event carries one pair.
        event2.put(key1, formatValue(value1));
        QHStatAgent.onEvent(context, eventID, event2);
        Log.i(TAG, "onEvent eventID = " + eventID + "  " + key + "=" + value
                + "  " + key1 + "=" + value1);
    }

    public static void onEvent(Context context,String pageId, String eventID, String key, String value, String key1, String value1) {
        init(context);
        HashMap<String, String> event2 = new HashMap<String, String>();
        event2.put(key, formatValue(value));
        event2.put(key1, formatValue(value1));
        QHStatAgent.onEvent(context, String.format("%s_%s",pageId,eventID), event2);
        if(sHostStatAgentProxy!=null){
            sHostStatAgentProxy.onEvent(pageId,eventID,key,value,key1,value1);
        }
        Log.i(TAG, "onEvent page = " + pageId+" eventID = " + eventID + "  " + key + "=" + value
                + "  " + key1 + "=" + value1);
    }

    /**
     * Unlike the other page-scoped overloads, this one does not call the host proxy.
     */
    public static void onEvent(Context context,String pageId, String eventID, String key, String value, String key1, String value1, String key2, String value2, String key3, String value3) {
        init(context);
        HashMap<String, String> event4 = new HashMap<String, String>();
        event4.put(key, formatValue(value));
        event4.put(key1, formatValue(value1));
        event4.put(key2, formatValue(value2));
        event4.put(key3, formatValue(value3));

        QHStatAgent.onEvent(context, String.format("%s_%s",pageId,eventID), event4);
        Log.i(TAG, "onEvent page = " + pageId+" eventID = " + eventID + "  " + key + "=" + value +
                "  " + key1 + "=" + value1 + "  " + key2 + "=" + value2+ "  " + key3 + "=" + value3);
    }
}
