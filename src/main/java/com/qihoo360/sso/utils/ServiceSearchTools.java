/*
 * Picks services one at a time from a list of registered service entries. Construction indexes the
 * entries by package name and copies the optional preferred package order; with allowSelf false
 * the own package is mapped to null and dropped from that order, so preference never selects it.
 * Each lookupService call first consumes preferred packages in order, then falls back to the entry
 * with the earliest nonzero first install time, then create time, then modify time. The chosen
 * entry is removed from the caller's own list, so repeated calls return distinct entries and null
 * once the list is empty.
 */
package com.qihoo360.sso.utils;

import android.content.Context;

import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSearchTools {
    private Context context;
    /**
     * The caller's list itself, not a copy; lookupService removes chosen entries from it.
     */
    private List<ServiceInfo<QihooServiceDescription>> services;
    private Map<String, ServiceInfo<QihooServiceDescription>> servicesByPackage;
    /**
     * A private copy, consumed from the front by lookupService.
     */
    private List<String> packageOrder = new ArrayList<String>();
    private boolean allowSelf = true;

    public ServiceSearchTools(Context context, List<ServiceInfo<QihooServiceDescription>> serviceInfos) {
        this(context, serviceInfos, null);
    }

    public ServiceSearchTools(Context context, List<ServiceInfo<QihooServiceDescription>> serviceInfos, List<String> packageOrder) {
        this(context, serviceInfos, packageOrder, true);
    }

    public ServiceSearchTools(Context context, List<ServiceInfo<QihooServiceDescription>> serviceInfos, List<String> packageOrder, boolean allowSelf) {
        super();
        init(context, serviceInfos, packageOrder, allowSelf);
    }

    private void init(Context context, List<ServiceInfo<QihooServiceDescription>> serviceInfos, List<String> packageOrder, boolean allowSelf) {
        servicesByPackage = new HashMap<String, ServiceInfo<QihooServiceDescription>>();

        services = serviceInfos;

        if (packageOrder != null) {
            this.packageOrder.addAll(packageOrder);
        }

        this.allowSelf = allowSelf;
        this.context = context;

        for (ServiceInfo<QihooServiceDescription> serviceInfo : serviceInfos) {
            // A later entry for the same package replaces the earlier one in the map, though both
            // stay in services.
            this.servicesByPackage.put(serviceInfo.type.packageName, serviceInfo);
        }

        if (!this.allowSelf) {
            // The null value makes a preference hit on the own package yield nothing, so the loop
            // moves on to the next name.
            this.servicesByPackage.put(context.getPackageName(), null);
            this.packageOrder.remove(context.getPackageName());
        }
    }

    public ServiceInfo<QihooServiceDescription> lookupService() {
        if (services == null) {
            return null;
        }

        if (services.size() == 0) {
            return null;
        }

        ServiceInfo<QihooServiceDescription> result = null;

        if (packageOrder != null) {
            // Every name is removed and its map entry nulled whether or not it matched, so each
            // preferred package is tried once; a name with no service simply advances the loop.
            while (result == null && packageOrder.size() > 0) {
                String pkg = packageOrder.remove(0);
                // prefer services in order of preferred packages
                result = servicesByPackage.get(pkg);
                servicesByPackage.put(pkg, null);
            }
        }

        if (result != null) {
            // Removing it from services keeps the time-based fallback on later calls from choosing
            // it again.
            services.remove(result);
            return result;
        }

        // 选出安装、创建、修改时间最早的服务
        ServiceInfo<QihooServiceDescription> earliestInstall = null;
        ServiceInfo<QihooServiceDescription> earliestCreate = null;
        ServiceInfo<QihooServiceDescription> earliestModify = null;
        for (ServiceInfo<QihooServiceDescription> service : services) {
            // 时间为0的服务只在没有其他候选时才被选中
            if (earliestInstall == null || service.type.firstInstallTime != 0
                    && (service.type.firstInstallTime < earliestInstall.type.firstInstallTime
                    || earliestInstall.type.firstInstallTime == 0)) {
                earliestInstall = service;
            }

            if (earliestCreate == null || service.type.firstCreateTime != 0
                    && (service.type.firstCreateTime < earliestCreate.type.firstCreateTime
                    || earliestCreate.type.firstCreateTime == 0)) {
                earliestCreate = service;
            }

            if (earliestModify == null || service.type.firstModifyTime != 0
                    && (service.type.firstModifyTime < earliestModify.type.firstModifyTime
                    || earliestModify.type.firstModifyTime == 0)) {
                earliestModify = service;
            }
        }

        // Install time has priority; create time is used only when every install time is 0, and
        // modify time only when both are all 0. When all three are 0 the first service in the list
        // is returned.
        if (earliestInstall.type.firstInstallTime != 0) {
            services.remove(earliestInstall);
            return earliestInstall;
        } else if (earliestCreate.type.firstCreateTime != 0) {
            services.remove(earliestCreate);
            return earliestCreate;
        } else {
            services.remove(earliestModify);
            return earliestModify;
        }
    }
}
