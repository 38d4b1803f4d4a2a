package com.norbelix.mobile.lbs.location.engine;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/**
 * 离线定位引擎：用扫描到的热点（键为 "热点编号@坐标系"）在本机缓存中查位置
 */
public interface LocationEngine {
	/**
	 * 有匹配时把位置（与地址）写入 location
	 * @return 是否匹配到
	 */
	boolean matchAndFill(List wifiKeys, List cellKeys, QHLocation location, boolean needAddress);

	/** 记下这些热点在 location 处被扫描到 */
	void updateCache(List wifiKeys, List cellKeys, QHLocation location);

	void start();

	void stop();
}
