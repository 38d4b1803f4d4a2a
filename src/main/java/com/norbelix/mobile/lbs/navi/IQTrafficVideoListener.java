package com.norbelix.mobile.lbs.navi;

/**
 * 沿途路况视频监听者
 */
public interface IQTrafficVideoListener {
	/**
	 * @param videos 视频服务返回的 JSON 文本
	 */
	void onTrafficVideoUpdate(String videos);
}
