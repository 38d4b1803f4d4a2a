/*
 * Static navigation helpers for screens built as BaseFragments hosted in BaseActivity or
 * MapActivity subclasses. getCurrentActivity uses reflection on the framework's ActivityThread to
 * find a non-paused activity. When no fragment or activity is given, the helpers fall back to it
 * and treat the fragment in android.R.id.content as the current page. Launches into a different
 * activity pack the plugin name, target and args into an intent bundle under fixed keys. Moves
 * within the same activity go to BaseActivity's jump, goback and pop. The home fragment class name
 * lives in one static field that setHomeFragment writes and the home checks and home() read.
 */
package com.norbelix.mobile.lbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.norbelix.mobile.lbs.utils.SystemUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 界面跳转工具
 */
public final class Host {
    /**
     * Empty until setHomeFragment is called; while empty, both home checks return false.
     */
    private static String sHomeFragmentClzName = "";

    /**
     * 获取当前正在显示的activity
     */
    public static Activity getCurrentActivity() {
        // Reads the hidden fields mActivities, paused and activity by reflection and returns the
        // first record whose paused flag is false, in the map's iteration order. It returns null
        // when every record is paused or any of the caught lookups fails; other exception types
        // propagate.
        try {
            @SuppressLint("PrivateApi")
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object obj = currentActivityThread.invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(obj);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查看activity是否已作为某个任务栈的根activity运行
     *
     * @param context      context
     * @param activityName 要查找的activity类
     */
    public static boolean isExistActivity(Context context, Class<?> activityName) {
        Intent intent = new Intent(context, activityName);
        // An activity that does not resolve in the package manager returns false right away.
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 10 running tasks are checked, and only their base activity is
            // compared, so an instance running above another task's root is not found.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 是否是home
     */
    public static boolean isHomeFragment(String fragmentClzName) {
        if (StringUtils.isEmpty(sHomeFragmentClzName)) {
            return false;
        }
        return sHomeFragmentClzName.equals(fragmentClzName);
    }

    /**
     * 主界面在最上层
     */
    public static boolean isHomeFragmentOnTop() {
        if (StringUtils.isEmpty(sHomeFragmentClzName)) {
            return false;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        // Only a BaseActivity counts; the fragment in its content container is compared with the
        // stored home name by class name.
        if (activity instanceof BaseActivity) {
            BaseFragment who = (BaseFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (who != null && sHomeFragmentClzName.equals(who.getClass().getName())) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 设置主界面Fragment的类名
     */
    public static void setHomeFragment(String fragmentClzName) {
        Host.sHomeFragmentClzName = fragmentClzName;
    }

    public static String getHomeFragment() {
        return Host.sHomeFragmentClzName;
    }

    /**
     * 获取返回栈中上一个页面的Fragment
     */
    public static BaseFragment getBackFragment(Activity activity) {
        try {
            if (activity == null || !(activity instanceof BaseActivity)) {
                return null;
            }
            BaseActivity baseActivity = (BaseActivity) activity;
            // A previous page needs at least two back-stack entries; with 3 entries the one at
            // index 1 is used. Its entry name is looked up as a fragment tag, so entries must be
            // named by tag. Any Throwable yields null.
            int backStackEntryCount = baseActivity.getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount <= 1) {
                return null;
            }
            FragmentManager.BackStackEntry backStackEntry = baseActivity.getSupportFragmentManager().getBackStackEntryAt(backStackEntryCount - 2);
            String fragmentName = backStackEntry.getName();
            BaseFragment who = (BaseFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(fragmentName);
            return who;
        } catch (Throwable ex) {
            return null;
        }

    }

    public static BaseFragment getTopFragment(Activity activity) {
        try {
            // A null activity falls back to the current one; non-BaseActivity hosts yield null.
            if (activity == null) {
                activity = getCurrentActivity();
            }
            if (activity != null && activity instanceof BaseActivity) {
                BaseFragment who = (BaseFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
                return who;
            } else {
                return null;
            }
        } catch (Throwable ex) {
            return null;
        }
    }

    public static Intent getIntent(Context context,
                                   Class<? extends MapActivity> aClass,
                                   String pluginName,
                                   String target,
                                   Bundle args) {
        // Bundle keys are "key.plugin.name", "key.target" and "key.args"; args may be null and is
        // stored as-is.
        Intent intent = new Intent(context, aClass);
        Bundle bundle = new Bundle();
        try {
            bundle.putString("key.plugin.name", pluginName);
            bundle.putString("key.target", target);
            bundle.putBundle("key.args", args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 启动地图界面
     */
    public static void launch(Context context,
                              Class<? extends MapActivity> aClass,
                              String pluginName,
                              String targetFragment,
                              @Nullable Bundle args) {
        Intent intent = getIntent(context, aClass, pluginName, targetFragment, args);
        context.startActivity(intent);
    }

    /**
     * 启动地图界面
     */
    public static void launch(Activity from,
                              Class<? extends MapActivity> aClass,
                              String pluginName,
                              String targetFragment,
                              @Nullable Bundle args,
                              int requestCode) {
        Intent intent = getIntent(from, aClass, pluginName, targetFragment, args);
        // Same as the context variant, but started for a result that comes back to `from` with
        // requestCode.
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动地图界面
     */
    public static void launch(BaseFragment who,
                              final Class<? extends MapActivity> aClass,
                              final String pluginName,
                              final String targetFragment,
                              final @Nullable Bundle args) {
        // A null fragment is resolved from the current activity's content container; if that
        // fails, the NullPointerException names the target.
        if (who == null) {
            Activity activity = getCurrentActivity();
            if (activity instanceof BaseActivity) {
                BaseFragment _who = (BaseFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
                who = _who;
            }
        }
        if (who == null) {
            throw new NullPointerException("who(BaseFragment) == null,target=" + targetFragment);
        }
        // When the fragment's activity is already of the requested class (compared by name), the
        // page change stays inside it with no init callback; otherwise a new intent is started
        // from the fragment.
        if (who.getActivity().getClass().getName().equals(aClass.getName())) {
            ((BaseActivity) who.getActivity()).jump(who, targetFragment, args, null);
        } else {
            Intent intent = getIntent(who.getActivity(), aClass, pluginName, targetFragment, args);
            who.startActivity(intent);
        }
    }

    /**
     * 在同一个activity里面跳转
     */
    public static void launch(final BaseFragment who,
                              final String pluginName,
                              final String targetFragment,
                              final @Nullable Bundle args) {
        // Same-activity jump without a data-initialising callback.
        launch(who, pluginName, targetFragment, args, null);
    }

    /**
     * 在同一个activity里面跳转
     *
     * @param initDataCallback 为targetFragment初始化数据的回调
     */
    public static void launch(BaseFragment who,
                              final String pluginName,
                              final String targetFragment,
                              final @Nullable Bundle args,
                              QInitDataCallback initDataCallback) {
        if (who == null) {
            Activity activity = getCurrentActivity();
            if (activity instanceof BaseActivity) {
                BaseFragment _who = (BaseFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
                who = _who;
            }
        }

        if (who == null) {
            throw new NullPointerException("who(BaseFragment) == null,*lauch*,target=" + targetFragment);
        }
        // The hosting activity must be a BaseActivity; it performs the jump and is handed the
        // callback.
        BaseActivity baseActivity = (BaseActivity) who.getActivity();
        baseActivity.jump(who, targetFragment, args, initDataCallback);
    }

    public interface QInitDataCallback {
        void onInitData(BaseFragment fragment);
    }

    /**
     * 跳到主界面
     */
    public static void home(final BaseFragment who, final Bundle args) {
        // The activity comes from the fragment, else the current one. A BaseActivity jumps to the
        // stored home class name with no arguments; other activities just handle back.
        Activity activity = who != null ? who.getActivity() : null;
        if (activity == null) {
            activity = getCurrentActivity();
        }
        if (activity == null) {
            throw new NullPointerException("Activity == null,*home*");
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).jump(who, sHomeFragmentClzName, null, null);
        } else {
            activity.onBackPressed();
        }
    }

    public static void goback(final BaseFragment who) {
        // Same lookup as home(); a BaseActivity decides how to go back from the fragment, other
        // activities handle a plain back press.
        Activity activity = who != null ? who.getActivity() : null;
        if (activity == null) {
            activity = getCurrentActivity();
        }
        if (activity == null) {
            throw new NullPointerException("Activity == null,*goback*");
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).goback(who);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * 退回到targetFragment
     */
    public static void popBack(final BaseFragment who,
                               final String targetFragment,
                               @Nullable Bundle args) {
        BaseFragment _who = who;
        // A null fragment is resolved from the current activity; the host is cast to BaseActivity,
        // which pops back to targetFragment with args.
        if (_who == null) {
            Activity activity = getCurrentActivity();
            if (activity instanceof BaseActivity) {
                _who = (BaseFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
            }
        }
        if (_who == null) {
            throw new NullPointerException("who(BaseFragment) == null,*popBack*, target=" + targetFragment);
        }
        BaseActivity baseActivity = (BaseActivity) _who.getActivity();
        baseActivity.pop(_who, targetFragment, args);
    }

    public static void background() {
        // Sends the current activity's task to the background through SystemUtils; it does nothing
        // when no activity is found.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            SystemUtils.moveTaskToBackEx(activity);
        }
    }

    public static void finish(Activity activity) {
        // A null argument falls back to the current activity; if none is found, nothing is
        // finished.
        if (activity == null) {
            activity = getCurrentActivity();
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
