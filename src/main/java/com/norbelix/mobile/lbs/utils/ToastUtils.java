package com.norbelix.mobile.lbs.utils;

import android.content.Context;

/**
 * 提示条：交给 com.qihoo.wallet.plugin.utils.ToastUtils，任何线程都可调用
 */
public final class ToastUtils {
	private ToastUtils() {
	}

	public static void show(Context context, CharSequence message) {
		com.qihoo.wallet.plugin.utils.ToastUtils.show(context, message);
	}
}
