/*
 * Pairs two int indexes, a main one and a sub one, both starting at 0.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

public class MapListIndexInfo {
    public int indexCurrentMainPoi;
    public int indexCurrentSubPoi;
}
