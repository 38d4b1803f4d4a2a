/*
 * Holds one map overlay: its Marker, a type code with 0 and 1 defined as constants, a name, an id,
 * an overlay id, bounds and an optional default Polyline.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 标记当前地图上的覆盖物信息
 */
public class MarkerInfo {
    public static final int TYPE_MADIAN = 0;
    public static final int TYPE_CIRCLE = 1;
    //覆盖物marker
    public Marker marker;
    //覆盖物当前类型
    public int type;
    //覆盖物名称
    public String name;
    //覆盖物ID
    public String pguid;
    //当前显示的地图覆盖物id
    public int overLayId;
    //边界用于缩放到最佳视野
    public LatLngBounds latLngBounds;

    /**
     * Null unless assigned; nothing else in this class refers to it.
     */
    public Polyline defaultAoi;
}
