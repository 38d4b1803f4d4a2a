/*
 * Enumerates four choices for hiding or showing the status and navigation bars.
 */
package com.norbelix.mobile.lbs.utils;

public enum BarHide {
	/*
	 * 隐藏状态栏 
	 */
	FLAG_HIDE_STATUS_BAR, 
	
	/*
	 * 隐藏系统导航栏 
	 */
	FLAG_HIDE_NAVIGATION_BAR,
	
	/*
	 * 隐藏状态栏和系统导航栏 
	 */
	FLAG_HIDE_BAR,
	
	/*
	 * 显示状态栏和系统导航栏 
	 */
	FLAG_SHOW_BAR
}
