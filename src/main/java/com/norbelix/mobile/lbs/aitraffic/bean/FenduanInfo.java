/*
 * Plain data holder for one segment: type codes, a resource id, a LatLng list, styled description
 * text and a station name.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.text.SpannableStringBuilder;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

public class FenduanInfo {
    public int type;
    public int resId;
    public List<LatLng> latLngs;
    public int transitType;
    public SpannableStringBuilder description;
    public String stationName;
}
