/*
 * Holds app-wide runtime state: the launch action, its timestamp, foreground or background mode,
 * travel mode, route policy and free-form string parameters. The isLaunchBy checks compare the
 * action to the launch constants. reinit resets the launch fields, and clone makes a copy with its
 * own parameter map.
 */
package com.norbelix.mobile.lbs.aitraffic.base;

import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.HashMap;

/**
 * 程序运行时，需要使用的一些类公有数据
 */
public class RuntimeData implements Cloneable {
	public static final String ACTION_LAUNCH_MANU = "mainapp";//app启动
	public static final String ACTION_LAUNCH_DRIVING = "driving";
	public static final String ACTION_LAUNCH_QMAPNAVI = "qmap_carnavi";
	public static final String ACTION_LAUNCH_NOTIFY = "notify";
	public static final String PARAM_LAT = "lat";
	public static final String PARAM_LON = "lon";
	
	// App启动方式
	public String action = ACTION_LAUNCH_MANU;
	// 启动App的时间戳
	public long launchStamp = 0;
	// 后台运行状态 0-前台 1-后台
	public int bgMode = 0;
	// 出行方式(汽车、公交、步行、骑行)
	public int travelMode = QHNavi.kTravelByCar;
	// 算路策略
	public int policy = 0;
	
	public HashMap<String,String> params = new HashMap<String,String>();

	public RuntimeData() {
	}

	/**
	 * Resets the launch-related fields and stamps the current time. travelMode and policy are kept
	 * as they are.
	 */
	public void reinit() {
		action = ACTION_LAUNCH_MANU;
		launchStamp = StringUtils.getCurrentTime();
		bgMode = 0;
		params.clear();
	}

	public boolean isLaunchByDriving() {
		return action.equals(ACTION_LAUNCH_DRIVING);
	}
	
	public boolean isLaunchByQMapNavi(){
		return action.equals(ACTION_LAUNCH_QMAPNAVI);
	}

	/**
	 * Prefix match, unlike the other checks: any action starting with "notify" counts, such as
	 * "notify_x".
	 */
	public boolean isLaunchByNotify() {
		return (action.indexOf(ACTION_LAUNCH_NOTIFY) == 0);
	}

	public boolean isLaunchByManu() {
		return action.equals(ACTION_LAUNCH_MANU);
	}

	@Override
	public RuntimeData clone() {
		RuntimeData rt = null;
		try {
			rt = (RuntimeData) super.clone();
			// super.clone copies fields shallowly, so params is replaced with a fresh map. Edits
			// to the clone's params then leave the original untouched.
			rt.params = new HashMap<String,String>(params);
		} catch (CloneNotSupportedException ex) {
			System.out.println(ex.toString());
		}
		return rt;
	}

}
