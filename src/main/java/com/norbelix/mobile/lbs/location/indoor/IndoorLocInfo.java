package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/**
 * 室内定位信息（服务端 indoor_loc），按服务端的原样保存
 */
public class IndoorLocInfo {
	private final JSONObject json;

	private IndoorLocInfo(JSONObject json) {
		this.json = json;
	}

	public static IndoorLocInfo parseJosn(JSONObject json) {
		return json == null ? null : new IndoorLocInfo(json);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
