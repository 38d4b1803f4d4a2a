/*
 * Holds a single int position, 0 until assigned.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public class FilterMenuData {
    public int pos;
}
