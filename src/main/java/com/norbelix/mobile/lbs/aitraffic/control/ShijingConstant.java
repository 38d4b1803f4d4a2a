/*
 * Integer codes for showing, hiding, re-showing and user-initiated hiding of the shijing view.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

public interface ShijingConstant {
	public static final int SHOW_SHIJING = 1;
	public static final int HIDE_SHIJING = 2;
	public static final int RESHOW_SHIJING = 3;// 再次显示截景
	public static final int USER_HIDE_SHIJING=4;//用户主动关闭截景
}
