/*
 * Routes android.util.Log calls through one static switch, which starts off and is changed only by
 * setLogable. While it is off, d, e, v and i do nothing. While it is on, they forward the tag and
 * message, and any exception raised by Log is printed instead of being rethrown.
 */
package com.qihoo.mqtt.util;

import android.util.Log;

/**
 * 控制Log打印
 */
public class LogUtils {
    /**
     * Shared by all four log methods. It defaults to false, so nothing is logged until
     * setLogable(true) is called.
     */
    private static boolean LOGABLE = false;

    public static void setLogable(boolean b){
        LOGABLE = b;
    }

    /**
     * Debug 信息
     */
    public static void d(String tag,String msg){
        if (LOGABLE) {
            try {
                Log.d(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Error 信息
     */
    public static void e(String tag,String msg){
        if (LOGABLE) {
            try {
                Log.e(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * verbose 信息
     */
    public static void v(String tag,String msg){
        if (LOGABLE) {
            try {
                Log.v(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * info 信息
     */
    public static void i(String tag,String msg){
        if(LOGABLE) {
            try {
                Log.i(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
