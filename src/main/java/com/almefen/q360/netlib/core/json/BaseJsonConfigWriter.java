/*
 * Base of the config writer chain. It copies four QSRConfig values into a new JSONObject under
 * fixed keys.
 */
package com.almefen.q360.netlib.core.json;

import com.almefen.q360.netlib.core.QSRConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonConfigWriter implements JsonConfigWriter {

    @Override
    public JSONObject toJson(QSRConfig config) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("visibleType",config.l());
        json.put("voiceType",config.m());
        json.put("chatType",config.n());
        // The boolean is written as 1 or 0 rather than true or false.
        json.put("opus", (config.q()?1:0));
        return json;
    }
}
