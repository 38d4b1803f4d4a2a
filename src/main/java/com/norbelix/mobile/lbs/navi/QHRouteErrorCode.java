package com.norbelix.mobile.lbs.navi;

/**
 * 路线规划错误码
 */
public class QHRouteErrorCode {
	public static final int ROUTE_SUCCESS = 0;
}
