package com.norbelix.mobile.lbs.navi;

/**
 * 无路线（巡航）状态下的电子眼、交通标志与路况提示监听者
 */
public interface IQNoRouteListener {
	void onNoRouteWarnInfo(QHSignInfo info1, QHSignInfo info2);

	/**
	 * @param instructions 前方路况提示，无提示时为 null
	 */
	void onNoRouteTrafficInfo(QHTrafficInstruction[] instructions);
}
