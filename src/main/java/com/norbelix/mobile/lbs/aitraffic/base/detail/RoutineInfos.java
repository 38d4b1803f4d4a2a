/*
 * Stores at most one object per runtime class, keyed by its fully qualified class name; setInfo
 * replaces any earlier object of that class.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import java.util.HashMap;

/**
 * 
 * 功能：路线结果的中间数据
 * 
 */
public class RoutineInfos {

	private HashMap infos = new HashMap<String, Object>(3);

	public Object getInfo(Object object) {
		return infos.get(object.getClass().getName());
	}

	public void setInfo(Object object) {
		infos.put(object.getClass().getName(), object);
	}

	public Object getInfo(String name) {
		return infos.get(name);
	}
}
