/*
 * Runs a navigation page over a shared map view. It fills its layout with view controllers and
 * registers for route-planning and history-route events with NaviManager. It then either plans a
 * route from the launch arguments or, if a route is already planned, enters the LiteNavi state at
 * once. After planning succeeds, onRoutePlanSuccess starts LiteNavi and onNaviChanged restarts
 * location in NAVI mode. While guiding, onGuideInfoChanged uses the last location from
 * onNaviLocationChanged and the mNearCrossGuiding flag to switch the map between the bound view
 * and a zoomed 3D compass view near crossings, and it changes the screen brightness mode to match.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.ElectricController;
import com.norbelix.mobile.lbs.aitraffic.control.ElectricEyeViewController;
import com.norbelix.mobile.lbs.aitraffic.control.FlyNaviGuideInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LimitViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MusicListenSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviMapController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviState;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateTrafficController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateVoiceSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigateVolumeController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigationBottomBarController;
import com.norbelix.mobile.lbs.aitraffic.control.NavigationVideoPlayController;
import com.norbelix.mobile.lbs.aitraffic.control.RoadMainOrReliefViewController;
import com.norbelix.mobile.lbs.aitraffic.control.SpeedController;
import com.norbelix.mobile.lbs.aitraffic.control.TopTitleBarInfoController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.ScreenManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.FloatViewWnd;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

/**
 * @ClassName: FlyNavigateFragment
 * @Description:  模拟导航fragment
 */
@SuppressLint("NewApi")
public class FlyNavigateFragment extends NaviMapFragment implements ScreenManager.ScreenListener, MapCtrl.OnMapClickListener, MapCtrl.OnMapLongClickListener, MapCtrl.OnMapMultiTouchListener, MapCtrl.OnMapScrollListener, MapCtrl.OnMapTouchListener{
    
    private final static String Tag = "FlyNavigateFragment";
    
    /**
     * Package-visible; onBackKey routes the back key to this controller once onCreateView has
     * created it.
     */
    NavigationBottomBarController bottomBarController;
    LimitViewController limitViewController;
    private NaviMapController naviMapController;
    private FlyNaviGuideInfoViewController guideInfoViewController;
    private RelativeLayout rl_navigate_voiceselect;
    private RelativeLayout rl_my_titlebar;
    private ImageView iv_road_main_relief;
    private ZoomController zoomController;
    /**
     * True while the zoomed 3D crossing view is active, so repeated guide updates for the same
     * crossing do not zoom again or replay the turn instruction. It is cleared when that view is
     * left and in onNaviStarted.
     */
    private boolean mNearCrossGuiding = false;
    /**
     * Last location reported by the navigator. Guide type 9 reads its speed, so that type cannot
     * switch the view before the first location arrives.
     */
    private QHNaviLocation mLatestNavLoc = null;
    
    {
        // Instance initializer, so the inherited flag is set on every instance before any
        // lifecycle callback runs.
        mIsNavigationFragment = true;
    }
    
    public static void jump(BaseFragment from) {
        
        // Launches with no arguments, so onCreateView finds no destination keys and, if no route
        // is planned yet, plans with whatever NaviManager already holds.
        Host.launch(from,
                "MapPlugin",
                FlyNavigateFragment.class.getName(),
                null
        );
    }
    
    /**
     * 
     * @param from - BaseFragment the from BaseFragment
     * @param origin - LatLng the optional origin
     * @param dest - LatLng the target destination
     * @param destType - DestType the destination type
     * @param origin_name - String the origin name
     * @param dest_name - String the target destination name
     */
    public static void jump(BaseFragment from, LatLng origin, LatLng dest, NaviManager.DestType destType, String origin_name, String dest_name) {
        
        /**
         * check dest
         */
        if (dest == null) {
            // Without a destination nothing is launched and the caller gets no signal.
            return;
        }
        
        /**
         * add param
         */
        Bundle bundle = new Bundle();
        // A null destType is left out, so onCreateView falls back to typeNone.
        try {
            // The keys t_lon, t_lat, t_name and destType must match the ones onCreateView reads
            // back when it plans the route.
            bundle.putDouble("t_lon", dest.longitude);
            bundle.putDouble("t_lat", dest.latitude);
            bundle.putString("t_name", dest_name);
            if (destType != null) {
                bundle.putInt("destType", destType.ordinal());
            }
            // The origin is optional. Without s_lon and s_lat, onCreateView never calls setOrigin.
            if (origin != null) {
                bundle.putDouble("s_lon", origin.longitude);
                bundle.putDouble("s_lat", origin.latitude);
                bundle.putString("s_name", origin_name);
            }
        } catch (Exception e) {
            // A failure is only logged; the page is still launched with whatever the bundle holds
            // by then.
            IOUtils.log(Tag, e.getMessage());
        }
        
        Host.launch(from,
                "MapPlugin",
                FlyNavigateFragment.class.getName(),
                bundle
        );
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @SuppressWarnings("static-access")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // The superclass's returned view is not used; this page returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        IOUtils.log(Tag, "onCreateView");
        
        View v = inflater.inflate(R.layout.fragmeng_fly_navigate, null);
        
        /**
         * add map controller
         */
        naviMapController = addViewController(
                NaviMapController.class);
        // This controller is attached to the map view shared under mMapViewTag, not to a view from
        // the inflated layout.
        naviMapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        naviMapController.setMapViewTag(mMapViewTag);
        
        //add speed controller
        LinearLayout speedLayout = (LinearLayout)v.findViewById(R.id.ll_speed_bg);
        addViewController(SpeedController.class).attachMainView(speedLayout);
        
        //add eyewarn controller
        RelativeLayout eyewarnLayout = (RelativeLayout)v.findViewById(R.id.rl_eyewarn_bg);
        ElectricEyeViewController electricEyeViewController = addViewController(ElectricEyeViewController.class);
        electricEyeViewController.attachMainView(eyewarnLayout);
        //add navigate select voice type
        rl_navigate_voiceselect = (RelativeLayout)v.findViewById(R.id.rl_navi_portrait_left_up);
        NavigateVoiceSelectController voiceController = addViewController(NavigateVoiceSelectController.class);
        voiceController.attachMainView(rl_navigate_voiceselect);
        
        //add control volume
        RelativeLayout volumeLayout = (RelativeLayout)v.findViewById(R.id.rl_navigate_volume);
        NavigateVolumeController volumeController = addViewController(NavigateVolumeController.class);
        volumeController.attachMainView(volumeLayout);
        
        // add map zoom controller
        LinearLayout zoomTool = (LinearLayout)v.findViewById(R.id.zoom_tool);
        zoomController = addViewController(ZoomController.class);
        zoomController.attachMainView(zoomTool);
        zoomController.setMapViewTag(mMapViewTag);
        // The zoom controls are put in navigating mode but start hidden.
        zoomController.setNavigating(true);
        zoomController.hide();
        
        //add QHNavigation guide info view controller
        RelativeLayout guideInfoView = (RelativeLayout) v.findViewById(R.id.relative_guideinfoview);
        guideInfoViewController = addViewController(
                FlyNaviGuideInfoViewController.class);
        guideInfoViewController.attachMainView(guideInfoView);
        
        // add live traffic controller
        ImageView trafficView = (ImageView) v.findViewById(R.id.traffic);
        NavigateTrafficController trafficController = addViewController(
                NavigateTrafficController.class);
        trafficController.attachMainView(trafficView);
        
        LinearLayout electricLayout = (LinearLayout) v.findViewById(R.id.ll_electricEye);
        addViewController(ElectricController.class).attachMainView(electricLayout);
        
        //add QHNavigation bottom bar controller
        LinearLayout bottombarView = (LinearLayout) v.findViewById(R.id.bottombar);
        bottomBarController = addViewController(NavigationBottomBarController.class);
        // The bottom bar type is set to the fly-navigation variant before its view is attached.
        bottomBarController.setBottomType(NavigationBottomBarController.TYPE_FLYNAVI);
        bottomBarController.attachMainView(bottombarView);
        
        //add QHNavigation left controller
        LinearLayout leftMapLimitLayout = (LinearLayout) v.findViewById(R.id.left_limits_number);
        limitViewController = addViewController(LimitViewController.class);
        limitViewController.attachMainView(leftMapLimitLayout);
        
        //add QHNavigation top title bar info controller
        rl_my_titlebar = (RelativeLayout)v.findViewById(R.id.rl_my_titlebar);
        TopTitleBarInfoController topTitlebarController = addViewController(TopTitleBarInfoController.class);
        topTitlebarController.attachMainView(rl_my_titlebar);
        //add QHNavigation road main or relief controller
        iv_road_main_relief = (ImageView)v.findViewById(R.id.iv_road_main_relief);
        RoadMainOrReliefViewController ormController = addViewController(RoadMainOrReliefViewController.class);
        ormController.attachMainView(iv_road_main_relief);
        //add the guider in the map controller
        ImageView myLocation = (ImageView)v.findViewById(R.id.iv_location);
        LocationController myLocationController = addViewController(LocationController.class); 
        myLocationController.attachMainView(myLocation);
        // The my-location button starts hidden on this page.
        myLocationController.hide();
         
        // add music controller
        MusicListenSelectController musicController = addViewController(MusicListenSelectController.class);
        RelativeLayout musicSelectLayout = (RelativeLayout)v.findViewById(R.id.rl_music_item_select);
        // The click target is handed over before the main view is attached.
        musicController.setMusicItemClick((RelativeLayout)v.findViewById(R.id.rl_music_item_click));
        musicController.attachMainView(musicSelectLayout);
        
        //video
        NavigationVideoPlayController videoPlayController = addViewController(NavigationVideoPlayController.class);
        RelativeLayout videoItemLayout = (RelativeLayout)v.findViewById(R.id.rl_video_item);
        videoPlayController.attachMainView(videoItemLayout);
        
        // 监听路线规划成功的消息
        NaviManager manager = NaviManager.getInstance();
        // Both registrations are undone in onDestroyView, so this page stops getting routing and
        // history callbacks once its view is gone.
        manager.registerObserver(IQRoutingListener.class.getName(), this);
        manager.registerObserver(QHNavi.OnHistoryRouteListener.class.getName(), this);
        
        // 规划路线或直接开始导航
        IOUtils.log(Tag, "onCreateView reentrantmode:" + mReentrantMode);
        // If a route is already planned, guidance starts at once. Otherwise destination and origin
        // are taken from the arguments, and planRoute's success callback starts guidance.
        if (!manager.isRoutePlaned()) {
            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("t_lon") && args.containsKey("t_lat")) {
                    double lon = args.getDouble("t_lon");
                    double lat = args.getDouble("t_lat");
                    // A missing name becomes an empty string.
                    String dest_name = args.getString("t_name", "");
                    // The type travels as an ordinal. With no destType key the default is
                    // typeNone's ordinal, so the lookup falls back to typeNone.
                    NaviManager.DestType destType = NaviManager.DestType.values()[args.getInt("destType", NaviManager.DestType.typeNone.ordinal())];
                    NaviManager.getInstance().setDestination(lon, lat, destType, dest_name);
                }
                if (args.containsKey("s_lon") && args.containsKey("s_lat")) {
                    double lon = args.getDouble("s_lon");
                    double lat = args.getDouble("s_lat");
                    String origin_name = args.getString("s_name", "");
                    NaviManager.getInstance().setOrigin(lon, lat, origin_name);
                }
            }
            manager.planRoute();
        } else {
            manager.start(NaviState.state_LiteNavi);
        }
        // Location runs in NAVI mode on both paths, whether the route was just requested or
        // already planned.
        LocationManager.getInstance().start(LocationManager.LocationMode.NAVI);
        return v;
    }
    @Override  
    public void onResume() {  
        super.onResume(); 
        IOUtils.log(Tag, "onResume");
        // Full screen is applied again on every resume.
        ImmersionBar.addFullScreen(getActivity());
        // floatViewWnd comes from the superclass and may be null, so it is only told the
        // navigation type when present.
        if (floatViewWnd != null) {
            // 启动更新类型
            floatViewWnd.setNavigateType(FloatViewWnd.NavigateType.FlyNavigate);
        }
        // Flashing brightness holds only while the page is visible; onPause switches back to the
        // system mode.
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_Flashing);
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        mapView.updateMapBound();
    }
    @Override  
    public void onPause() {  
        super.onPause();
        IOUtils.log(Tag, "onPause");
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_System);
        if (floatViewWnd != null) {
            // Only the floating window is notified here; navigation itself keeps running.
            floatViewWnd.onPauseShow();
        }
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
        NaviManager manager = NaviManager.getInstance();
        manager.unregisterObserver(IQRoutingListener.class.getName(), this);
        manager.unregisterObserver(QHNavi.OnHistoryRouteListener.class.getName(), this);
        IOUtils.log(Tag, "onDestroyView reentrantmode:" + mReentrantMode);
        // 主动退出模拟导航才真正停止导航
        if (!mReentrantMode) {
        	IOUtils.log(Tag, "onDestroyView ** navi & locate STOP **");
            manager.stop();
            LocationManager.getInstance().stop();
        } else {
        	IOUtils.log(Tag, "onDestroyView ** navi & locate KEPT **");
        }
    }  
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onSetMap() {
        // The theme comes from the day_nightmode setting, with auto as the default. The map style
        // below reads mThemeDark after this call.
        super.setupTheme(SettingManager.getInstance().getString("day_nightmode", "auto")); // 主题
        
        // 模拟导航UI设置
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        int naviH = this.getResources().getDimensionPixelSize(R.dimen.guide_info_height);
        int myTitleBarH = this.getResources().getDimensionPixelSize(R.dimen.navbarheight);
        // Fixed screen padding for this page.
        mapView.setScreenPadding(10, 10, 90, 90);
        mapView.setAutoRestoreMapStateWhenTour(true);
        
        String daynight = "day";
        // The drive style is switched to its night variant when the dark theme is active,
        // otherwise it stays day.
        if (mThemeDark) {
            daynight = "night";
        }

        mapView.changeStyle("drive", daynight);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", "drive", daynight));
        // Set live traffic freq.
        mapView.setTrafficStateFreq(2 * 60 * 1000);
        // Live traffic is turned off on this page's map.
        mapView.setTrafficEnabled(false, true);
        mapView.setNavigate(true);
        MyLocationConfiguration myLocation = mapView.getMyLocation();
        // The current my-location configuration is applied again only if the map has one.
        if (myLocation != null) {
            mapView.setMyLocation(myLocation, 0);
        }
        UiSettings uiSettings = mapView.getUiSettings();
        if (uiSettings != null) {
            // Tilt gestures are disabled, so the 3D view is entered only through
            // onGuideInfoChanged.
            uiSettings.setOverlookingGesturesEnabled(false);
            uiSettings.setLogoMargin(10, 10, 10, 65);
            uiSettings.setLogoPosition(0);
        }
        // The camera starts centred at 0.5, 0.5. The crossing view later moves it to 0.5, 0.75 and
        // the bound view restores it.
        mapView.setCameraOffset(0.5f, 0.5f);
        mapView.scaleTo(15.0f, 0);
        // The map starts in the bound state. That state, or North2D, is what onGuideInfoChanged
        // needs before it switches to the 3D view.
        mapView.changeMapState_Bound(0);
    }
    
    @Override
    public void onLightChanged(boolean night) {
        super.onLightChanged(night);
        
        IOUtils.log(Tag, "^^^^^ onLightChanged, curr theme:" + mThemeDark + ",reg theme:" + night);
        // The branch follows mThemeDark as it stands after the superclass call; the night
        // parameter is only logged here.
        if (mThemeDark) { // 深色主题
            BaseMapManger.getInstance().getMap(mMapViewTag).changeStyle("drive", "night");
            // The navigation bar color is only changed on Lollipop and newer.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ImmersionBar.setNavigationBarColor(getActivity(), getContext().getResources().getColor(R.color.xunijian_color_night));
            }
        } else { // 浅色主题
            BaseMapManger.getInstance().getMap(mMapViewTag).changeStyle("drive", "day");
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ImmersionBar.setNavigationBarColor(getActivity(), Color.WHITE);
        }
        }
    }
    
    @Override
    public void onRoutePlanSuccess(long taskid, int planType, QHRouteInfo[] routeInfos) {
        IOUtils.log(Tag, "------ onRoutePlanSuccess");
        // 开始模拟导航
        NaviState state = NaviManager.getInstance().getNaviState();
        // Only user-type plans start guidance, and only when the state is not already LiteNavi, so
        // a repeated success callback does not restart it. Other plan types are ignored here.
        if (planType == QHRouteInfo.kPlanTypeUser && state != NaviState.state_LiteNavi) {
            NaviManager.getInstance().start(NaviState.state_LiteNavi);
        }
    }
    
    @Override
    public void onBackKey() {
        // Before onCreateView has run, bottomBarController is null and the base back handling
        // applies.
        if(bottomBarController != null) {
            bottomBarController.onBackKey();
        } else {
            super.onBackKey();
        }
    }
    
    @Override
    public void onNaviStarted(NaviState state, boolean reroute) {
        IOUtils.log(Tag, "------ start " + state + "," + reroute);
        // The crossing flag is reset only when the back fragment exists and is either the home
        // page or a navigation fragment. In any other case this callback does nothing.
        BaseFragment index = Host.getBackFragment(getActivity());
        if (index == null) {
            return;
        }
        if (!Host.isHomeFragment(index.getClass().getName())
                && !NaviMapFragment.isNavigationFragment(index)) {
            return;
        }
        // 初始化导航中的固定属性
        mNearCrossGuiding = false;
    }
    
    @Override
    public void onNaviChanged(NaviState state) {
        // Entering LiteNavi stops and restarts location in NAVI mode, so the locator starts fresh
        // for guidance.
        if (state == NaviState.state_LiteNavi) {
            // 初始化室外定位，设置导航中（吸附、OSD等）
            LocationManager.getInstance().stop();
            LocationManager.getInstance().start(LocationManager.LocationMode.NAVI);
        }
        String startName = "";
        if (startName.length() > 0) {
            NaviManager.getInstance().playTextWithQuene(startName, false);
        }
    }
    
    @Override
    public boolean onPlayText(String text, int stage, int id) {
        // Each spoken prompt lights the screen, and this handler returns false in every case.
        ScreenManager.getInstance().brightScreen();
        return false;
    }
    
    @Override
    public void onHistoryRoute(QHNavi.QHistoryRoute word) {
        IOUtils.log(Tag, "onHistoryRoute, jump naviend ..." + word);
        // 直接跳转NaviEnd
        NavigationEndFragment.jump(FlyNavigateFragment.this, word);
    }
    
    @Override
    public String getPageTag() {
        // Fixed tag identifying this page as litenavi.
        return "litenavi";
    }
    
    @Override
    public void onNaviLocationChanged(QHNaviLocation loc) {
        // Only stored here; onGuideInfoChanged reads it for the type 9 speed test.
        mLatestNavLoc = loc;
    }
    
    @Override
    public void onGuideInfoChanged(QHGuideInfo info) {
        
        // A null guide update changes nothing, including the current map state.
        if (info == null) {
            return;
        }
        
        boolean hit = false;
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
        BaseMapManger.MapState currState = mapView.getCurrState();
        
        // Types 6, 7, 8 and 13 hit within a cross distance under 1500. Type 9 needs under 1200 and
        // speed * 3.5 above 40: speed 12 gives 42 and hits, speed 11 gives 38.5 and does not. Any
        // other type never hits, so it leads to the leave-3D branch.
        switch(info.getGuideType()) {
        case 6:
        case 7:
        case 8:
        case 13:
            if (info.getCrossDist() < 1500) {
                hit = true;
            }
            break;
        case 9:
            if (info.getCrossDist() < 1200 && mLatestNavLoc != null && (mLatestNavLoc.getSpeed() * 3.5f) > 40) {
                hit = true;
            }
            break;
        }                
        
        // 切换瓦片视角       
        if (hit) {
            // The 3D view is entered once per approach and only from the Bound or North2D state.
            // If the map is in any other state, a hit changes nothing.
            if (!mNearCrossGuiding
                    && (currState == BaseMapManger.MapState.state_Bound || currState == BaseMapManger.MapState.state_North2D)) {
                IOUtils.log(Tag, "==================================== NAVI MODE ========:" + info.getCrossDist());
                mapView.setNavigate(true);
                mapView.scaleTo((float) 16, 3 * 100);
                mapView.setCameraOffset(0.5f, 0.75f);
                mapView.changeMapState_Compass3D();
                mNearCrossGuiding = true;
                // The screen stays always bright while the 3D crossing view is shown.
                ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_Always);
                
                // 重播转向指令
                NaviManager.getInstance().replayForwardInstruction();
            }
        } else {
            // The bound view is restored only when the map is currently in Compass3D. Otherwise a
            // miss leaves both the map and mNearCrossGuiding untouched.
            if (currState == BaseMapManger.MapState.state_Compass3D) {
                IOUtils.log(Tag, "==================================== NAVI MODE ========:" + info.getCrossDist());
                mNearCrossGuiding = false;
                // 默认视图
                mapView.setNavigate(false);
                mapView.setCameraOffset(0.5f, 0.5f);
                mapView.changeMapState_Bound();
                // Restores the flashing brightness used while the page is visible.
                ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_Flashing);
            }
        }
        
    }
    /**
     * Route changes are received but ignored on this page.
     */
    @Override
	public void onRouteChange(int routeIndex) {
	}
	/**
	 * Range speed-limit events are received but ignored; nothing on this page reacts to them.
	 */
	@Override
	public void onRangeSpeedLimit(int nLimitSpeed, int nCurrentSpeed, int nStartIndex, int nEndIndex, double dStartDist, double dEndDist) {
	}
    
}
