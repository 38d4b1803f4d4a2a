/*
 * Location value holding type, area, latitude, longitude and name as strings, serialisable to a
 * JSON object string. The private no-argument constructor leaves the public five-argument one as
 * the only way to build it; setters then change single fields.
 */
package com.almefen.q360.netlib.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo {
    private String type;
    private String area;
    private String lat;
    private String lng;
    private String name;

    private LocationInfo(){}

    public LocationInfo(String type, String area, String lat, String lng, String name) {
        this.type = type;
        this.area = area;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    /**
     * Writes only area, lat, lng and name, so type never appears in the JSON; org.json's put with
     * a null value removes the key, so unset fields are simply absent.
     */
    public String toJsonString() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("area", area);
        jo.put("lat", lat);
        jo.put("lng", lng);
        jo.put("name", name);

        return jo.toString();
    }


    public void setArea(String area) {
        this.area = area;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
