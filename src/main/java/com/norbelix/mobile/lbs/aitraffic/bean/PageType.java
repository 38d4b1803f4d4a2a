/*
 * Kinds of page shown: map detail or single-POI list.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public enum PageType {
	TYPE_DETAIL,			//地图详情
	TYPE_SINGLE_POI			//poi列表
}
