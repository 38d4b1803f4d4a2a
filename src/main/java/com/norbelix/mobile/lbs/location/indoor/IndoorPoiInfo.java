package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/**
 * 室内兴趣点（服务端 indoor_poi 的一项），按服务端的原样保存
 */
public class IndoorPoiInfo {
	private final JSONObject json;

	private IndoorPoiInfo(JSONObject json) {
		this.json = json;
	}

	public static IndoorPoiInfo parseJosn(JSONObject json) {
		return json == null ? null : new IndoorPoiInfo(json);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
