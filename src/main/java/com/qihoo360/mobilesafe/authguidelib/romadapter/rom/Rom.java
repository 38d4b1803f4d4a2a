/*
 * Defines the abstract per-ROM adapter that subclasses implement for initialization, jump support,
 * default status and guided navigation, and adds shared logic for checking and opening a few kinds
 * of access. Three static tables, filled once at class load, map integer auth codes to Android
 * permission names, codes to group labels, and permission names to the same labels.
 * querySpecialAuthStatus turns a code into a small integer status using API-level checks, intent
 * resolution, usage stats, notification and app-op checks, or a runtime permission check through
 * codePermMap. startGuideSpecialAuth opens the settings screen for codes 24 and 27 and reports the
 * jump through SdkEnv.uiProxy, and the two jump-supported methods tell whether those screens
 * resolve. Every path reads the shared SdkEnv.context, so it must be set before any of these
 * calls.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ROM适配接口类
 */
public abstract class Rom {

    /**
     * Maps each auth code to the permission string it is checked against. Several codes share one
     * permission: 19 and 41 both give ACCESS_FINE_LOCATION. Codes whose entry is empty are not
     * routed to a permission check in querySpecialAuthStatus. The map is static and public, so
     * entries put from outside are seen by every adapter.
     */
    public static final Map<Integer, String> codePermMap = new HashMap<Integer, String>();

    /**
     * Lists only codes whose permission belongs to a runtime permission group, so a lookup for any
     * other code, such as 54, returns null.
     */
    public static final Map<Integer, String> permGroupMap = new HashMap<Integer, String>();

    /**
     * Carries the same group labels as permGroupMap but is keyed by permission string. A name
     * taken from codePermMap can be looked up directly: code 3 gives READ_CONTACTS, which gives
     * CONTACTS here, matching permGroupMap.get(3).
     */
    public static final Map<String, String> standardGroupMap = new HashMap<String, String>();

    static {
        // Codes run from 1 to 83 with no gaps. The names at 66 and 71 are answered by dedicated
        // PermissionUtils checks in querySpecialAuthStatus, never by checkSelfPermission.
        codePermMap.put(1, "android.permission.SEND_SMS");
        codePermMap.put(2, "android.permission.READ_SMS");
        codePermMap.put(3, "android.permission.READ_CONTACTS");
        codePermMap.put(4, "android.permission.READ_CALL_LOG");
        codePermMap.put(5, "");
        codePermMap.put(6, "android.permission.READ_PHONE_STATE");
        codePermMap.put(7, "");
        codePermMap.put(8, "");
        codePermMap.put(9, "android.permission.CAMERA");
        codePermMap.put(10, "");
        codePermMap.put(11, "");
        codePermMap.put(12, "");
        codePermMap.put(13, "android.permission.CALL_PHONE");
        codePermMap.put(14, "android.permission.RECEIVE_MMS");
        codePermMap.put(15, "android.permission.READ_PHONE_STATE");
        codePermMap.put(16, "android.permission.RECEIVE_MMS");
        codePermMap.put(17, "android.permission.WRITE_CONTACTS");
        codePermMap.put(18, "android.permission.SEND_SMS");
        codePermMap.put(19, "android.permission.ACCESS_FINE_LOCATION");
        codePermMap.put(20, "android.permission.RECORD_AUDIO");
        codePermMap.put(21, "android.permission.CHANGE_WIFI_STATE");
        codePermMap.put(22, "android.permission.BLUETOOTH_ADMIN");
        codePermMap.put(23, "android.permission.RECEIVE_MMS");
        codePermMap.put(24, "");
        codePermMap.put(25, "");
        codePermMap.put(26, "");
        codePermMap.put(27, "");
        codePermMap.put(28, "");
        codePermMap.put(29, "android.permission.WRITE_CONTACTS");
        codePermMap.put(30, "android.permission.GET_ACCOUNTS");
        codePermMap.put(31, "android.permission.READ_PHONE_STATE");
        codePermMap.put(32, "android.permission.ACCESS_IMS_CALL_SERVICE");
        codePermMap.put(33, "android.permission.CALL_PHONE");
        codePermMap.put(34, "android.permission.WRITE_CALL_LOG");
        codePermMap.put(35, "android.permission.USE_SIP");
        codePermMap.put(36, "android.permission.PROCESS_OUTGOING_CALLS");
        codePermMap.put(37, "android.permission.READ_CALENDAR");
        codePermMap.put(38, "android.permission.WRITE_CALENDAR");
        codePermMap.put(39, "android.permission.BODY_SENSORS");
        codePermMap.put(40, "android.permission.USE_FINGERPRINT");
        codePermMap.put(41, "android.permission.ACCESS_FINE_LOCATION");
        codePermMap.put(42, "android.permission.ACCESS_COARSE_LOCATION");
        codePermMap.put(43, "android.permission.READ_EXTERNAL_STORAGE");
        codePermMap.put(44, "android.permission.WRITE_EXTERNAL_STORAGE");
        codePermMap.put(45, "android.permission.RECEIVE_WAP_PUSH");
        codePermMap.put(46, "android.permission.RECEIVE_MMS");
        codePermMap.put(47, "android.permission.RECEIVE_SMS");
        codePermMap.put(48, "android.permission.READ_CELL_BROADCASTS");
        codePermMap.put(49, "android.permission.MODIFY_AUDIO_SETTINGS");
        codePermMap.put(50, "android.permission.AUTHENTICATE_ACCOUNTS");
        codePermMap.put(51, "android.permission.WRITE_SYNC_SETTINGS");
        codePermMap.put(52, "android.permission.MANAGE_ACCOUNTS");
        codePermMap.put(53, "android.permission.MODIFY_PHONE_STATE");
        codePermMap.put(54, "android.permission.INTERNET");
        codePermMap.put(55, "android.permission.ACCESS_NETWORK_STATE");
        codePermMap.put(56, "android.permission.ACCESS_WIFI_STATE");
        codePermMap.put(57, "android.permission.CHANGE_WIFI_STATE");
        codePermMap.put(58, "android.permission.FLASHLIGHT");
        codePermMap.put(59, "android.permission.WAKE_LOCK");
        codePermMap.put(60, "android.permission.VIBRATE");
        codePermMap.put(61, "android.permission.BLUETOOTH");
        codePermMap.put(62, "android.permission.BLUETOOTH_ADMIN");
        codePermMap.put(63, "android.permission.RESTART_PACKAGES");
        codePermMap.put(64, "android.permission.KILL_BACKGROUND_PROCESSES");
        codePermMap.put(65, "android.permission.GET_TASKS");
        codePermMap.put(66, "android.permission.AUTH_CODE_SYSTEM_ALERT_WINDOW");     //系统弹窗,虚拟权限
        codePermMap.put(67, "android.permission.RECEIVE_BOOT_COMPLETED");
        codePermMap.put(68, "android.permission.CHANGE_NETWORK_STATE");
        codePermMap.put(69, "android.permission.WRITE_SMS");
        codePermMap.put(70, "android.permission.BATTERY_STATS");
        codePermMap.put(71, "android.permission.AUTH_CODE_WRITE_SETTINGS");   //修改系统设置，虚拟权限
        codePermMap.put(72, "android.permission.GET_PACKAGE_SIZE");
        codePermMap.put(73, "android.permission.CLEAR_APP_CACHE");
        codePermMap.put(74, "android.permission.REORDER_TASKS");
        codePermMap.put(75, "android.permission.FORCE_STOP_PACKAGES");
        codePermMap.put(76, "android.permission.EXPAND_STATUS_BAR");
        codePermMap.put(77, "android.permission.ACCESS_MTK_MMHW");
        codePermMap.put(78, "android.permission.READ_SYNC_SETTINGS");
        codePermMap.put(79, "android.permission.PACKAGE_USAGE_STATS");
        codePermMap.put(80, "android.permission.DISABLE_KEYGUARD");
        codePermMap.put(81, "android.permission.UPDATE_DEVICE_STATS");
        codePermMap.put(82, "");
        codePermMap.put(83, "");
    }

    static {
        // For every code listed here, its codePermMap permission maps to the same label in
        // standardGroupMap. For example, 46 gives RECEIVE_MMS, and RECEIVE_MMS gives SMS in both
        // tables.
        permGroupMap.put(37, "CALENDAR");
        permGroupMap.put(38, "CALENDAR");

        permGroupMap.put(9, "CAMERA");

        permGroupMap.put(3, "CONTACTS");
        permGroupMap.put(29, "CONTACTS");
        permGroupMap.put(30, "CONTACTS");
        permGroupMap.put(17, "CONTACTS");

        permGroupMap.put(19, "LOCATION");
        permGroupMap.put(41, "LOCATION");
        permGroupMap.put(42, "LOCATION");

        permGroupMap.put(20, "MICROPHONE");

        permGroupMap.put(15, "PHONE");
        permGroupMap.put(6, "PHONE");
        permGroupMap.put(31, "PHONE");
        permGroupMap.put(33, "PHONE");
        permGroupMap.put(13, "PHONE");
        permGroupMap.put(4, "PHONE");
        permGroupMap.put(34, "PHONE");
        permGroupMap.put(35, "PHONE");
        permGroupMap.put(36, "PHONE");

        permGroupMap.put(39, "SENSORS");

        permGroupMap.put(23, "SMS");
        permGroupMap.put(16, "SMS");
        permGroupMap.put(18, "SMS");
        permGroupMap.put(14, "SMS");
        permGroupMap.put(1, "SMS");
        permGroupMap.put(47, "SMS");
        permGroupMap.put(2, "SMS");
        permGroupMap.put(45, "SMS");
        permGroupMap.put(46, "SMS");

        permGroupMap.put(43, "STORAGE");
        permGroupMap.put(44, "STORAGE");
    }

    static {
        // Covers only the grouped permissions, so names such as INTERNET or WRITE_SMS, which
        // appear in codePermMap, return null here.
        standardGroupMap.put("android.permission.READ_CALENDAR", "CALENDAR");
        standardGroupMap.put("android.permission.WRITE_CALENDAR", "CALENDAR");
        standardGroupMap.put("android.permission.CAMERA", "CAMERA");
        standardGroupMap.put("android.permission.READ_CONTACTS", "CONTACTS");
        standardGroupMap.put("android.permission.WRITE_CONTACTS", "CONTACTS");
        standardGroupMap.put("android.permission.GET_ACCOUNTS", "CONTACTS");
        standardGroupMap.put("android.permission.ACCESS_FINE_LOCATION", "LOCATION");
        standardGroupMap.put("android.permission.ACCESS_COARSE_LOCATION", "LOCATION");
        standardGroupMap.put("android.permission.RECORD_AUDIO", "MICROPHONE");
        standardGroupMap.put("android.permission.READ_PHONE_STATE", "PHONE");
        standardGroupMap.put("android.permission.CALL_PHONE", "PHONE");
        standardGroupMap.put("android.permission.READ_CALL_LOG", "PHONE");
        standardGroupMap.put("android.permission.WRITE_CALL_LOG", "PHONE");
        standardGroupMap.put("android.permission.USE_SIP", "PHONE");
        standardGroupMap.put("android.permission.PROCESS_OUTGOING_CALLS", "PHONE");
        standardGroupMap.put("android.permission.BODY_SENSORS", "SENSORS");
        standardGroupMap.put("android.permission.SEND_SMS", "SMS");
        standardGroupMap.put("android.permission.RECEIVE_SMS", "SMS");
        standardGroupMap.put("android.permission.READ_SMS", "SMS");
        standardGroupMap.put("android.permission.RECEIVE_WAP_PUSH", "SMS");
        standardGroupMap.put("android.permission.RECEIVE_MMS", "SMS");
        standardGroupMap.put("android.permission.READ_EXTERNAL_STORAGE", "STORAGE");
        standardGroupMap.put("android.permission.WRITE_EXTERNAL_STORAGE", "STORAGE");
    }

    /**
     * 1、判断初始化是否成功
     * <p/>
     * 2、根据版本号将默认权限状态注入进来
     *
     * @param status 默认权限状态集合
     */
    public abstract void init(List<DefaultStatusEntity> status);

    /**
     * @return 如果初始化成功返回true
     */
    public abstract boolean isAdapted();

    /**
     * 是否支持跳转，不支持反射，支持Activity跳转
     */
    public abstract boolean isActivityJumpSupported(int code);

    /**
     * 是否支持跳转，仅仅使用于反射跳转到授权界面，在Activity跳转情况下忽略此项
     * 业务层需要使用root权限实现跳转
     */
    public abstract boolean isAuthCodeRequestSupported(int code);

    /**
     * 检查机器默认的权限状态
     * 业务层可以根据此项的状态影响界面的显示
     *
     * @param code authCode
     * @return 默认态
     */
    public abstract boolean checkDefaultAuthStatus(int code);

    /**
     * 返回机器默认的权限状态值
     *
     * @param code authCode
     */
    public abstract int getDefaultAuthStatus(int code);

    /**
     * 跳转到特殊权限的系统设置页面
     *
     * @param code
     * @return true: 已跳转, false: 不支持
     */
    protected boolean startGuideSpecialAuth(int code, String tips) {
        // Only codes 24 and 27 have a screen here. Any other code, or a device below the needed
        // API level, falls through to false without starting anything.
        if (code == 24) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Starting an Activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK. Resolution is not checked here, so startActivity throws
                // ActivityNotFoundException when nothing handles the action;
                // usageAccessJumpSupported can rule that out beforehand.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SdkEnv.context.startActivity(intent);
                // The proxy is told only after startActivity returns, so an exception skips both
                // this notification and the true result.
                SdkEnv.uiProxy.onUIJump(2, code,tips);
                return true;
            }
        } else if (code == 27) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // noticationListenerJumpSupported performs the matching resolution check for this
                // action.
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SdkEnv.context.startActivity(intent);
                SdkEnv.uiProxy.onUIJump(2, code, tips);
                return true;
            }
        }
        return false;
    }


    /**
     * 实现root权限开关
     * 业务层如果使用root权限实现跳转，则需要实现此接口
     */
    public abstract Boolean autoOpenAuth();

    /**
     * 获取授权界面跳转详述
     *
     * @param actionType actionType
     * @return string
     */
    public abstract String getAuthDetail(int actionType);

    /**
     * 返回当前ROM的版本号
     */
    public abstract String getVersion();

    /**
     * 返回当前ROM的名称
     */
    public abstract String getName();

    /**
     * Computes a status for the codes this base class can check itself. It returns 1 when the
     * access is in place and 2 when it is not. It returns 6 when the code has no check here, the
     * device is below the needed API level, no settings screen resolves, or an exception reaches
     * the catch. Code 28 can also give 3, from isNotificationEnabled.
     */
    public int querySpecialAuthStatus(int authCode) {
        try {
            if (authCode == 24) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    // An empty resolution list is treated the same as an unsupported code, before
                    // any usage query is made.
                    List<ResolveInfo> resolveInfoList = SdkEnv.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList == null || resolveInfoList.size() == 0) {
                        return 6;
                    }

                    long now = System.currentTimeMillis();
                    UsageStatsManager usageStatsManager = (UsageStatsManager) SdkEnv.context.getSystemService(Context.USAGE_STATS_SERVICE);
                    // before is one hour earlier than now by the local calendar: a call at 10:30
                    // queries the window from 9:30 to 10:30.
                    Calendar instance = Calendar.getInstance();
                    instance.add(Calendar.HOUR_OF_DAY, -1);
                    long before = instance.getTimeInMillis();
                    // 最近一小时能查到使用记录即视为已授权
                    List<UsageStats> us = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, before, now);
                    // A null or empty list gives 2, and any returned entry gives 1.
                    if (us == null || us.isEmpty()) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 6;
                }
            } else if (authCode == 27) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> resolveInfoList = SdkEnv.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList == null || resolveInfoList.size() == 0) {
                        return 6;
                    }
                    // KitKat版本以上
                    boolean granted = RomUtils.isNotificationEnable(SdkEnv.context, SdkEnv.NL_SERVICE_NAME);
                    return granted ? 1 : 2;
                } else {
                    // 低版本没有通知权限一说
                    return 6;
                }
            } else if (authCode == 44 || authCode == 43) {
                // Storage codes 43 and 44 are caught before the generic branch, so they never
                // reach checkSelfPermission. Below Marshmallow, which has no runtime permissions,
                // they are reported as 1.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return 1;
                } else {
                    boolean canCreate = RomUtils.checkSdcardAuth();
                    return canCreate ? 1 : 2;
                }
            } else if (authCode == 28) {
                // This branch has no API-level check. isNotificationEnabled catches its own
                // exceptions, so a failure here yields 3 rather than the outer 6.
                return isNotificationEnabled(SdkEnv.context);
            } else if (!TextUtils.isEmpty(codePermMap.get(authCode)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // system alert window
                if (authCode == 66) {
                    // Codes 66 and 71 carry names that are checked through PermissionUtils
                    // helpers, one per code, instead of a self-permission call.
                    return PermissionUtils.checkSystemAlert(SdkEnv.context) ? 1 : 2;
                } else if (authCode == 71) {
                    return PermissionUtils.checkWriteSettings(SdkEnv.context) ? 1 : 2;
                } else {
                    // Example: code 20 on API 23 looks up RECORD_AUDIO and gives 1 only if the
                    // result equals PERMISSION_GRANTED; any other result gives 2.
                    int res = PermissionUtils.invokeCheckSelfPermission(SdkEnv.context, codePermMap.get(authCode));
                    return res == PackageManager.PERMISSION_GRANTED ? 1 : 2;
                }
            }
            // Reached by codes with an empty or missing name in codePermMap, such as 5 or 82, and
            // by any mapped code other than 43 and 44 below Marshmallow.
            return 6;
        } catch (Exception e) {
            // Any exception is logged and reported as 6, including one thrown because
            // SdkEnv.context or a system service is null.
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            return 6;
        }
    }

    /**
     * 返回上报的hit code
     */
    public abstract int getReportHitCode();

    /**
     * 是否支持跳转到使用情况访问权限设置页
     *
     * @return
     */
    public boolean usageAccessJumpSupported() {
        // Uses the same resolution test as code 24 in querySpecialAuthStatus. When this returns
        // false, that method gives 6, and startGuideSpecialAuth for 24 has no screen to start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent in = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> resolveInfoList = SdkEnv.context.getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoList == null || resolveInfoList.size() <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 是否支持通知权限跳转
     *
     * @return
     */
    public boolean noticationListenerJumpSupported() {
        // Mirrors the resolution test for code 27 in querySpecialAuthStatus. Below KitKat it is
        // false without querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> resolveInfoList = SdkEnv.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoList == null || resolveInfoList.size() <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 查询授权的真实态
     *
     * @param authCode
     */
    public abstract int queryAuthStatus(int authCode);

    /**
     * Reads this app's post-notification app-op by reflection. It calls checkOpNoThrow with the
     * value of the OP_POST_NOTIFICATION field, the app's uid and its package name. It returns 1
     * for MODE_ALLOWED, 2 for any other mode, and 3 if any reflective step or the call itself
     * throws.
     */
    private int isNotificationEnabled(Context context) {
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                                                                Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // For a static field, Field.get ignores its argument, so the value comes from the
            // class itself whatever object is passed.
            int value = (Integer)opPostNotificationValue.get(Integer.class);
            return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED) ? 1 : 2;
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            return 3;
        }
    }

    /**
     * 正常跳转
     *
     * @param authCode 权限码
     */
    public abstract boolean startAuthGuide(int authCode);

    /**
     * root下需要实现的接口
     * 业务层需要使用Shell权限实现跳转
     */
    public abstract void processAuthAsRoot();

}
