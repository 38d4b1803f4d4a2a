package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

import com.norbelix.mobile.lbs.search.Search;

/**
 * SDK 的辅助：请求签名的初始化
 */
public final class QHSDKHelper {
	private QHSDKHelper() {
	}

	/**
	 * 用清单中的 key 与应用签名初始化请求签名
	 */
	static void helperInit(Context context) {
		Search.init(context);
	}
}
