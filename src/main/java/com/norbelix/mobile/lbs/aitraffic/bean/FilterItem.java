/*
 * A named filter choice with an icon, a parameter map and a single value.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.text.TextUtils;

import java.util.HashMap;

public class FilterItem{
    public String name;
    public String icon;
    public HashMap<String,String> params;
    public String value;
    /**
     * True when params has at least one entry or value is non-empty; a null map with a null value
     * gives false.
     */
    public boolean hasFilterParams(){
        return (params != null && params.size() > 0) || !TextUtils.isEmpty(value);
    }
}
