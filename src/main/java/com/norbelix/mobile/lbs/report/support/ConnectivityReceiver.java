/*
 * Keeps a process-wide set of connectivity listeners and a single dynamically registered broadcast
 * receiver. addListener stores a listener and registers the receiver on the application context,
 * until one registration succeeds; after that, calls only add listeners. Network change and screen
 * on/off broadcasts are handed to a ConnectivityNotifier on the reporting executor, so listeners
 * do not run on the receiver thread. The two custom mode actions write a boolean extra straight
 * into QHConfig.
 */
package com.norbelix.mobile.lbs.report.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.event.EventReporter;

import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ConnectivityReceiver {
    /**
     * Copy-on-write set: duplicate listeners are ignored, and the notifier can iterate while other
     * threads add listeners.
     */
    static Collection<ConnectivityListener> listeners = new CopyOnWriteArraySet();
    private static BroadcastReceiver receiver;
    /**
     * Set only after registerReceiver returns without throwing, so a failed attempt is retried on
     * the next register call.
     */
    private static boolean registered = false;

    static {
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    // A null action throws on the equals calls below and is caught and logged.
                    String action = intent.getAction();
                    Logger2.debug("BM", action);
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
                        Logger2.debug("BM", "网络状态已经改变");
                    else if (action.equals("android.intent.action.SCREEN_ON"))
                        Logger2.debug("BM", "屏幕已解锁");
                    else if (action.equals("android.intent.action.SCREEN_OFF"))
                        Logger2.debug("BM", "已锁屏");
                    // Only these three actions reach listeners, and the work is queued on the
                    // executor instead of running inside onReceive.
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") || action.equals("android.intent.action.SCREEN_ON") || action.equals("android.intent.action.SCREEN_OFF")) {
                        ConnectivityNotifier connectivityNotifier = new ConnectivityNotifier(context, action);
                        EventReporter.getExecutor(context).execute(connectivityNotifier);
                    } else {
                        if (action.equals("ACTION__MANUAL_MODE")) {
                            // The extra defaults to false, so a broadcast without "enable" turns
                            // the mode off.
                            QHConfig.setDefaultManualModel(context, intent.getBooleanExtra("enable", false));
                        } else if (action.equals("ACTION_SAFE_MODEL"))
                            QHConfig.setDefaultSafeModel(context, intent.getBooleanExtra("enable", false));
                    }
                } catch (Throwable e) {
                    Logger2.error("BM", "onReceive", e);
                }
            }
        };
    }

    public static void register(Context context) {
        Logger2.debug("BM", "StartRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
        if (!registered)
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction("android.intent.action.SCREEN_ON");
                intentFilter.addAction("android.intent.action.SCREEN_OFF");
                intentFilter.addAction("ACTION_SAFE_MODEL");
                intentFilter.addAction("ACTION__MANUAL_MODE");
                // API 33 added the export flag. RECEIVER_NOT_EXPORTED, and below it the signature
                // permission the manifest declares, keep other apps from delivering the custom
                // mode actions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Registering on the application context ties the receiver to the process
                    // rather than to the caller's component.
                    context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    // A null scheduler delivers onReceive on the main thread.
                    context.getApplicationContext().registerReceiver(receiver, intentFilter,
                            context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
                registered = true;
            } catch (Throwable e) {
                Logger2.error("BM", "registerBroadcastReceiver", e);
            }
        Logger2.debug("BM", "EndRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
    }

    /**
     * The listener is added before registering, so it is kept even if registration fails, and it
     * starts receiving events once a later register succeeds.
     */
    public static void addListener(Context context, ConnectivityListener listener) {
        listeners.add(listener);
        register(context);
    }

    /**
     * Callbacks run on the executor thread. onScreenOff receives no network state.
     */
    public interface ConnectivityListener extends EventListener {
        void onScreenOff();

        void onNetworkChanged(boolean connected, int currentNetType);

        void onScreenOn(boolean connected, int currentNetType);
    }
}
