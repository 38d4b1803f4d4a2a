package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/**
 * 室内场景（服务端 indoor_scene），按服务端的原样保存
 */
public class IndoorScene {
	private final JSONObject json;

	private IndoorScene(JSONObject json) {
		this.json = json;
	}

	public static IndoorScene fromJson(JSONObject json) {
		return json == null ? null : new IndoorScene(json);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
