/*
 * Shows a route planned by the shared NaviManager between an origin, a destination and optional
 * pass points, and lets the user edit those points and replan. onCreateView binds the views and
 * controllers, registers the fragment for map and routing callbacks, and then either starts
 * planning or fits the map to a route that already exists. startPlanRoute asks NaviManager to plan
 * and shows a loading dialog. NaviManager answers through onRoutePlanSuccess, which refreshes the
 * labels and frames the route, or through onRoutePlanFail, which shows a failure panel or a toast.
 * A map long press reverse-geocodes on a worker thread and posts the result to mHandler. That
 * handler opens an info window whose buttons either set the point as the destination or add it as
 * a pass point, and both of those replan. Several view fields and mContext are static, so they are
 * shared by every instance and overwritten by whichever instance inflated last.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.AddRoutinePassPointsDialog;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.AddRoutinePassPointsDialog.OnBackListener;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.RoutineLoadingDialog;
import com.norbelix.mobile.lbs.aitraffic.bean.RoutineHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.control.LimitViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.NaviMapController;
import com.norbelix.mobile.lbs.aitraffic.control.RoutineResultController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl.OnCameraChangeListener;
import com.norbelix.mobile.lbs.map.MapCtrl.OnMapClickListener;
import com.norbelix.mobile.lbs.map.MapCtrl.OnMapLongClickListener;
import com.norbelix.mobile.lbs.map.MapCtrl.OnMarkerClickListener;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHRouteBound;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

/**
 * Implements the map and routing listener interfaces itself, so the same object is passed to both
 * BaseMapManger and NaviManager as an observer.
 */
@SuppressLint("NewApi")
public class RoutineResultFragment extends NaviMapFragment implements OnClickListener,  OnLayoutChangeListener, OnItemClickListener,
        OnCheckedChangeListener, OnCameraChangeListener, OnMapClickListener, OnMapLongClickListener, IQRoutingListener {
	private static final int RADIUS = 500;// 获取经纬度周边的半径
	public static final int TYPE_SEARCH_NORMAL = 0;
	public static final int TYPE_SEARCH_AROUND = 2;
	public static final String Tag = "RoutineResultFragment";

    /**
     * Bundle key under which the two-point jump stores the caller's class name. onBackClicked
     * reads it and removes it to pop back to that fragment.
     */
    static String LASTFRAGMENTCLASSNAME = "LASTFRAGMENTCLASSNAME";

    /**
     * Planner error codes that showFailContent compares with errorCode to choose an icon and hint;
     * any code not matched falls to its refresh-icon branch.
     */
    public static int ERROR_INVALID_PARAM = 4001;
    public static int ERROR_INVALID_START = 4002;
    public static int ERROR_INVALID_WAYPOINT = 4003;
    public static int ERROR_INVALID_END = 4004;
    public static int ERROR_PLAN_FAILED = 4005;
    public static int ERROR_DIST_TOO_LONG = 4009;

    /**
     * onRoutePlanFail returns on ERROR_SERVER_STREAM_READ_CANCEL before touching the UI, so the
     * loading dialog and panels stay as they were.
     */
    public static int ERROR_PLAN_CANCELLED = 5;// 线路规划被打断或主动取消
    public static int ERROR_SERVER_STREAM_READ_CANCEL = 1005;

	private ZoomController zoomController;

	private Handler workHandler;

	private LinearLayout ll_routine_pass_point;

	/**
	 * Static, so every instance shares it; each onCreateView reassigns it, and the visibility
	 * helpers act on the button that was inflated last.
	 */
	private static ImageButton btnAddPassPoint;

	/**
	 * Filled in onCreateView by mapping the saved "routetype" setting (default 1) through
	 * MapUtil.getRouteUIID.
	 */
	public static int currentRouteType = -1;

	/**
	 * Static activity reference set in onCreateView and used for toasts, network checks,
	 * info-window inflation and by the geocoding thread.
	 */
	private static Activity mContext;

	private static QHTransitRouteResult busTransitRouteResult;
	private static QHTransitRouteResult planeTransitRouteResult;
	private static QHTransitRouteResult trainTransitRouteResult;

	private View left_bottom_buttons;
	private TextView tv_no_solution_hint;
	public AddRoutinePassPointsDialog addPassPointDialog;

	private ImageView iv_no_car_or_walk_result;
	private LinearLayout rg_setting;

	/**
	 * Static flag that is cleared when the start or end label is tapped and on every back
	 * navigation.
	 */
	public static boolean addingPassPointsFlag;
	private int titlebarheight;
	/**
	 * While true, POI taps and long presses open the selection info window, and each plan failure
	 * resets isShowTips.
	 */
	private boolean isSelectPoi = true;

	/**
	 * When true, a failed plan that was not a refresh shows only a toast instead of the failure
	 * panel.
	 */
	private boolean isShowTips = false;

	/**
	 * Snapshots of NaviManager's origin and destination taken by refreshStartEndPoi; the label
	 * text and saveRoutineHistory read these copies.
	 */
	public SearchResult.PoiInfo start_poi, end_poi;

	private ImageView traffic;

	private AddressInfo addressInfo;

	private RoutineResultController routineResultController;
	private RelativeLayout routine_panel_container;
	private RelativeLayout routine_panel_failed_container;

	private LinearLayout zoom_tool;
	private LocationController locationController;
    private NaviMapController naviMapController;

	private String lastFragmentClassName;

	private final double DISTANCE = 25000.0;
	private double distance = 0.0;

	/**
	 * 路线栏高度
	 */
	private int routineHeaderHeight;
    /**
     * Horizontal padding (5 dp, converted in onCreate) passed as left and right insets when
     * fitting the route on screen.
     */
    private int sideSpace;

	/**
	 * 底部栏高度
	 */
	private int bottomPanelHeight;

	private int mapViewHeight;

	private ImageView huhuan;
	/**
	 * Passes no bundle, so no caller class name is recorded, and back navigation from this launch
	 * goes through Host.goback.
	 */
	public static void jump(BaseFragment fragment) {
		Host.launch(fragment, "MapPlugin", RoutineResultFragment.class.getName(), null);
	}

	/**
	 * Does nothing when endPoint is null. For a commute route, as judged by
	 * QLockScreenTrafficManager, it hands off to FlyNavigateFragment and leaves NaviManager
	 * untouched. Otherwise it clears the pass points and sets origin and destination before
	 * launching, so onCreateView finds a fresh, unplanned route. A null startPoint keeps whatever
	 * origin NaviManager already holds.
	 */
	public static void jump(BaseFragment fragment, LatLng startPoint, LatLng endPoint, NaviManager.DestType arrivalType, String startName, String endName) {
		if(endPoint == null){
			return;
		}

		if(!QLockScreenTrafficManager.getInstance().isCommuteRoute(startPoint, endPoint)){
			NaviManager.getInstance().clearPassPointsInfo();

			Bundle bundle = new Bundle();

			// 启动Fragment时，采用host.launch，保留最后调用该fragment的fragment类名
			try {
				// getClass() on a null fragment would throw; the exception is only logged, and the
				// bundle then goes out without the key.
				bundle.putString(RoutineResultFragment.LASTFRAGMENTCLASSNAME, fragment.getClass().getName());

			} catch (Exception ex) {
				IOUtils.log(Tag, ex.getMessage());
			}

			IOUtils.log(Tag, "jump");
			if(startPoint!=null){
				// NaviManager takes longitude before latitude, in both setOrigin and
				// setDestination.
				NaviManager.getInstance().setOrigin(startPoint.longitude, startPoint.latitude, startName);
			}

			NaviManager.getInstance().setDestination(endPoint.longitude, endPoint.latitude,arrivalType, endName);

			Host.launch(fragment, "MapPlugin", RoutineResultFragment.class.getName(), bundle);
		} else {
			FlyNavigateFragment.jump(fragment, startPoint, endPoint, arrivalType, startName, endName);
		}
	}

	/**
	 * Pixel sizes are computed here, before any view exists; seeWholeRoutine later replaces
	 * routineHeaderHeight with the measured header height.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources r = getResources();
		titlebarheight = r.getDimensionPixelSize(R.dimen.routine_header_height);
		sideSpace = DisplayUtils.toPixel(5);
		routineHeaderHeight = DisplayUtils.toPixel(130);
	}

	protected boolean isVisible;

	/**
	 * 记录当前是否对用户可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
		} else {
			isVisible = false;
		}
	}

	@Override
	public void onSetMap() {
		super.setupTheme("day");
		BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap();

		getResources().getDimensionPixelSize(R.dimen.guide_info_height);
		getResources().getDimensionPixelSize(R.dimen.navbarheight);

		// 初始化屏幕padding
		map.setScreenPadding(10, 10, 150, 100);

		map.setAutoRestoreMapStateWhenTour(false);
		map.changeStyle("drive", "day");
		IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", "drive", "day"));
		// The refresh interval passed here is 2 * 60 * 1000 = 120000.
		map.setTrafficStateFreq(2 * 60 * 1000);
		map.setTrafficEnabled(false, true);
		map.setNavigate(false);

		MyLocationConfiguration myLocationConfig = map.getMyLocation();
		if(myLocationConfig != null) {
			// Re-applies the map's current my-location configuration with a second argument of 0.
			map.setMyLocation(myLocationConfig, 0);
		}

		UiSettings uiSettings = map.getUiSettings();
		if (uiSettings != null) {
			uiSettings.setOverlookingGesturesEnabled(false);
			uiSettings.setLogoMargin(10, 10, 10, 65);
			uiSettings.setLogoPosition(0);
		}

		map.setMyLocationEnabled(true);
		map.scaleTo(15f, 0);
        map.setCameraOffset(0.5f, 0.5f);
        // 地图初始化方向
        map.changeMapState_North2D(300);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout root = (RelativeLayout)inflater.inflate(R.layout.fragment_routine_pass_point_result, null);
		IOUtils.log(Tag, "onCreateView");
		mContext = getActivity();

		// Binds the navigation map controller to the map view registered under this fragment's
		// mMapViewTag.
		naviMapController = addViewController(NaviMapController.class);
		naviMapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
		naviMapController.setMapViewTag(mMapViewTag);

		View title = root.findViewById(R.id.tint_view);
        ImmersionBar.with(getActivity())
                .statusBarColor(R.color.default_map_margin_color)
                .statusBarDarkFont(true)
                .titleBarMarginTop(title)// 这里指定需要留出状态栏位置的view
                .init();

		tv_start = (TextView) root.findViewById(R.id.tv_qidian);
		tv_start.setOnClickListener(this);

		//终点
		tv_end = (TextView) root.findViewById(R.id.tv_zhongdian);
		tv_end.setOnClickListener(this);

		// 途经点
		rl_pass_points = (RelativeLayout) root.findViewById(R.id.rl_pass_points);

		tv_pass_points = (TextView) root.findViewById(R.id.tv_pass_points);
		rl_pass_points.setOnClickListener(this);

		v_margin = root.findViewById(R.id.v_margin);

		refreshStartEndPoi();

		huhuan = (ImageView) root.findViewById(R.id.iv_huhuan);
		huhuan.setOnClickListener(this);

		btnAddPassPoint = (ImageButton) root.findViewById(R.id.ibtn_add_pass_point);
		btnAddPassPoint.setOnClickListener(this);
		// Turns the persisted route-type setting into the UI id kept in the static
		// currentRouteType.
		currentRouteType = MapUtil.getRouteUIID(SettingManager.getInstance().getInt("routetype", 1));
		showOrHideAddPassPointBtn();
		traffic = (ImageView) root.findViewById(R.id.traffic);
		TrafficController trafficController = addViewController(TrafficController.class);
		trafficController.attachMainView(traffic);

		root.findViewById(R.id.routine_back).setOnClickListener(this);

		ImageView myLocation = (ImageView)root.findViewById(R.id.location);

		locationController = addViewController(LocationController.class);
		locationController.attachMainView(myLocation);

		LinearLayout limitsNumber = (LinearLayout)root.findViewById(R.id.left_limits_number);
		LimitViewController limitViewController = addViewController(LimitViewController.class);
		limitViewController.attachMainView(limitsNumber);

		ll_routine_pass_point = (LinearLayout) root.findViewById(R.id.ll_routine_pass_point);

		routine_panel_failed_container = (RelativeLayout) root.findViewById(R.id.routine_panel_failed_container);
		routine_panel_failed_container.setVisibility(View.GONE);

		iv_no_car_or_walk_result = (ImageView) root.findViewById(R.id.iv_no_car_or_walk_result);
		tv_no_solution_hint = (TextView) root.findViewById(R.id.tv_no_solution_hint);

		routineResultController = addViewController(RoutineResultController.class);
		routine_panel_container = (RelativeLayout) root.findViewById(R.id.routine_panel_container);
		routineResultController.attachMainView(routine_panel_container);

        Point displayPoint;
        // The y offset is 130 dp, plus the status bar height on KitKat and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            displayPoint = new Point(DisplayUtils.toPixel(7), DisplayUtils.toPixel(130));
        } else {
            displayPoint = new Point(DisplayUtils.toPixel(7), DisplayUtils.toPixel(130)
                    + DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()));
        }

		zoom_tool = (LinearLayout)root.findViewById(R.id.zoom_tool);
		// Reuses an existing controller when the view is recreated while the fragment object
		// survives, rather than adding a second one.
		if(zoomController==null){
			zoomController = addViewController(ZoomController.class);
		}
		zoomController.attachMainView(zoom_tool);
		root.findViewById(R.id.routine_refresh).setOnClickListener(this);

		left_bottom_buttons = root.findViewById(R.id.left_bottom_buttons);
		left_bottom_buttons.addOnLayoutChangeListener(this);
        setAddPassPointBtnVisible();

		// When pass points exist, shows their row, hides the spacer and shrinks the labels to
		// leave room.
		if(NaviManager.getInstance().getPassPointsList().size() > 0){
			rl_pass_points.setVisibility(View.VISIBLE);
			v_margin.setVisibility(View.GONE);
			setTextSize12();
		}

		// Repeats the add-button check, this time with an exact count of three; this block sets
		// the button's final visibility.
		if(NaviManager.getInstance().getPassPointsList().size() == 3){
			btnAddPassPoint.setVisibility(View.GONE);
		}else{
			btnAddPassPoint.setVisibility(View.VISIBLE);
		}

		// Paired with the unregister calls in onDestroyView, which use the same tag and listener
		// class names.
		BaseMapManger.getInstance().registerObserver(mMapViewTag, OnMapClickListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag, OnMapLongClickListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag, OnMarkerClickListener.class.getName(), this);

		NaviManager.getInstance().registerObserver(IQRoutingListener.class.getName(), this);

		if (!NaviManager.getInstance().isRoutePlaned()) {
			startPlanRoute();
		}
		else {
			seeWholeRoutine();
		}

		return root;
	}

	/**
	 * Sets the start and end labels to 13 while a pass-point row is shown; the null checks cover
	 * the static fields before any view has been inflated.
	 */
	private void setTextSize12(){
		if(tv_start != null){
			tv_start.setTextSize(13);
		}
		if(tv_end != null){
			tv_end.setTextSize(13);
		}
	}

	/**
	 * Restores the start and end label size to 15 when there are no pass points.
	 */
	private void setTextSize15(){
		if(tv_start != null){
			tv_start.setTextSize(15);
		}
		if(tv_end != null){
			tv_end.setTextSize(15);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//无论怎样切换, 所设置的途经点都不清除
        setAddPassPointBtnVisible();

		if(NaviManager.getInstance().getPassPointsList().size() > 0){
			rl_pass_points.setVisibility(View.VISIBLE);
			v_margin.setVisibility(View.GONE);
			setTextSize12();
		}else{
			setTextSize15();
		}
	}

    /**
     * The add button stays visible below three pass points and is hidden from three upward.
     */
    private void setAddPassPointBtnVisible() {
        if(NaviManager.getInstance().getPassPointsList().size() >= 3){
            btnAddPassPoint.setVisibility(View.GONE);
        }else{
            btnAddPassPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads origin and destination from NaviManager, so reversals and replans show up in the
     * labels, then rebuilds the pass-point row.
     */
    private void refreshStartEndPoi(){
		start_poi = NaviManager.getInstance().getOrigin();
		end_poi = NaviManager.getInstance().getDestination();
		refreshStartPoiTv();
		refreshEndPoiTv();
		setPassPointsContent();
	}

	/**
	 * Opens SearchResultFragment with this class as parent and request code 4; the end and
	 * pass-point handlers use 5 and 6.
	 */
	private void onQidianClicked(){
		String parentFragMentClassName = this.getClass().getName();
		SearchResultFragment.jump(this, parentFragMentClassName, 4);
	}

	private void onZhongdianClicked(){
		String parentFragMentClassName = this.getClass().getName();
		SearchResultFragment.jump(this, parentFragMentClassName, 5);
	}

	private void onAddPassPointsClicked(){
		String parentFragMentClassName = this.getClass().getName();
		SearchResultFragment.jump(this, parentFragMentClassName, 6);
	}

	/**
	 * onResume after onCreateView
	 */
	@Override
	public void onResume() {
		super.onResume();
		ImmersionBar.clearFullScreen(getActivity());
		IOUtils.log(Tag, "onResume");
	}

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            if(msg.what == SEE_WHOLE_ROUTINE){
                seeWholeRoutine();
            }
        }
    };

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.routine_back) {
            onBackClicked();
		}else if(v.getId() == R.id.routine_refresh){
			// Marks the plan as a user refresh so both result callbacks show refresh-specific
			// toasts and then clear the flag.
			isRefreshingRoutine = true;
			startPlanRoute();
		}else if(v.getId() == R.id.tv_qidian){
			addingPassPointsFlag = false;
			onQidianClicked();
		}else if(v.getId() == R.id.tv_zhongdian){
			addingPassPointsFlag = false;
			onZhongdianClicked();
		}else if(v.getId() == R.id.rl_pass_points){
			// 打开途经点对话框后清空缓存的地图点信息
			dealAddPassPointsDlg();
			AddRoutinePassPointsDialog.tempPoiInfo = null;
		}else if(v.getId() == R.id.iv_huhuan){
			onHuhuanClicked();
		}else if(v.getId() == R.id.ibtn_add_pass_point){
			onAddPassPointsClicked();

			// Statistics failures are caught so they cannot break the click.
			try {
				QLockScreenTrafficManager.getInstance().getStatAgent()
						.onEvent(this.getPageTag(), "addpass_click");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Creates the dialog lazily on first use and gives it a back listener that dismisses it. Later
	 * calls reuse the dialog, re-show it and reset its rows when it is hidden, and do nothing
	 * while it is already showing.
	 */
	private void dealAddPassPointsDlg() {
		if(addPassPointDialog != null && !addPassPointDialog.isShowing()){
			addPassPointDialog.show();
			addPassPointDialog.resetPassPointViewItem();
		}

		if( addPassPointDialog == null){
			LogUtils.d("RoutineResultFragment null == addPassPointDialog 2 = " + (addPassPointDialog == null));
			addPassPointDialog = new AddRoutinePassPointsDialog(this, RoutineResultFragment.class.getName());
			addPassPointDialog.show();

			addPassPointDialog.setOnBackListener(new OnBackListener() {
				@Override
				public void onBack() {
					addPassPointDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Asks NaviManager to reverse start and end, then replans; the labels catch up only when
	 * onRoutePlanSuccess calls refreshStartEndPoi.
	 */
	public void onHuhuanClicked(){
	    NaviManager.getInstance().reverseStartEnd();
        startPlanRoute();

        try {
            QLockScreenTrafficManager.getInstance().getStatAgent()
                    .onEvent(this.getPageTag(), "huhuan_click");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    private void refreshStartPoiTv() {
		// A missing POI or empty name blanks the label and leaves its color unchanged; a real name
		// is drawn in white.
		if (start_poi == null || StringUtils.isEmpty(start_poi.name)) {
			tv_start.setText("");
		}
		else {
			tv_start.setText(start_poi.name);
			tv_start.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	private void refreshEndPoiTv() {
		if (end_poi == null || StringUtils.isEmpty(end_poi.name)) {
			tv_end.setText("");
		}
		else{
			tv_end.setText(end_poi.name);
			tv_end.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	private void onRoutineFailClicked(){
	}

    /**
     * Removing the key means a second back press from this instance takes the Host.goback path.
     * Any exception, such as from null arguments, also falls back to Host.goback. The static
     * pass-point flag is cleared in every case.
     */
    private void onBackClicked() {
        try {
            if (getArguments().containsKey(LASTFRAGMENTCLASSNAME)) {
                String lastFragmentClassName = getArguments().getString(LASTFRAGMENTCLASSNAME);
                getArguments().remove(LASTFRAGMENTCLASSNAME);
                Host.popBack(this, lastFragmentClassName, null);
            } else {
                Host.goback(this);
            }
        } catch (Exception ex) {
            Host.goback(this);
        }
        addingPassPointsFlag = false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onDestroyView() {
		// Hides the info window, whose views were inflated from this screen, and drops the map and
		// routing observers so no callbacks reach a destroyed view.
		super.onDestroyView();
		BaseMapManger.getInstance().getMapCtrl().hideInfoWindow();
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag, OnMapClickListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag, OnMapLongClickListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag, OnMarkerClickListener.class.getName(), this);

		NaviManager.getInstance().unregisterObserver(IQRoutingListener.class.getName(), this);
	}

	@Override
	public void onBackKey() {
        onBackClicked();
	}

    @Override
    public void onTrafficUpdated() {}

	@Override
	public synchronized void onRoutePlanSuccess(long timestamp, int occurTime, QHRouteInfo[] routes) {
		routine_panel_failed_container.setVisibility(View.GONE);
		zoom_tool.setVisibility(View.VISIBLE);
		hideRoutineLoading();
		refreshStartEndPoi();
		seeWholeRoutine();
		if (isRefreshingRoutine) {
			if (getActivity() != null) {
				ToastUtils.show(mContext, "已成功刷新路线");
			}
			isRefreshingRoutine = false;
		}
	}

    // 一屏显示完整路线
	private synchronized void seeWholeRoutine(){
        int left = sideSpace;
        int right = sideSpace;

        bottomPanelHeight = routine_panel_container.getHeight();
        routineHeaderHeight = ll_routine_pass_point.getHeight();

        // 上方留出路线栏，防止画线時被遮挡
        int top = DisplayUtils.toPixel(25);
        int bottom = DisplayUtils.toPixel(25);

        QHRouteBound routeBound = NaviManager.getInstance().getRouteBound();
		if(routeBound != null){
			LatLngBounds boundingBox = new LatLngBounds(routeBound.getMaxLat(), routeBound.getMaxLon(),
					routeBound.getMinLat(), routeBound.getMinLon());
            IOUtils.log(Tag, "seeWholeRoutine   " + String.format("left = %d  right = %d bottom = %d   top = %d",left,right,bottom,top));
            BaseMapManger.getInstance().getMapCtrl().moveToBound(boundingBox, left, right, top, bottom, 100);
		}
	}

	/**
	 * Requests planning before showing the dialog; the result comes back asynchronously through
	 * onRoutePlanSuccess or onRoutePlanFail.
	 */
	public void startPlanRoute() {
		NaviManager.getInstance().planRoute();
		showRoutineLoading();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRangeSpeedLimit(int startIdx, int endIdx, int startDist, int endDist, double fromProgress, double toProgress) {

    }

    @Override
    public void onRouteChange(int routeIndex) {

    }

    private boolean hasTransitResult = false;
    private static TextView tv_start;
    private static TextView tv_end;
    private static RelativeLayout rl_pass_points;
    private static TextView tv_pass_points;
    private static View v_margin;
    /**
     * The what code this fragment's handler answers by refitting the route.
     */
    private final int SEE_WHOLE_ROUTINE = 1;
    /**
     * Set by the refresh button and cleared by whichever result callback runs next.
     */
    private boolean isRefreshingRoutine;

	@Override
	public void onRoutePlanFail(int strategy, int errorCode) {
		IOUtils.log(Tag, "onRoutePlanFail");
		if (errorCode==ERROR_SERVER_STREAM_READ_CANCEL) {
			return;
		}
        try{
            hideRoutineLoading();

            if(isRefreshingRoutine) {
                ToastUtils.show(mContext, "路线刷新失败，请重试");
                isRefreshingRoutine = false;
                showFailContent(errorCode);
            }else{
                if(isShowTips){
                    ToastUtils.show(mContext, "路线规划失败，请重试");
                }else{
                    showFailContent(errorCode);
                }
            }
            if(isSelectPoi){
                isShowTips = false;
            }
		}catch (Exception ex){
            ex.printStackTrace();
		}
	}

	/**
	 * Always shows the failure panel and hides the zoom tools, then picks an icon and hint from
	 * the error code. Cancellation codes keep whatever icon and text were there before. Codes not
	 * matched get the refresh icon and a message chosen by network connectivity, and the panel
	 * gets a click listener. The route panel's controller is released in every branch.
	 */
	private void showFailContent(int errorCode) {
		LogUtils.d("RoutineResultFragment arg1 = " + errorCode);
        try {
            routine_panel_failed_container.setVisibility(View.VISIBLE);
            zoom_tool.setVisibility(View.GONE);
            if (errorCode == ERROR_INVALID_WAYPOINT ||
                    errorCode == ERROR_INVALID_END) {
                iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                tv_no_solution_hint.setText("抱歉，没有找到合适路线，请试试其他出行方式");
            } else if (errorCode == ERROR_INVALID_START) {
                iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                tv_no_solution_hint.setText("抱歉，起点错误，建议检查起点");

            } else if (errorCode == ERROR_INVALID_PARAM) {
                iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                tv_no_solution_hint.setText("抱歉，没有找到合适路线，请检查起点、终点是否正确~");
            } else if (errorCode == ERROR_PLAN_CANCELLED ||
                    errorCode == ERROR_SERVER_STREAM_READ_CANCEL) {

            } else if (errorCode == ERROR_PLAN_FAILED) {
                iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
                tv_no_solution_hint.setText("路线规划失败，建议采用其他出行方式~");
            } else {
                iv_no_car_or_walk_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.routine_refresh));

                if (NetworkUtils.isNetworkConnected(mContext)){
                    tv_no_solution_hint.setText("路线规划失败，请稍后重试~");
                }else{
                    tv_no_solution_hint.setText("网络不畅，请稍后重试；点击重新规划~");
                }

                routine_panel_failed_container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRoutineFailClicked();
                    }
                });
            }

			if (routineResultController != null) {
				routineResultController.releaseUI();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
		}
	}

	/**
	 * Bundles the current start and end snapshots and NaviManager's pass points into a
	 * RoutineHistoryItem with type 2 and hands it to HistoryManager.
	 */
	private void saveRoutineHistory(){
		RoutineHistoryItem historyItem = new RoutineHistoryItem();
		historyItem.qidian = start_poi;
		historyItem.zhongdian = end_poi;
		historyItem.passPoiInfo = NaviManager.getInstance().getPassPointsPoiInfoList();
		historyItem.type = 2;
		HistoryManager.getHistoryManager().saveRoutineHistory(historyItem);
	}

	/**
	 * Returns the screen to its normal result layout: traffic button, bottom buttons, zoom tools
	 * and route panel visible, and the failure panel hidden.
	 */
	private void setRoutineCarView(){
		traffic.setVisibility(View.VISIBLE);
		left_bottom_buttons.setVisibility(View.VISIBLE);
		zoom_tool.setVisibility(View.VISIBLE);
		routine_panel_container.setVisibility(View.VISIBLE);
		routine_panel_failed_container.setVisibility(View.GONE);
	}

	private RoutineLoadingDialog routineLoadingDialog;
	public void showRoutineLoading() {
		showRoutineLoading(null);
	}

	public void showRoutineLoading(OnCancelListener onCancelListener) {
		// When the dialog is already showing, only its animation restarts, so repeated plans never
		// stack dialogs.
		if (routineLoadingDialog != null && routineLoadingDialog.isShowing()) {
			routineLoadingDialog.startAnim();
			return;
		}
		if (routineLoadingDialog == null) {
			routineLoadingDialog = new RoutineLoadingDialog(getActivity());
		}
		// Both branches make the dialog non-cancelable; a cancel listener is attached only when
		// one is given.
		if(onCancelListener == null) {
			routineLoadingDialog.setCancelable(false);
			routineLoadingDialog.setCanceledOnTouchOutside(false);
		}
		else {
			routineLoadingDialog.setCancelable(false);
			routineLoadingDialog.setCanceledOnTouchOutside(false);
			routineLoadingDialog.setOnCancelListener(onCancelListener);
		}
		routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes back and search so they close the dialog instead of reaching the rest
				// of the app; other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
					//只接收返回键和搜索键事件
					dismiss();
					return true;
				}
				return false;
			}
		});
		routineLoadingDialog.show();
		routineLoadingDialog.startAnim();

	}

	/**
	 * Runs only from the dialog's key listener, which exists only after the dialog has been
	 * created.
	 */
	private void dismiss() {
		routineLoadingDialog.dismiss();
	}

	public void hideRoutineLoading(){
		if(routineLoadingDialog != null) {
			// Leaves the dialog alone once the activity is gone or finishing, so the window of a
			// finishing activity is not touched.
			if (getActivity() != null && !getActivity().isFinishing()) {
				routineLoadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Ignores layout passes that keep the same left and top edges.
		if (left == oldLeft && top == oldTop) {
			return;
		}
		if (v.getId() == R.id.routine_info_panel) {
		} else if (v.getId() == R.id.left_bottom_buttons) {
		}
	}


	 @Override
	 public void onPause() {
		 super.onPause();
		 this.setUserVisibleHint(false);
	 }

	/**
	 * Anchors a two-action info window at the given point. "Add pass point" and "OK" each check
	 * the network first and replan after changing NaviManager.
	 */
	public void showInfowindowWithPoi(final LatLng mUserClickGeo, final String poiName) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates against a throwaway LinearLayout with attach set to false, so layout params
		// resolve without adding the view anywhere.
		View infoWindow = inflater.inflate(R.layout.infowindow_select, new LinearLayout(mContext), false);
		TextView tvPoiName = (TextView) infoWindow.findViewById(R.id.tv_setting);
		tvPoiName.setText(poiName);

        // An empty click listener makes the window body clickable.
        infoWindow.findViewById(R.id.ll_infowindow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

		TextView tvAddPassPoints = (TextView) infoWindow.findViewById(R.id.tv_add_pass_points);
		tvAddPassPoints.setVisibility(View.VISIBLE);

		tvAddPassPoints.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!NetworkUtils.isNetworkAvailable(mContext)){
					ToastUtils.show(mContext, getString(R.string.network_failure));
					return;
				}

				// Caps pass points at three; at the cap it shows a toast, closes the window and
				// changes nothing.
				if(NaviManager.getInstance().getPassPointsPoiInfoList().size() >= 3){
					ToastUtils.show(mContext, "最多设置3个途经点");
					BaseMapManger.getInstance().getMapCtrl().hideInfoWindow();
					return;
				}

				BaseMapManger.getInstance().getMapCtrl().hideInfoWindow();
				// PoiInfo holds latitude in y and longitude in x.
				SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
				poiInfo.y = mUserClickGeo.latitude;
				poiInfo.x = mUserClickGeo.longitude;
				poiInfo.name = poiName;
				NaviManager.getInstance().addPassPointsPoiInfo(poiInfo);
				startPlanRoute();

			}
		});

		TextView tvOk = (TextView) infoWindow.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!NetworkUtils.isNetworkAvailable(mContext)){
					ToastUtils.show(mContext, getString(R.string.network_failure));
					return;
				}

				BaseMapManger.getInstance().getMapCtrl().hideInfoWindow();
				// Replaces the destination with the tapped point, using DestType.typeNone and the
				// shown name.
				NaviManager.getInstance().setDestination(mUserClickGeo.longitude, mUserClickGeo.latitude,NaviManager.DestType.typeNone, poiName);
                startPlanRoute();
			}

		});

		// Offsets of -120 dp and -60 dp are handed to InfoWindow with the anchor point.
		int infoWidthValue = -DisplayUtils.toPixel(120);
		int infoHeightValue = -DisplayUtils.toPixel(60);
		InfoWindow infoObj = new InfoWindow(infoWindow, mUserClickGeo, infoWidthValue, infoHeightValue);
		BaseMapManger.getInstance().getMapCtrl().showInfoWindow(infoObj);
		// Switches my-location mode to NORMAL before moving the camera onto the point over 300.
		BaseMapManger.getInstance().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
		BaseMapManger.getInstance().getMapCtrl().moveTo(mUserClickGeo.longitude, mUserClickGeo.latitude, 300);
	}

	/**
	 * With no pass points, hides the row, enlarges the labels and shows the spacer. A single name
	 * is shown on its own. Several names get the count, then "地：", then the names joined by "、";
	 * for ["A","B"] the text is "2地：A、B". Emptiness is read from getPassPointsPoiInfoList and the
	 * text from getPointsNameList.
	 */
	public void setPassPointsContent(){
		if(NaviManager.getInstance().getPassPointsPoiInfoList().size() == 0){
            if(rl_pass_points != null){
                rl_pass_points.setVisibility(View.GONE);
            }
			setTextSize15();

            if(v_margin != null){
			    v_margin.setVisibility(View.VISIBLE);
			}

		}else{
			setTextSize12();
			StringBuilder stringBuilder = new StringBuilder(128);
			if(NaviManager.getInstance().getPointsNameList().size() == 1){
				stringBuilder.append(NaviManager.getInstance().getPointsNameList().get(0));
			}else{
				stringBuilder.append(NaviManager.getInstance().getPointsNameList().size() +"地：");
				for(int i = 0; i<NaviManager.getInstance().getPointsNameList().size(); i++){
					stringBuilder.append(NaviManager.getInstance().getPointsNameList().get(i));
					if(i<NaviManager.getInstance().getPointsNameList().size()-1){
						stringBuilder.append("、");
					}
				}
			}
            if(rl_pass_points != null){
			    rl_pass_points.setVisibility(View.VISIBLE);
			    tv_pass_points.setText(stringBuilder.toString());
			}

            if(v_margin != null){
			    v_margin.setVisibility(View.GONE);
			}
			setAddPassPointBtnVisible();
		}
	}

    /**
     * 判断是否需要显示添加途经点的按钮
     */
    private void showOrHideAddPassPointBtn() {
        if(NaviManager.getInstance().getPassPointsList().size() >= 3){
            btnAddPassPoint.setVisibility(View.GONE);
        }else{
            btnAddPassPoint.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public String getPageTag() {
		return "route_result";
	}

    @Override
    public void onMapClick(LatLng latLng) {
        BaseMapManger.getInstance().getMapCtrl().hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Strips newlines from the POI name so it fits the single info-window label.
        if (isSelectPoi) {
            MapPoi objPoi = mapPoi;
            LatLng ptPoi = objPoi.getPosition();// POI点的经纬度
            String poiName = objPoi.getName().replace("\n", "");// POI名称
            showInfowindowWithPoi(ptPoi, poiName);
        }
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (isSelectPoi) {
            getGeocoderInfo(latLng);
        }
    }

	/**
	 * Reverse-geocodes on a new thread to keep the network call off the UI thread. The geo
	 * signature is initialized before the query. A result code of 0 fills an AddressInfo, taking
	 * the first POI as the neighbour; otherwise null is sent. The message uses what 1001, which
	 * mHandler's switch handles.
	 */
	protected void getGeocoderInfo(final LatLng latLng) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(null);
				AddressInfo addrInfo = null;
				MapUtil.initGeoSignature(mContext.getApplicationContext());
				RegeocodeResult geoResult = geocoder.getResultFromLocation(latLng.latitude, latLng.longitude);
				if (geoResult.code == 0) {
					QHAddress addressDetail = geoResult.getAddressDetail();
					String poiAddress = addressDetail.getFormatedAddress();
					String poiLocation = addressDetail.getFormatedLocation();
					addrInfo = new AddressInfo();
					addrInfo.poi_address = poiAddress;
					addrInfo.poi_location = poiLocation;
					addrInfo.latLng = latLng;
					if (geoResult.getPois() != null && !geoResult.getPois().isEmpty()) {
						addrInfo.poi_neibour = geoResult.getPois().get(0);
					}
				}
				Message mes = Message.obtain();
				mes.what = 1001;
				mes.obj = addrInfo;
				mHandler.sendMessage(mes);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler geoUiHandler = new Handler() {
		@Override
		public void handleMessage(Message mes) {
			try {
				addressInfo = (AddressInfo) mes.obj;
				if (addressInfo == null) {
					return;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};


	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1001:
					try {
						AddressInfo addressInfo = (AddressInfo) msg.obj;

						if (addressInfo != null) {
							if (!TextUtils.isEmpty(addressInfo.poi_location)) {
								showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_location);
							} else if (addressInfo.poi_neibour != null) {
								if (!TextUtils.isEmpty(addressInfo.poi_neibour.name))
									showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_neibour.name);
								else
									ToastUtils.show(mContext, "此位置无法导航过去哦~");
							} else if (!TextUtils.isEmpty(addressInfo.poi_address)) {
								showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_address);
							} else {
								ToastUtils.show(mContext, "此位置无法导航过去哦~");
							}
						} else {
							ToastUtils.show(mContext, "此位置无法导航过去哦~");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
			}
		}
	};

    @Override
    public boolean onDtiPointClick(double dtiLng, double dtiLat, int gridId, int actRotate, int screenX, int screenY) {
        return false;
    }

}
