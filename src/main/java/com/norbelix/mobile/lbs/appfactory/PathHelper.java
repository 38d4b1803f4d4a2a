package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

/**
 * 引擎使用的目录
 */
final class PathHelper {
	private PathHelper() {
	}

	/**
	 * 更新下载的引擎库所在目录（应用私有的 app_lib），初始化之前为空
	 */
	static String getLibDir() {
		// QHAppFactory loads its own library while its instance is still being created
		if (QHAppFactory.instance == null || QHAppFactory.instance.context == null)
			return "";
		return QHAppFactory.instance.context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * 应用私有的数据目录
	 */
	static String getDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
