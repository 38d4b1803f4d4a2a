/*
 * On each broadcast, if the lock-screen traffic manager reports driving mode enabled, starts
 * QDaemonService with a source extra of "1001". The service is started in the foreground on
 * Android O and later and as a plain service before. Any exception, including one from the manager
 * or the start call, is printed and swallowed.
 */
package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;

/**
 * <br>功能详细描述: 用户解锁广播接收器
 */

public class QUserPresentReceiver extends BroadcastReceiver {



    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("QUserPresentReceiver");
        try {
            if (QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled()) {

                Intent service = new Intent(context, QDaemonService.class);
                service.putExtra("com.norbelix.mobile.lbs.aitraffic.service_src_value", "1001");
                // The runtime check keeps the plain startService path for releases before O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
