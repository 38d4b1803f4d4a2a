/*
 * ArrayList of search results whose getMarkData returns at most the first 30 entries, through
 * MapUtil.subList, for map marking.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;

import java.util.ArrayList;

public class SearchResultList<E> extends ArrayList<E> {

    /**
     * 构造打点数据 需要限制打点数量
     */
    public ArrayList<E> getMarkData() {
        return (ArrayList<E>) MapUtil.subList(this, Math.min(this.size(), 30));
    }
}
