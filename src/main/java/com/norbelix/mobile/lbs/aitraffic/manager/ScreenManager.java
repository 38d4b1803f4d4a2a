/*
 * Controls how the screen behaves for one activity: keep-on flags, window brightness, and a timed
 * cycle between bright and dim. It also passes proximity, ambient-light and screen-state events on
 * to observers. One shared instance is obtained through getInstance(). create(activity) must run
 * first, because sensor and receiver registration and all brightness changes go through the stored
 * activity; release() undoes the registrations and drops the activity. changeMode picks the
 * brightness policy, and in flashing mode a main-thread Handler message switches between system
 * and dimmed brightness, rescheduling itself with the opposite state. Light results, throttled
 * location updates and proximity readings reach observers kept in the inherited mAttachedObservers
 * map, grouped by listener interface name.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.map.location.LightSensorManager;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.Iterator;
import java.util.Map;

public class ScreenManager extends ObserverManager implements SensorEventListener, IQHLocationListener,LightSensorManager.LightSensorListener {
    private static final String Tag = "ScreenManager";
    private LightSensorManager mLightSensorManager;
    /**
     * Holds the shared instance created on the first getInstance() call; callbacks such as
     * onReceiveLocation route back to it.
     */
    static volatile ScreenManager intance;
    private Activity mActivity;
    public static ScreenManager getInstance() {
        if (intance == null)
            intance = new ScreenManager();
        return intance;
    }

    /**
     * The only message code the handler acts on; each scheduling path removes queued copies first,
     * so a new step replaces any step still pending.
     */
    private final int MSG_SCREEN_BRIGHTED = 1;

    //配置
    private BrightMode mBrigthMode = BrightMode.mode_System;
    /**
     * Default flashing durations: bright phase 30000 ms, dim phase 120000 ms; changeFlashDur
     * replaces both.
     */
    private long mBrightDurMills = 1000 * 30;
    private long mDarkDurMills = 1000 * 120;


    // 闪屏监听
    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler(Looper.getMainLooper()) {
        // msg.obj carries the state before this step, so the step applies the opposite: obj true
        // dims, obj false restores system brightness. With the defaults, changeMode queues true
        // after 30000 ms; that step dims to 0.25 of the system level (0.15 in dark theme) and
        // queues false after 120000 ms, which restores brightness and queues true after 30000 ms
        // again.
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_SCREEN_BRIGHTED) {
                    //打开开始计时，然后关灯，过段时间后再亮屏
                    boolean isBright = !(Boolean) msg.obj;

                    // Delay before the next step; only used if the mode is still flashing.
                    long tTimeOut = 0;
                    if (isBright) {

                        //亮屏
                        setAppBrightness(mActivity, -1f);
                        tTimeOut = mBrightDurMills;
                        IOUtils.log(Tag, "Screen keep bright:" + mBrightDurMills);

                    } else {

                        //跟随app主题变暗
                        if (mThemeDark) {
                            // Factor used in dark theme; setAppBrightness scales it by the current
                            // system brightness.
                            setAppBrightness(mActivity, 0.15f);

                        } else {
                            setAppBrightness(mActivity, 0.25f);
                        }
                        tTimeOut = mDarkDurMills;
                        IOUtils.log(Tag, "Screen keep dark:" + mDarkDurMills);
                    }

                    // Rescheduling happens only in flashing mode, so a brightScreen() step in
                    // another mode brightens once and stops.
                    if (mBrigthMode == BrightMode.mode_Flashing) {
                        Message tMessage = Message.obtain();
                        tMessage.what = MSG_SCREEN_BRIGHTED;
                        // Passing isBright as the next obj makes the following step invert it
                        // again, which keeps the cycle alternating.
                        tMessage.obj = isBright;
                        secondHandler.sendMessageDelayed(tMessage, tTimeOut);

                        IOUtils.log(Tag, "send message,handleMessage:" + MSG_SCREEN_BRIGHTED + "->" + tMessage.obj + "," + tTimeOut);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the activity that all later window and sensor calls use; the light sensor gets the
     * application context instead. All three registrations share one try, so an exception from one
     * skips those after it, and only its message is logged.
     */
    public void create(final Activity activity){
        IOUtils.log(Tag, "********* create *********");
        mActivity = activity;

        //ai感应
        try {
            mLightSensorManager = new LightSensorManager(mActivity.getApplicationContext(), this);
            mLightSensorManager.start();

            registerScreenReceiver();
            registerProximitListener();
        }catch(Exception e){
            IOUtils.log(Tag,e.getMessage());
        }
    }

    /**
     * Clears observers and any queued flashing step before unregistering. The unregister calls
     * still need mActivity, so it is nulled last. The mode field is reset to system without
     * calling changeMode, so window flags and brightness stay as they were.
     */
    public void release(){
        IOUtils.log(Tag, "********* release *********");
        mAttachedObservers.clear();
        secondHandler.removeMessages(MSG_SCREEN_BRIGHTED);
        mBrigthMode = BrightMode.mode_System;

        try{
            unregisterProximitListener();
            unregisterScreenReceiver();
            mLightSensorManager.stop();
        }catch (Exception e){
            IOUtils.log(Tag,e.getMessage());
        }
        mActivity = null;
    }

    // 修改屏幕显示方式
    public void changeMode(BrightMode newMode) {
        // Repeating the current mode does nothing, so calling changeMode(mode_Flashing) twice does
        // not restart the timer.
        if (mBrigthMode == newMode) {
            return;
        }

        IOUtils.log(Tag, "Screen mode:" + mBrigthMode + "->" + newMode);
        mBrigthMode = newMode;
        switch (mBrigthMode){
            // System mode cancels the cycle, returns to system brightness and clears the
            // keep-screen-on flag; FLAG_TURN_SCREEN_ON added by keepScreenOn remains set.
            case mode_System:{
                secondHandler.removeMessages(MSG_SCREEN_BRIGHTED);

                setAppBrightness(mActivity, -1);
                clearScreenOn(mActivity);
            }break;
            // Always mode cancels the cycle and keeps the screen on at full system brightness.
            case mode_Always:{
                secondHandler.removeMessages(MSG_SCREEN_BRIGHTED);

                keepScreenOn(mActivity);
                setAppBrightness(mActivity, -1);
            }break;
            // The cycle starts bright: the first message carries true ("was bright"), so the
            // screen dims after mBrightDurMills.
            case mode_Flashing:{

                // 开始计时
                secondHandler.removeMessages(MSG_SCREEN_BRIGHTED);

                keepScreenOn(mActivity);

                Message screenMessage = Message.obtain();
                screenMessage.what = MSG_SCREEN_BRIGHTED;
                screenMessage.obj = true;
                secondHandler.sendMessageDelayed(screenMessage, mBrightDurMills);

                IOUtils.log(Tag, "send message,changeMode:" + MSG_SCREEN_BRIGHTED + "->" + screenMessage.obj + "," + mBrightDurMills);
            }break;
            default:{

            }
        }
    }

    public BrightMode getBrigthMode(){
        return mBrigthMode;
    }
    
    /**
     * New durations apply from the next scheduled step; a message already queued keeps its old
     * delay.
     */
    public void changeFlashDur(long brightDur,long darkDur){
        mBrightDurMills = brightDur;
        mDarkDurMills = darkDur;
    }

    /**
     * Wall-clock time of the last accepted brightScreen call, used for the one-second debounce.
     */
    private long mLastBrightScreenTime = 0;
    //立即亮屏并重新开始计时，1秒内重复调用忽略
    public void brightScreen(){
        long curTime = System.currentTimeMillis();
        // E.g. after an accepted call at 10000 ms, a call at 10500 ms is dropped and one at 11000
        // ms is accepted, since 1000 is not below 1000.
        if (curTime - mLastBrightScreenTime < 1000){
            return;
        }

        mLastBrightScreenTime = curTime;

        secondHandler.removeMessages(MSG_SCREEN_BRIGHTED);

        Message screenMessage = Message.obtain();
        screenMessage.what = MSG_SCREEN_BRIGHTED;
        //前一状态为暗，处理时亮屏
        screenMessage.obj = false;
        // Sent without delay, so the handler brightens on its next turn of the main looper; in
        // flashing mode it then queues the dim step after mBrightDurMills, which restarts the
        // timing.
        secondHandler.sendMessage(screenMessage);

        IOUtils.log(Tag, "send message, brightScreen:" + MSG_SCREEN_BRIGHTED + "->" + screenMessage.obj + "," + 0);
    }


    /**
     * Returns true if any display is not off. On API 20 and later a display in a doze or other
     * non-off state counts as on; older versions ask PowerManager instead.
     */
    public static boolean isScreenOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean on = false;
            Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                if (display.getState() != Display.STATE_OFF) {
                    on = true;
                    break;
                }
            }
            return on;
        }
        else {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }


    @Override
    public void onReceiveLocation(QHLocation location) {
        if (location == null) {
            return;
        }
        // Goes through the shared instance, so locations reach the object that owns the light
        // sensor.
        getInstance().updateLocation(location);
    }

    private QHLocation mLatestUpdatedLoc;
    public void updateLocation(QHLocation location){
        if(mLightSensorManager == null || location == null){
            return;
        }
        
        long curTime = System.currentTimeMillis();
        // Forwards roughly once a minute: a location passes only when none is stored or the stored
        // one's getTime() lags now by more than 60000. E.g. with stored time 0, now 61000 forwards
        // and now 59000 drops.
        if(mLatestUpdatedLoc == null || (curTime - mLatestUpdatedLoc.getTime()) > 1 * 60 * 1000){
            mLatestUpdatedLoc = location;
            mLightSensorManager.updateLocation(location.getLongitude(), location.getLatitude());
        }
    }

    /**
     * Set from light sensor results; besides being reported to observers, it picks the dim level
     * in flashing mode.
     */
    private boolean mThemeDark = false;
    public boolean isApperanceDark(){
        return mThemeDark;
    }

    @Override
    public void onLightChanged(boolean bLight) {
        // Only a change from the stored value is stored and forwarded, so repeated identical
        // results notify nobody.
        if(mThemeDark == bLight)
            return;

        mThemeDark = bLight;
        IOUtils.log(Tag, "onLightChanged " + (mThemeDark ? " !!! night !!! " : " !!! day !!! "));
        // Observers are looked up by the listener interface's class name; values that are not
        // instances of it are skipped rather than cast.
        Map<Object, Object> map = mAttachedObservers.get(LightSensorManager.LightSensorListener.class.getName());
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Class<LightSensorManager.LightSensorListener> obsClz = LightSensorManager.LightSensorListener.class;
                Object value = ((Map.Entry) it.next()).getValue();
                if (!obsClz.isInstance(value))
                    continue;

                LightSensorManager.LightSensorListener li = obsClz.cast(value);
                if (li != null) {
                    li.onLightChanged(mThemeDark);
                }
            }
        }

    }

    @Override
    public void onLightSensorChanged(float value) {
        // Raw sensor values are forwarded every time, with no change check, to the same observer
        // group as onLightChanged.
        Map<Object, Object> map = mAttachedObservers.get(LightSensorManager.LightSensorListener.class.getName());
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Class<LightSensorManager.LightSensorListener> obsClz = LightSensorManager.LightSensorListener.class;
                Object obj = ((Map.Entry) it.next()).getValue();
                if (!obsClz.isInstance(obj))
                    continue;

                LightSensorManager.LightSensorListener li = obsClz.cast(obj);
                if (li != null) {
                    li.onLightSensorChanged(value);
                }
            }
        }
    }


    /**
     * Max range stays 1 until a proximity sensor is registered. The current reading starts at -1,
     * so isScreenCoveraged() reports covered before the first reading.
     */
    private float mProximityMaxRange = 1f;
    private float mProximityCurRange = -1;
    public boolean isScreenCoveraged(){
        // Covered means the reading is below the sensor's maximum range; e.g. with max 5, a
        // reading of 0 is covered and 5 is not.
        if (mProximityCurRange >= mProximityMaxRange){
            return false;
        }
        return true;
    }

    /**
     * Needs mActivity, so it must run after create() has stored it. Without a proximity sensor
     * only an error is logged, and coverage keeps its defaults.
     */
    public void registerProximitListener(){
        SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null){
            return;
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null){
            IOUtils.log(Tag,"Error: TYPE_PROXIMITY not found.");
        } else{
            // Stored before registering so the first event is compared against the sensor's real
            // maximum.
            mProximityMaxRange = sensor.getMaximumRange();
            sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_UI);
            IOUtils.log(Tag, "SUCC: TYPE_PROXIMITY registered.");
        }
    }

    /**
     * Looks up the same default sensor, so the listener is removed from the sensor it was
     * registered on; with no sensor, nothing was registered.
     */
    public void unregisterProximitListener(){
        SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null ){
            return;
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null){
            return;
        }

        sensorManager.unregisterListener(this,sensor);
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
    @Override
    public void onSensorChanged(SensorEvent sv) {
        int sensorType = sv.sensor.getType();
        // Ignores other sensor types and repeated values, so observers hear only about changes in
        // the reading.
        if (sensorType != Sensor.TYPE_PROXIMITY || mProximityCurRange == sv.values[0]){
            return;
        }

        mProximityCurRange = sv.values[0];

        boolean isCoveraged = isScreenCoveraged();
        IOUtils.log(Tag,"onSensorChanged, proximity :" + isCoveraged + "," + mProximityCurRange);
        // Proximity results go to the same ScreenListener group as the screen broadcasts.
        Map<Object, Object> map = mAttachedObservers.get(ScreenListener.class.getName());
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Class<ScreenListener> obsClz = ScreenListener.class;
                Object obj = ((Map.Entry) it.next()).getValue();
                if (!obsClz.isInstance(obj))
                    continue;

                ScreenListener li = obsClz.cast(obj);
                if (li != null) {
                    li.onScreenCoveraged(isCoveraged, mProximityCurRange);
                }
            }
        }
    }
    /**
     * Callbacks for observers registered under this interface's name: coverage comes from the
     * proximity sensor, the other three from system screen broadcasts.
     */
    public interface ScreenListener {
        public void onScreenCoveraged(boolean isCoveraged, float range);

        public void onScreenOff();

        public void onScreenOn();

        public void onUserPresent();
    }

    private ScreenReceiver mScreenReceiver;
    /**
     * Registered on the stored activity, so it has to be unregistered through that same activity
     * in release().
     */
    private void registerScreenReceiver() {
        if (mActivity == null) {
            return;
        }
        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        // 屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // 屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 屏幕解屏广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mActivity.registerReceiver(mScreenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        if (mActivity == null) {

            return;
        }
        // Must run while mActivity is still set, which is why release() calls it before nulling
        // the field.
        mActivity.unregisterReceiver(mScreenReceiver);
        mScreenReceiver = null;
    }

    /**
     * An inner class so it can reach mAttachedObservers; each of the three registered actions maps
     * to one ScreenListener callback, and other actions call nothing.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            IOUtils.log(Tag, "onReceive:" + action);

            Map<Object, Object> map = mAttachedObservers.get(ScreenListener.class.getName());
            if (map != null && map.size() != 0) {
                Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Class<ScreenListener> obsClz = ScreenListener.class;
                    Object obj = ((Map.Entry) it.next()).getValue();
                    if (!obsClz.isInstance(obj))
                        continue;

                    ScreenListener li = obsClz.cast(obj);
                    if (li != null) {
                        if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            li.onUserPresent();
                        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                            li.onScreenOn();
                        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            li.onScreenOff();
                        }
                    }
                }
            }
        }
    }

    /**
     * 允许锁屏时显示并点亮屏幕
     *
     * @param activity
     */
    public static void enableShowWhenLocked(Activity activity) {
        // A null activity is a no-op, and any Throwable from the window is printed instead of
        // thrown; the other static window helpers follow the same pattern.
        if (activity == null) {
            return;
        }
        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消锁屏时显示并点亮屏幕
     *
     * @param activity
     */
    public static void disableShowWhenLocked(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏幕常亮
     *
     * @param activity
     */
    public static void keepScreenOn(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // FLAG_TURN_SCREEN_ON is added along with keep-on, but clearScreenOn removes only the
            // keep-on flag.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消屏幕常亮
     *
     * @param activity
     */
    public static void clearScreenOn(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置屏幕亮度
     * 当brightness<0,则表示跟随系统亮度
     * 当brightness>=0，按系统亮度(0-255)比例缩放
     *
     * @param activity
     * @param brightness
     */
    public static void setAppBrightness(Activity activity, float brightness) {
        // A null activity or a missing brightness setting throws inside this try and is logged,
        // leaving the window unchanged.
        try {
            // A non-negative factor is multiplied by the system brightness and divided by 255 to
            // give the window's 0 to 1 brightness; e.g. system 200 with 0.25 gives 200 × 0.25 /
            // 255 ≈ 0.196. Negative values pass through unchanged, so the window follows the
            // system setting.
            if (brightness >= 0) {
                ContentResolver resolver = activity.getContentResolver();

                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
                int curBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);

                // 系统亮度 0 - 255 按比例缩放
                brightness = (curBrightnessValue * brightness) / 255;
            }
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = brightness;
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.log(Tag,e.getMessage());
        }
    }

    /**
     * 屏幕亮屏幕方式
     */
    public enum BrightMode {
        //系统
        mode_System,
        //常亮
        mode_Always,
        //闪烁
        mode_Flashing
    }

    /**
     * Provider status and errors are ignored; only onReceiveLocation feeds the light sensor.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationError(int errorCode) {

    }

}
