/*
 * Turns a QSRConfig into a JSONObject; building it may throw JSONException.
 */
package com.almefen.q360.netlib.core.json;

import com.almefen.q360.netlib.core.QSRConfig;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConfigWriter {
    public JSONObject toJson(QSRConfig config) throws JSONException;
}
