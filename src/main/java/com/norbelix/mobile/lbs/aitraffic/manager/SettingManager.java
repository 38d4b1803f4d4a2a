/*
 * Keeps app settings in one private SharedPreferences file behind a single shared SettingManager,
 * plus the key names used for its entries. Storage exists only between create and release. Outside
 * that window each put does nothing and each get returns the caller's default. putInt first hands
 * the shared editor, key and value to every registered OnPreSetIntListener in order, then writes
 * the int.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SettingManager {

    /**
     * TAG is also the preferences file name in create, so changing it makes every stored setting
     * appear missing.
     */
    public static final String TAG = "SettingManager";

    /**
     * Set only inside the synchronized getInstance, so concurrent first calls still produce a
     * single manager.
     */
    private static volatile SettingManager instance;

    /**
     * One editor is reused for every write. Each put ends with apply, which saves asynchronously
     * while later gets see the new value at once.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences sharedPreferences;

    /**
     * Stays null until the first listener is added, which is why putInt checks it before
     * iterating.
     */
    private ArrayList<OnPreSetIntListener> onPreSetIntListeners;

    /**
     * The returned manager has no storage until create is called with a Context.
     */
    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /**
     * Only the first successful call takes effect: while storage is open, later calls are ignored
     * even with another Context, and a null Context leaves the manager without storage.
     */
    public void create(Context context) {
        if (sharedPreferences != null || context == null) {
            return;
        }
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Drops both references so the class falls back to defaults. A later create opens the same
     * TAG-named file again. Registered listeners are kept.
     */
    public void release() {
        editor = null;
        sharedPreferences = null;
    }

    /**
     * Null is ignored but duplicates are not, so a listener added twice is called twice per
     * putInt.
     */
    public void addOnPreSetIntListener(OnPreSetIntListener listener) {
        if (null == listener) {
            return;
        }
        if(null == onPreSetIntListeners) {
            onPreSetIntListeners = new ArrayList<OnPreSetIntListener>();
        }
        if(onPreSetIntListeners != null)
            onPreSetIntListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * removals.
     */
    public void removeOnPreSetIntListener(OnPreSetIntListener listener) {
        if (null == listener) {
            return;
        }
        if(onPreSetIntListeners != null)
            onPreSetIntListeners.remove(listener);
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    /**
     * Listeners run before the write and also run before create, when the editor they receive is
     * null. Any edit a listener makes on the editor is saved by the apply below together with this
     * int. A listener must not add or remove listeners during the callback, or the for-each
     * iterator throws ConcurrentModificationException.
     */
    public void putInt(String key, int value) {

        if(onPreSetIntListeners != null) {
            for (OnPreSetIntListener listener : onPreSetIntListeners) {
                listener.onPreSetInt(editor, key, value);
            }
        }

        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds another type, so each key must
     * always be read and written with the same type.
     */
    public String getString(String key, String defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Example: after create and putInt(KEY_NAVI_SCALE, 5), getInt(KEY_NAVI_SCALE, 0) returns 5.
     * After release it returns 0.
     */
    public int getInt(String key, int defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The callback runs synchronously inside putInt before the value is stored.
     */
    public interface OnPreSetIntListener {

        void onPreSetInt(SharedPreferences.Editor editor, String key, int value);
    }

    /**
     * Values are saved under the string, not the constant's name. For example, KEY_CHETOUCHAOXIANG
     * saves under "chaotouchangxiang", so renaming a constant is harmless but editing a string
     * orphans existing values.
     */
    public static final String KEY_LOGIN_FLAG = "login_flag";
    public static final String KEY_CHETOUCHAOXIANG = "chaotouchangxiang";
    public static final String KEY_SHIJING_DISPLAY = "shijingdisplay";
    public static final String KEY_DITUMOSHI = "ditumoshi";
    public static final String KEY_DAY_NIGHT_MODE = "day_nightmode";
    public static final String KEY_AUTO_DRIVE = "cb_auto_drive";
    public static final String KEY_ELECTRIC_EYE = "key_electric_eye";

    public static final String KEY_ROUTE_TYPE = "routetype";
    public static final String KEY_ROUTE_NON_WALK_TYPE = "routetype_nonwalk";
    /**
     * Plain int codes 0, 1 and 2 for putInt/getInt. They are not keys, and nothing in this class
     * checks which of them gets stored.
     */
    public static final int VALUE_ROUTE_TYPE_BUS = 0;
    public static final int VALUE_ROUTE_TYPE_CAR = 1;
    public static final int VALUE_ROUTE_TYPE_WALK = 2;
    public static final String KEY_CAR_POLICY = "carpolicy"; //路线偏好
    public static final String KEY_CAR_POLICY114 = "carpolicy114";
    public static final String KEY_NAVI_CARMODE = "navicarmode";
    public static final String KEY_BUS_POLICY = "buspolicy";
    public static final String KEY_NAVI_SCALE = "navi_scale";
    public static final String KEY_TRAFFIC_QUICK_BROADCAST = "cb_traffic_quick_broadcast";
    public static final String KEY_TRAFFIC_QUICK_BROADCAST_OPEN = "cb_traffic_quick_broadcast_open";

    /**
     * Each key here names its own entry. Which put/get type is used for it is up to the callers.
     */
    public static final String KEY_RADAR = "cb_radar";
    //路况提示
    public static final String KEY_BOBAO_TRAFFICSTATE = "cb_trafficstate";
    //预警播报
    public static final String KEY_BOBAO_WARNING = "cb_warning";
    public static final String KEY_BOBAO_EYESTATE = "cb_eyestate";

    //导航语音
    public static final String KEY_NAVI_VOICE_FLAG = "choiceflag";
    public static final String KEY_HOME_FAV_LOOK = "cb_home_fav_look";
    public static final String KEY_HOME_OFTEN_ADDR = "cb_often_addr";
    public static final String KEY_HOME_FAV_ADDR = "cb_fav_addr";
    public static final String KEY_SHIJINGLUKOU = "shishilukou";
    public static final String KEY_SHISHILUKUANG = "shishilukuang";
    public static final String KEY_SHINEITU = "shineitu";
    public static final String KEY_NAVI_SHIJING = "navishijing";
    public static final String KEY_NAVI_HENSHU = "navihenshu";
    //去停车
    public static final String KEY_NAVI_PARKING = "naviparking";
    //语音播报
    public static final String KEY_NAVI_VOICECONTENT = "navivoicecontent";


    /**
     * Entries on one shared file. Two constants given the same string would read and overwrite the
     * same value.
     */
    public static final String KEY_PARKING_PUSH_OPEN = "cb_parking_push_open";
    public static final String KEY_TRAFFICCON_PUSH_OPEN = "cb_trafficcon_push_open";
    public static final String KEY_WEATHER_PUSH_OPEN = "cb_weather_push_open";
    public static final String KEY_AROUND_PUSH_OPEN = "cb_around_push_open";
    public static final String KEY_PARKING_POSITION = "cb_parking_position";

    public static final String KEY_HOME_POP_TIPS = "home_pop_tips";
    public static final String KEY_XIAOSHUIDI = "xiaoshuidi";
    public static final String KEY_XIAOSHUIDI_HASUSED = "xiaoshuidi_used";
    public static final String KEY_YUYIN = "yuyin";
    public static final String KEY_HOME_SHOW_VIDEO = "KEY_HOME_SHOW_VIDEO";

    public static final String KEY_SETTING_DOWNLOADTYPE = "downloadtype";

    public static final String KEY_NAVI_HOVER = "naviHover";           //悬浮窗

    /**
     * Like every key, these return the caller's default until something is first written under
     * them.
     */
    public static final String KEY_UPDATE_DIALOG_TIME = "KEY_UPDATE_DIALOG_TIME";
    public static final String KEY_INSTALL_DIALOG = "install_dialog";
    public static final String KEY_UPDATE_PATH = "KEY_UPDATE_PATH";
    public static final String KEY_QUIET_VOICE = "quiet"; //便捷静音
    //升级相关
    public static final String KEY_AUTO_UPGRADE = "auto_upgrade";      //自动升级
    public static final String KEY_RECORD_VOICE = "record";       //行车记录
    public static final String KEY_UPGRADE_STATE = "upgrade_state";    //状态
    public static final String KEY_UPDATE_DIALOG = "update_dialog";
    public static final String KEY_NAVI_BLUETOOTH_VOICE = "navi_bluetooth_voice";      //蓝牙连接时导航播放蓝牙语音

    public static final String KEY_NAVI_VOICE_BLUETOOTH = "navi_voice_bluetooth";
    //panel当前滑动位置
    public static final String KEY_PANEL_INDEX = "panel_index";
    public static final String KEY_PANEL_STATE = "panel_state";

    public static final String KEY_NAVIGATION_AUTOPLAYVIDEO = "KEY_NAVIGATION_AUTOPLAYVIDEO";
    public static final String KEY_NAVIGATION_SIMULATE = "NAVIGATION_SIMULATE";
    public static final String KEY_LAST_XIAOSHUO_NAME = "KEY_LAST_XIAOSHUO_NAME";
    public static final String KEY_LAST_XIAOSHUO_PLAYTHREEMINS = "KEY_LAST_XIAOSHUO_PLAYTHREEMINS";
    public static final String KEY_LAST_XIAOSHUO_PALYONEMIN = "KEY_LAST_XIAOSHUO_PALYONEMIN";

    public static final String KEY_INTRODUCTION_TIPS = "introduction_tips";
    public static final String KEY_INTRODUCTION_GUIDE = "introduction_guide";

    /**
     * Debug keys live in the same TAG file as user settings, so release and create affect them the
     * same way.
     */
    public static final String DEBUG_GPS_SIGN = "DEBUG_GPS_SIGN";
    public static final String DEBUG_APP_LOG = "DEBUG_APP_LOG";
    public static final String DEBUG_SDK_LOG = "DEBUG_SDK_LOG";
    public static final String DEBUG_NAVI_DIZHI = "DEBUG_NAVI_DIZHI";
    public static final String DEBUG_VIDEO_DIZHI = "DEBUG_VIDEO_DIZHI";
    public static final String DEBUG_IMAGE_DIZHI = "DEBUG_IMAGE_DIZHI";
    public static final String DEBUG_MAP_DIZHI = "DEBUG_MAP_DIZHI";
    public static final String DEBUG_NXOS_LOG = "DEBUG_NXOS_LOG";
    public static final String DEBUG_WALLET = "DEBUG_WALLET";
    public static final String DEBUG_VIDEO_DATA = "DEBUG_VIDEO_DATA";
    public static final String DEBUG_SEARCH_DIZHI = "DEBUG_SEARCH_DIZHI";
    public static final String DEBUG_LOCATION = "DEBUG_LOCATION";
    public static final String DEBUG_GPSTRACK_SET = "DEBUG_GPSTRACK_SET";
    public static final String DEBUG_MUSIC_DATA = "DEBUG_MUSIC_DATA";
    public static final String DEBUG_NAVI_VIDEO = "DEBUG_NAVI_VIDEO";
    /**
     * Last key constant; new keys must use a string no other constant uses.
     */
    public static final String DEBUG_NXOS = "DEBUG_NXOS";
}
