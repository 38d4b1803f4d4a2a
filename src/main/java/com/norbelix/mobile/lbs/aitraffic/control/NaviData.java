/*
 * Holds one navigation request in public mutable fields, defaulting to zoom 15, car travel and the
 * least-time policy. reinit resets only the flags, endpoints, extra values, mode and policy;
 * strings, zoom, bgMode and result keep their values.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import com.qihoo.activityrecog.QDetectedResult;
import com.norbelix.mobile.lbs.navi.QHNavi;

import java.util.HashMap;

import org.json.JSONObject;

public class NaviData implements Cloneable {
    public int zoomlevel = 15;
    public String from, cityname, keyword, hostName, quicktype, jumpUrl, jumpType, msoAppVersion, description, action;
    public int bgMode;
    public boolean simu = false;
    public JSONObject jsonFrom = new JSONObject();
    public QDetectedResult result;
    public JSONObject jsonTo = new JSONObject();
    public HashMap<String, String> values = new HashMap<String, String>();
    public int travelMode = QHNavi.kTravelByCar;
    public int policy = QHNavi.kPolicyLessTime;

    public void reinit() {
        simu = false;
        jsonFrom = new JSONObject();
        jsonTo = new JSONObject();
        values = new HashMap<String, String>();
        travelMode = QHNavi.kTravelByCar;
        policy = QHNavi.kPolicyLessTime;
    }

    /**
     * Shallow copy: the clone shares jsonFrom, jsonTo, values and result with this object. It
     * returns null only if super.clone throws.
     */
    @Override
    public NaviData clone() {
        NaviData o = null;
        try {
            o = (NaviData) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }
}
