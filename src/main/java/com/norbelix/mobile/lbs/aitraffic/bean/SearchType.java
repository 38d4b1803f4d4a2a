/*
 * Separates an ordinary search result list from a list of nearby places.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public enum SearchType {
    TYPE_NORMAL, //普通列表
    TYPE_AROUND  //周边地列表
}
