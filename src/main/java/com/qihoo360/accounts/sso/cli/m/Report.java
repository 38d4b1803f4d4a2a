/*
 * Serializes one report entry to a single JSON string that holds both the error and the service
 * data. type and errorMsg are put first, and the service's uid, package, version and timestamp
 * fields follow only when serviceInfo is non-null.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.accounts.api.auth.AccountReport;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报实体
 */
public class Report implements AccountReport {

    RegisteredServicesCache.ServiceInfo<QihooServiceDescription> serviceInfo = null;
    String type = null;
    String errorMsg = null;

    public Report(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> serviceInfo, String type, String errorMsg) {
        this.serviceInfo = serviceInfo;
        this.type = type;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toJson() {
        JSONObject node = new JSONObject();

        try {
            node.put("type", type);
            // With org.json, putting a null value removes the key, so an entry built with a null
            // errorMsg carries no errorMsg field at all.
            node.put("errorMsg", errorMsg);

            if (serviceInfo != null) {
                node.put("uid", serviceInfo.uid);
                QihooServiceDescription svc = serviceInfo.type;
                node.put("package", svc.packageName);
                node.put("svc_v", svc.svcVersion);
                node.put("rv", svc.requiredVersion);
                node.put("fit", svc.firstInstallTime);
                node.put("fct", svc.firstCreateTime);
                node.put("fmt", svc.firstModifyTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return node.toString();
    }
}
