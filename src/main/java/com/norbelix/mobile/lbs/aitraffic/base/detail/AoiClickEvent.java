package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * AOI click event data
 */
public class AoiClickEvent {
    /**
     * Plain event holder; the field stays null until a sender sets it.
     */
    public SearchResult.PoiInfo poiInfo;
}
