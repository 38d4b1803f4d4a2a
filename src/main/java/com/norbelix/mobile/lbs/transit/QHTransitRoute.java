/*
 * Holds one public-transit plan between a start and an end point. It records overall time and
 * distance, a bus-timing status code, the split between transit and walking distance, the fare,
 * the number of stations passed and the ordered QHTransitSegment steps. QHTransitRouteResult
 * gathers several of these plans. As a Parcelable it writes its numeric fields and segment list in
 * one fixed order, which the private Parcel constructor reads back through CREATOR. The start and
 * end points are not part of that stream.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/*
 * 换乘协议方案信息类
 */
public class QHTransitRoute implements Parcelable
{
	private LatLng start;// 起点经纬度坐标 example: 116.2356,30.123421
	private LatLng end;// 终点经纬度坐标 example: 116.2356,30.123421
	private float travelTime;// 公交方案时长，单位分钟
	private float distance;// 公交方案距离，单位米
	private int busStatus;// kBusStatusOK : 正常状态; kMayMissTheLastBus :可能过了末班车时间; kTheFirstBusNotDeparted : 首班车未发; kMissTheLastBus : 已过末班车时间
	private float transitDistance;// 方案内公交距离，单位米
	private float walkDistance;// 方案内步行距离，单位米
	private float transitCost;// 方案内公交费用，单位元
	private int wayStations;// 方案内公交经过的的站点个数
	private List<QHTransitSegment> segmentList;// 换乘方案步骤集合
	
	/**
	 * These are the values for busStatus. The field is a plain int, so setBusStatus accepts any
	 * number and nothing here checks it against these four.
	 */
	public static int kBusStatusOK = 0;
	public static int kMayMissTheLastBus = 1;
	public static int kTheFirstBusNotDeparted = 2;
	public static int kMissTheLastBus = 3;
	
	/**
	 * wayStations is not assigned here and keeps Java's default of 0. start and end stay null
	 * until their setters run.
	 */
	public QHTransitRoute()
	{
		this.start = null;
		this.end = null;
		this.travelTime = 0;
		this.distance = 0;
		this.busStatus = 0;
		this.transitDistance = 0;
		this.walkDistance = 0;
		this.transitCost = 0;
		this.segmentList = new ArrayList<QHTransitSegment>();
	}
	
	public float getTravelTime()
	{
		return travelTime;
	}

	public void setTravelTime(float travelTime)
	{
		this.travelTime = travelTime;
	}
	
	public float getDistance()
	{
		return distance;
	}
	
	public void setDistance(float distance)
	{
		this.distance = distance;
	}
	
	public float getTransitDistance()
	{
		return transitDistance;
	}

	public void setTransitDistance(float transitDistance)
	{
		this.transitDistance = transitDistance;
	}

	public float getWalkDistance()
	{
		return walkDistance;
	}

	public void setWalkDistance(float walkDistance)
	{
		this.walkDistance = walkDistance;
	}
	
	public float getTransitCost()
	{
		return transitCost;
	}

	public void setTransitCost(float transitCost)
	{
		this.transitCost = transitCost;
	}

	public List<QHTransitSegment> getSegmentList()
	{
		return segmentList;
	}

	public void setSegmentList(List<QHTransitSegment> segmentList)
	{
		this.segmentList = segmentList;
	}
	
	public int getBusStatus()
	{
		return busStatus;
	}

	public void setBusStatus(int busStatus)
	{
		this.busStatus = busStatus;
	}
	
	public int getWayStations()
	{
		return wayStations;
	}
	
	public void setWayStations(int wayStations)
	{
		this.wayStations = wayStations;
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
	
	/**
	 ***************************************************************************
	 * Describe contents
	 *
	 * @return describe contents
	 **************************************************************************
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 ***************************************************************************
	 * Copy parcel
	 *
	 * @param parcel Parcel
	 * @param flags  write flags
	 **************************************************************************
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// Travel time comes first here, while the driving classes start with distance. Each class
		// only needs its own writer and reader to agree. start and end are not written, so an
		// instance rebuilt from a parcel has both set to null.
		parcel.writeFloat(travelTime);
		parcel.writeFloat(distance);
		parcel.writeInt(busStatus);
		parcel.writeFloat(transitDistance);
		parcel.writeFloat(walkDistance);
		parcel.writeFloat(transitCost);
		parcel.writeInt(wayStations);
		parcel.writeTypedList(segmentList);
	}

	/**
	 ***************************************************************************
	 * Parcel constructor
	 **************************************************************************
	 */
	private QHTransitRoute(Parcel parcel)
	{
		super();
		// The list is created before readTypedList, which fills it in place. The other fields
		// below must follow the writer's order: float, float, int, float, float, float, int.
		segmentList = new ArrayList<QHTransitSegment>();
        travelTime = parcel.readFloat();
        distance = parcel.readFloat();
        busStatus = parcel.readInt();
        transitDistance = parcel.readFloat();
        walkDistance = parcel.readFloat();
        transitCost = parcel.readFloat();
        wayStations = parcel.readInt();
		parcel.readTypedList(segmentList, QHTransitSegment.CREATOR);
	}

	/**
	 ***************************************************************************
	 * Creator
	 **************************************************************************
	 */
	public static final Parcelable.Creator<QHTransitRoute> CREATOR = new Parcelable.Creator<QHTransitRoute>()
	{
		/**
		 * Create instance of QHTransitRoute from parcel
		 *
		 * @param parcel
		 * @return instance
		 */
		@Override
		public QHTransitRoute createFromParcel(Parcel parcel)
		{
			return new QHTransitRoute(parcel);
		}

		/**
		 * Create array instance
		 *
		 * @param size
		 * @return array instance
		 */
		@Override
		public QHTransitRoute[] newArray(int size)
		{
			return new QHTransitRoute[size];
		}
	};
}
