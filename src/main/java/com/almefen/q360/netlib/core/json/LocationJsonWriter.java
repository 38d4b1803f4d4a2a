/*
 * Decorating writer that adds an addr object to the delegate's JSON, with one entry for each
 * LocationInfo in the config's map.
 */
package com.almefen.q360.netlib.core.json;

import com.almefen.q360.netlib.core.QSRConfig;
import com.almefen.q360.netlib.core.bean.LocationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonWriter extends DelegatingJsonWriter {

    public LocationJsonWriter(JsonConfigWriter delegate) {
        super(delegate);
    }

    @Override
    public JSONObject toJson(QSRConfig config) throws JSONException {
        // The map is read before the delegate runs; an empty map still produces an empty addr
        // object.
        Map<String,LocationInfo> locInfo = config.k();
        JSONObject json = super.toJson(config);
        JSONObject locInfoObj = new JSONObject();
        // Entries are keyed by each info's type, so when two infos share a type only the one
        // written last remains, and the map's iteration order decides which one that is.
        List<LocationInfo> infos = new ArrayList<>(locInfo.values());
        for (int i=0;i<infos.size();i++){
            LocationInfo info = infos.get(i);
            // Each info is parsed back from its own JSON string, so it nests as an object.
            // Malformed text throws JSONException out of toJson.
            JSONObject infoObj = new JSONObject(info.toJsonString());
            locInfoObj.put(info.getType(),infoObj);
        }
        json.put("addr",locInfoObj);
        return json;
    }
}
