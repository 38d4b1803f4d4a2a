/*
 * A process-wide singleton that keeps the lock-screen traffic feature's context and stats proxy,
 * stores its user settings in a SharedPreferences-backed store named "trafficdata", and announces
 * some changes by broadcast intents. The stored settings are an id string, work begin and end
 * times, the home and company addresses, and the driving-mode and GPS flags. init must run before
 * any call that reaches the store, the daemon service or a broadcast, because each of these uses
 * mContext. Turning driving mode on or off starts or stops QDaemonService. isCommuteRoute reads
 * the saved home and company and checks whether a route runs between them.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.srauto.QDaemonService;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.AudioPlayerForTTS;
import com.norbelix.mobile.lbs.qdas.StatAgentProxy;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;
import com.norbelix.mobile.lbs.utils.SystemUtils;

public class QLockScreenTrafficManager {

    /**
     * 最新的界面更新
     */
    public static final int EVENT_SCREEN_SWIPE = 1000;

    /**
     * 点亮驾驶状态
     */
    public static final int EVENT_ACTIVITY_CREATE_DRIVING = 1001;

    /**
     * 点亮自定义界面
     */
    public static final int EVENT_ACTIVITY_CREATE_MANU = 1002;

    /**
     * 离开开车状态
     */
    public static final int EVENT_ACTIVITY_CLOSE_MANU = 1003;

    /**
     * 停车了
     */
    public static final int EVENT_ACTIVITY_CLOSE_PARKED = 1004;

    /**
     * 离开车子
     */
    public static final int EVENT_ACTIVITY_CLOSE_INPOCKET = 1005;

    /**
     * Home被点击 需要跳转
     */
    public static final int EVENT_HOME_CLICK = 1006;

    /**
     * Company被点击 需要跳转
     */
    public static final int EVENT_COMPANY_CLICK = 1007;

    /**
     * Location 需要跳转
     */
    public static final int EVENT_LOCATION_CLICK = 1008;

    /**
     * 设置被点击
     */
    public static final int EVENT_SETTING_CLICK = 1009;

    /**
     * 签到
     */
    public static final int EVENT_QIANDAO_CLICK = 1010;

    public static final int EVENT_TASK_INNER_CLICK = 1011;

    public static final int EVENT_ACTIVITY_ONRESUME = 1201;
    public static final int EVENT_ACTIVITY_ONPAUSE = 1202;

    /**
     * 地址变动
     */
    public static final String UI_ACTION_HOME_UPDATE = "com.norbelix.mobile.lbs.aitraffic.uiaction_home_changed";
    public static final String UI_ACTION_COMPANY_UPDATE = "com.norbelix.mobile.lbs.aitraffic.uiaction_company_changed";
    /**
     * sendAddrUpdate sends the home and company update actions, and uses UI_ACTION_POSITION as the
     * extra key that carries the address item, which is null after a clear.
     */
    public static final String UI_ACTION_POSITION = "com.norbelix.mobile.lbs.aitraffic.uiaction_position";

    public static final String UI_ACTION_SETTING_ADDR = "com.norbelix.mobile.lbs.aitraffic.uiaction_setting_addr";

    public static final String UI_ACTION_AUTHSETTING = "com.norbelix.mobile.lbs.aitraffic.uiaction_authsetting";

    /**
     * 唤醒Activity调起的 Action
     */
    public static final String AUTHGUIDE_ACTION = "com.norbelix.mobile.lbs.aitraffic.granted_action";

    /**
     * 权限授权，广播进来
     */
    public static final String AUTHGUIDE_EXTRA = "com.norbelix.mobile.lbs.aitraffic.granted_extra";

    // 停靠在的Activity
    public static final String ACTIVITY_ACTION = "com.norbelix.mobile.lbs.aitraffic.activity_action";

    public static final String ACTIVITY_FINISH_SETTING_ADDR = "com.norbelix.mobile.lbs.aitraffic.activity_finish_setting_addr";

    // 类型
    public static final String ACTIVITY_EXTRA_TYPE = "com.norbelix.mobile.lbs.aitraffic.activity_extra_type";

    // 家公司查询type
    public static final String ACTIVITY_EXTRA_ADDR_TYPE = "com.norbelix.mobile.lbs.aitraffic.activity_extra_addr_type";

    // 数据源>>>>
    public static final String ACTIVITY_EXTRA_SRC = "com.norbelix.mobile.lbs.aitraffic.activity_extra_src";

    public static final String ACTIVITY_EXTRA_ISAUTO = "com.norbelix.mobile.lbs.aitraffic.activity_extra_isauto";

    public static final String ACTIVITY_EXTRA_ISDRVING = "com.norbelix.mobile.lbs.aitraffic.activity_extra_isdrving";


    /**
     * 强制收起广播
     */
    public static final String KEEPSILENT_ACTION = "com.norbelix.mobile.lbs.aitraffic.keepsilent_action";
    /**
     * Extra keys of the KEEPSILENT_ACTION broadcast: the stamp holds the millis passed to
     * updateForceCloseTime, and the src holds the sender's package name.
     */
    public static final String KEEPSILENT_EXTRA_STAMP = "com.norbelix.mobile.lbs.aitraffic.keepsilent_extra.stamp";
    public static final String KEEPSILENT_EXTRA_SRC = "com.norbelix.mobile.lbs.aitraffic.keepsilent_extra.src";


    /**
     * 存储键值
     */
    public final static String APP_QIHOO_ID = "APP_QIHOO_ID";

    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference to an
     * object that is only partly built.
     */
    private static volatile QLockScreenTrafficManager mInstance;

    protected MapView mMapView = null;

    private Context mContext = null;

    /**
     * volatile for the same double-checked pattern in getSharedPref.
     */
    private volatile SharedPreferenceUtils mSharedPref = null;

    private AudioPlayerForTTS mTTSImpl = null;

    private StatAgentProxy mStatAgentProxy = null;

    public static QLockScreenTrafficManager getInstance() {
        if (mInstance == null) {
            synchronized (QLockScreenTrafficManager.class) {
                if (mInstance == null) {
                    mInstance = new QLockScreenTrafficManager();
                }
            }
        }
        return mInstance;
    }

    public OnBadgenumCallBack onBadgenumCallBack;

    public void setOnBadgenumCallBack(OnBadgenumCallBack badgenumCallBack) {
        onBadgenumCallBack = badgenumCallBack;
    }

    public StatAgentProxy getStatAgent() {
        return mStatAgentProxy;
    }

    /**
     * Package-private, so code outside this package gets the manager only through getInstance.
     */
    QLockScreenTrafficManager() {
    }

    /**
     * The store in getSharedPref is built from mContext on first use, so call this first; a later
     * init with another context does not rebuild a store that already exists.
     */
    public void init(Context c, StatAgentProxy proxy) {
        mContext = c;
        mStatAgentProxy = proxy;

        AppGlobal.setApp(c);
    }


    public void start() {
        try {
            // The daemon is launched only when driving mode is on (it defaults to true) and a
            // context is set, and only when enumLiveAppProcess returns a result; otherwise the
            // call does nothing.
            if (this.isDrivingmodeEnabled() && mContext != null) {
                SystemUtils.EnumResult r = SystemUtils.enumLiveAppProcess(mContext);
                if (r != null) {
                    Intent service = new Intent(mContext, QDaemonService.class);
                    // The source value and process found by enumLiveAppProcess go to the service
                    // as extras.
                    service.putExtra("com.norbelix.mobile.lbs.aitraffic.service_src_value", r.srcValue);
                    service.putExtra("com.norbelix.mobile.lbs.aitraffic.service_src_process", r.srcProcess);
                    mContext.startService(service);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike start, this ignores the driving-mode flag and stops the service whenever
     * enumLiveAppProcess returns a result.
     */
    public void stop() {
        try {
            SystemUtils.EnumResult r = SystemUtils.enumLiveAppProcess(mContext);
            if (r != null) {
                Intent service = new Intent(mContext, QDaemonService.class);
                mContext.stopService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SharedPreferenceUtils getSharedPref() {
        if (null == mSharedPref) {
            // Locks on the class object, the same monitor getInstance uses.
            synchronized (QLockScreenTrafficManager.class) {
                if (null == mSharedPref) {
                    mSharedPref = new SharedPreferenceUtils(mContext, "trafficdata");
                }
            }
        }
        return mSharedPref;
    }

    public void setTTS(AudioPlayerForTTS tts) {
        mTTSImpl = tts;
    }

    public AudioPlayerForTTS getTTS() {
        return mTTSImpl;
    }

    /**
     * Write failures are swallowed silently here and in the other setters, so the caller is never
     * told that a value was not saved.
     */
    public void setQihooID(String qid) {
        try {
            getSharedPref().putString(APP_QIHOO_ID, qid);
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when no id is stored or when the read throws.
     */
    public String getQihooID() {
        String value = "";
        try {
            value = getSharedPref().getString(APP_QIHOO_ID, "");
        } catch (Exception e) {
        }
        return value;
    }

    public void setWorkBegin(String d) {
        try {
            getSharedPref().putString("APP_AUTO_WORK_BEGIN", d);
        } catch (Exception e) {
        }
    }

    public void setWorkEnd(String d) {
        try {
            getSharedPref().putString("APP_AUTO_WORK_END", d);
        } catch (Exception e) {
        }
    }


    /**
     * Times are kept as free strings and are not parsed here; the defaults are "7:00" and "20:00".
     */
    public String getWorkBegin() {
        String value = "7:00";
        try {
            value = getSharedPref().getString("APP_AUTO_WORK_BEGIN", "7:00");
        } catch (Exception e) {
        }
        return value;
    }


    public String getWorkEnd() {
        String value = "20:00";
        try {
            value = getSharedPref().getString("APP_AUTO_WORK_END", "20:00");
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The item is stored as JSON encoded in Base64 without padding or line wraps under
     * APP_AUTO_HM, and the broadcast is sent only after the write, so receivers reading getHome
     * see the new value; if serializing throws, nothing is stored or sent.
     */
    public void setHome(SearchHistoryItem item) {
        try {
            String v =
                    Base64.encodeToString((new Gson().toJson(item)).getBytes(),
                            Base64.NO_PADDING | Base64.NO_WRAP);
            getSharedPref().putString("APP_AUTO_HM", v);

            sendAddrUpdate(UI_ACTION_HOME_UPDATE, item);
        } catch (Exception e) {
        }
    }

    /**
     * Stores "" rather than removing the key; getHome decodes that to an empty string and returns
     * null.
     */
    public void clearHome() {
        try {
            getSharedPref().putString("APP_AUTO_HM", "");

            sendAddrUpdate(UI_ACTION_HOME_UPDATE, null);
        } catch (Exception e) {
        }
    }

    public SearchHistoryItem getHome() {
        String d = "";
        try {
            d = getSharedPref().getString("APP_AUTO_HM", "");

            // The decode flags must match those used in setHome, or the stored text will not
            // decode.
            String j = new String(Base64.decode(d, Base64.NO_PADDING | Base64.NO_WRAP));

            // An empty result means no home is set, and the method returns null; a corrupt value
            // throws, is printed, and also yields null.
            if (!TextUtils.isEmpty(j)) {
                SearchHistoryItem item = new Gson().fromJson(j, new TypeToken<SearchHistoryItem>() {
                }.getType());

                return item;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same encoding and broadcast scheme as setHome, under the key APP_AUTO_CPY.
     */
    public void setCompany(SearchHistoryItem item) {
        try {
            String v =
                    Base64.encodeToString((new Gson().toJson(item)).getBytes(),
                            Base64.NO_PADDING | Base64.NO_WRAP);
            getSharedPref().putString("APP_AUTO_CPY", v);

            sendAddrUpdate(UI_ACTION_COMPANY_UPDATE, item);
        } catch (Exception e) {
        }
    }

    public void clearCompany() {
        try {
            getSharedPref().putString("APP_AUTO_CPY", "");

            sendAddrUpdate(UI_ACTION_COMPANY_UPDATE, null);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors getHome for APP_AUTO_CPY: null when the value is cleared, missing or cannot be
     * parsed.
     */
    public SearchHistoryItem getCompany() {
        String d = "";
        try {
            d = getSharedPref().getString("APP_AUTO_CPY", "");

            String j = new String(Base64.decode(d, Base64.NO_PADDING | Base64.NO_WRAP));

            if (!TextUtils.isEmpty(j)) {
                SearchHistoryItem item = new Gson().fromJson(j, new TypeToken<SearchHistoryItem>() {
                }.getType());

                return item;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     *
     * 不管用户规划的是回家还是回公司，我们都希望用户都能得到回家或者公司的周边信息
     *
     * @param start 通勤路线的起点
     * @param target 通勤路线的终点
     * @return 返回为是否是通勤路线
     */
    public boolean isCommuteRoute(LatLng start, LatLng target) {

        // A route can count as a commute only when both ends are given and both home and company
        // are saved.
        if ((null == start) || (null == target)) {
            return false;
        }
        SearchHistoryItem home = getHome();
        SearchHistoryItem company = getCompany();

        if ((home == null) || (company == null)) {
            return false;
        }

        /**
         * 起点、终点组成的矩形包围盒，四周略微外扩
         */
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(target);
        LatLngBounds bound = builder.build();

        // The literal is a float widened to double, so the margin is the float-rounded value of
        // 1.0E-4, added on every side of the box.
        double _OFFSET = 1.0E-4f;

        bound.minX += -_OFFSET;
        bound.minY += -_OFFSET;
        bound.maxX += _OFFSET;
        bound.maxY += _OFFSET;

        {
            /**
             * 接收start和target视角放大，视角中心不变
             */
            if (bound.contains(start) && bound.contains(target)) {

            } else {
                /**
                 * 起点和终点有一个不在矩形包围盒范围内
                 */

                return false;
            }
        }

        /**
         * 如果终点在自己周边区域，则检查起点是否在另一个位置的周边区域
         */
        double offset = 500d;
        // diff starts as the distance from the target to the company; starttoH holds the distance
        // from the target to home.
        double diff = SpatialDistance.calLineDistance(target.latitude, target.longitude,
                company.lat, company.lon);

        double starttoH = SpatialDistance.calLineDistance(target.latitude, target.longitude,
                home.lat, home.lon);

        // Home is tested first, so a target within 500 of both places is treated as arriving home.
        // The start is then measured against the other place. Example: target 300 from home, start
        // 1200 from the company: 1200 > 500 fails below, but 1200 ≤ 2000 passes the wider check
        // and returns true; at 2500 the method returns false.
        if (starttoH <= offset) {
            /**
             * 终点在家 周边区域，检查起点与公司的距离
             */
            diff = SpatialDistance.calLineDistance(start.latitude, start.longitude,
                    company.lat, company.lon);
        } else if (diff <= offset) {
            /**
             * 终点在公司 周边区域，检查起点与家的距离
             */
            diff = SpatialDistance.calLineDistance(start.latitude, start.longitude,
                    home.lat, home.lon);
        } else {
            /**
             * Not KO，此种情况不做处理
             */
            return false;
        }

        // The start is within 500 of the place opposite the target.
        if (diff <= offset) {
            return true;
        }
        /**
         * 放大到2000米
         */
        if (bound.contains(start) && diff <= (offset * 4)) {
            return true;
        }

        return false;

    }


    /**
     * 更新Home等地址
     *
     * @param action
     */
    private void sendAddrUpdate(String action, SearchHistoryItem add) {
        try {
            Intent in = new Intent();
            in.setAction(action);
            in.putExtra(UI_ACTION_POSITION, add);
            in.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the exit time through the singleton's store before broadcasting. Unlike the address
     * and GPS broadcasts, this one sets no target package.
     */
    public void updateForceCloseTime(long currentMillis) {
        try {
            QLockScreenTrafficManager.getInstance().getSharedPref().putLong("APP_EXIT_TIME", currentMillis);
            Intent in = new Intent();
            in.setAction(KEEPSILENT_ACTION);
            in.putExtra(KEEPSILENT_EXTRA_STAMP, currentMillis);
            in.putExtra(KEEPSILENT_EXTRA_SRC, mContext.getPackageName());
            mContext.sendBroadcast(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is saved before start runs, because start checks it again through
     * isDrivingmodeEnabled; if it were saved afterwards, enabling would see the old value.
     */
    public void enableDrivingmode(boolean enalbe) {
        try {
            getSharedPref().putBoolean("APP_DRIVINGMODE_ENABLE", enalbe);
            if (enalbe) {
                start();
            } else {
                stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports true when the flag has never been set or the read throws.
     */
    public boolean isDrivingmodeEnabled() {
        boolean nret = true;
        try {
            nret = getSharedPref().getBoolean("APP_DRIVINGMODE_ENABLE", true);
        } catch (Exception e) {
        }
        return nret;
    }

    /**
     * The broadcast carries no value, so receivers must call isDrivingmodeUseGPS to learn the new
     * setting.
     */
    public void enableDrivingmodeUseGPS(boolean isup) {
        try {
            getSharedPref().putBoolean("APP_DRIVING_USEGPS", isup);

            Intent intent = new Intent();
            intent.setAction("com.norbelix.mobile.lbs.aitraffic.param_gps_changed");
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true when unset or when the read fails.
     */
    public boolean isDrivingmodeUseGPS() {
        boolean isup = true;
        try {
            isup = getSharedPref().getBoolean("APP_DRIVING_USEGPS", true);
        } catch (Exception e) {
        }
        return isup;
    }

    @Deprecated
    public void setLockScreenActivityMapLogo(boolean enalbe) {
        try {
            getSharedPref().putBoolean("APP_MAP_LOGO", enalbe);

        } catch (Exception e) {
        }
    }

    /**
     * Reports true when the flag was never stored, and false only if false was stored or the read
     * throws.
     */
    @Deprecated
    public boolean getLockScreenActivityMapLogo() {
        boolean nret = false;
        try {
            nret = getSharedPref().getBoolean("APP_MAP_LOGO", true);
        } catch (Exception e) {
        }
        return nret;
    }

    /**
     * Supplies a finished-task count through getTaskFinishnum; an implementation is registered by
     * setOnBadgenumCallBack and held in the public onBadgenumCallBack field.
     */
    public interface OnBadgenumCallBack {
        int getTaskFinishnum();
    }
}
