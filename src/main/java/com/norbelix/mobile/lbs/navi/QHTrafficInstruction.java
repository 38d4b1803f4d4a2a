package com.norbelix.mobile.lbs.navi;

/**
 * 无路线状态下的前方路况提示
 */
public class QHTrafficInstruction {
	public int alert;
	public int alertDistance;
	public int alertType;
	public int roadCount;
	public int roadGrade;
	public int lightCount;
	public String roadName;
	public String roadName2;
	public String desc;
	/** 拥堵路段形状点，只有第一条提示带 */
	public double[] lon;
	public double[] lat;
	public double x;
	public double y;

	public QHTrafficInstruction(int alert, int alertDistance, int alertType, int roadCount, int roadGrade, int lightCount,
			String roadName, String roadName2, String desc, double[] lon, double[] lat, double x, double y) {
		this.alert = alert;
		this.alertDistance = alertDistance;
		this.alertType = alertType;
		this.roadCount = roadCount;
		this.roadGrade = roadGrade;
		this.lightCount = lightCount;
		this.roadName = roadName;
		this.roadName2 = roadName2;
		this.desc = desc;
		this.lon = lon;
		this.lat = lat;
		this.x = x;
		this.y = y;
	}
}
