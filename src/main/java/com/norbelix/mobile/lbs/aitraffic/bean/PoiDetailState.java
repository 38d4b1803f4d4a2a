package com.norbelix.mobile.lbs.aitraffic.bean;

/**
 * Load state of a POI detail page, starting at STATE_INIT.
 */
public enum PoiDetailState {
	   /** 未加载 */
    STATE_INIT,

    /** 加载中 */
    STATE_LOADING,

    /** 加载完成 */
    STATE_FINISH,

    /** 加载失败 */
    STATE_FAILURE;
}
