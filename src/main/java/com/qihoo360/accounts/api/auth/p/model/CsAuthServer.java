package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One account service sent for authorization: its id, package, version and signing key digest.
 */
public class CsAuthServer {
    public int id;
    public String pkg;
    public String ver;
    public String sig;

    public static String toJson(List<CsAuthServer> servers) {
        JSONArray array = new JSONArray();
        if (servers != null) {
            for (CsAuthServer s : servers) {
                try {
                    array.put(new JSONObject().put("id", s.id).put("pkg", s.pkg).put("ver", s.ver).put("sig", s.sig));
                } catch (JSONException ignored) {
                }
            }
        }
        return array.toString();
    }
}
