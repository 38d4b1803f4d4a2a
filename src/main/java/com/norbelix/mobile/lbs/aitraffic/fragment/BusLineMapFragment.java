/*
 * A map page for one bus or subway line. It draws the line's route, its station markers and its
 * start and end markers, then shows either a line-info panel or a detail panel for one selected
 * station. The line comes in one of two ways. Either the arguments carry the line itself as JSON,
 * or they carry two search parameter sets; those are resolved through SearchManager, with the
 * reply arriving in onSearchBus and a swap button toggling between the two. Selecting a station
 * posts its position to a GeocoderThread through workHandler, and the AddressInfo reply comes back
 * on geoUiHandler to fill the detail text. Map and search observers are registered in onCreateView
 * and released in onDestroyView, which also quits the worker looper and removes every overlay.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiInfoBaseViewHolder;
import com.norbelix.mobile.lbs.aitraffic.bean.MapPoiWrapper;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.BuslineInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.GeocoderThread;
import com.norbelix.mobile.lbs.aitraffic.utils.MapConstants;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

/**
 * Registered with BaseMapManger for marker, map-click, long-click and scroll events, and with
 * SearchManager for search replies, so these callbacks fire only between onCreateView and
 * onDestroyView.
 */
public class BusLineMapFragment extends MapFragment implements View.OnClickListener, MapConstants,
        MapCtrl.OnMapClickListener, MapCtrl.OnMapLongClickListener, MapCtrl.OnMapScrollListener,
        MapCtrl.OnMarkerClickListener, Search.SearchListener {

    /**
     * Station detail panel; its visibility is always set opposite to buslineInfoContainer, so
     * exactly one of the two shows after a line or station is displayed.
     */
    private View click_poi_panel;

    private TextView poi_distance;

    private TextView poi_name;

    private View poi_split;

    private View iv_juli;

    /**
     * Line currently drawn. Replaced on every setBusline call and read by the station lookups, the
     * button handlers and the geocode reply check.
     */
    private SearchResult.Busline busline;

    private TextView poi_detail;

    private TextView search_topbar_input;

    private RelativeLayout buslineInfoContainer;

    public static final String Tag = "BusLineMapFragment";

    public static final String KEY_BUSLINE = "busline";

    public static final String KEY_STATION = "station";

    /**
     * Resolved once in onCreate and used as the placeholder address when jumping to
     * ClickAndDetailFragment from a long click or a map POI click.
     */
    private String strFetchData;

    private String strPoiOnMap;

    /**
     * Last geocode reply, stored even when it belongs to another station, so displayStationInfo
     * can reuse it without a new request if its coordinates match the station exactly.
     */
    private AddressInfo addressInfo;

    private LinearLayout zoom;

    private Marker mStartMarker;

    private Marker mEndMarker;

    private Polyline polyline;

    /**
     * Highlighted route segment overlay. Removed whenever the map is moved to a station and before
     * a new one is drawn.
     */
    private Polyline highFenDuan;

    /**
     * Set by setStartMarker; setEndMarker returns early until it is true, so the start marker must
     * be placed first.
     */
    private boolean hasOrigin;

    private RelativeLayout rl_xiaoshuidi;

    private ViewGroup ll_no_result;

    /**
     * Search parameters parsed from the "arg" bundle entry; used only when busline1 is not yet
     * cached.
     */
    private PoiInfoBaseViewHolder.BuslineParam firstBusline;

    private PoiInfoBaseViewHolder.BuslineParam secondBusline;

    /**
     * Cache for the first line, filled by go2BusList when its search returns exactly one line, so
     * swapping back draws it without another search.
     */
    private SearchResult.Busline busline1 = null;

    private SearchResult.Busline busline2 = null;

    /**
     * Chooses which of the two parameter sets and caches freshBusline uses and which cache
     * go2BusList fills; flipped by the swap button.
     */
    private boolean isFirstline = true;

    /**
     * Set to the target tag just before jumping to ClickAndDetailFragment and reset to null each
     * time the view is built.
     */
    private String go2FragmentTag;

    private boolean isBacking;

    private String name;

    /**
     * Shows a cancelable progress dialog whose cancel aborts the search. The result arrives later
     * through onSearchBus, because this fragment is registered as a SearchListener.
     */
    private void searchBusline(String pid, int cityCode) {
        SearchManager.getInstance().showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SearchManager.getInstance().cancelSearch();
            }
        });
        SearchManager.getInstance().searchBus(pid, cityCode);
    }

    /**
     * Called only with a non-empty line list. With exactly one line it caches that line in the
     * slot picked by isFirstline and draws it. With two or more it hides progress and hands the
     * whole result, serialized with Gson, to BusLineListFragment.
     */
    private void go2BusList(SearchResult result) {
        if (result.getBuslineList().size() == 1) {
            SearchResult.Busline busline = result.getBuslineList().get(0);
            if (isFirstline) {
                busline1 = busline;
            } else {
                busline2 = busline;
            }
            setBusline(busline);
        } else {
            String r = new Gson().toJson(result);
            SearchManager.getInstance().hideProgress();
            BusLineListFragment.jump(this, r);
        }
    }

    private View getNoResult(LayoutInflater inflater) {
        // Inflated without a parent, so the layout params are set by hand to fill the container in
        // both directions.
        View view = inflater.inflate(R.layout.search_no_result, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Opens this page for a known line: KEY_BUSLINE holds the line as JSON and KEY_STATION picks a
     * station. An index outside the station range shows the line-info panel instead, as decided in
     * setBusline.
     */
    public static void jump(BaseFragment fragment, String sFrom, String strBusline,
                            int index) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString(KEY_BUSLINE, strBusline);
            bundle.putInt(KEY_STATION, index);
            bundle.putString("fromTag", sFrom);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(fragment, "MapPlugin", BusLineMapFragment.class.getName(), bundle);
    }

    /**
     * Opens this page for two lines given as search parameters. The null KEY_BUSLINE sends
     * onCreateView into its two-parameter branch, and arg1 and arg2 must be BuslineParam JSON.
     */
    public static void jump(BaseFragment fragment, String sFrom, String arg1, String arg2, int index) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString(KEY_BUSLINE, null);
            bundle.putString("arg", arg1);
            bundle.putString("arg_1", arg2);
            bundle.putInt(KEY_STATION, index);
            bundle.putString("fromTag", sFrom);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(fragment, "MapPlugin", BusLineMapFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strFetchData = getResources().getString(R.string.fetch_data);
        strPoiOnMap = getResources().getString(R.string.point_on_map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_busline_map, null);
        setContentView(R.layout.fragment_busline_map);

        // The no-result view is added only on the first build. Tapping it retries by calling
        // freshBusline for the current line choice.
        if (isFirstComing) {
            View noResult = getNoResult(inflater);
            noResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    freshBusline();
                }
            });
            ll_no_result = (ViewGroup) view.findViewById(R.id.ll_no_result);
            ll_no_result.addView(noResult);
            ll_no_result.setVisibility(View.GONE);
        }

        ImageView traffic = (ImageView) view.findViewById(R.id.traffic);
        addViewController(TrafficController.class).attachMainView(traffic);

        zoom = (LinearLayout) view.findViewById(R.id.zoom_tool);
        addViewController(ZoomController.class).attachMainView(zoom);

        ImageView location = (ImageView) view.findViewById(R.id.location);
        addViewController(LocationController.class).attachMainView(location);

        view.findViewById(R.id.back).setOnClickListener(this);
        click_poi_panel = view.findViewById(R.id.click_poi_panel);
        buslineInfoContainer = (RelativeLayout) view.findViewById(R.id.busline_info);

        poi_distance = (TextView) view.findViewById(R.id.poi_distance);
        poi_name = (TextView) view.findViewById(R.id.poi_name);
        poi_detail = (TextView) view.findViewById(R.id.poi_detail);
        poi_split = view.findViewById(R.id.poi_split);
        iv_juli = view.findViewById(R.id.iv_juli);
        search_topbar_input = (TextView) view.findViewById(R.id.tv_title);
        search_topbar_input.setText("详情");

        view.findViewById(R.id.chazhoubian).setOnClickListener(this);
        view.findViewById(R.id.luxian).setOnClickListener(this);
        view.findViewById(R.id.quick_navigate).setOnClickListener(this);

        // The thread is started before getLooper is read. workHandler posts to the thread's looper
        // with gt as the callback, so station geocode requests run off the UI thread and replies
        // go to geoUiHandler.
        GeocoderThread gt = new GeocoderThread("360-longclick-dealer",
                geoUiHandler, getActivity().getApplicationContext());

        gt.start();
        workHandler = new Handler(gt.getLooper(), gt);

        Bundle bundle = getArguments();
        String strBusline = bundle.getString(KEY_BUSLINE);
        IOUtils.log(Tag, "strBusline = " + strBusline);
        // A serialized line is drawn immediately; without one, the two parameter sets are parsed
        // and the current one is loaded or searched.
        if (strBusline != null) {
            busline = new Gson().fromJson(strBusline, new TypeToken<SearchResult.Busline>() {
            }.getType());
            setBusline(busline);
        } else {
            String strArg = bundle.getString("arg");
            String strArg2 = bundle.getString("arg_1");

            // Gson returns null for a null JSON string, so a missing "arg" leaves firstBusline
            // null, and freshBusline then does nothing for that choice.
            firstBusline = new Gson().fromJson(strArg,
                    new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
                    }.getType());

            secondBusline = new Gson().fromJson(strArg2,
                    new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
                    }.getType());
            IOUtils.log(Tag, "arg1 = " + strArg + "  arg2 = " + strArg2);

            // May only start an asynchronous search. In that case setBusline runs later from
            // onSearchBus, after isFirstComing has been cleared below.
            freshBusline();

            ImageView iv_swap = (ImageView) view.findViewById(R.id.iv_swap);
            iv_swap.setVisibility(View.VISIBLE);
            // Toggling reuses a cached line if one exists; otherwise it searches with the other
            // parameter set.
            iv_swap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFirstline = !isFirstline;
                    freshBusline();
                }
            });
        }
        // From here on, setBusline takes the station index from currentIndex rather than
        // KEY_STATION. A line that arrives later through a search therefore starts with
        // currentIndex, which is -1 at first, meaning the line-info view.
        isFirstComing = false;

        view.findViewById(R.id.rl_title).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getContentView().getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        View tv_title = view.findViewById(R.id.rl_title);
                        new Point(DisplayUtils.toPixel(7), tv_title.getHeight() + DisplayUtils.toPixel(10 + DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication())));
                    }
                });

        go2FragmentTag = null;
        // Each registration here is matched by an unregistration in onDestroyView, so this
        // fragment stops receiving map and search callbacks once its view is gone.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapLongClickListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapScrollListener.class.getName(), this);
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);
        View tintView =  view.findViewById(R.id.tint_view);
        // Below Android M the status bar gets a solid colour, otherwise it is transparent, with
        // dark icons in both cases; tintView is offset by the bar height through
        // titleBarMarginTop.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.M? R.color.status_bar_color : R.color.transparent)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tintView)
                .init();
        return view;
    }

    /**
     * Prefers the cached line for the current choice and searches only when there is no cache. If
     * both the cache and the parameters are null, nothing happens.
     */
    protected void freshBusline() {
        if (isFirstline) {
            if (busline1 != null) {
                setBusline(busline1);
            } else if (firstBusline != null) {
                searchBusline(firstBusline.pid, firstBusline.cityCode);
            }
        } else {
            if (busline2 != null) {
                setBusline(busline2);
            } else if (secondBusline != null) {
                searchBusline(secondBusline.pid, secondBusline.cityCode);
            }
        }
    }


    private boolean isFirstComing = true;

    /**
     * The index comes from KEY_STATION only on the first build, otherwise from currentIndex. For
     * example, with 10 stations and KEY_STATION 2, the third station is selected and the map is
     * not fitted. With -1 or 10, the whole line is fitted and the info panel is shown.
     * Bundle.getInt returns 0 when the key is absent.
     */
    protected void setBusline(SearchResult.Busline busline) {
        this.busline = busline;
        int idx = currentIndex;
        if (isFirstComing) {
            idx = getArguments().getInt(KEY_STATION);
        }
        IOUtils.log(Tag, "setBusline   index = " + idx);
        currentIndex = idx;
        if (idx >= 0 && idx < busline.buslineStation.size()) {
            search_topbar_input.setText("查看车站");
            addBusLine(busline, false);
            displayStationInfo(idx, false);
        } else {
            search_topbar_input.setText("详情");
            addBusLine(busline, true);

            click_poi_panel.setVisibility(View.GONE);
            buslineInfoContainer.setVisibility(View.VISIBLE);

            // The controller receives the new line before it is attached, so the panel renders
            // this line's data.
            BuslineInfoViewController controller = addViewController(BuslineInfoViewController.class);
            controller.setBusline(busline);

            controller.attachMainView(buslineInfoContainer);
        }
    }

    private Handler workHandler;

    /**
     * Created without an explicit looper, so it runs on the thread that constructs the fragment.
     * The reply is stored first and then dropped if no valid station is selected, or if its
     * position differs from the selected station; this discards late replies for a station the
     * user has already left.
     */
    private Handler geoUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            addressInfo = (AddressInfo) msg.obj;
            if (addressInfo == null) {
                return;
            }
            if (currentIndex < 0 || currentIndex >= busline.buslineStation.size()) {
                return;
            }
            SearchResult.BusStation busStation = busline.buslineStation.get(currentIndex);
            // only show the result if it belongs to the currently selected station
            if (addressInfo.latLng.latitude != busStation.y
                    || addressInfo.latLng.longitude != busStation.x) {
                return;
            }
            displayneibour(addressInfo, msg.arg1);
        }
    };

    private int currentIndex = -1;//代表buslineinfo    其他代表stationinfo

    /**
     * Removes all earlier overlays first, so redrawing never stacks two lines. The shape is a flat
     * longitude, latitude sequence and must have even length. For example, {116.3, 39.9, 116.4,
     * 39.95} becomes the points (39.9, 116.3) and (39.95, 116.4).
     */
    void addBusLine(SearchResult.Busline busline, boolean fitMap) {
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();

        this.clearRoutine();
        LinkedList<LatLng> lls = new LinkedList<LatLng>();

        if (busline.shape != null) {
            double[] shape = busline.shape;
            for (int i = 0; i < shape.length; i += 2) {
                LatLng ll = new LatLng(shape[i + 1], shape[i]);
                lls.add(ll);
            }
        }

        List<SearchResult.BusStation> list = busline.buslineStation;
        // One marker per station, centred on its position, with display levels limited through
        // setShowlevel(12, 18). They are collected so clearRoutine can remove them.
        stationMarkers = new LinkedList<Marker>();
        for (SearchResult.BusStation bs : list) {
            LatLng latLng = new LatLng(bs.y, bs.x);
            Marker stationMarker = new Marker();
            stationMarker.setAnchor(0.5f, 0.5f);
            stationMarker.setPosition(latLng);
            stationMarker.setShowlevel(12, 18);
            stationMarker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.point));
            mapCtrl.addOrUpdateOverlay(stationMarker);
            stationMarkers.add(stationMarker);
        }

        // The polyline and the start and end markers need shape points, while station markers are
        // drawn even without a shape. Start is placed before end because setEndMarker requires
        // hasOrigin. displayRoutineSegment is called with isHigh false, only to fit the view.
        if (!lls.isEmpty()) {
            polyline = new Polyline();
            polyline.setPoints(lls);
            polyline.setColor(0xff597edb);
            mapCtrl.addOrUpdateOverlay(polyline);
            setStartMarker(lls.getFirst().longitude, lls.getFirst().latitude);
            setEndMarker(lls.getLast().longitude, lls.getLast().latitude);

            displayRoutineSegment(lls, false, fitMap);
        }
    }

    /**
     * Rebuilt by addBusLine and emptied and nulled by clearRoutine.
     */
    List<Marker> stationMarkers;

    /**
     * Every overlay field is null-checked, removed and nulled, so this can run repeatedly,
     * including from onDestroyView after the map has already been cleared.
     */
    void clearRoutine() {
        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
            mEndMarker = null;
        }
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }
        if (stationMarkers != null) {
            for (Marker m : stationMarkers) {
                if (m != null)
                    m.remove();
            }
            stationMarkers.clear();
            stationMarkers = null;
        }
    }

    /**
     * Builds bounds over every point. When fitMap is set, it pads them by the factors 0.2, 0.2,
     * 0.3 and 0.5 and jumps there with no animation. Any previous highlight is removed, and a
     * purple segment is added at zIndex 63 only when isHigh is true.
     */
    void displayRoutineSegment(List<LatLng> lls, boolean isHigh, boolean fitMap) {
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        for (LatLng l : lls) {
            boundBuilder.include(l);
        }
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        if (fitMap) {
            final LatLngBounds bounds = boundBuilder.build();
            bounds.paddingScale(0.2, 0.2, 0.3, 0.5);
            mapCtrl.moveToBound(bounds, 0);
        }

        if (highFenDuan != null) {
            highFenDuan.remove();
        }

        if (isHigh) {
            highFenDuan = new Polyline();
            highFenDuan.setPoints(lls);
            highFenDuan.setColor(0xff8433d7);
            highFenDuan.setzIndex(63);
            highFenDuan.setVisible(true);
            mapCtrl.addOrUpdateOverlay(highFenDuan);
        }
    }

    /**
     * 设置起点marker
     */
    public void setStartMarker(double x, double y) {
        // x is longitude and y is latitude, which is why LatLng is built as (y, x). An existing
        // marker is moved rather than replaced, and hasMarker starts as true.
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        hasOrigin = true;
        if (hasMarker) {
            if (mStartMarker == null) {
                mStartMarker = new Marker();

            }
            mStartMarker.setPosition(new LatLng(y, x));
            mStartMarker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.qidianmarker));
            mapCtrl.addOrUpdateOverlay(mStartMarker);
            mStartMarker.startMarkerAnimate(300);
        }
    }

    /**
     * 设置end  marker
     */
    public void setEndMarker(double x, double y) {
        // The end marker uses zIndex 73, above the highlight segment's 63, so it stays visible
        // over it.
        if (!hasOrigin) {
            return;
        }
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        if (hasMarker) {
            if (mEndMarker == null) {
                mEndMarker = new Marker();

            }
            mEndMarker.setPosition(new LatLng(y, x));
            mEndMarker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.zhongdianmarker));
            mEndMarker.setzIndex(73);
            mapCtrl.addOrUpdateOverlay(mEndMarker);
            mEndMarker.startMarkerAnimate(300);
        }
    }

    private void displayStationInfo(int idx, boolean animate) {
        // Swaps to the station panel and lifts the zoom control by 120 dp so the panel does not
        // cover it. The name gets a subway or bus suffix chosen from the line name. The caller
        // must pass an index inside buslineStation.
        click_poi_panel.setVisibility(View.VISIBLE);
        buslineInfoContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoom.getLayoutParams();
        params.bottomMargin = DisplayUtils.toPixel(120);
        zoom.setLayoutParams(params);
        SearchResult.BusStation station = busline.buslineStation.get(idx);

        String name = String.format("%s(%s)", station.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        poi_name.setText(name);
        if (poi_detail != null && isVisible())
            poi_detail.setText(getString(R.string.fetch_data));

        LatLng latLng = new LatLng(station.y, station.x);
        MapUtil.displayDistanceAndSplit(latLng, poi_split, poi_distance);
        addPointMarker(latLng, animate);
        // A cached reply for exactly this position is shown at once. Otherwise a what=1 request
        // carrying the position is posted to the worker, and arg1 3 is echoed back in the reply
        // and passed to displayneibour, just as the cached path passes 3.
        if (addressInfo != null && station.x == addressInfo.latLng.longitude
                && station.y == addressInfo.latLng.latitude) {
            displayneibour(addressInfo, 3);
        } else {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = 3;
            msg.obj = latLng;
            workHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (workHandler != null) {
            workHandler.getLooper().quit();
            workHandler = null;
        }
        if (point != null) {
            point.remove();
            point = null;
        }
        clearRoutine();
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapLongClickListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapScrollListener.class.getName(), this);
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        poi_detail = null;
        poi_name = null;
    }

    @Override
    public void onBackKey() {
        Host.goback(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackKey();
        } else if (v.getId() == R.id.luxian) {
            onLuxianClicked();
        } else if (v.getId() == R.id.chazhoubian) {
            onChaZhoubian();
        } else if (v.getId() == R.id.quick_navigate) {
            // Navigation starts from the latest known location and ends at the station selected
            // through currentIndex.
            LatLng start = LocationManager.getInstance().getLatestLatLng();
            SearchResult.BusStation station = busline.buslineStation.get(currentIndex);
            LatLng end = new LatLng(station.y, station.x);
            MapUtil.getPoiInfo(end, String.format("%s(%s)", station.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站"));
            //直接导航
            NavigationFragment.jump(this, start, end, NaviManager.DestType.typeNone, "我的位置", station.name);
        }
    }

    /**
     * Builds a POI from the selected station, using the same suffixed name as the panel, and opens
     * the nearby-search page for it.
     */
    private void onChaZhoubian() {
        SearchResult.PoiInfo pi = new SearchResult.PoiInfo();
        SearchResult.BusStation station = busline.buslineStation.get(currentIndex);
        pi.name = String.format("%s(%s)", station.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        pi.x = station.x;
        pi.y = station.y;
        ZhoubianFragment.jump(this, Tag, pi);
    }

    /**
     * Plans a route from the latest known location to the selected station, labelled with the
     * suffixed station name.
     */
    private void onLuxianClicked() {
        SearchResult.PoiInfo pi = new SearchResult.PoiInfo();
        SearchResult.BusStation station = busline.buslineStation.get(currentIndex);
        pi.name = String.format("%s(%s)", station.name, MapUtil.isDitie(busline.name) ? "地铁站" : "公交站");
        pi.x = station.x;
        pi.y = station.y;
        new Gson().toJson(pi);
        LatLng latLng = new LatLng(pi.y, pi.x);
        RoutineResultFragment.jump(this, LocationManager.getInstance().getLatestLatLng(), latLng, NaviManager.DestType.typeNone, "我的位置", pi.name);
    }

    private void displayneibour(AddressInfo info, int idx) {
        // getString needs an attached activity, so a reply that arrives after detaching is
        // ignored. The three message strings let MapUtil.getPoiDetail phrase failure, missing data
        // and normal results.
        if (poi_detail != null && getActivity() != null) {
            String name = MapUtil.getPoiDetail(info, idx, getString(R.string.network_failure), getString(R.string.data_missing), getString(R.string.pattern_poi_detail));
            poi_detail.setText(name);
        }
    }

    /**
     * Adds or updates the overlay on the shared map, then plays a 300 ms marker animation.
     */
    void setMarker(Marker m) {
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        mapCtrl.addOrUpdateOverlay(m);
        m.startMarkerAnimate(300);
    }

    /**
     * Animated 800 ms pan used when a station is picked by clicking its marker. Any highlight
     * segment is removed first.
     */
    void mapCenterMoveTo(LatLng latLng) {
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        if (mapCtrl == null) {
            return;
        }
        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }
        mapCtrl.moveTo(latLng.longitude, latLng.latitude, 800);

    }

    /**
     * Instant move with rotation reset to north, used when a station is shown on first load.
     */
    void mapLocateTo(LatLng latLng) {
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        if (mapCtrl == null) {
            return;
        }
        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }
        mapCtrl.moveTo(latLng.longitude, latLng.latitude, 0);
        mapCtrl.rotateTo(0F, 0);
    }

    /**
     * The animate value goes straight to scaleTo as its duration argument; addPointMarker passes
     * 300.
     */
    void zoomImmediately(float zoom, int animate) {
        BaseMapManger mgr = BaseMapManger.getInstance();
        MapCtrl mapCtrl = mgr.getMapCtrl();
        if (mapCtrl == null) {
            return;
        }
        mapCtrl.scaleTo(zoom, animate);
    }

    /**
     * Highlight marker for the selected station. Only one exists at a time, and it is removed when
     * the info panel or view teardown takes over.
     */
    private Marker point;

    /**
     * Replaces the previous highlight, centres the map on the station and zooms to level 15.
     * Marker clicks animate the pan, while the initial display jumps.
     */
    private void addPointMarker(LatLng latLng, boolean animate) {
        if (point != null) {
            point.remove();
        }
        point = MapUtil.getHighLightMarker(getActivity(), latLng);
        setMarker(point);
        if (animate) {
            mapCenterMoveTo(latLng);
        } else {
            mapLocateTo(latLng);
        }
        zoomImmediately(15, 300);
    }

    @Override
    public boolean onMarkerClick(Marker m) {
        if (tryMatchBusLineMarker(m)) {
            return true;
        }
        if (tryMatchXiaoShuiDi(m)) {
            currentIndex = -1;
            if (point != null) {
                point.remove();
                point = null;
            }
            click_poi_panel.setVisibility(View.GONE);
            buslineInfoContainer.setVisibility(View.VISIBLE);

            BuslineInfoViewController controller = addViewController(BuslineInfoViewController.class);
            controller.setBusline(busline);

            controller.attachMainView(buslineInfoContainer);
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latlng) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        if (isVisible()) {
            go2FragmentTag = "ClickAndDetailFragment";
            ClickAndDetailFragment.jump(this, Tag, SingleAndDetailInfo.buildWithMapPoiWrapper(MapPoiWrapper.buildWithMapPoiAndAddress(poi,
                    strFetchData)));
        }
        return true;
    }

    @Override
    public void onSetMap() {
        super.setupTheme("day");
    }

    @Override
    public boolean onDtiPointClick(final double x, final double y, int floor, int toFloor, int dtiId, final int idx) {
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (isVisible()) {
            go2FragmentTag = "ClickAndDetailFragment";
            SearchResult.PoiInfo pi = MapUtil.getPoiInfo(latLng, strPoiOnMap);
            pi.address = strFetchData;
            ClickAndDetailFragment.jump(this, Tag, (SingleAndDetailInfo.buildWithLongClick(pi)));

        }
    }

    @Override
    public void onSearchResult(SearchResult result) {

    }


    /**
     * Linear scan by exact coordinate equality. With no match, idx ends equal to size and the
     * method returns false; for example, with 5 stations and no hit, idx becomes 5, which is above
     * 4. A hit selects that station and shows its panel with an animated pan.
     */
    private boolean tryMatchBusLineMarker(Marker m) {
        if (busline == null) {
            return false;
        }
        int idx = 0;
        int size = busline.buslineStation.size();
        List<SearchResult.BusStation> buslineStation = busline.buslineStation;
        for (SearchResult.BusStation bs : buslineStation) {
            if (m.getPosLat() == bs.y && m.getPosLng() == bs.x) {
                break;
            }
            ++idx;
        }
        if (idx > size - 1) {
            return false;
        }
        currentIndex = idx;
        if (search_topbar_input != null) {
            search_topbar_input.setText("查看车站");
        }
        displayStationInfo(idx, true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears full-screen mode each time the page resumes, so returning from another page
        // restores the status bar.
        ImmersionBar.clearFullScreen(getActivity());
    }

    private boolean tryMatchXiaoShuiDi(Marker m) {
        return false;
    }

    @Override
    public void onMapScroll() {
    }

    private boolean hasMarker = true;

    @Override
    public String getPageTag() {
        return "bl_map";
    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult result) {


    }

    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult result) {
        SearchManager.getInstance().hideProgress();
        if (result != null
                && (result.getList() != null && result.getList().size() != 0
                || result.getBuslineList() != null && result.getBuslineList().size() != 0)) {
            if (ll_no_result != null)
                ll_no_result.setVisibility(View.GONE);
            if (result.getBuslineList() != null && result.getBuslineList().size() > 0) {
                go2BusList(result);
            } else {
                result.getList().get(0);
            }
            return;
        }
        if (ll_no_result != null)
            ll_no_result.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }
}
