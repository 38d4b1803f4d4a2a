package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Answer to an e-mail registration that needs activation: the web mail host of the address.
 */
public class EmailActiveRegisterInfo extends RpcResponseInfo {
    public String mailHostUrl;

    @Override
    public void from(JSONObject object) {
        super.from(object);
        if (object != null) {
            mailHostUrl = object.optString("mailHostUrl");
        }
    }
}
