/*
 * Drives the permission and system-authorization guide for the app, built on the AuthGuider
 * library plus two floating hint views. After init, request() waits a second, asks for the
 * location, storage and phone-state runtime permissions, and hands the result to
 * permissionHandler. If any location permission is usable, it calls guideIfNeeded() five seconds
 * later. That method picks the first alarm auth code that needs guiding and shows a dialog or
 * starts the library's own request flow. AuthGuider's UI callback and statusHandler then cycle a
 * large float view and a small one. A CLOSE_SYSTEM_DIALOGS receiver hides both, so init must run
 * before request, guideAuth or the float calls.
 */
package com.syvodor.aitraffic.authguide.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvodor.aitraffic.authguide.R;
import com.syvodor.aitraffic.authguide.granted.PermissionMgr;
import com.syvodor.aitraffic.authguide.view.CustomFloatView;
import com.syvodor.aitraffic.authguide.view.LittleCustomFloatView;
import com.mic.etoast2.EToastUtils;
import com.qihoo360.mobilesafe.authguidelib.AuthGuider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 授权引导管理类
 */
public class AuthGuideManager {

    /**
     * Process-wide singleton created lazily by getInstance(); every receiver and handler below
     * shares this one object's state.
     */
    private static AuthGuideManager instance;
    /**
     * Read only when init() first builds the AuthGuider, so setDebug after that point does not
     * reach the existing guider.
     */
    private boolean debug = false;

    /**
     * Set by init(); a null context makes init return before the listener, guider or receivers are
     * set up.
     */
    private Context context = null;
    /**
     * Runtime permissions requested below Android Q; request() and permissionHandler must pick the
     * same array so the synthesized all-granted map matches what was asked.
     */
    final String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION, // 定位
            Manifest.permission.ACCESS_FINE_LOCATION, // 定位
            Manifest.permission.WRITE_EXTERNAL_STORAGE, // 存储
            Manifest.permission.READ_PHONE_STATE,//设备号
            Manifest.permission.READ_EXTERNAL_STORAGE, // 存储
            Manifest.permission.WRITE_EXTERNAL_STORAGE // 存储
    };

    /**
     * Array used from Android Q upward, both in request() and when permissionHandler fills in the
     * all-granted map.
     */
    final String[] scopedPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, // 定位
            Manifest.permission.ACCESS_FINE_LOCATION, // 定位
            Manifest.permission.WRITE_EXTERNAL_STORAGE, // 存储
            Manifest.permission.READ_PHONE_STATE,//设备号
            Manifest.permission.READ_EXTERNAL_STORAGE, // 存储
            Manifest.permission.WRITE_EXTERNAL_STORAGE // 存储
    };

    private final int[] authCodes = new int[] {
            19,
            44,
            43,
            31
    };

    // 闹钟需要的权限
    private final int[] alarmAuthCodes = new int[] {
            5,
            8,
            28,
            12,
            11
    };

    /**
     * Auth codes still awaiting a result; AuthResultReceiver removes a code once it is reported
     * granted and schedules another guide pass whenever the map is empty.
     */
    private HashMap<Integer, Boolean> pendingAuthCodes = new HashMap<Integer, Boolean>();

    private OnAuthRequestListener listener = null;

    /**
     * Created once in init() and dropped in uninit(); every guide method dereferences it inside a
     * try block, so a call after uninit only logs the error.
     */
    private AuthGuider guider;

    /**
     * String resource shown by the large float view and the toast; written by the UI callback
     * through reflection or directly through setResId.
     */
    int resId = 0;

    /**
     * 授权引导 UI 跳转回调，按资源名显示对应的提示
     */
    public AuthGuider.UICallbackInterface mUIAuthCallback = new AuthGuider.UICallbackInterface() {
        // AuthGuider calls this with ids, the name of a string resource; the resource id is found
        // by reflecting over R.string, so an unknown name throws and is silently ignored.
        @Override
        public void onUIJump(int authCode, int flag, String ids) {
            // The prompt needs a resumed activity; with none in front, the callback does nothing.
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            try {

                Field field = R.string.class.getDeclaredField(ids);
                // Static field, so the instance argument is null; the id is kept in resId for
                // showFloatView to reuse later.
                resId = field.getInt(null);

                // With overlay permission (or below Android M) the large float view cycle starts;
                // otherwise only a toast with the same text is shown.
                if (checkPermission()){
                    goFristStatus();
                } else {
                    EToastUtils.show(context.getString(resId));
                }

                Log.e("AuthGuideManager", "&&&&& " + context.getString(resId));
            }catch (Exception e){

            }
        }
    };

    /**
     * Returns true only when the ROM is adapted and the code's status is 2, or the status is 5 and
     * the last guide was more than 3,600,000 ms ago. For example, a gap of 1,800,000 ms gives
     * false and one of 3,600,001 ms gives true. Any exception, including a missing guider, yields
     * false.
     */
    public boolean needGuideAuth(int authCode){
        try {
            if (!guider.isRomAdapted()) {
                return false;
            }

            // Taken before the queries so the one-hour comparison uses the time the check started.
            long now = System.currentTimeMillis();

            // 更新授权信息
            guider.queryAuthStatus2(authCode);
            // 查询授权状态
            final int status = guider.queryAuthStatus(authCode);

            // 查询最后一次引导(授权弹框或跳转)的时长戳
            final long guideTime = (Long) guider.queryLastGuideTimePair(authCode).get(0);

            switch (status) {
                case 2:
                    return true;
                case 5:
                    // 距上次引导超过一小时可再次引导
                    if (now - guideTime > (3600 * 1000)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("AuthGuideManager", "not surpport:" + ex.getMessage());
        }

        return false;
    }

    /**
     * Host callbacks: needAlarm gates guideIfNeeded, onPermissionVerified receives the runtime
     * permission map, and onShow/onSetup/onReject report the guide dialog's lifecycle.
     */
    public interface OnAuthRequestListener {
        boolean needAlarm();
        void onPermissionVerified(HashMap<String, Integer> permission);
        void onShow();
        void onSetup();
        void onReject();
    }

    /**
     * 获取管理对象实例
     * @return 授权引导管理实例
     */
    public static AuthGuideManager getInstance() {
        // Double-checked creation: the unsynchronized test skips the lock once the instance
        // exists, and the inner test stops two racing threads from each building one.
        if ( instance == null ) {
            synchronized (AuthGuideManager.class) {
                if ( instance == null ) {
                    instance = new AuthGuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Safe to call repeatedly: the guider and both receivers are created only when absent, while
     * context and listener are replaced on every call. The guider stays bound to the context
     * passed the first time.
     */
    public void init(Context context, OnAuthRequestListener listener) {
        this.context = context;
        if ( this.context == null ) {
            return ;
        }
        this.listener = listener;
        try {
            if(guider == null){
                guider = new AuthGuider(this.context, debug, null, null, mUIAuthCallback, null);
            }
            if ( authResultReceiver == null ) {
                authResultReceiver = new AuthResultReceiver();
                // Same action string AuthResultReceiver checks, so that receiver only sees
                // auth-result broadcasts.
                IntentFilter filter = new IntentFilter("ACTION_REQUEST_AUTH_RESULT");
                this.context.registerReceiver(authResultReceiver, filter);
            }

            if(systemDialogReceiver == null)
            {
                systemDialogReceiver = new SystemDialogReceiver();
                // 注册广播
                registerSystemDialogReceiver(this.context);
            }

        } catch (Exception e) {
            Log.e("AuthGuideManager", e.getMessage(), e);
        }
    }

    /**
     * Unregisters through the stored context, so it must be the same context init registered with;
     * exceptions are logged rather than thrown.
     */
    public void uninit() {
        try {
            if ( authResultReceiver != null ) {
                this.context.unregisterReceiver(authResultReceiver);
                authResultReceiver = null;
            }
            if ( guider != null ) {
                guider = null;
            }

            unregisterSystemDialogReceiver(context);

            listener = null;
        } catch (Exception ex) {
            Log.e("AuthGuideManager", ex.getMessage());
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Builds a fresh main-looper Handler on each call, so callers may post from any thread and the
     * runnable always runs on the UI thread.
     */
    private static void postOnMainDelayed(Runnable r, long delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Reads ActivityThread's private mActivities map through reflection and returns the first
     * record whose paused flag is false. When several are unpaused, the map's iteration order
     * decides which one wins. Only the listed reflection exceptions are caught and yield null;
     * runtime exceptions propagate to the caller.
     */
    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = null;
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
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
     * Deferred by 1000 ms so a resumed activity is likely available; if none is found the whole
     * request is dropped.
     */
    public void request() {

        postOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    return;
                }
                try {

                    // 初始化悬浮窗
                    initFloatViews(activity);

                    String[] search = permissions;
                    // Android Q and later use scopedPermissions; permissionHandler repeats the
                    // same choice when it rebuilds the map.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        search = scopedPermissions;
                    }
                    PermissionMgr mgr = new PermissionMgr(activity);
                    if (!mgr.isGranted(search)) {
                        mgr.request(search, new PermissionMgr.PermissionCallback() {
                            @Override
                            public void onGrantResult(HashMap<String, Integer> permission) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                // The callback's map is cloned before posting, so the handler
                                // reads its own copy even if PermissionMgr reuses or changes the
                                // original.
                                msg.obj = permission.clone();
                                permissionHandler.sendMessage(msg);
                            }
                        });
                    } else {
                        // A null payload tells permissionHandler that every permission was already
                        // granted, so it builds the map itself.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = null;
                        permissionHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("AuthGuideManager", e.getMessage());
                }
            }
        }, 1000);
    }

    /**
     * Runs on the main looper, whatever thread the permission callback arrives on.
     */
    @SuppressLint("HandlerLeak")
    private Handler permissionHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // 处理权限申请结果，定位已授权时延时检查授权引导
            if ( msg.what == 1 ) {
                // Drops any other queued what=1 results so only this one is handled.
                permissionHandler.removeMessages(1);

                HashMap<String, Integer> map = (HashMap<String, Integer>)msg.obj;
                if ( map == null ) {
                    // 权限已经通过
                    map = new HashMap<String, Integer>();

                    String[] search = permissions;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        search = scopedPermissions;
                    }
                    for (String key : search) {
                        map.put(key, 0);
                    }
                }

                if( listener != null)
                {
                    listener.onPermissionVerified(map);
                }

                // A location permission counts as usable when its key is present and its value is
                // not -1. For example, {COARSE: -1, FINE: 0} gives granted2 true, so the guide
                // pass is still scheduled.
                boolean granted1 = map.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION) && map.get(Manifest.permission.ACCESS_COARSE_LOCATION) != -1;
                boolean granted2 = map.containsKey(Manifest.permission.ACCESS_FINE_LOCATION) && map.get(Manifest.permission.ACCESS_FINE_LOCATION) != -1;
                if ( granted1 || granted2 ) {
                    // The guide pass runs 5000 ms after the permission result rather than stacking
                    // on top of the system permission dialog.
                    permissionHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideIfNeeded();
                        }
                    }, 5000);
                }
            }
        }
    };

    /**
     * 授权结果广播接收器
     */
    private AuthResultReceiver authResultReceiver = null;

    /**
     * Returns at once without a listener or when the listener declines alarm use. Otherwise
     * alarmAuthCodes are tried in array order and only the first one needing guidance is handled,
     * so each call guides at most one code. If the first code needs nothing and the second does,
     * only the second is shown.
     */
    private void guideIfNeeded() {

        if(this.listener == null)
        {
            return;
        }

        if(!this.listener.needAlarm()) {
            return;
        }

        try {
            final long now = System.currentTimeMillis();
            // 检查是否需要弹出授权对话框
            int authCodeNeedGuide = -1; //需要显示授权引导的权限码
            for (int authCode : alarmAuthCodes) {
                if (needGuideAuth(authCode)) {
                    authCodeNeedGuide = authCode;
                    break;
                }
            }

            // 弹框提示用户去授权
            int authCode = authCodeNeedGuide;
            if (authCode == -1) {
                return;
            }
            guideAuth(authCode);
        } catch (Exception ex) {
            Log.e("AuthGuideManager", "not surpport:" + ex.getMessage());
        }
    }

    /**
     * 授权引导接口
     * @param authCode 指定进行授权引导的授权项目
     */
    public void guideAuth(int authCode) {
        // Codes the library can request directly are marked handled and passed to its own request
        // UI. Other codes skip statuses 0, 1, 4 and 6; the rest are marked handled and get the
        // custom dialog, but only when an activity jump is supported.
        try {
            if (!guider.isRomAdapted()) {
                return;
            }
            if (AuthGuider.isRequestAuthSupported(authCode)) {
                // 标记已处理
                guider.setAuthStatus(authCode, true);
                // 发起请求授权
                guider.requestAuthForUI(authCode);
            } else {
                // 直接处理授权UI，弹出自定义对话框
                int status = guider.queryAuthStatus(authCode);
                if (status == 0 || status == 1
                        || status == 4 || status == 6) {
                    return;
                }
                // 标记已处理
                guider.setAuthStatus(authCode, true);
                // 跳转设置或页面或弹出UI
                if (guider.isActivityJumpSupported(authCode)) {
                    authAlarm(authCode);
                }
            }
        } catch (Exception ex) {
            Log.e("AuthGuideManager", "not surpport:" + ex.getMessage());
        }
    }

    /**
     * 授权结果广播接收
     */
    private class AuthResultReceiver extends BroadcastReceiver {

        /**
         * A granted result removes its code from the pending map, and an empty map triggers
         * another guide pass 1000 ms later. Codes are therefore worked through one broadcast at a
         * time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if ( intent.getAction().equals("ACTION_REQUEST_AUTH_RESULT") ) {
                    int authCode = intent.getIntExtra("auth_code", 0);
                    // Defaults to true, so a broadcast without this extra is treated as granted.
                    boolean granted = intent.getBooleanExtra("auth_is_granted", true);
                    // 获取授权请求码
                    int requestCode = intent.getIntExtra("request_code", 0);
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    int[] grantResults = intent.getIntArrayExtra("grant_results");


                    if(granted) {
                        pendingAuthCodes.remove(authCode);
                    }
                }
                if (pendingAuthCodes.size() == 0) {
                    postOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                guideIfNeeded();
                            } catch (Exception ex) {
                                Log.e("AuthGuideManager", ex.getMessage());
                            }
                        }
                    }, 1000);
                }

            } catch (Exception e) {
                Log.e("AuthGuideManager", e.getMessage());
            }
        }

    }

    /**
     * Hides the navigation bar at once, then re-applies hiding flags on every visibility change.
     * KitKat and later use sticky immersive mode; older versions fall back to low-profile flags.
     */
    protected void hideNavigationBar(final Window window)
    {
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                window.getDecorView().setSystemUiVisibility(flags);
            }
        });

    }

    /**
     * Makes the window non-focusable; authAlarm pairs it with clearFocusNotAle around
     * dialog.show().
     */
    protected void focusNotAle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    protected void clearFocusNotAle(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the guide dialog on the resumed activity, or nothing if there is none. Because
     * setCancelable(false) is set, back presses and outside taps do not dismiss it, and the cancel
     * listener runs only on a programmatic cancel. onShow reaches the listener before the dialog
     * appears.
     */
    protected void authAlarm(final int authCode) {
        final Activity activity = getCurrentActivity();
        if(null == activity){
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("智能驾驶助手可以在您驾车时显示全城路况，智能驾驶助手需要系统权限才能正常工作，为了您的驾车安全，建议开启。")
                .setPositiveButton("去开启",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if( listener != null )
                                {
                                    listener.onSetup();
                                }

                                try {

                                    // One brand on Android 8.1 or later goes to the app details
                                    // page 500 ms after the click. Code 5 on Android M or later
                                    // opens the overlay settings page. Everything else uses the
                                    // library's guide.
                                    if (Build.BRAND.equals("360") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                openAppSetting(context);
                                            }
                                        }, 500);
                                    } else if ( authCode == 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        openSystemAlertDialog(context);
                                    } else {
                                        guider.startAuthGuide(authCode);
                                    }
                                } catch ( Exception e ) {
                                    Log.e("AuthGuideManager", "open auth guide failed", e);
                                }

                            }

                        })
                .setNegativeButton("不需要", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if( listener != null )
                        {
                            listener.onReject();
                        }

                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if( listener != null )
                        {
                            listener.onReject();
                        }

                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        if( listener != null )
        {
            listener.onShow();
        }


        // 显示时暂不获取焦点
        focusNotAle(dialog.getWindow());

        dialog.show();

        clearFocusNotAle(dialog.getWindow());

    }

    /**
     * 是否有悬浮权限
     *
     */
    public  boolean checkPermission() {
        // Below Android M overlay drawing is always treated as allowed; from M on, the result
        // follows Settings.canDrawOverlays and otherwise ends as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
            } else {
                // 有悬浮权限
                return true;
            }
        } else {
            // 安卓版本小于6，则不考虑此权限问题
            return true;
        }
        return false;
    }


    CustomFloatView floatView = null;
    LittleCustomFloatView littleFloatView = null;

    /**
     * What values for statusHandler; removeStatusMessages clears each of them.
     */
    final int msgShowFloatView = 1;
    final int msgHideFloatView = 2;
    final int msgShowLittleFloatView = 3;
    final int msgHideLittleFloatView = 4;

    final int msgSwitchToSecondStatus = 10;

    /**
     * The no-argument constructor binds to the looper of the thread that created this manager,
     * normally the main thread through getInstance().
     */
    Handler statusHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case msgShowFloatView:{
                    showFloatView();
                }break;
                case msgHideFloatView:{
                    hideCustomFloatView();
                }break;
                case msgShowLittleFloatView:{
                    showLittleFloatView();
                }break;
                case msgHideLittleFloatView:{
                    hideLittleFloatView();
                }break;

                case msgSwitchToSecondStatus:{
                    goSecondStatus();
                }break;
            }
        }
    };

    /**
     * Reads resId at display time, so the text is whatever the last callback or setResId stored.
     */
    void showFloatView(){

        if(floatView != null) {
            floatView.show(context.getString(resId));
        }
    }

    void showLittleFloatView(){

        if(littleFloatView != null) {
            littleFloatView.show();
        }
    }

    void hideCustomFloatView() {
        if(floatView != null) {
            floatView.hide();
        }
    }

    void hideLittleFloatView() {
        Log.d("AuthGuideManager", "hideLittleCustomFloatView");
        if(littleFloatView != null) {
            littleFloatView.hide();
        }
    }

    void removeStatusMessages() {
        statusHandler.removeMessages(msgShowFloatView);
        statusHandler.removeMessages(msgHideFloatView);
        statusHandler.removeMessages(msgShowLittleFloatView);
        statusHandler.removeMessages(msgHideLittleFloatView);
        statusHandler.removeMessages(msgSwitchToSecondStatus);
    }

    /**
     * Clears pending transitions, swaps the small view for the large one, then switches to the
     * second status after 5000 ms. Tapping the small view comes back here.
     */
    public void goFristStatus() {

        removeStatusMessages();

        statusHandler.sendEmptyMessage(msgHideLittleFloatView);
        statusHandler.sendEmptyMessage(msgShowFloatView);

        statusHandler.sendEmptyMessageDelayed(msgSwitchToSecondStatus, 5000);

    }

    /**
     * Swaps the large view for the small one and hides the small one 5000 ms later. A full cycle
     * is large view 5 s, small view 5 s, then nothing, unless a tap restarts it.
     */
    public void goSecondStatus() {

        removeStatusMessages();

        statusHandler.sendEmptyMessage(msgHideFloatView);
        statusHandler.sendEmptyMessage(msgShowLittleFloatView);

        statusHandler.sendEmptyMessageDelayed(msgHideLittleFloatView, 5000);

    }

    /**
     * Unlike the status methods, hides both views immediately instead of queuing messages, after
     * cancelling anything pending.
     */
    public void hideFloatView() {
        removeStatusMessages();

        hideCustomFloatView();
        hideLittleFloatView();

    }

    /**
     * Created in init() and registered there; cleared by unregisterSystemDialogReceiver so a later
     * init registers a new one.
     */
    SystemDialogReceiver systemDialogReceiver = null;

    // 注册广播
    void registerSystemDialogReceiver(Context context)
    {
        IntentFilter filtet = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(systemDialogReceiver, filtet);
    }

    void unregisterSystemDialogReceiver(Context context)
    {
        if(systemDialogReceiver != null)
        {
            context.unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }
    }

    // 广播接收器
    class SystemDialogReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
            {
                try
                {
                    if(intent.hasExtra("reason"))
                    {
                        String reason = intent.getStringExtra("reason");
                        Log.d("AuthGuideManager", "receive  + " + reason);
                        // Home, assist and recent-apps closes all hide both float views; other
                        // reasons are only logged.
                        if (reason.equals("homekey"))
                        {
                            // 点击Home键
                            hideFloatView();

                        }
                        else if (reason.equals("assist"))
                        {
                            hideFloatView();

                        }
                        else if(reason.equals("recentapps"))
                        {
                            hideFloatView();
                        }
                    }
                }
                catch(Exception exp)
                {
                    exp.printStackTrace();
                }
            }
        }
    }

    /**
     * Each view is built once with the first activity passed in, and later calls reuse it. Tapping
     * the small view returns to the first status and tapping the large view moves to the second.
     */
    void initFloatViews(Context context)
    {
        if(littleFloatView == null) {
            littleFloatView = new LittleCustomFloatView(context);
            littleFloatView.setFloatViewClickListener(new LittleCustomFloatView.IFloatViewClick() {
                @Override
                public void onFloatViewClick() {
                    goFristStatus();
                }
            });
        }

        if(floatView == null) {
            floatView = new CustomFloatView(context);
            floatView.setFloatViewClickListener(new CustomFloatView.IFloatViewClick() {
                @Override
                public void onFloatViewClick() {
                    goSecondStatus();
                }
            });
        }

    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the stored init
     * context.
     */
    public void openAppSetting(Context context) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch ( Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Resolves the overlay-permission action string through reflection on Settings and opens it
     * for this package; any failure is logged with its stack trace.
     */
    public void openSystemAlertDialog(Context context) {

        try {
            Field field_Action = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent systemIntent = new Intent(field_Action.get(null).toString());
            systemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            systemIntent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(systemIntent);
        } catch ( Exception e ) {
            Log.e("", Log.getStackTraceString(e));
        }
    }

}
