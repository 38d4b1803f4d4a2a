/*
 * Turns one registered service entry and a caller-supplied type label into a JSON object for a
 * report list. toJsonObject picks one of two shapes. With serviceInfo present it writes the uid
 * and the description's package, versions and first install, create and modify times; without it,
 * it writes only the type and a fixed message. Each builder catches put failures and still returns
 * the node, so a partly filled object can come back.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthReport implements ReportItem {
    private RegisteredServicesCache.ServiceInfo<QihooServiceDescription> serviceInfo = null;
    private String type = null;

    public AuthReport(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> serviceInfo, String type) {
        this.serviceInfo = serviceInfo;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJsonObject() {
        // A null serviceInfo, for example one passed to the constructor, yields {"type":...,
        // "msg":"ServerInfo is Empty"} instead of failing.
        if (serviceInfo != null) {
            return buildServiceJson();
        } else {
            return buildErrorJson();
        }
    }

    private JSONObject buildServiceJson() {
        JSONObject node = new JSONObject();

        try {
            node.put("type", type);
            node.put("uid", serviceInfo.uid);
            // serviceInfo.type is the description object and is unrelated to the report's own type
            // label written above.
            QihooServiceDescription svc = serviceInfo.type;
            node.put("package", svc.packageName);
            node.put("svc_v", svc.svcVersion);
            node.put("rv", svc.requiredVersion);
            node.put("fit", svc.firstInstallTime);
            node.put("fct", svc.firstCreateTime);
            node.put("fmt", svc.firstModifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return node;
    }

    private JSONObject buildErrorJson() {
        JSONObject node = new JSONObject();

        try {
            node.put("type", type);
            node.put("msg", "ServerInfo is Empty");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return node;
    }

}
