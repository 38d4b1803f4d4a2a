package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 公交导航引导信息
 */
public class QHTransitGuideInfo {
	/** 匹配后的位置与方向 */
	public double longitude;
	public double latitude;
	public double azimuth;
	/** 0 公交，1 步行，2 驾车 */
	public int segmentType;
	/** 到下一动作点、到目的地的距离（米） */
	public int distToAction;
	public int distToDestination;
	/** 到下一动作点、到目的地的站数 */
	public int stationsToAction;
	public int stationsToDestination;
	public String transitName;
	public String nextStation;
	public LatLng nextStationPos;
	public String arrivalName;
	public LatLng arrivalPos;
}
