/*
 * Android service that gets device identifiers (OAID, VAID, AAID) from an MSA SDK provider and
 * serves them through an IQOSService binder. onCreate picks the provider set. When msaDisabled is
 * set it uses a fixed default. Otherwise it loads a factory reflectively, trying a static
 * implementation class and then a dynamic one, and falls back to the default on any failure.
 * onBind starts SDK initialization, and the SDK callback fills the shared static supplier, support
 * flag and latch; binder calls wait briefly on that latch before reading identifiers. Unbinding or
 * destroying the service shuts the supplier down and clears it, so the next bind initializes
 * again.
 */
package com.qihoo360.qos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norbelix.mobile.lbs.aitraffic.utils.IQOSService;
import com.qihoo360.qos.library.MsaProviders;
import com.qihoo360.qos.library.SimpleLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * get id service.
 */
public class QosService extends Service {
    /**
     * When true, onCreate skips the process-name and WebView step and the reflective loading, and
     * uses MsaProviders.DEFAULT as both the factory result and the providers.
     */
    public static boolean msaDisabled = false;

    /**
     * Shared by all instances and set from the OnSupport callback started in onBind; volatile so
     * binder threads see the latest values.
     */
    public static volatile boolean supported = false;
    /**
     * Once non-null it is kept, because both loaders return early, so the first factory set wins.
     */
    public static volatile Callable<MsaProviders> providersFactory = null;
    public static volatile MsaProviders.IdSupplier idSupplier = null;
    /**
     * Created just before each SDK init and released by that init's callback; awaitInit waits on
     * it.
     */
    public static volatile CountDownLatch initLatch = null;

    /**
     * Returns its argument, so a caller can record the flag and test it in one expression.
     */
    public static boolean setSupported(boolean supported) {
        QosService.supported = supported;
        return supported;
    }

    /**
     * Reflectively calls the static no-arg createProvidersFactory of the dynamic class. Any
     * Throwable (class or method missing, wrong result type) is logged and leaves providersFactory
     * null, so the caller can fall back. The cast checks only that the result is a Callable, not
     * its type argument.
     */
    public final synchronized void loadDynamicProviders() {
        if (providersFactory != null) return;
        try {
            Class<?> clz = getClassLoader().loadClass("com.qihoo360.qos.dynamicmsa.MsaProvidersFactory");
            Method method = clz.getMethod("createProvidersFactory");
            Callable<MsaProviders> factory = (Callable<MsaProviders>) method.invoke(null);
            assert factory != null;
            providersFactory = factory;
            SimpleLog.i(null, "dynamic msa sdk loader loaded.");
        } catch (Throwable t) {
            SimpleLog.i(t, "unable load dynamic msa sdk loader.");
        }

    }

    /**
     * Works like loadDynamicProviders but loads the static implementation class; onCreate tries
     * this one first.
     */
    public final synchronized void loadStaticProviders() {
        if (providersFactory != null) return;
        try {
            Class<?> clz = getClassLoader().loadClass("com.qihoo360.qos.staticmsa.MsaProvidersImpl");
            Method method = clz.getMethod("createProvidersFactory");
            Callable<MsaProviders> factory = (Callable<MsaProviders>) method.invoke(null);
            assert factory != null;
            providersFactory = factory;
            SimpleLog.i(null, "static msa sdk loader loaded.");
        } catch (Throwable t) {
            SimpleLog.i(t, "unable load static msa sdk loader.");
        }
    }

    /**
     * Every branch of onCreate assigns this, falling back to MsaProviders.DEFAULT, so onBind and
     * the binder use it without a null check.
     */
    public MsaProviders providers;

    @Override
    public IBinder onBind(final Intent intent) {
        SimpleLog.d(null, "onBind service.intent:%s", intent);
        // SDK init runs only while no supplier is held and the providers report ready. In every
        // case the same binder is returned, and while no supplier exists the ID getters yield
        // null.
        if (idSupplier == null) {
            if (providers.isProvidersReady()) {
                try {
                    final Context context = getApplicationContext();
                    providers.JLibrary_InitEntry(getApplicationContext());
                    // The latch must exist before InitSdk is called, because the callback may
                    // count it down before InitSdk returns.
                    initLatch = new CountDownLatch(1);
                    int ret = providers.MdidSdkHelper_InitSdk(context, SimpleLog.isEnabled(), new MsaProviders.IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean supported, MsaProviders.IdSupplier ids) {
                            setSupported(supported);
                            QosService.idSupplier = ids;
                            initLatch.countDown();
                        }
                    });
                    // Only positive return codes are logged as a possible failure; zero or
                    // negative codes pass silently.
                    if (ret > 0) {
                        SimpleLog.w(null, "msa init may failed.code:%s", ret);
                    }
                } catch (Throwable t) {
                    SimpleLog.e(t, "init msa sdk error.");
                }
            }
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (msaDisabled) {
            SimpleLog.d(null, "will not load standard providers when msa sdk disabled.");
            providersFactory = new Callable<MsaProviders>() {
                @Override
                public MsaProviders call() {
                    return MsaProviders.DEFAULT;
                }
            };
            providers = MsaProviders.DEFAULT;
        } else {
            // Reads the process name from /proc/<pid>/cmdline with ISO-8859-1, one char per byte.
            // The loop stops at the first NUL (read returns 0) or at end of file (-1). Example:
            // the bytes of "pkg:remote" followed by a NUL give "pkg:remote".
            int currentPid = android.os.Process.myPid();
            String processName = null;
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream("/proc/" + currentPid + "/cmdline"), "iso-8859-1"));
                int c = 0;
                StringBuilder processNameBuffer = new StringBuilder();
                while ((c = cmdlineReader.read()) > 0) {
                    processNameBuffer.append((char) c);
                }
                processName = processNameBuffer.toString();
            } catch (Throwable e) {
                processName = null;
            } finally {
                if (cmdlineReader != null) {
                    try {
                        cmdlineReader.close();
                    } catch (Throwable e) {
                        /* ignore */
                    }
                }
            }
            // A failed read leaves processName null and an empty file leaves it empty; both cases
            // skip the WebView step but still load providers.
            if (processName == null || TextUtils.isEmpty(processName)) {
                SimpleLog.e(null, "error get current process name.");
            } else {
                // WebView fix
                if (!getPackageName().equals(processName)) {
                    // From Android P on, processes may not share a WebView data directory, so any
                    // process whose name differs from the package name gets its own suffix. The
                    // call throws if a WebView already exists in the process, hence the catch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // android p base
                        SimpleLog.d(null, "FIX WebView multi-process error on Android P for non main process:%s", processName);
                        try {
                            WebView.setDataDirectorySuffix(processName);
                        } catch (Throwable te) {
                            SimpleLog.d(te, "setDataDirectorySuffix error.just ignore this error.");
                        }
                    }
                }
            }
            // Factories are tried in order, static then dynamic, each only if none is set yet.
            // When none is found, the thrown Exception goes to the catch like a failing call()
            // would, and providers becomes MsaProviders.DEFAULT.
            try {
                if (providersFactory == null) {
                    SimpleLog.i(null, "try loading static msa providers.");
                    loadStaticProviders();
                }
                if (providersFactory == null) {
                    SimpleLog.i(null, "try loading dynamic msa providers.");
                    loadDynamicProviders();
                }
                if (providersFactory == null) {
                    SimpleLog.e(null, "you must call QosSdk.setMsaProvidersFactory before use this service.");
                    throw new Exception("msa sdk factory not found.");
                }
                providers = providersFactory.call();
            } catch (Throwable t) {
                SimpleLog.e(t, "connect msa sdk error.will use fault msa sdk provider.");
                providers = MsaProviders.DEFAULT;
            }
        }
    }

    /**
     * Both teardown paths call shutDownIdSupplier; the second call does nothing because the
     * supplier is already cleared.
     */
    @Override
    public void onDestroy() {
        shutDownIdSupplier();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SimpleLog.d(null, "onUnbind service.intent:%s", intent);
        if (providersFactory == null) {
            SimpleLog.e(null, "providers not set.");
        }
        shutDownIdSupplier();
        return super.onUnbind(intent);
    }

    /**
     * Shuts the shared supplier down, logging any failure, and then always clears it so the next
     * onBind initializes the SDK again.
     */
    public final void shutDownIdSupplier() {
        synchronized (this) {
            if (idSupplier != null) {
                try {
                    idSupplier.shutDown();
                    SimpleLog.i(null, "shutdown id supplier:%s", idSupplier);
                } catch (Throwable e) {
                    SimpleLog.e(e, "shutdown id supplier error.");
                }
                idSupplier = null;
            }
        }
    }

    /**
     * Copies initLatch to a local because a concurrent onBind may replace it. Waits at most one
     * second, and only when the providers are ready and an init has started. On timeout or
     * interruption it just logs and returns, so callers may go on without a supplier.
     */
    public static void awaitInit(QosService ctx) {
        CountDownLatch latch = initLatch;
        if (ctx.providers.isProvidersReady() && latch != null) {
            try {
                if (!latch.await(1, TimeUnit.SECONDS)) {
                    SimpleLog.w(new Throwable(), "timeout");
                }
            } catch (InterruptedException e) {
                SimpleLog.w(e, "interrupted.");
            }
        }
    }

    /**
     * Runs getter only when the providers are ready, a supplier exists and the system reported
     * support; otherwise it returns null. A getter failure becomes a RemoteException, which
     * carries the message only on API levels above ICE_CREAM_SANDWICH.
     */
    public static String getIdFromSupplier(QosService ctx, IdFeature feature, Callable<String> getter) throws RemoteException {
        String ret = null;
        if (!ctx.providers.isProvidersReady()) {
            SimpleLog.e(null, "msa providers is not ready yet.");
        } else if (idSupplier == null) {
            SimpleLog.e(null, "id supplier is not ready.");
        } else if (!supported) {
            SimpleLog.i(null, "system is not supported.");
        } else {
            try {
                ret = getter.call();
            } catch (Throwable t) {
                String msg = "error get:" + feature;
                SimpleLog.e(t, msg);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    throw new RemoteException(msg);
                } else {
                    throw new RemoteException();
                }
            }
        }
        return ret;
    }

    /**
     * Each ID getter waits for init and then reads through getIdFromSupplier. The anonymous
     * getters read the static idSupplier at call time, so they see a supplier set after this
     * binder was created.
     */
    public final IBinder binder = new IQOSService.Stub() {
        @Override
        public String getAAID() throws RemoteException {
            awaitInit(QosService.this);
            String aaid = getIdFromSupplier(QosService.this, IdFeature.AAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getAAID();
                }
            });
            SimpleLog.i(null, "Service: getAAID->%s", aaid);
            return aaid;
        }

        @Override
        public String getOAID() throws RemoteException {
            awaitInit(QosService.this);
            String oaid = getIdFromSupplier(QosService.this, IdFeature.OAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getOAID();
                }
            });
            SimpleLog.i(null, "Service: getOAID->%s", oaid);
            return oaid;
        }

        // Always returns null without calling the SDK.
        @Override
        public String getUDID() {
            SimpleLog.w(null, "UDID unsupported since msa sdk 1.0.10");
            return null;
        }

        @Override
        public String getVAID() throws RemoteException {
            awaitInit(QosService.this);
            String vaid = getIdFromSupplier(QosService.this, IdFeature.VAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getVAID();
                }
            });
            SimpleLog.i(null, "Service: getVAID->%s", vaid);
            return vaid;
        }

        // Reports ready only if the providers say so and a factory has been set.
        @Override
        public boolean isServiceReady() {
            awaitInit(QosService.this);
            boolean ready = providers.isProvidersReady();
            ready = ready && providersFactory != null;
            SimpleLog.i(null, "Service: isServiceReady->%s", ready);
            return ready;
        }

        // True only when the callback reported support, a supplier is held and that supplier
        // itself reports support.
        @Override
        public boolean isSupported() {
            awaitInit(QosService.this);
            boolean support = supported && idSupplier != null && idSupplier.isSupported();
            SimpleLog.i(null, "Service: isSupported->%s", support);
            return support;
        }
    };
}
