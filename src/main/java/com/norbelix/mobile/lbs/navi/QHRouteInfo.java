package com.norbelix.mobile.lbs.navi;

/**
 * 一条规划路线的概要：编号、距离（米）、时间（分钟）与途经道路名（红绿灯数与优先级不保存）
 */
public class QHRouteInfo {
	/** 用户发起的规划（区别于偏航重算等引擎发起的规划） */
	public static final int kPlanTypeUser = 0;

	/** 出租车计价：起步价（元）含的里程（米），以及超出后每公里的价格（元） */
	private static final int TAXI_BASE_FEE = 13;
	private static final int TAXI_BASE_DISTANCE = 3000;
	private static final double TAXI_FEE_PER_KM = 2.3;

	private String routeId;
	private int distance;
	private int time;
	private String viaRoadsName;

	public QHRouteInfo(String routeId, int distance, int time, int rlCount, int priority, String viaRoadsName) {
		this.routeId = routeId;
		this.distance = distance;
		this.time = time;
		this.viaRoadsName = viaRoadsName;
	}

	public String getRouteId() {
		return routeId;
	}

	public int getTotalDistance() {
		return distance;
	}

	public int getTotalTime() {
		return time;
	}

	public String getViaRoadsName() {
		return viaRoadsName;
	}

	/**
	 * 按里程估算的打车费（元）
	 */
	public int getTaxiFee() {
		if (distance <= 0)
			return 0;
		double extraKm = Math.max(0, distance - TAXI_BASE_DISTANCE) / 1000.0;
		return (int) Math.round(TAXI_BASE_FEE + extraKm * TAXI_FEE_PER_KM);
	}
}
