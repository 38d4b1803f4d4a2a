/*
 * Keeps a floating overlay window in step with navigation while the main screen is in the
 * background. Registered with NaviManager as an IQNaviListener, it turns guidance and voice-text
 * callbacks into an icon id and two text lines and posts them in a Bundle to a Handler on the main
 * looper, which is the only place floatView.update runs. onPauseShow shows the window once the
 * hover setting and the overlay permission allow it, and isFloatViewVisible then gates guidance
 * updates until onArrivedDest clears it and hides the window. navigateType picks the source: voice
 * text in TrafficNavigate mode, guide info in Navigate and FlyNavigate modes.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.control.GuideResource;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.view.CustomFloatView;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SystemUtils;
import com.norbelix.mobile.lbs.navi.QHNavi;

public class FloatViewWnd implements IQNaviListener {

    String Tag = "FloatViewWnd";
    Handler handler;
    private Context mContext;
    private NavigateType navigateType = NavigateType.TrafficNavigate;

    public FloatViewWnd(Context context) {
        mContext = context;
        // The callback unpacks the "resId", "text1" and "text2" keys written by
        // updateSuspendWindow(int, String, String) and runs on the main thread, so navigation
        // callbacks from any thread can reach the view.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle b = msg.getData();
                int resid = b.getInt("resId");
                String txt1 = b.getString("text1");
                String txt2 = b.getString("text2");
                try {
                    if (floatView != null) {
                        floatView.update(resid, txt1, txt2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    public void setNavigateType(NavigateType type) {
        navigateType = type;

    }

    public void registerNaviObserver() {
        // The key is the listener interface's class name; unregistering needs the same key and
        // this same instance.
        NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
    }

    public void unregisterNaviObserver() {

        NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
    }

    /**
     * Synchronized, and it shows the window only while isFloatViewVisible is false. Traffic mode
     * starts with a placeholder line; other modes replay the cached guideInfo, which does nothing
     * if no guidance has arrived yet.
     */
    public synchronized void onPauseShow() {
        IOUtils.log(Tag, "onPauseShow");
        if (checkSuspendWindow()) {
            IOUtils.log(Tag, "isFloatViewVisible " + isFloatViewVisible);
            if (!isFloatViewVisible) {
                isFloatViewVisible = true;
                showSuspendWindow();
                if (navigateType == NavigateType.TrafficNavigate) {
                    this.updateSuspendWindow(0, "", "前方路况播报中...");
                } else {
                    this.updateSuspendWindow(guideInfo);
                }

            }
        }
    }

    /**
     * Leaves isFloatViewVisible set, so a later onPauseShow will not show the window again until
     * onArrivedDest clears it.
     */
    public void hideSuspendWindow() {
        try {
            if (floatView != null) {
                IOUtils.log(Tag, "hideSuspendWindow");
                floatView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is created once and reused, while the click listener is set again on each show; a
     * click hides the window and brings the task of QTrafficActivity to the front.
     */
    private void showSuspendWindow() {
        try {
            IOUtils.log(Tag, "showSuspendWindow");
            final Context context = mContext;
            if (floatView == null) {
                floatView = new CustomFloatView(context, 100, 100);
            }
            floatView.show();
            floatView.setFloatViewClickListener(new CustomFloatView.IFloatViewClick() {
                @Override
                public void onFloatViewClick() {
                    floatView.hide();
                    SystemUtils.moveTaskToFrontEx(context, QTrafficActivity.class.getName());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkHover(Context con) {
        // From Android M on, the "naviHover" setting counts only when AuthUtils.checkSysAlert
        // passes; on older versions the setting alone decides, and it defaults to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AuthUtils.checkSysAlert(con)) {
                return SettingManager.getInstance().getBoolean("naviHover", false);
            }
        } else {
            return SettingManager.getInstance().getBoolean("naviHover", false);
        }
        return false;
    }

    private boolean checkSuspendWindow() {
        if (!isAllowSuspend) {
            return false;
        }
        if (!checkHover(mContext)) {
            return false;
        }
        return true;
    }

    private QHGuideInfo guideInfo;

    QHGuideInfo getGuideInfo() {
        return guideInfo;
    }

    /**
     * Can be called from any thread: it only builds a message, and the main-looper handler applies
     * it to the view.
     */
    void updateSuspendWindow(int resId, String txt1, String txt2) {
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        try {
            data.putInt("resId", resId);
            data.putString("text1", txt1);
            data.putString("text2", txt2);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
        message.setData(data);
        handler.sendMessage(message);
    }

    void updateSuspendWindow(QHGuideInfo info) {
        if (!isAllowSuspend) {
            return;
        }
        if (info == null) {
            return;
        }
        // The info is cached before the visibility check, so onPauseShow can show the latest
        // guidance later. When the next road name is empty, the label is "环岛" for a roundabout
        // with outlet 0, "目的地" at the destination, and "无名道路" otherwise.
        guideInfo = info;
        if (isFloatViewVisible) {
            int turnId = info.getTurnType();
            int exitId = info.getRoundaboutOutlet();
            int id = GuideResource.getTurnIconRes1(info.getGuideType(), turnId, exitId);
            String dist = MapUtil.getDistInstr2(info.getCrossDist());
            String nextRoad = info.getNextRoadName();
            if (nextRoad.equals("")) {
                if (info.getRoundaboutOutlet() == 0 && info.getGuideType() == QHNavi.kGuideRoundabout) {
                    nextRoad = ("环岛");
                } else if (info.getGuideType() == QHNavi.kGuideDestination) {
                    nextRoad = ("目的地");
                } else {
                    nextRoad = "无名道路";
                }
            }
            updateSuspendWindow(id, dist, nextRoad);
        }
    }

    @Override
    public void onGuideInfoChanged(QHGuideInfo info) {
        // Guidance updates apply only in Navigate and FlyNavigate modes; traffic mode shows voice
        // text instead.
        if (navigateType == NavigateType.Navigate
                || navigateType == NavigateType.FlyNavigate) {
            this.updateSuspendWindow(info);
        }
    }

    @Override
    public void onAvoidJamAuto(int oldCalcResponseId) {

    }

    @Override
    public boolean onPlayText(String text, int type, int level) {
        if (navigateType == NavigateType.TrafficNavigate) {

            // Only play types 0 to 4 inclusive reach the window, and the method always returns
            // false.
            if (type <= 4 && type >= 0) {
                this.updateSuspendWindow(0, "", text);
            }
        }
        return false;
    }

    @Override
    public void onYawed() {

    }


    @Override
    public void onOptionalRouteYawed(String routeId) {

    }

    @Override
    public void onArrivedDest(float distanceToDest) {
        // The flag is cleared so that the next onPauseShow can show the window again.
        isFloatViewVisible = false;
        this.hideSuspendWindow();

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation location) {

    }

    @Override
    public void onWayPoint(int indexOfRemainingWayPoints) {

    }

    @Override
    public void onRangeSpeedLimit(int startOffset, int endOffset, int speedLimit, int ruleType, double sinousity, double length) {

    }

    @Override
    public void onSwitchOptionalRoute(String routeId) {

    }


    public static enum NavigateType {
        Navigate,
        FlyNavigate,
        TrafficNavigate
    }

    private CustomFloatView floatView = null;

    private boolean isAllowSuspend = true;
    /** 悬浮窗显示是否显示 */
    public boolean isFloatViewVisible = false;

}
