package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Answer to an SMS code request: the verify token (vt) that lets the next send go without a
 * captcha.
 */
public class DownSmsResultInfo extends RpcResponseInfo {
    public String vt;

    @Override
    public void from(JSONObject object) {
        super.from(object);
        if (object != null) {
            vt = object.optString("vt", null);
        }
    }
}
