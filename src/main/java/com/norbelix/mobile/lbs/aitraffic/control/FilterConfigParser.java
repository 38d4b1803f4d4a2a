/*
 * Turns a JSON string into a FilterConfig with one reused Gson instance; malformed JSON throws
 * Gson's JsonSyntaxException.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterConfig;

public class FilterConfigParser {
    private Gson gson = new Gson();

    public FilterConfig parse(String json){
        return gson.fromJson(json,FilterConfig.class);
    }
}
