package com.norbelix.mobile.lbs.navi;

/**
 * 电子眼、交通标志牌信息
 */
public class QHSignInfo {
	/** 类型 */
	public int signType;
	/** 限速（km/h） */
	public int speedLimit;
	/** 距离（米） */
	public int signDist;
	public double lon;
	public double lat;

	public QHSignInfo(int signType, int speedLimit, int signDist, double lon, double lat) {
		this.signType = signType;
		this.speedLimit = speedLimit;
		this.signDist = signDist;
		this.lon = lon;
		this.lat = lat;
	}
}
