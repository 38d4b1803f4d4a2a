package com.norbelix.mobile.lbs.report.event;

import android.content.Context;

import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Sends waiting records now and then: after an interval that depends on the network (Wi-Fi 60 s,
 * 4G 180 s, 3G 300 s, 2G and others 600 s), again and again while the app runs. A trigger (the
 * network came back) checks at once and starts the interval anew.
 */
public final class Scheduler {

    private static ScheduledExecutorService executor;
    private static ScheduledFuture<?> next;
    private static Context context;

    private Scheduler() {
    }

    public static synchronized void init(Context ctx) {
        if (executor != null) {
            return;
        }
        context = AppContext.getAppContext(ctx);
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "qhstat-scheduler");
                t.setDaemon(true);
                return t;
            }
        });
        schedule(interval());
    }

    public static synchronized void trigger(Context ctx) {
        if (executor == null) {
            init(ctx);
        }
        schedule(0);
    }

    private static synchronized void schedule(long delaySeconds) {
        if (next != null) {
            next.cancel(false);
        }
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        next = self[0] = executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ReportFacade.isEnabled(context)) {
                        Logger2.sendData(context, false);
                    }
                } catch (Throwable t) {
                    Logger2.error("Scheduler", "tick", t);
                }
                synchronized (Scheduler.class) {
                    if (next == self[0]) {
                        schedule(interval());
                    }
                }
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    private static long interval() {
        switch (Logger2.getNetworkType(context)) {
            case Logger2.NETWORK_WIFI:
                return 60;
            case 3:
                return 180;
            case 2:
                return 300;
            default:
                return 600;
        }
    }
}
