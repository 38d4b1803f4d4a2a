package com.syvodor.aitraffic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * What network the device is on, read from the ConnectivityManager.
 */
public class Network {

    public enum NetworkType {
        NetworkType_None,
        NetworkType_WiFi,
        NetworkType_2G,
        NetworkType_3G,
        NetworkType_4G,
        NetworkType_Unknown_Mobile
    }

    /** Whether the given network (null: the active one) is connected. */
    public static boolean isNetworkOK(Context context, NetworkInfo info) {
        return getCurrentNetworkType(context, info) != NetworkType.NetworkType_None;
    }

    /** The kind of the given network (null: the active one); None when it isn't connected. */
    public static NetworkType getCurrentNetworkType(Context context, NetworkInfo info) {
        if (info == null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        if (info == null || !info.isConnected()) {
            return NetworkType.NetworkType_None;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NetworkType_WiFi;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NetworkType_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NetworkType_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NetworkType_4G;
            default:
                return NetworkType.NetworkType_Unknown_Mobile;
        }
    }
}
