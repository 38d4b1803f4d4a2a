/*
 * Describes one step of a driving route: its time and distance, instruction texts, the turn toward
 * the next node and the coordinate points it covers. getTurnType maps the free-text turn onto the
 * eight integer turn constants declared at the top. Parceling mirrors QHDrivingRoute, with the
 * fields written and read in one fixed order and the polyline handed to LatLng.CREATOR, so
 * segments can nest inside a parceled route.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHDrivingSegment implements Parcelable
{
	// segment turn type
	public static int kTurnTypeRight = 0;
	public static int kTurnTypeRightFront = 1;
	public static int kTurnTypeStraightForward = 2;
	public static int kTurnTypeLeftFront = 3;
	public static int kTurnTypeLeft = 4;
	public static int kTurnTypeUTurn = 5;
	public static int kTurnTypeRightBack = 6;
	public static int kTurnTypeLeftBack = 7;

	private float travelTime;// 预计行驶时间，单位分钟
	private float distance;// 路段距离，单位米
	private String instruction;// 驾车导航指示，例如：在阳光002横路向正东方向行驶127米
	private String orientation;// 行驶的方向
	private String roadName;// 导航指引状态下，当前行驶路线名称;例如：阳光002 横路
	/**
	 * getTurnType calls equals on this value, so the value must be non-null when that method runs.
	 * The no-argument constructor sets it to an empty string.
	 */
	private String turn;// 导航到下一节点的转向
	private String action;// 推荐高速公路行驶方向或转弯方向
	private List<LatLng> polyline;// 一系列的线路坐标点,Segment路线对应的坐标点集合，使用经纬度表示
	
	/**
	 * Every text field starts as an empty string and the polyline as an empty list, so getTurnType
	 * works on a fresh instance before any setter is called.
	 */
	public QHDrivingSegment()
	{
		this.travelTime = 0;
		this.distance = 0;
		this.instruction = "";
		this.orientation = "";
		this.roadName = "";
		this.turn = "";
		this.action = "";
		this.polyline = new ArrayList<LatLng>();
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

	public String getInstruction()
	{
		return instruction;
	}

	public void setInstruction(String instruction)
	{
		this.instruction = instruction;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	public String getRoadName()
	{
		return roadName;
	}

	public void setRoadName(String roadName)
	{
		this.roadName = roadName;
	}

	public String getTurn()
	{
		return turn;
	}

	public void setTurn(String turn)
	{
		this.turn = turn;
	}

	public int getTurnType()
	{
		// Each branch compares the whole string exactly, so text with extra spaces or different
		// wording drops through to the last branch. For example, "靠右" gives kTurnTypeRightFront,
		// 1, the same result as "右前转".
		if(turn.equals("右转"))
		{
			return kTurnTypeRight;
		}
		else if(turn.equals("右前转") || turn.equals("靠右"))
		{
			return kTurnTypeRightFront;
		}
		else if(turn.equals("直行"))
		{
			return kTurnTypeStraightForward;
		}
		else if(turn.equals("左前转") || turn.equals("靠左"))
		{
			return kTurnTypeLeftFront;
		}
		else if(turn.equals("左转"))
		{
			return kTurnTypeLeft;
		}
		else if(turn.equals("调头"))
		{
			return kTurnTypeUTurn;
		}
		else if(turn.equals("右后转"))
		{
			return kTurnTypeRightBack;
		}
		else if(turn.equals("左后转"))
		{
			return kTurnTypeLeftBack;
		}
		else  // for unknown type, return direct forward
		{
			// Empty or unmatched text also yields kTurnTypeStraightForward, 2, so a result of 2
			// alone does not show that the text was "直行".
			return kTurnTypeStraightForward;
		}
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public List<LatLng> getPolyline()
	{
		return polyline;
	}

	public void setPolyline(List<LatLng> polyline)
	{
		this.polyline = polyline;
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
		// The Parcel constructor reads these back in exactly this order: two floats, five strings,
		// then the typed list.
		parcel.writeFloat(distance);
		parcel.writeFloat(travelTime);
		parcel.writeString(instruction);
		parcel.writeString(orientation);
		parcel.writeString(roadName);
		parcel.writeString(turn);
		parcel.writeString(action);
		parcel.writeTypedList(polyline);
	}

	/**
	 ***************************************************************************
	 * Parcel constructor
	 **************************************************************************
	 */
	private QHDrivingSegment(Parcel parcel)
	{
		super();
		// The polyline is created first so that readTypedList has a list to fill.
		polyline = new ArrayList<LatLng>();
		distance = parcel.readFloat();
		travelTime = parcel.readFloat();
		instruction = parcel.readString();
		orientation = parcel.readString();
		roadName = parcel.readString();
		turn = parcel.readString();
		action= parcel.readString();
		parcel.readTypedList(polyline, LatLng.CREATOR);
	}

	/**
	 ***************************************************************************
	 * Creator
	 **************************************************************************
	 */
	public static final Parcelable.Creator<QHDrivingSegment> CREATOR = new Parcelable.Creator<QHDrivingSegment>()
	{
		/**
		 * Create instance of QHDrivingSegment from parcel
		 *
		 * @param parcel
		 * @return instance
		 */
		@Override
		public QHDrivingSegment createFromParcel(Parcel parcel)
		{
			return new QHDrivingSegment(parcel);
		}

		/**
		 * Create array instance
		 *
		 * @param size
		 * @return array instance
		 */
		@Override
		public QHDrivingSegment[] newArray(int size)
		{
			return new QHDrivingSegment[size];
		}
	};
}
