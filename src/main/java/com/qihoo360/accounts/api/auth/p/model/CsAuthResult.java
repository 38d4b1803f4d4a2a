package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * The server's verdict on one account service: its id (the package name's hash) and the
 * permission flags, values and body it grants.
 */
public class CsAuthResult {
    public int id;
    public int flags;
    public int values;
    public String body;

    public void from(JSONObject object) {
        id = object.optInt("id");
        flags = object.optInt("flags");
        values = object.optInt("values");
        body = object.optString("body");
    }
}
