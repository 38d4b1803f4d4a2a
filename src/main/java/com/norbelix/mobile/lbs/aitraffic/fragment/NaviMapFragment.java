/*
 * Base map page for active navigation. On view creation it subscribes itself to screen and
 * navigation events, creates a floating window when FloatViewWnd.checkHover allows it, and starts
 * a foreground service if mIsNavigationFragment is set; onDestroyView undoes each of these. While
 * resumed it also listens for light changes and passes the dark or light state to every view
 * controller. When the proximity sensor reports the screen covered, a delayed message closes the
 * host activity after one minute unless an uncovered report cancels it first. Most navigation and
 * routing callbacks are empty here so subclasses override only what they need.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.control.NaviState;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.ScreenManager;
import com.norbelix.mobile.lbs.aitraffic.service.NaviForegroundService;
import com.norbelix.mobile.lbs.aitraffic.utils.FloatViewWnd;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.location.LightSensorManager;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 正常导航的地图页
 */
public abstract class NaviMapFragment extends MapFragment implements NaviManager.GenNaviListener, ScreenManager.ScreenListener, LightSensorManager.LightSensorListener, IQNaviListener, IQRoutingListener, QHNavi.OnHistoryRouteListener {

    private final String Tag = "NaviMapFragment";
    /** 消息，离开导航页面 */
    protected final int MSG_CLOSE_BY_COVERAGED = 1;

    /** 上次接近传感器的距离值 */
    protected float mProximityDist = -1.f;
    /** 悬浮窗口 */
    protected FloatViewWnd floatViewWnd = null;
    /**
     * Subclasses set this before onCreateView runs; the same flag guards both the service start
     * there and the stop in onDestroyView, so changing it in between leaves the two unmatched.
     */
    protected boolean mIsNavigationFragment = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Each observer is keyed by its listener interface name; onDestroyView unregisters with
        // the same keys.
        ScreenManager.getInstance().registerObserver(ScreenManager.ScreenListener.class.getName(), this);
        NaviManager manager = NaviManager.getInstance();
        manager.registerObserver(IQNaviListener.class.getName(), this);
        manager.registerObserver(NaviManager.GenNaviListener.class.getName(), this);

        // The window is built at most once per view and only when an activity is attached and
        // hovering is permitted; otherwise floatViewWnd stays null and later steps skip it.
        if (mAttachActivity != null) {
            if (floatViewWnd == null) {
                if (FloatViewWnd.checkHover(mAttachActivity)){
                    floatViewWnd = new FloatViewWnd(mAttachActivity);
                    floatViewWnd.registerNaviObserver();
                }
            }
        }
        if(mIsNavigationFragment) {
            NaviForegroundService.startForegroundService(getActivity());
        }
        // The superclass result is discarded and null is returned, so a subclass that shows a view
        // returns it from its own override.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (floatViewWnd != null) {
            // The floating window is marked invisible and hidden while this page is in front.
            floatViewWnd.isFloatViewVisible = false;
            floatViewWnd.hideSuspendWindow();
        }
        // The light listener is registered only between onResume and onPause; the immediate
        // onLightChanged call brings controllers up to date with changes that happened while
        // paused.
        ScreenManager.getInstance().registerObserver(LightSensorManager.LightSensorListener.class.getName(), this);
        onLightChanged(ScreenManager.getInstance().isApperanceDark());
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenManager.getInstance().unregisterObserver(LightSensorManager.LightSensorListener.class.getName(), this);
        // Forwards the pause to the hosted view controllers after the light listener is removed.
        mViewControllerHost.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mIsNavigationFragment) {
            NaviForegroundService.stopForegroundService(getActivity());
        }
        NaviManager manager = NaviManager.getInstance();
        manager.unregisterObserver(IQNaviListener.class.getName(), this);
        manager.unregisterObserver(NaviManager.GenNaviListener.class.getName(), this);
        //窗口处理
        if(floatViewWnd!=null) {
            // The window is hidden and unsubscribed before the reference is dropped, so it stops
            // receiving navigation events once the view is gone.
            floatViewWnd.hideSuspendWindow();
            floatViewWnd.unregisterNaviObserver();
            floatViewWnd = null;
        }
        ScreenManager.getInstance().unregisterObserver(ScreenManager.ScreenListener.class.getName(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false for null or for any fragment that is not a NaviMapFragment, otherwise that
     * fragment's flag.
     */
    public static boolean isNavigationFragment(BaseFragment fragment) {
        if (fragment == null || !(fragment instanceof NaviMapFragment)) {
            return false;
        }
        return ((NaviMapFragment)fragment).mIsNavigationFragment;
    }
    
    /**
     * 是否在锁屏状态下显示
     */
    @Override
    public boolean isShowWhenLocked() {
        return true;
    }

    //接口空白实现
    @Override
    public void onNaviStarted(NaviState naviState, boolean arg1) {}
    @Override
    public void onNaviStopped() {}
    @Override
    public void onScreenCoveraged(boolean coveraged, float proximityDist) {
        if (coveraged) {
            if (mProximityDist != proximityDist) {
                IOUtils.log(Tag, String.format(" >>>>>>>>>>>>>> prepare CLOSE for coveraged !!! "));
                mInnerHandler.sendEmptyMessageDelayed(MSG_CLOSE_BY_COVERAGED, 60 * 1000);
            }
        } else {
            if (mProximityDist != proximityDist) {
                IOUtils.log(Tag, String.format(" >>>>>>>>>>>>>> cancel CLOSE for uncoveraged !!! "));
                mInnerHandler.removeMessages(MSG_CLOSE_BY_COVERAGED);
            }
        }
        // Stored on every call so the next report is compared against the latest distance.
        mProximityDist = proximityDist;
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onNaviChanged(NaviState arg0) {
    }
    @Override
    public void onLightSensorChanged(float arg0) {
    }
    @Override
    public void onDestChanged() {
    }
    @Override
    public void onWayPoint(int arg0) {
    }
    /**
     * 切换主题状态
     */
    @Override
    protected void setupTheme(String theme) {
        // Any theme string other than day, night or auto leaves both flags unchanged; in auto the
        // starting darkness comes from ScreenManager.
        IOUtils.log(Tag, "-------setupTheme: " + this.getClass().getSimpleName() + "," + theme);
        if ("day".equals(theme)) {
            mAutoAdjustTheme = false;
            mThemeDark = false;
        } else if ("night".equals(theme)) {
            mAutoAdjustTheme = false;
            mThemeDark = true;
        } else if ("auto".equals(theme)) {
            mAutoAdjustTheme = true;
            mThemeDark = ScreenManager.getInstance().isApperanceDark();
        }
    }

    /**
     * 光感亮暗变化
     */
    @Override
    public void onLightChanged(boolean isDark) {
        // The sensor value overrides mThemeDark only in auto mode, but every non-null controller
        // is still told the current theme either way.
        if (mAutoAdjustTheme) {
            mThemeDark = isDark;
        }
        Iterator<Map.Entry<Integer, ViewController>> it = mViewControllerHost.getIterator();
        while (it.hasNext()) {
            ViewController controller = it.next().getValue();
            if (controller != null) {
                controller.onLightChanged(mThemeDark);
            }
        }
    }
    /**
     * 接收到消息
     */
    @Override
    protected void onReceivedMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_CLOSE_BY_COVERAGED:
                    // Coverage is checked again when the message fires, so an uncovered state at
                    // that moment keeps the page open even if the cancel was missed.
                    if (ScreenManager.getInstance().isScreenCoveraged()) {
                        IOUtils.log(Tag, "vvvvvvvvvvvvvvv IN POCKET vvvvvvvvvvvvvvv");
                        try {
                            // A failing statistics call is swallowed so the activity is still
                            // finished.
                            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "close_pocket");
                        } catch (Exception e) {
                        }
                        Host.finish(mAttachActivity);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getMapViewHeight() {
        // Height is 0 when there is no map view or it has not been laid out yet; in both cases the
        // screen height is used instead.
        int height = checkMapView() ? BaseMapManger.getInstance().getMapView().getHeight() : 0;
        if (height == 0) {
            height = DisplayUtils.screenHeight();
        }
        return height;
    }

    private boolean checkMapView() {
        return BaseMapManger.getInstance().getMapView() != null;
    }

    /**
     * 到达目的地
     */
    @Override
    public void onArrivedDest(float fRemianMin) {
        IOUtils.log(Tag,"onArrivedDest:"+fRemianMin);
        try {
            // Only logs and records the arrival event; navigation is not stopped here.
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "navi_end");
        } catch (Exception e) {
        }
    }
    
    //接口空白实现
    @Override
    public void onAvoidJamAuto(int reroute) {}
    @Override
    public void onTrafficUpdated() {}
    @Override
    public void onRoutePlanFail(int type, int icode) {}
    @Override
    public void onRoutePlanSuccess(long routeHandle, int routeType, QHRouteInfo[] iroInfo) {}
    @Override
    public void onRouteChange(int change) {}
    @Override
    public void onRangeSpeedLimit(int speed1, int speed2, int lon, int lat, double drawCircleX, double drawCircleY) {}
    @Override
    public void onGuideInfoChanged(QHGuideInfo guide) {}
    @Override
    public void onYawed() {}
    @Override
    public void onOptionalRouteYawed(String strOptionalId) {}
    @Override
    public void onSwitchOptionalRoute(String strOptionalId) {}
    @Override
    public void onNaviLocationChanged(QHNaviLocation naviLocation) {}
    @Override
    public void onHistoryRoute(QHNavi.QHistoryRoute historyRoute) {}

    @Override
    public boolean onPlayText(String iss, int contype, int defaultTone) {
        return false;
    }
}
