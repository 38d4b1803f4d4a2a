/*
 * Text-to-speech setting of a type and a volume, serialised to JSON.
 */
package com.almefen.q360.netlib.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSInfo {
    private int type;
    private int volume;

    public TTSInfo(int type, int volume) {
        this.type = type;
        // Volume is clamped into 1..9 before storing: 12 becomes 9, 0 becomes 1, and 5 stays 5.
        if(volume > 9) {
            volume = 9;
        } else if(volume < 1) {
            volume = 1;
        }
        this.volume = volume;
    }

    public String toJsonString() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("volume", volume);

        return jo.toString();
    }
}
