/*
 * Fetches two device identifiers with bounded waits. getOaid binds a QoS service in the app's own
 * package; the connection callback reads the OAID on a background executor, counts down a latch
 * and unbinds, while the caller waits up to 2 seconds on that latch. getAdvertisingId runs
 * AdIdReader on the same executor and also waits up to 2 seconds. Both methods are synchronized,
 * return a cached non-empty result, and stop trying after a fixed number of failures or attempts.
 */
package com.norbelix.mobile.lbs.report.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.utils.IQOSService;
import com.norbelix.mobile.lbs.report.BackgroundTask;
import com.norbelix.mobile.lbs.report.QHConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class OaidHelper {
    private static String oaid;
    private static int failCount;
    private static int adIdAttempts;
    private static volatile String advertisingId;
    private static CountDownLatch oaidLatch;
    private static CountDownLatch adIdLatch;

    static {
        // Starting at 1 with a "> 3" check allows three counted attempts: calls that see 1, 2 and
        // 3 run a fetch, and a call that sees 4 returns the cached value.
        OaidHelper.adIdAttempts = 1;
        failCount = 0;
        // A latch with count 0 is already open, so waiting on it returns at once.
        oaidLatch = new CountDownLatch(0);
    }

    private static final ExecutorService executor;
    private static ServiceConnection connection;
    private static volatile IQOSService service;

    static {
        executor = Logger2.newExecutor();
        OaidHelper.connection = new ServiceConnection() {
            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Logger2.debug("MSAHelper", "Service has unexpectedly disconnected");
                // Clearing service makes the next getOaid bind again.
                service = null;
            }

            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder binder) {
                Logger2.debug("MSAHelper", "Service has unexpectedly onServiceConnected");
                // The binder call is moved to the executor, off the main thread on which
                // onServiceConnected is delivered.
                OaidHelper.executor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            service = IQOSService.Stub.asInterface(binder);
                            oaid = service.getOAID();
                        } catch (Throwable e) {
                            Logger2.error("MSAHelper", "ServiceConnection", e);
                        } finally {
                            // The latch is released in finally, so a failed read ends the caller's
                            // wait early instead of after the full timeout.
                            oaidLatch.countDown();
                            try {
                                Context appContext = AppContext.getContext();
                                if (appContext != null)
                                    appContext.unbindService(OaidHelper.connection);
                            } catch (Throwable e) {
                                Logger2.error("MSAHelper", "ServiceConnection", e);
                            }
                        }
                    }
                });
            }
        };
    }

    public static synchronized String getOaid(Context context) {
        try {
            if (!TextUtils.isEmpty(oaid))
                return oaid;
            // After 20 recorded failures (a refused bind or a timed-out wait) the method returns
            // null without trying again.
            if (failCount >= 20) {
                return null;
            } else {
                // While service is still set from an earlier connection, no new bind happens and
                // the wait below uses the existing latch.
                if (service == null) {
                    Logger2.debug("MSAHelper", "start bind Serivce");
                    boolean bindResult = bindOaidService(context);
                    Logger2.debug("MSAHelper", "end bind Serivce bindResult: " + bindResult);
                    if (!bindResult) {
                        failCount += 1;
                        return oaid;
                    }
                    // The new latch is created after a successful bind, and the callback counts
                    // down whichever latch is current when it runs.
                    oaidLatch = new CountDownLatch(1);
                }
                // A timeout counts as a failure, but the callback may still fill oaid later, and a
                // later call then returns it.
                if (!oaidLatch.await(2L, TimeUnit.SECONDS)) {
                    failCount += 1;
                    Logger2.warn("MSAHelper", "getOAID await timeout");
                }
            }
        } catch (Throwable e) {
            Logger2.error("MSAHelper", "getOAID", e);
        }
        return oaid;
    }

    private static boolean bindOaidService(Context context) {
        try {
            // The intent is limited to the app's own package, so it can bind only a service inside
            // this app.
            Intent intent = new Intent("com.qihoo360.qos.QosService");
            intent.setPackage(context.getPackageName());
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable th) {
            return false;
        }
    }

    public static synchronized String getAdvertisingId(final Context context) {
        try {
            // When collection is off, nothing is fetched and the cached value is returned, which
            // stays null until one has been read.
            if (!QHConfig.isCollectGoogleId())
                return advertisingId;
            if (!TextUtils.isEmpty(advertisingId))
                return advertisingId;
            if (adIdAttempts > 3) {
                Logger2.debug("MSAHelper", "getGoogleAdverId  the max times is 3");
                return advertisingId;
            }
            adIdLatch = new CountDownLatch(1);
            final CountDownLatch latch = adIdLatch;
            executor.submit(new BackgroundTask(false) {
                @Override
                public void runTask() {
                    try {
                        AdIdReader.Result result = AdIdReader.read(context);
                        String adId = result.advertisingId;
                        boolean optOutEnabled = result.optOutEnabled;
                        // When the user has opted out, the ID is not stored, so later calls try
                        // again until the attempt limit.
                        if (!optOutEnabled) {
                            advertisingId = adId;
                        }

                        Logger2.debug("MSAHelper", "optOutEnabled: " + optOutEnabled + " advertisingId " + adId);
                    } catch (Throwable e) {
                        Logger2.error("MSAHelper", "innerRun getAdverId", e);
                    } finally {
                        latch.countDown();
                    }

                }
            });
            // On timeout the task keeps running and may still set advertisingId for a later call.
            // The attempt is counted either way.
            if (!adIdLatch.await(2, TimeUnit.SECONDS)) {
                Logger2.warn("MSAHelper", "getAdverId await 2 seconds timeout");
            }

            ++adIdAttempts;
        } catch (Throwable e) {
            Logger2.error("MSAHelper", "getAdverId", e);
        }
        return advertisingId;
    }
}
