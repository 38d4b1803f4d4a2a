/*
 * Shows a live traffic map screen. The layout is inflated into a wrapping frame, and each region
 * of it is handed to its own view controller through addViewController followed by attachMainView.
 * Creating the view starts the location layer in FLY mode and puts NaviManager into the traffic
 * state; destroying the view stops both, so these calls are paired across the view lifecycle.
 * Resume forces a bright screen mode and pause restores the system mode. The map style is set in
 * onSetMap and set again in onLightChanged from the shared mThemeDark flag, while the location
 * button switches the map between two traffic scales.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.control.CommuteTrafficController;
import com.norbelix.mobile.lbs.aitraffic.control.ElectricController;
import com.norbelix.mobile.lbs.aitraffic.control.ElectricEyeViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LimitViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MusicListenSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviState;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateTrafficController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateVoiceSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateVolumeController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigationVideoPlayController;
import com.norbelix.mobile.lbs.aitraffic.control.QuickOnlineTopController;
import com.norbelix.mobile.lbs.aitraffic.control.SpeedController;
import com.norbelix.mobile.lbs.aitraffic.control.TopTitleBarInfoController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficMapController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.ScreenManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.FloatViewWnd;
import com.norbelix.mobile.lbs.aitraffic.utils.SocketLock;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

@SuppressLint("NewApi")
public class TrafficQuickOnlineFragment extends NaviMapFragment implements View.OnClickListener {
    CommuteTrafficController commutetraffic;
    private FrameLayout frameLayout;
    LimitViewController limitViewController;
    /**
     * Kept as a field because onClick uses it to switch the map scale; it is null-checked there.
     */
    private TrafficMapController mTrafficMapController;
    RelativeLayout rl_my_titlebar;
    private RelativeLayout rl_navigate_voiceselect;
    /**
     * Label of the location button. Its tag holds the current Boolean scale state and stays null
     * until the first click, which onClick treats as true.
     */
    TextView tv_location;
    private ZoomController zoomController;
    String Tag = "TrafficQuickOnlineFragment";
    /**
     * Created with the fragment and released only in onDestroy, so it lives for the whole fragment
     * rather than just the view.
     */
    private SocketLock mSocketLock = new SocketLock();

    /**
     * Opens this fragment through Host under the "MapPlugin" key, naming it by class name and
     * passing no arguments.
     */
    public static void jump(BaseFragment attachFragment) {
        Host.launch(attachFragment, "MapPlugin", TrafficQuickOnlineFragment.class.getName(), null);
    }

    public TrafficQuickOnlineFragment() {
        // Set in the constructor so the flag is already true before any lifecycle callback of the
        // base class runs.
        mIsNavigationFragment = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        IOUtils.log(Tag, "onCreateView");
        // A new FrameLayout is the returned root. The layout is inflated with attachToRoot false
        // and then added explicitly, so the frame holds exactly this one child.
        frameLayout = new FrameLayout(getActivity());
        View keepModeView = inflater.inflate(R.layout.fragment_traffic_quick_online, frameLayout, false);
        frameLayout.addView(keepModeView);
        // The map controller wraps the shared map view looked up by mMapViewTag. The zoom
        // controller below gets the same tag, so both act on one map.
        mTrafficMapController = addViewController(TrafficMapController.class);
        mTrafficMapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        mTrafficMapController.setMapViewTag(mMapViewTag);

        final View mv_tint_view = keepModeView.findViewById(R.id.tint_view);
        RelativeLayout rl_loc = (RelativeLayout) keepModeView.findViewById(R.id.rl_location);
        rl_loc.setOnClickListener(this);
        tv_location = (TextView) keepModeView.findViewById(R.id.tv_location);
        tv_location.setText("附近\n路况");
        LinearLayout ll_zoom = (LinearLayout) keepModeView.findViewById(R.id.zoom_tool);
        zoomController = addViewController(ZoomController.class);
        zoomController.attachMainView(ll_zoom);
        zoomController.setMapViewTag(mMapViewTag);
        // The zoom tool is put into navigating mode and starts hidden. The location icon further
        // down is hidden at creation as well.
        zoomController.setNavigating(true);
        zoomController.hide();
        LinearLayout ll_speed_bg = (LinearLayout) keepModeView.findViewById(R.id.ll_speed_bg);
        SpeedController speedController = addViewController(SpeedController.class);
        speedController.attachMainView(ll_speed_bg);
        RelativeLayout relative_guideinfoview = (RelativeLayout) keepModeView.findViewById(R.id.relative_guideinfoview);
        QuickOnlineTopController quickOnlineTopController = addViewController(QuickOnlineTopController.class);
        quickOnlineTopController.attachMainView(relative_guideinfoview);

        //竖屏导航左上语音选择
        rl_navigate_voiceselect = (RelativeLayout) keepModeView.findViewById(R.id.rl_navi_portrait_left_up);
        NavigateVoiceSelectController navigateVoiceSelectController = addViewController(NavigateVoiceSelectController.class);
        navigateVoiceSelectController.attachMainView(rl_navigate_voiceselect);

        //导航音量
        RelativeLayout rl_navigate_volume = (RelativeLayout) keepModeView.findViewById(R.id.rl_navigate_volume);
        NavigateVolumeController navigateVolumeController = addViewController(NavigateVolumeController.class);
        navigateVolumeController.attachMainView(rl_navigate_volume);

        ImageView iv_traffic = (ImageView) keepModeView.findViewById(R.id.traffic);
        NavigateTrafficController navigateTrafficController = addViewController(NavigateTrafficController.class);
        navigateTrafficController.attachMainView(iv_traffic);

        //左侧限行数字显示
        LinearLayout ll_left_limits_number = (LinearLayout) keepModeView.findViewById(R.id.left_limits_number);
        limitViewController = addViewController(LimitViewController.class);
        limitViewController.attachMainView(ll_left_limits_number);

        //上方标题栏信息显示
        rl_my_titlebar = (RelativeLayout) keepModeView.findViewById(R.id.rl_my_titlebar);
        TopTitleBarInfoController topTitleBarInfoController = addViewController(TopTitleBarInfoController.class);
        topTitleBarInfoController.attachMainView(rl_my_titlebar);

        //底部上下班路况
        RelativeLayout rl_bottom = (RelativeLayout) keepModeView.findViewById(R.id.rl_bottom);
        commutetraffic = addViewController(CommuteTrafficController.class);
        commutetraffic.attachMainView(rl_bottom);

        //电子眼布局
        LinearLayout ll_electricEye = (LinearLayout) keepModeView.findViewById(R.id.ll_electricEye);
        ElectricController electricController = addViewController(ElectricController.class);
        electricController.attachMainView(ll_electricEye);

        RelativeLayout rl_eyewarn_bg = (RelativeLayout) keepModeView.findViewById(R.id.rl_eyewarn_bg);
        ElectricEyeViewController electricEyeViewController = addViewController(ElectricEyeViewController.class);
        electricEyeViewController.attachMainView(rl_eyewarn_bg);

        //音乐选择
        MusicListenSelectController controller = addViewController(MusicListenSelectController.class);
        RelativeLayout mv_content = (RelativeLayout) keepModeView.findViewById(R.id.rl_music_item_select);
        RelativeLayout music_item_click = (RelativeLayout) keepModeView.findViewById(R.id.rl_music_item_click);
        // The click area is handed over before attachMainView, so the controller already has it at
        // the moment it is attached.
        controller.setMusicItemClick(music_item_click);
        controller.attachMainView(mv_content);

        ImageView iv_location = (ImageView) keepModeView.findViewById(R.id.iv_location);
        LocationController locationController = addViewController(LocationController.class);
        locationController.attachMainView(iv_location);
        locationController.hide();

        NavigationVideoPlayController videoPlayController = addViewController(NavigationVideoPlayController.class);
        RelativeLayout rl_video_item = (RelativeLayout) keepModeView.findViewById(R.id.rl_video_item);
        videoPlayController.attachMainView(rl_video_item);

        //定位图层
        LocationManager.getInstance().start(LocationManager.LocationMode.FLY);
        //开始路况导航
        NaviManager.getInstance().start(NaviState.state_Traffic);
        // By the time the frame is returned, location tracking and traffic navigation are running;
        // onDestroyView stops both.
        return frameLayout;
    }




    @Override
    public void onResume() {
        super.onResume();
        IOUtils.log(Tag, "onResume");
        // floatViewWnd may be null, so the floating window is told about the traffic navigation
        // type only when it exists.
        if (floatViewWnd != null) floatViewWnd.setNavigateType(FloatViewWnd.NavigateType.TrafficNavigate);
        //强制屏幕高亮
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_Flashing);
        // Full-screen mode is applied again on every resume, right after the brightness mode has
        // been forced.
        ImmersionBar.addFullScreen(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        IOUtils.log(Tag, "onPause");
        //取消强制屏幕高亮
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_System);
        // Brightness goes back to the system setting first. After that, the floating window, if
        // there is one, is notified through onPauseShow.
        if (floatViewWnd != null) floatViewWnd.onPauseShow();
    }


    @Override
    public void onBackKey() {
        IOUtils.log(Tag, "onBackKey");
        //如果处在驾驶状态  finish activity  否则回到主界面
        if (mAttachActivity instanceof QTrafficActivity && ((QTrafficActivity) mAttachActivity).isDriving()) {
            mAttachActivity.finish();
        } else {
            Host.home(this, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IOUtils.log(Tag, "onDestroyView");
        // Stops what onCreateView started, so location tracking and navigation do not outlive this
        // view.
        LocationManager.getInstance().stop();
        NaviManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放锁
        mSocketLock.release();
    }

    @Override
    public void onSetMap() {
        // The day/night setting falls back to "auto" when it is unset. mThemeDark is read after
        // this call to pick the style colour.
        super.setupTheme(SettingManager.getInstance().getString("day_nightmode", "auto"));
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
        int l_offsetTop, l_offsetLeft, l_offsetRight, l_offsetBottom;
        Resources res = this.getResources();
        int statusBarAndGif = res.getDimensionPixelSize(R.dimen.guide_info_height);
        int paddingBottom = res.getDimensionPixelSize(R.dimen.navbarheight);
        // setScreenPadding receives top 10, left 10, right 20 and bottom 50, the bottom value
        // coming from basePadding.
        int basePadding = 50;

        l_offsetTop = 10;
        l_offsetLeft = 10;
        l_offsetRight = 20;
        l_offsetBottom = basePadding;


        mapView.setScreenPadding(l_offsetTop, l_offsetLeft, l_offsetRight, l_offsetBottom);
        mapView.setAutoRestoreMapStateWhenTour(true);

        //驾车地图样式
        String darkNightStyle = "drive";
        //color
        String themeColor = "day";
        // The style name is always "drive" and only the colour half changes. A dark theme
        // therefore logs drive_night below, and a light one logs drive_day.
        if (mThemeDark) {
            themeColor = "night";
        }
        mapView.changeStyle(darkNightStyle, themeColor);

        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", darkNightStyle, themeColor));

        //路况刷新频率
        mapView.setTrafficStateFreq(2 * 60 * 1000);

        mapView.setTrafficEnabled(false, true);

        mapView.setNavigate(true);

        //我的位置
        MyLocationConfiguration myLocationConfiguration = mapView.getMyLocation();
        // The map's own location configuration is applied back to it only when the map returns
        // one.
        if (myLocationConfiguration != null) {
            mapView.setMyLocation(myLocationConfiguration, 0);
        }

        // 关闭俯视手势
        UiSettings uiSettings = mapView.getUiSettings();
        // The gesture and logo settings are skipped entirely when the map returns no UI settings
        // object.
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(false);
            uiSettings.setLogoMargin(5, 5, 5, 75);
            uiSettings.setLogoPosition(0);
        }
        //地图中心点偏移;
        mapView.setCameraOffset(0.5f, 0.5f);

        //切换为正北2D模式
        mapView.changeMapState_North2D(0);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                Host.goback(this);
                break;
            case R.id.rl_location:
                boolean isDetailedLimit = true;
                Object isDetailed = tv_location.getTag();
                if (isDetailed != null) {
                    isDetailedLimit = (Boolean) isDetailed;
                }
                // The stored state is flipped before use. On the first click the tag is null, so
                // the state defaults to true and becomes false: the label changes from the initial
                // "附近\n路况" to "全城\n路况" and scaleToDetailed(false) is called. A second click reads
                // false, flips it to true and restores the first label.
                isDetailedLimit = !isDetailedLimit;
                tv_location.setText(isDetailedLimit ? "附近\n路况" : "全城\n路况");
                tv_location.setTag(isDetailedLimit);
                if (mTrafficMapController != null) {
                    mTrafficMapController.scaleToDetailed(isDetailedLimit);
                }

                // The statistics event comes after the toggle has been fully applied, and the
                // catch keeps any failure in the stat agent from stopping the click. It records
                // the new state as "true" or "false" under the page tag returned by getPageTag.
                try {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(
                            getPageTag(), "detailtraffic_option", "check", isDetailedLimit + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onLightChanged(boolean light) {
        super.onLightChanged(light);
        FragmentActivity activity = getActivity();
        IOUtils.log(Tag, "^^^^^ onLightChanged, curr theme:" + mThemeDark + ",reg theme:" + light);
        // The branch follows mThemeDark, not the light argument; the log line prints both values
        // so a mismatch is visible. The navigation bar colour is changed only on Lollipop and
        // later, the first platform level that allows setting it.
        if (mThemeDark) {
            BaseMapManger.getInstance().getMap(mMapViewTag).changeStyle("drive", "night");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImmersionBar.setNavigationBarColor(activity, ContextCompat.getColor(activity, R.color.xunijian_color_night));
            }
        } else {
            BaseMapManger.getInstance().getMap(mMapViewTag).changeStyle("drive", "day");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImmersionBar.setNavigationBarColor(activity, Color.WHITE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void onNaviChanged(NaviState naviState) {

        // Only state_Traffic is acted on; any other state leaves the switch without effect.
        switch (naviState) {
            case state_Traffic: {
                //恢复定位跟随
                LocationManager.getInstance().stop();
                // Location is stopped before it is started again in FLY mode, so entering the
                // traffic state restarts location following even if it was already running.
                LocationManager.getInstance().start(LocationManager.LocationMode.FLY);
                String msg = "";
                if (msg.length() > 0) {
                    NaviManager.getInstance().playTextWithQuene(msg, false);
                }
            }
            break;

        }
    }

    @Override
    public boolean onPlayText(String text, int time, int threadId) {
        // Every text that is played brightens the screen first, and the method then returns false
        // in every case.
        ScreenManager.getInstance().brightScreen();
        return false;
    }

    @Override
    public String getPageTag() {
        // The same value is used as the page name of the statistics event sent from onClick.
        return "kuaibo";
    }
}
