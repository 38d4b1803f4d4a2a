package com.qihoo.manufacturer;

import android.content.Context;

/**
 * Stand-in for the push SDK's contract of a maker's push channel (the app's vivo and OPPO
 * managers implement it).
 */
public interface AbstractPushManager {

    String getToken(Context context);

    void register(Context context);

    void unregister(Context context);

    void setSilentTime(Context context, int start, int end);

    void turnOffPush(Context context);

    void turnOnPush(Context context);
}
