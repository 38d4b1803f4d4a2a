package com.qihoo.pushsdk.cx;

/**
 * Stand-in for the push SDK's client settings. The app sets none of them, so the OPPO keys come
 * from the manifest's meta-data and maker notifications carry their tap action (new quick start).
 */
public class PushClientConfig {

    private static boolean supportNewQs = true;
    private static String oppoAppKey = "";
    private static String oppoAppSecret = "";

    public static boolean isSupportNewQs() {
        return supportNewQs;
    }

    public static String getOppoAppKey() {
        return oppoAppKey;
    }

    public static String getOppoAppSecret() {
        return oppoAppSecret;
    }
}
