/*
 * Describes a fallback search: the SearchManager to run it, a type code, a radius and optional
 * extra parameters. The static factories set type 1 with a caller-given radius for an around
 * search, or type 0 with radius 0 for a normal one. Two overloads also attach the extra map.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.HashMap;

public  class BackUpSearchInfo{
    /**
     * No factory here sets it, so it stays null until a caller assigns it directly.
     */
    public SearchResult.PoiInfo center;
    public int radius;
    public int type;
    public SearchManager backupSearch;

    /**
     * Stays null unless an overload taking extra is used; the map reference is stored as given.
     */
    public HashMap<String,String> extra;

    private static BackUpSearchInfo build(SearchManager manager,int type,int radius){
        BackUpSearchInfo searchInfo = new BackUpSearchInfo();
        searchInfo.backupSearch = manager;
        searchInfo.type = type;
        searchInfo.radius = radius;
        return searchInfo;
    }

    public static BackUpSearchInfo buildForAround(SearchManager manager,int radius){
        return build(manager,1,radius);
    }

    public static BackUpSearchInfo buildForNormal(SearchManager manager){
        return build(manager,0,0);
    }

    public static BackUpSearchInfo buildForNormal(SearchManager manager, HashMap<String,String> extra){
        BackUpSearchInfo searchInfo =  build(manager,0,0);
        searchInfo.extra = extra;
        return searchInfo;
    }

    public static BackUpSearchInfo buildForAround(SearchManager manager,int radius,HashMap<String,String> extra){
        BackUpSearchInfo searchInfo = build(manager,1,radius);
        searchInfo.extra = extra;
        return searchInfo;
    }
}
