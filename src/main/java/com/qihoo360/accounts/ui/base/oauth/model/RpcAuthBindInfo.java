/*
 * Parses a bind reply: after the base class reads the common fields, it takes from the error
 * detail the nickname, mobile and ids of the account that already holds the binding.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import org.json.JSONObject;

public class RpcAuthBindInfo extends RpcResponseInfo {
    private String nickname;
    private String mobile;
    private String bindUid;
    private String bindPid;

    @Override
    public void from(JSONObject o) {
        super.from(o);
        // Without error detail, all four fields stay null.
        if (errDetail == null) {
            return;
        }
        nickname = errDetail.optString("nickname");
        mobile = errDetail.optString("mobile");
        bindUid = errDetail.optString("binduid");
        // bindPid is read from the bindqid key.
        bindPid = errDetail.optString("bindqid");
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBindUid() {
        return bindUid;
    }

    public String getBindPid() {
        return bindPid;
    }

}
