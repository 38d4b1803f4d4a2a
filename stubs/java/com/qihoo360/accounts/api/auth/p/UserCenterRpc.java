package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account SDK's RPC request to the account server: one method with its
 * parameters and the Q/T cookies. The parameters travel as they are (the stand-in server reads
 * them in-process), with the client's id, the method and the language added.
 */
public class UserCenterRpc implements IHttpPostHelper {
    private final ClientAuthKey authKey;
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    public UserCenterRpc(Context context, ClientAuthKey authKey, String method) {
        this.authKey = authKey == null ? ClientAuthKey.getInstance() : authKey;
        this.method = method;
    }

    public UserCenterRpc params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public UserCenterRpc params(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                params(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public UserCenterRpc cookie(String q, String t) {
        if (!TextUtils.isEmpty(q)) {
            cookies.put("Q", q);
        }
        if (!TextUtils.isEmpty(t)) {
            cookies.put("T", t);
        }
        return this;
    }

    public UserCenterRpc cookie(Map<String, String> values) {
        if (values != null) {
            cookie(values.get("Q"), values.get("T"));
        }
        return this;
    }

    @Override
    public String getUri() {
        return "https://" + authKey.getHost() + "/request";
    }

    @Override
    public Map<String, String> getCryptedParams() {
        Map<String, String> all = new LinkedHashMap<String, String>();
        IParamsExtension extension = authKey.getParamsExtension();
        if (extension != null) {
            Map<String, String> extra = extension.getExtensions(method);
            if (extra != null) {
                for (Map.Entry<String, String> e : extra.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        all.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        all.putAll(params);
        all.put("method", method);
        all.put("from", authKey.getFrom());
        all.put("quc_lang", ClientAuthKey.getQucLanguage());
        return all;
    }

    @Override
    public String getCookie() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** The stand-in server answers in plain text, so there is nothing to decrypt. */
    public String deCryptResult(String data) {
        return data;
    }
}
