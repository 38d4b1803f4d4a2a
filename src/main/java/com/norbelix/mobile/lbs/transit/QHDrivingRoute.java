/*
 * Holds one driving route as a travel time, a distance and an ordered list of QHDrivingSegment
 * steps, and lets it pass between Android components as a Parcelable. writeToParcel emits the
 * distance, then the travel time, then the segment list. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order and hands each segment to
 * QHDrivingSegment.CREATOR.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QHDrivingRoute implements Parcelable
{
	private float travelTime;
	private float distance;
	/**
	 * Both constructors start this as an empty list. setSegmentList stores the given reference as
	 * it is, and getSegmentList returns the route's own list, so edits through either one change
	 * this route.
	 */
	private List<QHDrivingSegment> segmentList;

	public QHDrivingRoute()
	{
		this.travelTime = 0;
		this.distance = 0;
		this.segmentList = new ArrayList<QHDrivingSegment>();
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

	public List<QHDrivingSegment> getSegmentList()
	{
		return segmentList;
	}

	public void setSegmentList(List<QHDrivingSegment> segmentList)
	{
		this.segmentList = segmentList;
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
		// This order is the wire format. The Parcel constructor must read the same types in the
		// same order, or every later value is read from the wrong place.
		parcel.writeFloat(distance);
		parcel.writeFloat(travelTime);
		parcel.writeTypedList(segmentList);
	}

	/**
	 ***************************************************************************
	 * Parcel constructor
	 **************************************************************************
	 */
	private QHDrivingRoute(Parcel parcel)
	{
		super();
		// The list has to exist before readTypedList runs, because that call fills a list it is
		// given rather than creating one.
		segmentList = new ArrayList<QHDrivingSegment>();
		distance = parcel.readFloat();
		travelTime = parcel.readFloat();
		parcel.readTypedList(segmentList, QHDrivingSegment.CREATOR);
	}

	/**
	 ***************************************************************************
	 * Creator
	 **************************************************************************
	 */
	public static final Parcelable.Creator<QHDrivingRoute> CREATOR = new Parcelable.Creator<QHDrivingRoute>()
	{
		/**
		 * Create instance of QHDrivingRoute from parcel
		 *
		 * @param parcel
		 * @return instance
		 */
		@Override
		public QHDrivingRoute createFromParcel(Parcel parcel)
		{
			return new QHDrivingRoute(parcel);
		}

		/**
		 * Create array instance
		 *
		 * @param size
		 * @return  array instance
		 */
		@Override
		public QHDrivingRoute[] newArray(int size)
		{
			return new QHDrivingRoute[size];
		}
	};
}
