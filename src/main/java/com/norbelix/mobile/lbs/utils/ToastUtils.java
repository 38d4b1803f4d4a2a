package com.norbelix.mobile.lbs.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 提示条，任何线程都可调用（提示在主线程显示）。与 com.qihoo.wallet.plugin.utils.ToastUtils 同一做法；
 * 那一份属于钱包插件的工具包，不在构建之内，应用用这一份
 */
public final class ToastUtils {
	private ToastUtils() {
	}

	public static void show(final Context context, final CharSequence message) {
		if (context == null || message == null)
			return;
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
