package com.norbelix.mobile.lbs.qdas;

import android.content.Context;

/**
 * Host-side receiver set through QHStatSDKHelper.setHostStatAgentProxy. It gets page and event ids
 * unjoined and values without formatValue applied.
 */
public interface StatAgentProxy {
    public void onPageStart(Context context,String pageId);
    public void onPageEnd(Context context,String pageId);
    public void onResume(Context context);
    public void onPause(Context context);
    public void onPushEvent(String messageId,long type);
    public void onEvent(String eventId);
    public void onEvent(String pageId,String eventId);
    public void onEvent(String pageId,String eventId, String key, String value);
    public void onEvent(String pageId,String eventId, String key, String value, String key1, String value1);
    /**
     * 最多包含四个参数
     * @param pageId
     * @param eventId
     * @param key
     * @param value
     * @param key1
     * @param value1
     * @param key2
     * @param value2
     * @param key3
     * @param value3
     */
    public void onEvent(String pageId,String eventId, String key, String value, String key1, String value1, String key2, String value2, String key3, String value3);
}
