/*
 * Decorating writer that adds a TTSMode array to the delegate's JSON, with one object for each
 * TTSInfo in config order.
 */
package com.almefen.q360.netlib.core.json;

import com.almefen.q360.netlib.core.QSRConfig;
import com.almefen.q360.netlib.core.bean.TTSInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsJsonWriter extends DelegatingJsonWriter {
    public TtsJsonWriter(JsonConfigWriter delegate) {
        super(delegate);
    }

    @Override
    public JSONObject toJson(QSRConfig config) throws JSONException {
        TTSInfo[] ttsList = config.r();
        JSONObject json = super.toJson(config);
        JSONArray jsonArray = new JSONArray();
        // An empty array still writes an empty TTSMode list.
        for (int i=0;i<ttsList.length;i++){
            TTSInfo ttsInfo = ttsList[i];
            // Re-parsing each entry's JSON string nests it as an object rather than a quoted
            // string; malformed text throws JSONException.
            JSONObject ttsJson = new JSONObject(ttsInfo.toJsonString());
            jsonArray.put(ttsJson);
        }
        json.put("TTSMode",jsonArray);
        return json;
    }
}
