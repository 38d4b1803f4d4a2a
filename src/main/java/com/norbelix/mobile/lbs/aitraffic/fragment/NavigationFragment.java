/*
 * Runs the turn-by-turn navigation screen. The static jump methods put the destination and an
 * optional origin into a Bundle, or send commute routes to FlyNavigateFragment. onCreateView
 * builds the layout and attaches one view controller per screen region. It also registers this
 * fragment with the NaviManager singleton for routing and history-route callbacks, then either
 * plans a route from the arguments or starts navigation on a route that already exists.
 * onDestroyView unregisters the callbacks and either stops or only pauses navigation, depending on
 * mReentrantMode. Two handler messages show and auto-hide the right-side menu, which takes turns
 * on screen with the traffic bar and the highway info.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.CurrentRoadNameController;
import com.norbelix.mobile.lbs.aitraffic.control.ElectricController;
import com.norbelix.mobile.lbs.aitraffic.control.ElectricEyeViewController;
import com.norbelix.mobile.lbs.aitraffic.control.GuideInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.HighWayInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LaneInfoController;
import com.norbelix.mobile.lbs.aitraffic.control.LimitViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MusicListenSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviMapController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviPolicyController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviState;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateTrafficController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateVoiceSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateVolumeController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigationBottomBarController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigationVideoPlayController;
import com.norbelix.mobile.lbs.aitraffic.control.RecommentParkingViewController;
import com.norbelix.mobile.lbs.aitraffic.control.RoadMainOrReliefViewController;
import com.norbelix.mobile.lbs.aitraffic.control.SpeedController;
import com.norbelix.mobile.lbs.aitraffic.control.TmcBarViewController;
import com.norbelix.mobile.lbs.aitraffic.control.TopTitleBarInfoController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.ScreenManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.FloatViewWnd;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

/**
 * Through onConfirm, a confirmed route policy triggers a replan. Through onMapClick, a map tap
 * brings the right menu back. The routing and history-route overrides further down only receive
 * calls once onCreateView has registered this instance with NaviManager.
 */
public class NavigationFragment extends NaviMapFragment
        implements NaviPolicyController.onNaviPolicyOnConfirmLister,
        MapCtrl.OnMapClickListener {

    /**
     * Log tag passed to every IOUtils.log call in this class.
     */
    static String Tag = "NavigationFragment";

    /**
     * Set in onCreateView. While it is non-null, onBackKey hands the back key to this controller
     * instead of to the base fragment.
     */
    NavigationBottomBarController bottomBarController;

    /**
     * Delegates with simulate false, which leaves the NaviManager simulate setting as it is.
     */
    public static void jump(BaseFragment curFragment) {
        jump(curFragment, false);
    }

    /**
     * Only a true value is pushed to NaviManager, so passing false never clears an earlier true.
     * The page is launched with null arguments, so onCreateView finds no bundle and works with
     * whatever destination NaviManager already holds.
     */
    public static void jump(BaseFragment curFragment, Boolean simulate) {
        if (simulate) {
            NaviManager.getInstance().setSimulate(simulate);
        }
        Host.launch(curFragment, "MapPlugin", NavigationFragment.class.getName(), null);
    }

    /**
     * A null destination launches nothing. Otherwise the keys written here (t_lon, t_lat, t_name,
     * destType, s_lon, s_lat, s_name) are read back by the same names in onCreateView, so both
     * sides must change together.
     */
    public static void jump(BaseFragment curFragment, LatLng origin, LatLng destination,
                            NaviManager.DestType destType, String oriName, String destName) {
        if (destination == null) {
            return;
        }

        if (QLockScreenTrafficManager.getInstance().isCommuteRoute(origin, destination)) {
            //通勤场景进入飞行导航
            FlyNavigateFragment.jump(curFragment, origin, destination, destType, oriName, destName);
        } else {
            //普通带入TO导航
            Bundle bundle = new Bundle();
            // If anything here throws, the message is logged and the page still launches with the
            // keys put so far. A null destType is left out, and onCreateView then falls back to
            // typeNone for a missing destType.
            try {
                bundle.putDouble("t_lon", destination.longitude);
                bundle.putDouble("t_lat", destination.latitude);
                bundle.putString("t_name", destName);
                if (destType != null) {
                    // The enum is stored by ordinal and rebuilt with DestType.values()[...] in
                    // onCreateView, so the order of the enum constants is what carries the
                    // meaning.
                    bundle.putInt("destType", destType.ordinal());
                }

                if (origin != null) {
                    bundle.putDouble("s_lon", origin.longitude);
                    bundle.putDouble("s_lat", origin.latitude);
                    // A null or empty origin name is stored as "", so the origin log and setOrigin
                    // in onCreateView always receive a non-null name.
                    bundle.putString("s_name", StringUtils.isEmpty(oriName) ? "" : oriName);
                }
            } catch (Exception e) {
                IOUtils.log(Tag, e.getMessage());
            }

            // The launch runs even when the try block above stopped partway, carrying whatever
            // keys were already put.
            Host.launch(curFragment, "MapPlugin", NavigationFragment.class.getName(), bundle);
        }
    }

    public NavigationFragment() {
        // Sets the inherited flag before any lifecycle callback runs on this instance.
        mIsNavigationFragment = true;
    }

    private ImageView iv_road_main_relief;
    private FrameLayout frameLayout;
    //右侧展开的菜单栏
    LinearLayout ll_right_viewGroup;
    private NaviMapController naviMapController;

    private GuideInfoViewController guideInfoViewController;
    private HighWayInfoViewController highWayInfoViewController;
    private LaneInfoController laneInfoController;
    private ZoomController zoomController;

    /*****************推荐停车**********************/
    //私有变量
    private boolean hasParkingRoutine; //已有停车路线
    /**
     * Each has- flag is set only when its matching waiting flag is set at the moment a route plan
     * succeeds (see onRoutePlanSuccess).
     */
    private boolean hasCarReferRoutine; //已有车道规划
    /**
     * Set while a parking replan is pending. onRoutePlanSuccess clears it, and it takes precedence
     * over waitingCarReferChanged.
     */
    private boolean waitingParkingRoutine;
    private boolean waitingCarReferChanged;


    /**
     * Both codes are handled in onReceivedMessage. Show is sent right away and hide after
     * hideRightViewDelay, so the menu folds away by itself.
     */
    final int MSG_HIDERIGHTVIEW = 50;
    final int MSG_SHOWRIGHTVIEW = 51;

    RelativeLayout tmc_bar_parent;
    private TmcBarViewController tmcBarViewController;
    private RecommentParkingViewController recommentParkingViewController;
    private SpeedController speedController;
    private LinearLayout ll_speed_bg;
    /**
     * Handler delays are in milliseconds, so the right menu stays open for 5 seconds after the
     * last show or tap.
     */
    final int hideRightViewDelay = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        IOUtils.log(Tag, "onCreateView");

        // The inflated layout is wrapped in a new FrameLayout, and that wrapper is what this
        // method returns. Inflating with attachToRoot false and then calling addView keeps the
        // layout params taken from frameLayout.
        frameLayout = new FrameLayout(getActivity());
        View viewRoot = inflater.inflate(R.layout.fragment_navigate, frameLayout, false);
        frameLayout.addView(viewRoot);

        // Each region follows the same pattern: create its controller with addViewController, then
        // bind the view with attachMainView. The map controller is bound to the map view
        // registered under mMapViewTag.
        naviMapController = addViewController(NaviMapController.class);
        naviMapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        naviMapController.setMapViewTag(mMapViewTag);

        LinearLayout layoutBottom = (LinearLayout) viewRoot.findViewById(R.id.bottombar);
        bottomBarController = addViewController(NavigationBottomBarController.class);
        bottomBarController.setBottomType(NavigationBottomBarController.TYPE_NAVIGATION);
        bottomBarController.attachMainView(layoutBottom);


        tmc_bar_parent = (RelativeLayout) viewRoot.findViewById(R.id.tmc_bar_parent);
        tmcBarViewController = addViewController(TmcBarViewController.class);
        tmcBarViewController.attachMainView(tmc_bar_parent);

        LinearLayout zoomTool = (LinearLayout) viewRoot.findViewById(R.id.zoom_tool);
        zoomController = addViewController(ZoomController.class);
        zoomController.attachMainView(zoomTool);
        zoomController.setMapViewTag(mMapViewTag);
        // Puts the zoom controls into their navigation behaviour for this page.
        zoomController.setNavigating(true);

        ImageView ivTraffic = (ImageView) viewRoot.findViewById(R.id.traffic);
        addViewController(NavigateTrafficController.class).attachMainView(ivTraffic);

        ImageView ivLocate = (ImageView) viewRoot.findViewById(R.id.location);
        LocationController locationController = addViewController(LocationController.class);
        locationController.attachMainView(ivLocate);
        // The locate button starts out hidden on this page.
        locationController.hide();

        NaviManager.getInstance().isSimulate();

        //Guide Info Control
        guideInfoViewController = addViewController(GuideInfoViewController.class);
        RelativeLayout guideInfoView = (RelativeLayout) viewRoot.findViewById(R.id.relative_guideinfoview);
        guideInfoViewController.attachMainView(guideInfoView);

        //Current Road Name Info Control
        RelativeLayout rl_cur_road_hint = (RelativeLayout) viewRoot.findViewById(R.id.rl_cur_road_hint);
        CurrentRoadNameController currentRoadNameController = addViewController(CurrentRoadNameController.class);
        currentRoadNameController.setContext(getContext());
        currentRoadNameController.attachMainView(rl_cur_road_hint);

        //LaneInfo Control
        laneInfoController = addViewController(LaneInfoController.class);
        LinearLayout ll = (LinearLayout) viewRoot.findViewById(R.id.laneinfo_container);
        laneInfoController.attachMainView(ll);
        // Lane hints are laid out vertically.
        laneInfoController.setOrientation(LinearLayout.VERTICAL);

        //RightViewGroup
        ll_right_viewGroup = (LinearLayout) viewRoot.findViewById(R.id.ll_right_viewGroup);
        // The menu starts GONE so that the immediate MSG_SHOWRIGHTVIEW passes the GONE check in
        // animationUtilsShow and animates in. The delayed hide then closes it after 5 s unless
        // onMapClicked resets the timer.
        ll_right_viewGroup.setVisibility(View.GONE);
        mInnerHandler.sendEmptyMessage(MSG_SHOWRIGHTVIEW);
        mInnerHandler.sendEmptyMessageDelayed(MSG_HIDERIGHTVIEW, hideRightViewDelay);

        //Speed Control
        ll_speed_bg = (LinearLayout) viewRoot.findViewById(R.id.ll_speed_bg);
        speedController = addViewController(SpeedController.class);
        speedController.attachMainView(ll_speed_bg);
        ll_speed_bg.setVisibility(View.VISIBLE);

        //Electric Eye
        RelativeLayout rl_eyewarn_bg = (RelativeLayout) viewRoot.findViewById(R.id.rl_eyewarn_bg);
        ElectricEyeViewController electricEyeViewController = addViewController(ElectricEyeViewController.class);
        electricEyeViewController.attachMainView(rl_eyewarn_bg);

        //HighWayInfo Control
        RelativeLayout highwayinfoView = (RelativeLayout) viewRoot.findViewById(R.id.highwayinfo);
        highWayInfoViewController = addViewController(HighWayInfoViewController.class);
        highWayInfoViewController.attachMainView(highwayinfoView);

        //TopTitleBarInfoController
        RelativeLayout rl_my_titlebar = (RelativeLayout) viewRoot.findViewById(R.id.rl_my_titlebar);
        TopTitleBarInfoController topTitleBarInfoController = addViewController(TopTitleBarInfoController.class);
        topTitleBarInfoController.attachMainView(rl_my_titlebar);

        //RoadMainOrReliefViewController
        iv_road_main_relief = (ImageView) viewRoot.findViewById(R.id.iv_road_main_relief);
        RoadMainOrReliefViewController roadMainOrReliefViewController = addViewController(RoadMainOrReliefViewController.class);
        roadMainOrReliefViewController.attachMainView(iv_road_main_relief);

        //ElectricController
        LinearLayout ll_electricEye = (LinearLayout) viewRoot.findViewById(R.id.ll_electricEye);
        addViewController(ElectricController.class).attachMainView(ll_electricEye);

        //LimitViewController
        LinearLayout left_limits_number = (LinearLayout) viewRoot.findViewById(R.id.left_limits_number);
        LimitViewController limitViewController = addViewController(LimitViewController.class);
        limitViewController.attachMainView(left_limits_number);

        //MusicListenSelectController
        RelativeLayout rl_music_item_select = (RelativeLayout) viewRoot.findViewById(R.id.rl_music_item_select);
        MusicListenSelectController musicListenSelectController = addViewController(MusicListenSelectController.class);
        musicListenSelectController.setMusicItemClick((RelativeLayout) viewRoot.findViewById(R.id.rl_music_item_click));
        musicListenSelectController.attachMainView(rl_music_item_select);

        //NavigationVideoPlayController
        RelativeLayout rl_video_item = (RelativeLayout) viewRoot.findViewById(R.id.rl_video_item);
        NavigationVideoPlayController navigationVideoPlayController = addViewController(NavigationVideoPlayController.class);
        navigationVideoPlayController.attachMainView(rl_video_item);

        //NavigateVoiceSelectController
        final RelativeLayout rl_navi_portrait_left_up = (RelativeLayout) viewRoot.findViewById(R.id.rl_navi_portrait_left_up);
        final NavigateVoiceSelectController navigateVoiceSelectController = addViewController(NavigateVoiceSelectController.class);
        navigateVoiceSelectController.attachMainView(rl_navi_portrait_left_up);
        // A tap on a voice item counts as a map tap: it opens the right menu or restarts its
        // auto-hide timer.
        navigateVoiceSelectController.setClickListener(new NavigateVoiceSelectController.OnItemClickListener() {
            @Override
            public void onVoiceItemClick() {
                NavigationFragment.this.onMapClicked();
            }
        });

        //NavigateVolumeController
        RelativeLayout rl_navigate_volume = (RelativeLayout) viewRoot.findViewById(R.id.rl_navigate_volume);
        NavigateVolumeController navigateVolumeController = addViewController(NavigateVolumeController.class);
        navigateVolumeController.attachMainView(rl_navigate_volume);

        NaviManager naviManager = NaviManager.getInstance();
        // Observers are keyed by interface name. onDestroyView removes both entries with the same
        // keys, so registrations and removals must stay in step.
        naviManager.registerObserver(IQRoutingListener.class.getName(), this);
        //监听路径回滚
        naviManager.registerObserver(QHNavi.OnHistoryRouteListener.class.getName(), this);

        IOUtils.log(Tag, "onCreateView reentrantmode:" + mReentrantMode);
        // With no planned route, any arguments set the destination and origin before planRoute is
        // called. Keys that are missing leave NaviManager's current values in place. When a route
        // already exists, the arguments are ignored and navigation starts directly in
        // state_ProfNavi.
        if (!naviManager.isRoutePlaned()) {
            IOUtils.log(Tag, "isRoutePlaned()==false");
            //没有规划路径 直接启动
            Bundle bundle = getArguments();
            if (bundle != null) {

                if (bundle.containsKey("t_lon") && bundle.containsKey("t_lat")) { //终点经纬度
                    double t_lon = bundle.getDouble("t_lon");
                    double t_lat = bundle.getDouble("t_lat");
                    String t_name = bundle.getString("t_name", "");
                    // When destType was left out, getInt returns typeNone's ordinal, and
                    // values()[...] turns that back into typeNone.
                    NaviManager.DestType destType = NaviManager.DestType.values()[bundle.getInt("destType", NaviManager.DestType.typeNone.ordinal())];
                    NaviManager.getInstance().setDestination(t_lon, t_lat, destType, t_name);
                }

                if (bundle.containsKey("s_lon") && bundle.containsKey("s_lat")) { //起点经纬度
                    double s_lon = bundle.getDouble("s_lon");
                    double s_lat = bundle.getDouble("s_lat");
                    String s_name = bundle.getString("s_name", "");
                    // The coordinates are logged with five decimals, e.g. a longitude of 116.4
                    // prints as 116.40000.
                    IOUtils.log(Tag, " route origin:" + String.format("%.5f,%.5f,%s", s_lon, s_lat, s_name));
                    NaviManager.getInstance().setOrigin(s_lon, s_lat, s_name);
                }
            }
            naviManager.planRoute();
        } else {
            //已存在路径 用于进入页面
            IOUtils.log(Tag, "isRoutePlaned()==true");
            naviManager.start(NaviState.state_ProfNavi);
        }

        // Runs in both branches, so location is always running in NAVI mode once the view exists.
        LocationManager.getInstance().start(LocationManager.LocationMode.NAVI);

        return frameLayout;
    }


    //地图界面
    @Override
    public void onResume() {
        super.onResume();

        IOUtils.log(Tag, "onResume");
        //Hide StatusBar
        ImmersionBar.addFullScreen(getActivity());
        if (floatViewWnd != null) {
            floatViewWnd.setNavigateType(FloatViewWnd.NavigateType.Navigate);
        }
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_Always);
    }


    @Override
    public void onPause() {
        super.onPause();

        IOUtils.log(Tag, "onPause");
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_System);
        if (floatViewWnd != null) {
            floatViewWnd.onPauseShow();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        IOUtils.log(Tag, "onDestroyView");
        NaviManager.getInstance().unregisterObserver(IQRoutingListener.class.getName(), this);
        NaviManager.getInstance().unregisterObserver(QHNavi.OnHistoryRouteListener.class.getName(), this);
        IOUtils.log(Tag, "onDestroyView reentrantmode:" + mReentrantMode);

        // In non-reentrant mode both navigation and location are stopped. In reentrant mode only
        // navigation is paused and location keeps running; a later onCreateView that finds
        // isRoutePlaned true then calls start again.
        if (!mReentrantMode) {
            IOUtils.log(Tag, "onDestroyView ** navi & locate STOP **");
            //非重入模式，停止导航 & GPS
            NaviManager.getInstance().stop();
            LocationManager.getInstance().stop();
        } else {
            IOUtils.log(Tag, "onDestroyView ** navi & locate KEPT **");
            NaviManager.getInstance().pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackKey() {
        IOUtils.log(Tag, "onBackKey");
        // Back goes to the bottom bar whenever it exists, so super.onBackKey runs only if
        // onCreateView never created the bar.
        if (bottomBarController != null) {
            bottomBarController.onBackKey();
        } else {
            super.onBackKey();
        }
    }


    @Override
    public void onSetMap() {
        // The theme comes from the day_nightmode setting, with "auto" as the default. The day or
        // night style variant below follows mThemeDark.
        super.setupTheme(SettingManager.getInstance().getString("day_nightmode", "auto"));

        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap();

        getResources().getDimensionPixelSize(R.dimen.guide_info_height);
        getResources().getDimensionPixelSize(R.dimen.navbarheight);
        map.setScreenPadding(10, 10, 90, 90);

        //导航态关键配置
        map.setAutoRestoreMapStateWhenTour(true);

        //试图大样式切换
        String style = "drive";
        String dayNightMode = "day";
        if (mThemeDark) {
            dayNightMode = "night";
        }
        map.changeStyle(style, dayNightMode);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", style, dayNightMode));

        //实时路况开关
        map.setTrafficStateFreq(120 * 1000);
        map.setTrafficEnabled(false, true);

        // Puts the map into navigation mode. setAutoRestoreMapStateWhenTour above is also
        // configured for this navigation state.
        map.setNavigate(true);

        MyLocationConfiguration configuration = map.getMyLocation();
        if (configuration != null) {
            map.setMyLocation(configuration, 0);
        }

        UiSettings uiSettings = map.getUiSettings();
        if (uiSettings != null) {
            // Tilt (overlooking) gestures are turned off while navigating.
            uiSettings.setOverlookingGesturesEnabled(false); //3D倾角手势不开启
            uiSettings.setLogoMargin(10, 10, 10, 65);
            uiSettings.setLogoPosition(0);
        }

        map.setMyLocationEnabled(true);
        // The map starts at scale level 15, set through the same call that onSetMap uses for map
        // transitions.
        map.scaleTo(15, 0);

        // navicarmode 1 gives north-up 2D with the camera offset centred at (0.5, 0.5). Any other
        // value, including the default 0, gives compass 3D with an offset of (0.5, 0.75). Both
        // transitions are given the same 300 argument.
        int navimode = SettingManager.getInstance().getInt("navicarmode", 0);
        if (navimode == 1) { //北2D
            map.setCameraOffset(0.5f, 0.5f);
            map.changeMapState_North2D(300);
        } else { //自车位
            map.setCameraOffset(0.5f, 0.75f);
            map.changeMapState_Compass3D(300);
        }
    }


    @Override
    public void onLightChanged(boolean isDark) {
        super.onLightChanged(isDark);

        FragmentActivity activity = getActivity();
        IOUtils.log(Tag, "^^^^^ onLightChanged, curr theme:" + mThemeDark + "| reg theme:" + isDark);

        // The style is chosen from mThemeDark after the super call, not from the isDark parameter,
        // which is only logged.
        if (mThemeDark) {
            BaseMapManger.getInstance().getMap(mMapViewTag).changeStyle("drive", "night");
            // Window.setNavigationBarColor exists only from API 21, so older devices keep their
            // bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //安卓5.0做系统levelBar变色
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
    public void onConfirm() {
        // A confirmed route policy triggers a replan, and its result arrives in
        // onRoutePlanSuccess.
        NaviManager.getInstance().planRoute();
    }


    /*************Lister Callback**********/
    @Override
    public void onNaviStarted(NaviState state, boolean isSimulate) {
        IOUtils.log(Tag, "------ start " + state + "," + isSimulate);
    }

    @Override
    public void onNaviChanged(NaviState state) {
        String text = "";
        // Only a switch to state_ProfNavi does anything. It restarts location in NAVI mode and
        // queues a spoken notice. For any other state, text stays empty and nothing is played.
        if (state == NaviState.state_ProfNavi) {
            LocationManager.getInstance().stop();
            LocationManager.getInstance().start(LocationManager.LocationMode.NAVI);
            //切换到导航
            text = "已切换到导航模式";
        }

        if (text.length() > 0) {
            NaviManager.getInstance().playTextWithQuene(text, false);
        }
    }

    @Override
    public void onRoutePlanSuccess(long taskHandler, int method, QHRouteInfo[] routeInfos) {
        IOUtils.log(Tag, "------ onRoutePlanSuccess");
        NaviState state = NaviManager.getInstance().getNaviState();
        //手动规划路径之后，需要按导航模式启动导航
        if (method == QHRouteInfo.kPlanTypeUser && state != NaviState.state_ProfNavi) {
            //在onNaviChanged 中已经设置了 LocationMode
            NaviManager.getInstance().start(NaviState.state_ProfNavi);
        }
        // Because this is an else-if, at most one pending flag is consumed per successful plan,
        // and parking wins. Example: if both waiting flags are true, only hasParkingRoutine
        // becomes true and waitingCarReferChanged stays set for the next success.
        if (waitingParkingRoutine) {
            hasParkingRoutine = true;
            waitingParkingRoutine = false;
            // Tells the user that the destination is now a parking lot.
            ToastUtils.show(getActivity(), "终点已改为停车场");
        } else if (waitingCarReferChanged) {
            hasCarReferRoutine = true;
            waitingCarReferChanged = false;
        }
    }

    @Override
    public void onRouteChange(int routeIndex) {

    }

    //路径回滚
    @Override
    public void onHistoryRoute(final QHNavi.QHistoryRoute historyRoute) {
        IOUtils.log(Tag, "onHistoryRoute, jump naviend ...," + historyRoute);

        // A history-route rollback hands the route to NavigationEndFragment.
        NavigationEndFragment.jump(NavigationFragment.this, historyRoute);
    }

    //show view
    void animationUtilsShow(View view) {
        // Acts only on GONE views, so a repeated show does not restart the animation, and
        // INVISIBLE views are left alone. makeInAnimation with fromLeft false slides the view in
        // from the right.
        if(view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.setAnimation(AnimationUtils.makeInAnimation(getContext(), false));
        }
    }
    //hide view
    void animationUtilsHide(View view) {
        // Acts only on VISIBLE views. makeOutAnimation with toRight true slides the view out to
        // the right.
        if(view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
        }
    }

    @Override
    public void onRangeSpeedLimit(int limitSpeed, int averageSpeed, int remainDistance, int state,
                                  double longitude, double latitude) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Map taps and POI taps both go into onMapClicked. The POI handler then returns false.
        onMapClicked();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poiin) {
        onMapClicked();
        return false;
    }

    void onMapClicked() {
        // When the menu is hidden it is shown and a hide is scheduled. When it is visible, the
        // pending hide is dropped and scheduled again, so each tap gives the menu a full 5 seconds
        // more. Example: a tap 3 s after opening moves the hide from 5 s to 8 s.
        if(ll_right_viewGroup.getVisibility() == View.GONE) {
            mInnerHandler.sendEmptyMessage(MSG_SHOWRIGHTVIEW);
            mInnerHandler.sendEmptyMessageDelayed(MSG_HIDERIGHTVIEW, hideRightViewDelay);
        } else {
            mInnerHandler.removeMessages(MSG_HIDERIGHTVIEW);
            mInnerHandler.sendEmptyMessageDelayed(MSG_HIDERIGHTVIEW, hideRightViewDelay);
        }
    }

    @Override
    public boolean onDtiPointClick(double longitude, double latitude, int type, int level, int screenX, int screenY) {
        return false;
    }

    /**
     * The two messages mirror each other. Hide slides the menu out, lets the traffic bar show
     * again (if the controller agrees) and reshows the highway info. Show slides the menu in and
     * hides both of those, so these messages never leave the menu and the traffic bar visible
     * together.
     */
    @Override
    protected void onReceivedMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDERIGHTVIEW:
                animationUtilsHide(ll_right_viewGroup);
                tmcBarViewController.setCouldShow(true);
                if(tmcBarViewController.couldShow())
                    animationUtilsShow(tmc_bar_parent);
                highWayInfoViewController.reshowHighWayInfo();
                break;
            case MSG_SHOWRIGHTVIEW:
                animationUtilsShow(ll_right_viewGroup);
                animationUtilsHide(tmc_bar_parent);
                tmcBarViewController.setCouldShow(false);
                highWayInfoViewController.hideHighWayInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageTag() {
        // Page tag that this fragment reports for the navigation page.
        return "profnavi";
    }

}
