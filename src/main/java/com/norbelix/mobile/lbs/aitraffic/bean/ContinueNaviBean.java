/*
 * Plain data holder for a navigation: type, start time, start point and end point.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.search.SearchResult;

public class ContinueNaviBean {
    public int type;
    public long naviStartTime;
    public SearchResult.PoiInfo startPoi;
    public SearchResult.PoiInfo endPoi;
}
