package com.norbelix.mobile.lbs.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.List;

/**
 * 进程、任务与服务
 */
public class SystemUtils {

	/** enumLiveAppProcess 找到的本应用进程 */
	public static class EnumResult {
		/** 进程号 */
		public String srcValue;
		/** 进程名 */
		public String srcProcess;
	}

	/** isAppAlive 的结果 */
	private static final int APP_NOT_RUNNING = 0;
	private static final int APP_BACKGROUND = 1;
	private static final int APP_FOREGROUND = 2;

	/**
	 * 本应用正在运行的进程（优先当前进程），没有时为 null
	 */
	public static EnumResult enumLiveAppProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null)
			return null;
		EnumResult found = null;
		String pkg = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName == null || !info.processName.startsWith(pkg))
				continue;
			if (found == null || info.pid == Process.myPid()) {
				found = new EnumResult();
				found.srcValue = String.valueOf(info.pid);
				found.srcProcess = info.processName;
			}
		}
		return found;
	}

	/**
	 * @return 0 未运行，1 在后台，2 在前台
	 */
	public static int isAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null)
			return APP_NOT_RUNNING;
		int state = APP_NOT_RUNNING;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (!packageName.equals(info.processName))
				continue;
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return APP_FOREGROUND;
			state = APP_BACKGROUND;
		}
		return state;
	}

	public static boolean isServiceRunning(Context context, Class<?> service) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && service.getName().equals(info.service.getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * 把 className 所在的任务移到前台；找不到任务时启动它
	 */
	public static void moveTaskToFrontEx(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			for (ActivityManager.AppTask task : am.getAppTasks()) {
				ActivityManager.RecentTaskInfo info = task.getTaskInfo();
				ComponentName top = info.topActivity != null ? info.topActivity : info.baseActivity;
				if (top != null && className.equals(top.getClassName())) {
					task.moveToFront();
					return;
				}
			}
		}
		Intent intent = new Intent();
		intent.setClassName(context, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static void moveTaskToBackEx(Activity activity) {
		activity.moveTaskToBack(true);
	}
}
