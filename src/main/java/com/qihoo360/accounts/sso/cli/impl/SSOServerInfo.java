package com.qihoo360.accounts.sso.cli.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account service on the local blacklist: its package and id (the package name's hash).
 */
public class SSOServerInfo {
    public String packageName;
    public int id;

    public static SSOServerInfo fromJsonObject(JSONObject object) {
        SSOServerInfo info = new SSOServerInfo();
        if (object != null) {
            info.packageName = object.optString("pkg");
            info.id = object.optInt("id");
        }
        return info;
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("pkg", packageName);
            object.put("id", id);
        } catch (JSONException ignored) {
        }
        return object;
    }
}
