/*
 * Abstract decorator for config writers. toJson returns whatever the wrapped writer produces, so
 * subclasses call super.toJson and add their own keys to that object.
 */
package com.almefen.q360.netlib.core.json;

import com.almefen.q360.netlib.core.QSRConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DelegatingJsonWriter implements JsonConfigWriter{
    private JsonConfigWriter delegate;

    public DelegatingJsonWriter(JsonConfigWriter delegate){
        this.delegate = delegate;
    }

    @Override
    public JSONObject toJson(QSRConfig config) throws JSONException {
        return delegate.toJson(config);
    }
}
