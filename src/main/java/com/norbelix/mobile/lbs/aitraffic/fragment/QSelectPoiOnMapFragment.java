/*
 * Lets the user pick a place by panning the map under a fixed anchor view, or by choosing a
 * text-search result, and then saves it as home, office, parking spot, route origin, destination
 * or pass point. Each finished camera move posts message 0 to mHandler, which projects the anchor
 * onto the map, stores a placeholder poiOnMap and queues a request on the worker thread. The
 * worker thread is given uiHandler, which later replaces poiOnMap with the resolved address. Typed
 * text is debounced through mHandler into mSearch, and onSearchResult fills the result list. The
 * confirm button runs haveChooseAddr, which acts according to addr_type.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.GeocoderThread;
import com.norbelix.mobile.lbs.aitraffic.utils.SysBarUtils;
import com.norbelix.mobile.lbs.base.adapter.SearchSimpleResultAdapter;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.util.List;

/**
 * 选择poi地址 主要用做在地图设置选址(home公司，路线终点途经点等设置)
 * <p>
 * 改变地图中下方地址显示
 */
public class QSelectPoiOnMapFragment extends MapFragment
        implements View.OnClickListener, IQHLocationListener, Search.SearchListener {
    /**
     * Address-type codes passed in the "addr_set" argument. They pick the confirm label in
     * initView and the branch in haveChooseAddr; HOME_ADDR and OFFICE_ADDR also pick the saved
     * place that onSetMap centres on.
     */
    public static final int DEST_ADDR = 5;
    public static final int HOME_ADDR = 1;
    public static final int OFFICE_ADDR = 2;
    public static final int ORIGIN_ADDR = 4;
    public static final int PARKING_ADDR = 3;
    public static final int PASSPOINT_ADDR = 6;
    /**
     * TYPE_LONG_CLICK tags the worker request as arg1; TYPE_MAP_POI and TYPE_POI_DEFAULT pick the
     * text layout in getPoiDetail.
     */
    public static final int TYPE_LONG_CLICK = 1;
    public static final int TYPE_MAP_POI = 2;
    public static final int TYPE_POI_DEFAULT = 3;
    public static final int TYPE_POI_PARKING = 4;
    public static final int TYPE_SCREEN_LATLNG = 0;
    public static String Tag = "QSelectPoiOnMapFragment";
    /**
     * Scan span handed to the idle location option in initLocation.
     */
    private static final int mScanSpanIdle = 10000;
    /**
     * View whose on-screen position is projected to the map coordinate being picked.
     */
    private View anchor;
    /**
     * Last fix from onReceiveLocation, updated in place; used by the locate button and as a start
     * point in onSetMap.
     */
    LatLng loc_latlng;
    ListView lv_search_result;
    private Marker mCompanyMarker;
    private Marker mHomeMarker;
    private QHLocationManager mLocationClient;
    /**
     * Current pick: x holds longitude and y latitude. mHandler replaces it with a placeholder,
     * uiHandler replaces it with the resolved address, and a search-item click overwrites its
     * fields; haveChooseAddr reads it.
     */
    private PoiInfo poiOnMap = new PoiInfo();
    private Search mSearch;
    private QHLocationClientOption locationOptionIdle;
    EditText search_topbar_input;
    ImageView iv_location;
    SearchHistoryItem move_item;
    TextView poi_address;
    TextView poi_neibour;
    RelativeLayout qhmap_layout;
    int addr_type = 0; //1 home; 2 company; 3 parking
    /**
     * City name from the last fix; it is given to mSearch only when longer than one character.
     */
    String loc_city = "";
    private GeocoderThread handlerThread;
    boolean is_task_auto = false;
    /**
     * Posts onto the worker thread's looper, with handlerThread itself as the message callback.
     */
    private Handler workHandler;

    /**
     * 跳转设置地址页面 直接加载地图
     **/
    public static void jump(Activity from, int addr_type, boolean is_task_auto) {
        // Only this overload sets auto_back, so after confirm haveChooseAddr also closes the page.
        // It also launches through QTrafficActivity instead of the fragment host.
        Bundle args = new Bundle();
        try {
            args.putInt("addr_set", addr_type);
            args.putBoolean("task_auto", is_task_auto);
            args.putBoolean("auto_back", true);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(from, QTrafficActivity.class, "MapPlugin", QSelectPoiOnMapFragment.class.getName(), args);
    }

    /**
     * 跳转途经点 设置 需要提供attachName 用于标示是哪个组件
     **/
    public static void jump(BaseFragment from, int addr_type, String attachName, boolean is_task_auto) {
        // KEY_PASS_NAME makes haveChooseAddr update the named pass point instead of appending a
        // new one.
        Bundle args = new Bundle();
        try {
            args.putInt("addr_set", addr_type);
            args.putBoolean("task_auto", is_task_auto);
            args.putString("KEY_PASS_NAME", attachName);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(from, "MapPlugin", QSelectPoiOnMapFragment.class.getName(), args);
    }

    /**
     * 跳转设置地址页面 直接加载地图
     **/
    public static void jump(BaseFragment from, int addr_type, boolean is_task_auto) {
        Bundle args = new Bundle();
        try {
            args.putInt("addr_set", addr_type);
            args.putBoolean("task_auto", is_task_auto);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(from, "MapPlugin", QSelectPoiOnMapFragment.class.getName(), args);
    }

    public static void jump(BaseFragment from, int addr_type, double lat, double lon) {
        // Forces task_auto to true; enter_lat and enter_lon override every other start point in
        // onSetMap.
        Bundle args = new Bundle();
        try {
            args.putInt("addr_set", addr_type);
            args.putBoolean("task_auto", true);
            args.putDouble("enter_lat", lat);
            args.putDouble("enter_lon", lon);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(from, "MapPlugin", QSelectPoiOnMapFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        this.addr_type = args.getInt("addr_set", 0);
        this.is_task_auto = args.getBoolean("task_auto", false);
        IOUtils.log(Tag, "addr_set  " + this.addr_type + "  is_task_auto: " + is_task_auto);
        // A saved home or office item becomes move_item so that onSetMap opens on the current
        // saved place; for other types move_item stays null.
        if (this.addr_type == QSelectPoiOnMapFragment.HOME_ADDR) {
            this.move_item = QLockScreenTrafficManager.getInstance().getHome();
        } else if (this.addr_type == QSelectPoiOnMapFragment.OFFICE_ADDR) {
            this.move_item = QLockScreenTrafficManager.getInstance().getCompany();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLocation requests a fix only while no client exists, so later resumes do not ask
        // again.
        initLocation();
        SysBarUtils.showStatusUIMenu(getActivity());
        try {
            // Resolves the anchor once after 500 ms, so an address shows without waiting for a
            // camera move.
            this.mHandler.sendEmptyMessageDelayed(0, 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
        SearchHistoryItem homeitem = QLockScreenTrafficManager.getInstance().getHome();
        SearchHistoryItem companyItem = QLockScreenTrafficManager.getInstance().getCompany();

        // Markers are added on every resume and removed in onPause, so they do not pile up across
        // resumes.
        if (homeitem != null) {
            mHomeMarker = mapView.addMarker(homeitem.lon, homeitem.lat, R.drawable.ic_home_icon);
        }

        if (companyItem != null) {
            mCompanyMarker = mapView.addMarker(companyItem.lon, companyItem.lat, R.drawable.ic_office_icon);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Nulling the fields makes haveChooseAddr and the next onResume create fresh markers.
        if (mHomeMarker != null) {
            mHomeMarker.remove();
            mHomeMarker = null;
        }

        if (mCompanyMarker != null) {
            mCompanyMarker.remove();
            mCompanyMarker = null;
        }

        if (mLocationClient != null) {
            // Stops callbacks but keeps mLocationClient non-null, so initLocation will not request
            // again.
            mLocationClient.removeUpdates(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_poi_on_map_select, null);

        View tint_view = rootView.findViewById(R.id.tint_view);
        // Transparent status bar on API 23 and later, otherwise a solid colour; tint_view is
        // pushed below the bar.
        ImmersionBar.with(this.getActivity()).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color).statusBarDarkFont(true).titleBarMarginTop(tint_view).barAlpha(0.5f).init();

        this.initView(rootView);

        // Makes onCameraChangeFinish run for the "qmapview_main" map; the matching unregister is
        // in onDestroyView.
        BaseMapManger.getInstance().registerObserver("qmapview_main", MapCtrl.OnCameraChangeListener.class.getName(), this);
        return rootView;
    }

    protected void initView(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(this);
        this.qhmap_layout = (RelativeLayout) rootView.findViewById(R.id.rl_map);
        this.poi_address = (TextView) rootView.findViewById(R.id.poi_address);
        this.poi_neibour = (TextView) rootView.findViewById(R.id.poi_neibour);
        this.tv_confirm = (TextView) rootView.findViewById(R.id.tv_confirm);

        Bundle extra = getArguments();
        this.addr_type = extra.getInt("addr_set");
        // Types not listed keep the layout's own confirm text.
        if (addr_type == QSelectPoiOnMapFragment.HOME_ADDR) {
            this.tv_confirm.setText("设为家");
        } else if (addr_type == QSelectPoiOnMapFragment.OFFICE_ADDR) {
            this.tv_confirm.setText("设为公司");
        } else if (addr_type == QSelectPoiOnMapFragment.PARKING_ADDR) {
            this.tv_confirm.setText("设为停车点");
        } else if (addr_type == QSelectPoiOnMapFragment.ORIGIN_ADDR) {
            this.tv_confirm.setText("设为起点");
        } else if (addr_type == QSelectPoiOnMapFragment.DEST_ADDR) {
            this.tv_confirm.setText("设为终点");
        } else if (addr_type == QSelectPoiOnMapFragment.PASSPOINT_ADDR) {
            this.tv_confirm.setText("设为途径点");
        }
        this.tv_confirm.setOnClickListener(this);

        this.anchor = rootView.findViewById(R.id.anchor);
        this.search_topbar_input = (EditText) rootView.findViewById(R.id.search_topbar_input);
        this.iv_location = (ImageView) rootView.findViewById(R.id.iv_location);
        this.iv_location.setOnClickListener(this);

        this.lv_search_result = (ListView) rootView.findViewById(R.id.lv_search_result);
        // Copies the result into poiOnMap and moves the map there, then schedules message 0. That
        // message re-reads the anchor, so the search name is soon replaced by the placeholder and
        // then by the resolved address.
        lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SearchResult.PoiInfo item = searchResultList.get(position);
                    if (item != null) {
                        poiOnMap.x = item.x;
                        poiOnMap.y = item.y;
                        poiOnMap.name = item.name;
                        poiOnMap.district = item.district;
                        BaseMapManger.getInstance().getMap("qmapview_main").locateTo(poiOnMap.x, poiOnMap.y);

                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(0, 500L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the item is null or the copy threw, so the list and keyboard
                // always close after a tap.
                lv_search_result.setVisibility(View.INVISIBLE);
                hideKeyboard(lv_search_result);
            }
        });
        this.initEditext();

        RelativeLayout rl_left_choose = rootView.findViewById(R.id.rl_left_choose);
        rl_left_choose.setOnClickListener(this);


        // Results come back through this fragment's SearchListener methods; only onSearchResult
        // acts on them.
        this.mSearch = new Search(this.getContext(), this);

        // The thread must be started before getLooper can supply a looper for workHandler;
        // uiHandler is passed in for replies.
        this.handlerThread = new GeocoderThread("360-longclick-dealer", this.uiHandler, this.getContext());
        this.handlerThread.start();
        this.workHandler = new Handler(this.handlerThread.getLooper(), this.handlerThread);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseMapManger.getInstance().unregisterObserver("qmapview_main",
                MapCtrl.OnCameraChangeListener.class.getName(), this);
        // Stops the worker looper, so pending requests are dropped once the view is gone.
        this.handlerThread.quit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            Host.goback(this);
        } else if (id == R.id.tv_confirm) {
            haveChooseAddr();
        } else if (id == R.id.iv_location) {
            // Prefers this page's own fix and falls back to the latest global location; with
            // neither, the map does not move. locateTo takes longitude first.
            LatLng latLng = this.loc_latlng;

            if (latLng == null) {
                QHLocation myLtLocation = LocationManager.getInstance().getLatestLocation();
                if (myLtLocation != null) {
                    latLng = new LatLng(myLtLocation.getLatitude(), myLtLocation.getLongitude());
                }
            }

            if (latLng != null) {
                BaseMapManger.getInstance().getMap("qmapview_main").locateTo(latLng.longitude, latLng.latitude);
            }

        } else if (id == R.id.rl_left_choose) {
            // Tapping the left area focuses the search field and opens the keyboard.
            search_topbar_input.setFocusable(true);
            search_topbar_input.setFocusable(true);
            search_topbar_input.setFocusableInTouchMode(true);
            search_topbar_input.requestFocus();
            showSoftKeyboard(search_topbar_input);
        }
    }

    void haveChooseAddr() {
        // Builds the saved item from poiOnMap; the name stays null when poiOnMap has none, and the
        // save is then refused.
        SearchHistoryItem addr = new SearchHistoryItem();

        if (this.poiOnMap != null && this.poiOnMap.name != null) {
            addr.name = this.poiOnMap.name;
        }

        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();

        String tip = "设置失败";

        // placeholder texts shown while no real address is known cannot be saved
        if (addr.name != null && !addr.name.equals(NO_NETWORK) && !addr.name.equals(NO_POINTDATA) && !addr.name.equals(GETING_DATA) && !addr.name.equals(POINT_SELECT)) {
            // Latitude comes from y and longitude from x, matching how poiOnMap is filled.
            addr.lat = this.poiOnMap.y;
            addr.lon = this.poiOnMap.x;
            addr.city = this.poiOnMap.district;
            tip = "成功设置";

            SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
            poiInfo.x = this.poiOnMap.x;
            poiInfo.y = this.poiOnMap.y;
            poiInfo.name = this.poiOnMap.name;

            // Home and office broadcast the type, store the item through QLockScreenTrafficManager
            // and move or add the matching marker. addMarker takes longitude first, while
            // setPosition takes latitude first.
            if (this.addr_type == QSelectPoiOnMapFragment.HOME_ADDR) {
                sendFinishSetAddr(1, is_task_auto);
                QLockScreenTrafficManager.getInstance().setHome(addr);
                if (mHomeMarker == null) {
                    mHomeMarker = mapView.addMarker(addr.lon, addr.lat, R.drawable.ic_home_icon);
                } else {
                    mHomeMarker.setPosition(addr.lat, addr.lon);
                    mHomeMarker.update();
                }
                tip = tip + "家的位置";

            } else if (this.addr_type == QSelectPoiOnMapFragment.OFFICE_ADDR) {
                sendFinishSetAddr(2, is_task_auto);
                QLockScreenTrafficManager.getInstance().setCompany(addr);
                if (mCompanyMarker == null) {
                    mCompanyMarker = mapView.addMarker(addr.lon, addr.lat, R.drawable.ic_office_icon);
                } else {
                    mCompanyMarker.setPosition(addr.lat, addr.lon);
                    mCompanyMarker.update();
                }
                tip = tip + "公司位置";

            } else if (this.addr_type == QSelectPoiOnMapFragment.PARKING_ADDR) {
                // Parking only broadcasts type 3; nothing is stored here.
                sendFinishSetAddr(3, is_task_auto);
                tip = tip + "停车位置";

            } else if (this.addr_type == QSelectPoiOnMapFragment.ORIGIN_ADDR) {
                // Origin, destination and pass point are applied only when NaviManager reports no
                // duplicate, then open the route page. These branches add no suffix, so the toast
                // shows only the success text and the name.
                if (!NaviManager.getInstance().startDuplicate(poiInfo)) {
                    NaviManager.getInstance().setOrigin(this.poiOnMap.x, this.poiOnMap.y, this.poiOnMap.name);
                    RoutineResultFragment.jump(this);
                }
            } else if (this.addr_type == QSelectPoiOnMapFragment.DEST_ADDR) {
                if (!NaviManager.getInstance().endDuplicate(poiInfo)) {
                    NaviManager.getInstance().setDestination(this.poiOnMap.x, this.poiOnMap.y, NaviManager.DestType.typeNone, this.poiOnMap.name);
                    RoutineResultFragment.jump(this);
                }
            } else if (this.addr_type == QSelectPoiOnMapFragment.PASSPOINT_ADDR) {
                if (!NaviManager.getInstance().passPointsDuplicate(poiInfo)) {
                    // A pass-point name from the launch arguments means an existing point is
                    // replaced; without it the point is appended.
                    Bundle args = getArguments();
                    if (args != null && args.containsKey("KEY_PASS_NAME")) {
                        String pointName = args.getString("KEY_PASS_NAME");
                        //找到途经点 设置
                        NaviManager.getInstance().updatePassPointsPoiInfo(pointName, poiInfo);
                    } else {
                        NaviManager.getInstance().addPassPointsPoiInfo(poiInfo);
                    }


                    RoutineResultFragment.jump(this);
                }
            }

            tip = tip + " " + addr.name;
            Toast.makeText(this.getContext(), tip, Toast.LENGTH_LONG).show();
        } else {
            tip = "设置失败";
            Toast.makeText(this.getContext(), tip, Toast.LENGTH_LONG).show();
        }

        // auto_back is set only by the Activity jump, and it closes the page even after a failed
        // save.
        Bundle args = getArguments();
        boolean back = false;
        if (args != null && args.containsKey("auto_back")) {
            back = args.getBoolean("auto_back");
        }
        if (back) {
            Host.goback(QSelectPoiOnMapFragment.this);
        }
    }

    /**
     * Hides the keyboard through the given view's window token; a null service is ignored.
     */
    void hideKeyboard(View et) {
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }


    /**
     * A null view returns at once; any exception from the input service is printed and ignored.
     */
    void showSoftKeyboard(View et) {
        IOUtils.log(Tag, "showSoftKeyboard");
        if (et == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void initEditext() {
        // Each text change goes to getEdittextInput. Tapping the field re-runs it as well, so a
        // tap searches the current text again.
        search_topbar_input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                getEdittextInput(editable);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        search_topbar_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = search_topbar_input.getText();
                getEdittextInput(editable);
            }
        });
    }

    void getEdittextInput(Editable editable) {
        if (editable == null) {
            return;
        }
        // Debounce: a pending search is dropped before the new one is queued 100 ms ahead. Typing
        // "a" then "ab" within 100 ms searches only "ab". Empty text hides the list and sends
        // nothing.
        mHandler.removeMessages(ACTION_SEARCH_SUG);
        String city_name = editable + "";
        Log.d(Tag, city_name);
        if (city_name.equals("")) {
            lv_search_result.setVisibility(View.INVISIBLE);
        } else {
            Message message = Message.obtain();
            message.what = ACTION_SEARCH_SUG;
            message.obj = city_name;
            mHandler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Maps AddressInfo.code to display text: null or 2 gives the NO_NETWORK parameter, and 1 gives
     * NO_POINTDATA. For 0, TYPE_MAP_POI formats poi_location, else the neighbour name, else
     * poi_address, and TYPE_POI_DEFAULT returns poi_address raw. Any other code or type falls
     * through to NO_NETWORK. The parameters, not the fields of the same names, are returned.
     */
    public String getPoiDetail(AddressInfo info, int detailType, String NO_NETWORK, String NO_POINTDATA, String format) {
        if (info == null) {
            return NO_NETWORK;
        }
        if (info.code == 2) {
            return NO_NETWORK;
        }

        if (info.code == 1) {
            return NO_POINTDATA;
        }

        if (info.code == 0) {
            if (detailType == QSelectPoiOnMapFragment.TYPE_MAP_POI) {
                if (!TextUtils.isEmpty(info.poi_location)) {
                    return String.format(format, info.poi_location);
                }

                if (info.poi_neibour != null) {
                    return String.format(format, info.poi_neibour.name);
                }

                return String.format(format, info.poi_address);
            } else if (detailType == QSelectPoiOnMapFragment.TYPE_POI_DEFAULT) {
                return info.poi_address;
            }
        }


        return NO_NETWORK;
    }

    @Override
    public void onSearchResult(SearchResult result) {
        // The list is stored before the check. Results are shown only when non-empty and when
        // their keyword still equals the field text; for example, a result for "ab" that arrives
        // after the user typed "abc" is hidden.
        String keyword = String.valueOf(search_topbar_input.getText());
        this.searchResultList = result.getList();
        if (searchResultList.size() < 1 || !keyword.equals(result.getKeyword())) {
            lv_search_result.setVisibility(View.INVISIBLE);
        } else {
            // The adapter wraps the same list that item clicks index by position.
            SearchSimpleResultAdapter adapter = new SearchSimpleResultAdapter(getContext(), R.layout.search_result_item, searchResultList);
            lv_search_result.setAdapter(adapter);
            lv_search_result.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The remaining search callbacks are required by the listener but do nothing here.
     */
    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AddressInfo addr = (AddressInfo) msg.obj;
            if (addr == null) {
                return;
            }

            if (msg.arg1 == 1) {
                PoiInfo addrinfo = new PoiInfo();
                addrinfo.x = addr.latLng.longitude;
                addrinfo.y = addr.latLng.latitude;
                addrinfo.address = addr.poi_address;
                addrinfo.name = addr.poi_address;
                try {
                    addrinfo.adminCode = Integer.valueOf(addr.adminCode);
                } catch (Exception e) {
                }

                QSelectPoiOnMapFragment.this.poiOnMap = addrinfo;

                if (QSelectPoiOnMapFragment.this.poi_neibour != null) {
                    QSelectPoiOnMapFragment.this.poi_neibour.setText(addrinfo.name);
                }
                if (QSelectPoiOnMapFragment.this.poi_address != null) {
                    // The name becomes the getPoiDetail text. The strings passed equal NO_NETWORK
                    // and NO_POINTDATA, so a failed lookup leaves a name that haveChooseAddr
                    // refuses. If poi_address is null, the name stays the raw address.
                    String detail = getPoiDetail(addr, QSelectPoiOnMapFragment.TYPE_MAP_POI, "网络不稳，请稍候重试。", "获取不到数据", "%s");
                    QSelectPoiOnMapFragment.this.poi_address.setText(detail);
                    QSelectPoiOnMapFragment.this.poiOnMap.name = detail;
                    QSelectPoiOnMapFragment.this.poiOnMap.address = addr.poi_address;
                }

            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap();
                if (map != null) {
                    // Clears other queued what-0 messages, so a burst of camera events is handled
                    // once.
                    QSelectPoiOnMapFragment.this.mHandler.removeMessages(0);
                    // getX and getY are relative to the anchor's parent and are used as the screen
                    // point to project.
                    Point anchor = new Point((int) QSelectPoiOnMapFragment.this.anchor.getX(), (int) QSelectPoiOnMapFragment.this.anchor.getY());
                    LatLng point = map.projectScreen2Map(anchor);
                    if (QSelectPoiOnMapFragment.this.poi_address != null && point != null) {
                        // Until the reply arrives, the pick is named POINT_SELECT, which
                        // haveChooseAddr refuses.
                        QSelectPoiOnMapFragment.this.poi_address.setText(QSelectPoiOnMapFragment.this.POINT_SELECT);
                        PoiInfo attach = new PoiInfo();
                        attach.name = QSelectPoiOnMapFragment.this.POINT_SELECT;
                        attach.x = point.longitude;
                        attach.y = point.latitude;
                        QSelectPoiOnMapFragment.this.poiOnMap = attach;
                    }

                    if (QSelectPoiOnMapFragment.this.poi_neibour != null) {
                        QSelectPoiOnMapFragment.this.poi_neibour.setText(QSelectPoiOnMapFragment.this.GETING_DATA);
                    }

                    //获取地址详细开始
                    Message msg1 = Message.obtain();
                    msg1.arg1 = TYPE_LONG_CLICK;
                    msg1.what = 1;
                    msg1.obj = point;
                    if (QSelectPoiOnMapFragment.this.workHandler != null) {
                        // Earlier requests are cleared so that only the latest camera position is
                        // resolved; the point is sent even when projection returned null.
                        QSelectPoiOnMapFragment.this.workHandler.removeCallbacksAndMessages(null);
                        QSelectPoiOnMapFragment.this.workHandler.sendMessage(msg1);
                    }
                }
            } else if (msg.what == ACTION_SEARCH_SUG) {
                try {
                    String keyword = (String) msg.obj;
                    if (!TextUtils.isEmpty(keyword)) {
                        // The city filter is set only for names longer than one character;
                        // otherwise mSearch keeps its previous city.
                        if (loc_city != null && loc_city.length() > 1) {
                            Log.e(Tag, loc_city);
                            mSearch.setCityName(loc_city);
                        }
                        mSearch.search(keyword);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Distinct from message 0, so the debounce removal in getEdittextInput never cancels anchor
     * resolution.
     */
    public static final int ACTION_SEARCH_SUG = 100;

    TextView tv_confirm;

    /**
     * Placeholder texts shown in the panel; haveChooseAddr compares names against them, and the
     * same strings are passed to getPoiDetail.
     */
    private final String NO_NETWORK = "网络不稳，请稍候重试。";
    private final String NO_POINTDATA = "获取不到数据";
    private final String POINT_SELECT = "地图选点";
    private final String GETING_DATA = "正在获取数据...";

    /**
     * Assigned in onSearchResult and indexed by the item click listener.
     */
    List<SearchResult.PoiInfo> searchResultList;

    public void initLocation() {
        // One single-fix request with these options, without GPS satellites and with address and
        // offline location enabled; callbacks run on the main looper. onLocationError re-sends the
        // same options.
        if (this.mLocationClient == null) {
            this.locationOptionIdle = new QHLocationClientOption();
            this.locationOptionIdle.setMinDistance(0.0f);
            this.locationOptionIdle.setGpsSatellitesEnable(false);
            this.locationOptionIdle.setScanSpan(mScanSpanIdle);
            this.locationOptionIdle.setNeedAddress(true);
            this.locationOptionIdle.setOfflineLocationEnable(true);
            this.locationOptionIdle.setCustomAccuracy(200);
            this.locationOptionIdle.setIndoorLoc(false);
            this.mLocationClient = QHLocationManager.makeInstance(getContext());
            this.mLocationClient.requestOnceLocation(this.locationOptionIdle, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        //handle location callback
        if (location.getAdcode() != null) {
            loc_city = location.getAddress().getCity();
        }
        IOUtils.log(Tag, "地图定位" + loc_city);

        // The first fix allocates loc_latlng; later fixes mutate it in place.
        if (this.loc_latlng == null) {
            this.loc_latlng = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            this.loc_latlng.longitude = location.getLongitude();
            this.loc_latlng.latitude = location.getLatitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationError(int errorCode) {
        // Each error repeats the single-fix request with the same options until the page is
        // detached. The retry has no count limit.
        if (getActivity() != null) {
            this.mLocationClient.requestOnceLocation(this.locationOptionIdle, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onCameraChangeFinish(int mapid) {
        // Camera events from map ids 105 and 109 are ignored. Any other id schedules anchor
        // resolution after 100 ms, and the first message to run clears the others.
        if (mapid == 105) {
            return;
        }

        if (mapid == 109) {
            return;
        }

        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(0, 100L);
        }
    }

    @Override
    public void onSetMap() {
        // Fixes the view for picking: normal day style, no traffic, no overlook gesture, pitch 90,
        // centred camera offset and zoom 16.
        super.setAutoAdjustTheme(false);

        BaseMapManger.WrapperMapView menuResult = BaseMapManger.getInstance().getMap();
        menuResult.changeStyle("normal", "day");
        String picked = String.format("settingmap , mapstyle:%s_%s", "normal", "day");
        IOUtils.log(Tag, picked);

        menuResult.setTrafficEnabled(false, false);

        UiSettings settings = menuResult.getUiSettings();
        if (settings != null) {
            settings.setOverlookingGesturesEnabled(false);
            settings.setLogoPosition(-1);
        }

        menuResult.pitchTo(90.0f, 0);
        menuResult.setCameraOffset(0.5F, 0.5F);
        menuResult.scaleTo(16.0f, 0);
        menuResult.changeMapState_Tour();

        LatLng cur = null;

        // Start point priority: enter_lat and enter_lon, then move_item, then loc_latlng, then the
        // latest global location. With none of them the camera stays where it is.
        if (this.move_item != null) {
            cur = new LatLng(this.move_item.lat, this.move_item.lon);
        } else if (this.loc_latlng != null) {
            cur = new LatLng(this.loc_latlng.latitude, this.loc_latlng.longitude);
        } else {
            QHLocation myLtLocation = LocationManager.getInstance().getLatestLocation();
            if (myLtLocation != null) {
                cur = new LatLng(myLtLocation.getLatitude(), myLtLocation.getLongitude());
            }
        }

        Bundle args = this.getArguments();
        // Both keys are needed; one alone is ignored.
        if (args.containsKey("enter_lat") && args.containsKey("enter_lon")) {
            cur = new LatLng(args.getDouble("enter_lat"), args.getDouble("enter_lon"));
        }

        if (cur != null) {
            menuResult.locateTo(cur.longitude, cur.latitude);
        }

    }

    @Override
    public String getPageTag() {
        // Tag "poiselect" identifies this page.
        return "poiselect";
    }

    void sendFinishSetAddr(int type, boolean is_task_auto) {
        // Broadcasts the finished address type and the task_auto flag to any receiver of this
        // action.
        Intent intent = new Intent("com.norbelix.mobile.lbs.aitraffic.activity_finish_setting_addr");
        intent.putExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_addr_type", type);
        intent.putExtra("com.norbelix.mobile.lbs.aitraffic.activity_extra_isauto", is_task_auto);
        getContext().sendBroadcast(intent);
    }

}
