package com.norbelix.mobile.lbs.aitraffic.bean;

/**
 * Says where a single-POI card came from. Each SingleAndDetailInfo factory sets exactly one of
 * these.
 */
public enum SinglePoi {
    TYPE_SEARCH, //搜索
    TYPE_MAP_POI, //点poi
    TYPE_LONG_CLICK, //长按
    TYPE_MY_POSITION, //我的位置
    TYPE_FREQUENCY_ADDRESS, //最近使用点
}
