/*
 * Reports whether the device has an active network that is currently available.
 */
package com.almefen.q360.netlib.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能：网络处理的一些辅助类
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager localConnectivityManager =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service or a null active network both count as offline.
        if (localConnectivityManager == null) {
            return false;
        } else {
            NetworkInfo info = localConnectivityManager.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        }
    }
}
