/*
 * Keeps a map from package name to ServiceInfo for services matching an intent action, with
 * attributes parsed by the subclass. The constructor fills the map from PackageManager and
 * registers a receiver for package additions and removals. A removal drops the package's entry at
 * once; an addition looks up a fixed AccountService component in that package on a new thread and
 * inserts it. All map access goes through lock, and getAllServices hands out a copy. close
 * unregisters the receiver, and finalize also calls close.
 */
package com.qihoo360.sso;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.qihoo360.accounts.base.utils.BinderUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class RegisteredServicesCache<V> {

    private final String serviceAction;
    protected final Context mContext;
    private final Object lock = new Object();
    /**
     * Keyed by package name, so each package contributes at most one entry, and a later service
     * from the same package replaces an earlier one.
     */
    private Map<String, ServiceInfo<V>> services = new HashMap<String, ServiceInfo<V>>();
    private final AtomicReference<BroadcastReceiver> receiverRef;

    /**
     * Immutable record built only by createServiceInfo; uid is the uid of the application that
     * owns the service.
     */
    public static class ServiceInfo<V> {
        private ServiceInfo(V typs, ComponentName c, int uid) {
            this.type = typs;
            this.componentName = c;
            this.uid = uid;
        }

        public final V type;
        public final ComponentName componentName;
        public final int uid;

        public String toString() {
            return "ServiceInfo: " + type + ", " + componentName + ", uid "
                    + uid;
        }
    }

    /**
     * A null result excludes the service from the cache, both on refresh and on a package
     * addition.
     */
    public abstract V parseServiceAttributes(PackageManager pm, ResolveInfo resolveInfo, String packageName);

    public RegisteredServicesCache(Context context, String interfaceName) {
        this.mContext = context;
        this.serviceAction = interfaceName;

        refreshServices();

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The package name is the scheme-specific part of the package: data URI. Android
                // sends a replaced package as a removal followed by an addition, so its entry is
                // dropped and then rebuilt.
                String packageName = intent.getData().getSchemeSpecificPart();

                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    synchronized (lock) {
                        services.remove(packageName);
                    }
                } else {
                    onPackageChanged(packageName);
                }
            }
        };

        receiverRef = new AtomicReference<BroadcastReceiver>(receiver);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        this.mContext.registerReceiver(receiver, packageFilter);

    }

    /**
     * getAndSet(null) lets only the first call unregister, so close and finalize can both run
     * safely; exceptions from unregistering are ignored.
     */
    public void close()
    {
        BroadcastReceiver receiver = receiverRef.getAndSet(null);
        if (receiver != null) {
            try {
                this.mContext.unregisterReceiver(receiver);
            } catch (Exception exception) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        receiverRef.get();
        close();
        super.finalize();
    }

    /**
     * Returns a copy made under the lock, so callers can iterate while the receiver changes the
     * map.
     */
    public List<ServiceInfo<V>> getAllServices() {
        synchronized (this.lock) {
            return new ArrayList<ServiceInfo<V>>(services.values());
        }
    }

    /**
     * Resolves only the fixed AccountService component in the package, not serviceAction; 128
     * equals PackageManager.GET_META_DATA, the flag refreshServices uses. Only the first match is
     * used, and nothing is inserted when none resolves or parsing returns null.
     */
    private void onPackageChanged(final String pkgName) {
        new Thread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                ComponentName component = new ComponentName(pkgName, "com.qihoo360.accounts.sso.svc.AccountService");
                intent.setComponent(component);
                List<ResolveInfo> ril = BinderUtils.queryIntentServices(RegisteredServicesCache.this.mContext.getPackageManager(), intent, 128);
                if ((ril != null) && (ril.size() > 0)) {
                    ResolveInfo ri = ril.get(0);
                    ServiceInfo<V> serviceInfo = createServiceInfo(ri);
                    synchronized (RegisteredServicesCache.this.lock) {
                        if (serviceInfo != null) {
                            RegisteredServicesCache.this.services.put(pkgName, serviceInfo);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the new list outside the lock, then clears and refills the map under the lock, so
     * readers never see a partial map. Any failure, including a null resolve list, is caught and
     * leaves the previous contents.
     */
    private void refreshServices() {
        try {
            PackageManager pm = mContext.getPackageManager();
            ArrayList<ServiceInfo<V>> services = new ArrayList<ServiceInfo<V>>();
            Intent serviceIntent = new Intent(serviceAction);
            List<ResolveInfo> resolveInfos = BinderUtils.queryIntentServices(
                    pm, serviceIntent, PackageManager.GET_META_DATA);

            for (ResolveInfo resolveInfo : resolveInfos) {
                ServiceInfo<V> info = createServiceInfo(resolveInfo);
                if (info == null) {
                    continue;
                }

                services.add(info);
            }
            synchronized (lock) {
                this.services.clear();
                for (ServiceInfo<V> info : services) {
                    this.services.put(
                            info.componentName.getPackageName(), info);
                }
            }
        } catch (Throwable tr) {
        }

    }

    /**
     * Calls parseServiceAttributes first and returns null when it does, so callers skip that
     * service. Otherwise the component is built from the service's package and class name.
     */
    private ServiceInfo<V> createServiceInfo(ResolveInfo resolveInfo) {
        ServiceInfo<V> info;
        android.content.pm.ServiceInfo serviceInfo = resolveInfo.serviceInfo;
        V v2 = parseServiceAttributes(mContext.getPackageManager(), resolveInfo, serviceInfo.packageName);
        if (v2 == null) {
            return null;
        }

        ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        int uid = resolveInfo.serviceInfo.applicationInfo.uid;
        info = new ServiceInfo<V>(v2, componentName, uid);

        return info;
    }

    /**
     * Reads the public firstInstallTime field by reflection. A null info, a non-Long value or any
     * lookup failure gives 0.
     */
    protected static final long getPackageInfoFirstInstallTime(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return 0;
        }
        Class<?> packageInfoClass = packageInfo.getClass();
        try {
            Field field = packageInfoClass.getField("firstInstallTime");
            Object value = field.get(packageInfo);
            if (value instanceof Long) {
                return (Long) value;
            } else {
                return 0;
            }
        } catch (Exception e2) {
            return 0;
        }
    }
}
