/*
 * Fetches two device identifiers and caches them in static fields. The OAID comes from binding a
 * service in the app's own package, and the advertising ID comes from a.queryAdInfo run on the
 * shared executor. Both getters are synchronized, wait at most two seconds per call on a
 * CountDownLatch that the background work counts down, and return whatever is cached at that
 * point. OAID lookups stop after 20 failed binds or timeouts. Advertising-ID lookups stop after
 * three attempts and are skipped while QHConfig.isCollectGoogleId is false.
 */
package com.qihoo.sdk.report.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.internal.a;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class IdentifierHelper {

    /**
     * Counts failed binds and timed-out waits for the OAID. Once it reaches 20, getOaid returns
     * null without trying again.
     */
    private static int failCount = 0;
    private static volatile IdentifierService service = null;
    private static CountDownLatch adLatch;
    /**
     * Starts already counted down, so awaiting it before any bind returns at once.
     */
    private static CountDownLatch oaidLatch = new CountDownLatch(0);
    private static volatile String advertisingId = null;
    private static String oaid = null;
    /**
     * Starts at 1 and grows after every attempt, so values 1, 2 and 3 pass the "> 3" test and at
     * most three queries run.
     */
    private static int adQueryCount = 1;

    public static synchronized String getOaid(Context context) {
        try {
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
            if (failCount >= 20) {
                return null;
            }
            // A non-null service means a bind already happened, so only the existing latch is
            // awaited.
            if (service == null) {
                ReportUtils.logDebug("MSAHelper", "start bind Serivce");
                boolean bound = bindService(context);
                ReportUtils.logDebug("MSAHelper", "end bind Serivce bindResult: " + bound);
                if (!bound) {
                    failCount++;
                    return oaid;
                }
                // The latch is replaced only after a successful bind. onServiceConnected counts it
                // down once the OAID read ends, whether or not that read succeeded.
                oaidLatch = new CountDownLatch(1);
            }
            // 等待服务连接回调，超时计入失败次数
            if (!oaidLatch.await(2, TimeUnit.SECONDS)) {
                failCount++;
                ReportUtils.logWarn("MSAHelper", "getOAID await timeout");
            }
        } catch (Throwable e) {
            ReportUtils.logError("MSAHelper", "getOAID", e);
        }
        return oaid;
    }

    private static final ExecutorService executor = ReportUtils.getExecutor();

    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            ReportUtils.logDebug("MSAHelper", "Service has unexpectedly onServiceConnected");
            executor.submit(new Runnable() {
                @Override
                public void run() {

                    try {
                        service = IdentifierService.Stub.asInterface(binder);
                        oaid = service.getOaid();
                    } catch (Throwable e) {
                        ReportUtils.logError("MSAHelper", "ServiceConnection", e);
                    } finally {
                        oaidLatch.countDown();

                        try {
                            Context con = AppContext.getContext();
                            if (con != null) {
                                con.unbindService(connection);
                            }
                        } catch (Throwable e) {
                            ReportUtils.logError("MSAHelper", "ServiceConnection", e);
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ReportUtils.logDebug("MSAHelper", "Service has unexpectedly disconnected");
            // Clearing service makes the next getOaid call bind again.
            service = null;
        }
    };

    private static boolean bindService(Context context) {
        try {
            Intent intent = new Intent("com.qihoo360.qos.QosService");
            intent.setPackage(context.getPackageName());
            // Exceptions turn into false, which getOaid counts as a failed attempt.
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized String getAdvertisingId(Context context) {
        try {
            // With collection off no query runs, and the cached value is returned; it stays null
            // unless an earlier query stored one.
            if (!QHConfig.isCollectGoogleId()) {
                return advertisingId;
            }

            if (!TextUtils.isEmpty(advertisingId)) {
                return advertisingId;
            }

            if (adQueryCount > 3) {
                ReportUtils.logDebug("MSAHelper", "getGoogleAdverId  the max times is 3");
                return advertisingId;
            }

            adLatch = new CountDownLatch(1);
            // Each attempt gets a fresh latch, and the task counts down its own captured copy, so
            // a late task from an earlier attempt cannot release a newer wait.
            final CountDownLatch latch = adLatch;

            executor.submit(new ReportTask(false) {
                @Override
                public void innerRun() {
                    try {
                        com.qihoo.sdk.report.internal.AdInfo adInfo = a.queryAdInfo(context);
                        String adverId = adInfo.advertisingId;
                        boolean optOutEnabled = adInfo.optOutEnabled;
                        // The ID is stored only when optOutEnabled is false. An opted-out result
                        // leaves the cache empty, so a later call queries again, up to the limit.
                        if (!optOutEnabled) {
                            advertisingId = adverId;
                        }
                        ReportUtils.logDebug("MSAHelper", "optOutEnabled: " + optOutEnabled + " advertisingId " + adverId);
                    } catch (Throwable e) {
                        ReportUtils.logError("MSAHelper", "innerRun getAdverId", e);
                    } finally {
                        latch.countDown();
                    }
                }
            });

            // A timeout does not cancel the task. If the task finishes later, the ID it stored is
            // returned by the next call.
            if (!adLatch.await(2, TimeUnit.SECONDS)) {
                ReportUtils.logWarn("MSAHelper", "getAdverId await 2 seconds timeout");
            }
            // The attempt is counted even when it timed out or failed.
            adQueryCount++;
        } catch (Throwable e) {
            ReportUtils.logError("MSAHelper", "getAdverId", e);
        }
        return advertisingId;
    }

}
