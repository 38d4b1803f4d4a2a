/*
 * Defines the callback interface and event ids that the native download library reports to the
 * app.
 */
package com.dravilix.net;

public interface IYfCallBack {
	//任务完成
	static int CALLBACK_ID_TASK_FINISHED  = 0;
	//不支持P2P
	static int CALLBACK_ID_LIVE_P2P_NOT_SUPPORT = 1004;
	//回调函数
	public void CallBack(int callBackId, String message);
}
