/*
 * Pairs a default data string with a cached network data string.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public class SingleDetailData {

    public String defaultData;  //默认数据
    public String cachedNetData;    //缓存数据
}
