/*
 * Collects the transit plans found for one start and end point, together with a taxi fare and a
 * type label. It is a plain holder and not Parcelable, so only the QHTransitRoute entries in its
 * list can be parceled.
 */
package com.norbelix.mobile.lbs.transit;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/*
 * 换乘协议方案集合信息类
 */
public class QHTransitRouteResult
{
	private LatLng start;// 起点经纬度坐标 example: 116.2356,30.123421
	private LatLng end;// 终点经纬度坐标 example: 116.2356,30.123421
	private float taxiCost;//方案中出租车费用，单位元
	private String type; // 类型
	private List<QHTransitRoute> routeList;// 换乘方案集合
	
	public QHTransitRouteResult()
	{
		this.start = null;
		this.end = null;
		this.taxiCost = 0;
		// type defaults to "bus", but routeList starts as null rather than an empty list. Until
		// setRouteList runs, callers must check getRouteList for null before iterating.
		this.type = "bus";
		this.routeList = null;
	}
	
	public LatLng getStart()
	{
		return start;
	}
	
	public void setStart(LatLng start)
	{
		this.start = start;
	}
	
	public LatLng getEnd()
	{
		return end;
	}
	
	public void setEnd(LatLng end)
	{
		this.end = end;
	}
	
	public float getTaxiCost()
	{
		return taxiCost;
	}

	public void setTaxiCost(float taxiCost)
	{
		this.taxiCost = taxiCost;
	}
	
	public List<QHTransitRoute> getRouteList()
	{
		return routeList;
	}

	public void setRouteList(List<QHTransitRoute> routeList)
	{
		this.routeList = routeList;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
