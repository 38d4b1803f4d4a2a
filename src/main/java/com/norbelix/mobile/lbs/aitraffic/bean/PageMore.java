/*
 * Load states for fetching another page of results.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public enum PageMore {
    /** 加载中 */
    STATE_LOADING,

    /** 加载完成 */
    STATE_FINISHED,

    /** 加载失败 */
    STATE_FAILURE;
}
