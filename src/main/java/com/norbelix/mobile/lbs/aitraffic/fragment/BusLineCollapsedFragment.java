/*
 * Shows a bus-line search result over the shared map: a sliding panel holds a list whose header
 * shows up to two bus lines and whose rows are POIs, and each POI gets a map marker. onCreateView
 * parses the "arg_json" argument into searchResult and then builds things in a fixed order. The
 * panel comes first, then the list, which also sets hint and the fold state. The title bar,
 * markers and camera framing follow, and each of these reads state set by the earlier steps. Panel
 * state changes swap the title bar and reframe the camera. Tapping a marker or POI row opens
 * ClickAndDetailFragment, and tapping a bus line opens BusLineDetailFragment either at once or
 * after a bus search answers in onSearchBus.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiInfoBaseViewHolder;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.SearchPoiListAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.handler.PoiInfoHandler;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.MarkerInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchResultList;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.BuslineInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.TouchBridgeForMapView;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.slidinguppanel.SlidingUpPanelLayout;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class BusLineCollapsedFragment extends MapFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, Search.SearchListener, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Passed as the source tag whenever this fragment opens SearchResultFragment or
     * ClickAndDetailFragment.
     */
    public static final String Tag = "BusLineCollapsedFragment";
    private ListView lv_poi_list;
    /**
     * Top bar dimension plus status bar height, set in onCreate; boundAllPois uses it as the top
     * padding and as the upper edge of the anchored camera offset.
     */
    private int topBarHeightInPixels;
    /**
     * Serves as the panel's peek height, the height of every title bar inflated in changeTitleBar,
     * and the bottom padding in boundAllPois when the panel is not anchored.
     */
    private int collapsedBarHeightInPixels;
    private SearchPoiListAdapter adapter;

    /**
     * Copy of searchResult's POI list; showAllMarkers and boundAllPois index it with the same
     * index used for markListForAction.
     */
    private SearchResultList<SearchResult.PoiInfo> poiList;

    /**
     * Built in initBuslinelist as "<keyword or first line name> <first line city>"; shown in both
     * title bars and handed to the detail page.
     */
    private String hint;

    private BusLineAdapter busLineAdapter;
    private SlidingUpPanelLayout mLayout;
    private TouchBridgeForMapView touchBridgeForMapView;
    private SingleAndDetailInfo buildSearchInfo;
    /**
     * Set to "ClickAndDetailFragment" only when a marker click opens the detail page; while it
     * holds that value, initMarkers skips rebuilding and onDestroyView keeps the markers.
     */
    protected String go2FragmentTag;
    /**
     * Holds the selected main and sub POI indexes; -1 means nothing selected.
     */
    private MapListIndexInfo indexInfo;
    boolean hasRecordMapState;
    /**
     * Starts as EXPANDED and is only ever set to EXPANDED, COLLAPSED or ANCHORED, so
     * changeTitleBar always compares against a resting state.
     */
    private SlidingUpPanelLayout.PanelState lastPanelState;
    /**
     * One MarkerInfo per POI from getMarkData, in the same order; null until initMarkers runs and
     * again after onDestroyView clears the markers.
     */
    private ArrayList<MarkerInfo> markListForAction;
    private SearchResult searchResult;
    /**
     * Fraction used both for the panel's anchor point and, in boundAllPois, for the bottom padding
     * as mapviewHeight * 0.618.
     */
    private float anchorPoint = 0.618f;
    private int mapviewHeight;
    private LatLng cachedCenter;
    private float cachedOverlook;
    private float rotate;
    private int statusBarHeightPixels;
    /**
     * Filled by the adapter's bus line click listener: the first key goes here, and the second (or
     * null) goes to mSecondBusline.
     */
    private PoiInfoBaseViewHolder.BuslineParam mFirstBusline = null;
    private PoiInfoBaseViewHolder.BuslineParam mSecondBusline = null;

    /**
     * Packs the serialized SearchResult under "arg_json", which onCreateView and the
     * collapsed_more click read back, and launches this fragment through Host.
     */
    public static void jump(BaseFragment bf, String searchResultStr) {
        Bundle args = new Bundle();
        try {
            args.putString("arg_json", searchResultStr);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
        Host.launch(bf, "MapPlugin", BusLineCollapsedFragment.class.getName(), args);
    }

    private boolean isFold = false;
    private int searchfold = 0;

    /**
     * Runs once per adapter; after isFold becomes true, later calls return early and keep it.
     * Folding needs fold below 3 and below the total count: fold 2 with 8 POIs folds to two rows,
     * while fold 3, or fold 2 with only 2 POIs, does not.
     */
    protected void checkResultFold() {
        if (isFold) {
            return;
        }
        searchfold = searchResult.fold;
        if (searchfold < 3 && searchfold < searchResult.getTotalPoiCount()) {
            isFold = true;
        } else {
            isFold = false;
        }
    }

    /**
     * Builds the header ListView of bus lines. BusLineAdapter shows at most two rows, so the
     * "more" footer is added only when there are more than two lines; its collapsed_more id routes
     * its click to BusLineListFragment in onClick. It reads the first bus line, so the result must
     * hold at least one.
     */
    protected View initBuslinelist() {
        List<SearchResult.Busline> buslineList = searchResult.getBuslineList();
        busLineAdapter = new BusLineAdapter();
        busLineAdapter.setBuslineList(buslineList);
        ListView busline = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.common_busline, null);
        if (buslineList.size() > 2) {
            View listEndFooter = getListEndFooter();
            listEndFooter.setOnClickListener(this);
            busline.addFooterView(listEndFooter);
        }
        busline.setAdapter(busLineAdapter);
        busline.setOnItemClickListener(this);
        String keyword = searchResult.getKeyword();
        // Example: keyword "K" and a first line in city "C" gives "K C"; an empty keyword puts the
        // first line's name in place of "K".
        hint = String.format("%s %s", TextUtils.isEmpty(keyword) ? buslineList.get(0).name : keyword, buslineList.get(0).cityname);
        return busline;
    }

    /**
     * Fills the POI list. The adapter, with its fold settings and bus line listener, is created
     * only while adapter is null, so a rebuilt view reuses the existing one. Header and footer are
     * added on every call because each call gets a new ListView from the new root view.
     */
    protected void initResultList(View v) {
        lv_poi_list = (ListView) v.findViewById(R.id.result_list);
        lv_poi_list.setOnItemClickListener(this);

        poiList = new SearchResultList<SearchResult.PoiInfo>();
        poiList.addAll(searchResult.getList());

        // Static flag shared by all view holders; it is set before the adapter draws any row.
        PoiInfoBaseViewHolder.isImageItem = false;
        if (adapter == null) {
            checkResultFold();
            adapter = new SearchPoiListAdapter();
            adapter.setFoldCount(searchfold);
            adapter.setFoldEnable(isFold);
            adapter.setPoiInfoList(poiList, searchResult.getTotalPoiCount());
            adapter.setIndexInfo(indexInfo);
            adapter.setmHostFragment(this);
            adapter.setBuslineClickListenser(new PoiInfoBaseViewHolder.OnBuslineClickListener() {
                @Override
                public void onBuslineClick(String spcificBusLineId, List<PoiInfoBaseViewHolder.BuslineParam> mSearchKeys) {
                    // The first key is sent as the outgoing line and the second, if any, as the
                    // incoming one; with a single key, mSecondBusline is null and Gson serializes
                    // it as "null".
                    if (mSearchKeys != null) {
                        mFirstBusline = mSearchKeys.get(0);
                        if (mSearchKeys.size() > 1) {
                            mSecondBusline = mSearchKeys.get(1);
                        } else {
                            mSecondBusline = null;
                        }

                        String jsonOut = new Gson().toJson(mFirstBusline);
                        String jsonIn = new Gson().toJson(mSecondBusline);
                        BusLineDetailFragment.jump(BusLineCollapsedFragment.this, jsonOut, jsonIn);
                    }
                }
            });
        }
        initListHeader();
        initListFooter();
        lv_poi_list.setAdapter(adapter);

        int indexCurrentMainPoi = indexInfo.indexCurrentMainPoi;
        lv_poi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Passes the scroll state to the adapter and redraws all rows once scrolling
                // settles to idle.
                if (adapter != null) {
                    adapter.setScrollState(scrollState);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtils.d("dc", "firstVisibleItem：：" + firstVisibleItem + ":visibleItemCount:" + visibleItemCount + ":totalItemCount:" + totalItemCount);
            }
        });
    }

    /**
     * The panel opens in lastPanelState, which is EXPANDED on first creation. Dragging is off when
     * the result has no POIs. The touch bridge is tied to the shared map view and control, and its
     * touches reach onTouch.
     */
    protected void initPaneLayout(View v) {
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        mLayout.setAnchorPoint(anchorPoint);
        mLayout.addPanelSlideListener(this);
        mLayout.setPanelState(lastPanelState);
        mLayout.setPanelHeight(collapsedBarHeightInPixels);
        if (searchResult.getTotalPoiCount() > 0) {
            mLayout.setTouchEnabled(true);
        } else {
            mLayout.setTouchEnabled(false);
        }
        touchBridgeForMapView = (TouchBridgeForMapView) v.findViewById(R.id.touchBridgeForMapView1);
        touchBridgeForMapView.setMapView(BaseMapManger.getInstance().getMapView());
        touchBridgeForMapView.setMapCtrl(BaseMapManger.getInstance().getMapCtrl());
        touchBridgeForMapView.setOnTouchListener(this);
    }

    /**
     * Wires the expanded bar's back, title and search views; each lookup is null-checked because a
     * view may be absent from the inflated layout. The title shows hint as its text.
     */
    private void initExpandTitleBar(View v) {
        View back = v.findViewById(R.id.search_topbar_back1);
        if (back != null) back.setOnClickListener(this);

        TextView title = (TextView) v.findViewById(R.id.search_topbar_title);
        if (title != null) {
            title.setOnClickListener(this);
            title.setText(hint);
        }

        View search = v.findViewById(R.id.search_icon);
        if (search != null) search.setOnClickListener(this);
    }

    /**
     * Wires the collapsed or anchored bar; here hint is set as the input's hint text rather than
     * its text, and the right button also goes back.
     */
    private void initNonExpandTitleBar(View v) {
        View right = v.findViewById(R.id.search_topbar_right);
        if (right != null) right.setOnClickListener(this);

        TextView title = (TextView) v.findViewById(R.id.search_topbar_input);
        if (title != null) {
            title.setOnClickListener(this);
            title.setHint(hint);
        }

        View back = v.findViewById(R.id.search_topbar_back);
        if (back != null) back.setOnClickListener(this);

    }

    /**
     * v is the panel; its parent holds the bar, found by the search_topbar_container id, removed
     * and replaced with a freshly inflated one. Because && binds tighter than ||, the second
     * branch runs when moving from EXPANDED to COLLAPSED or ANCHORED, or when state equals
     * lastPanelState. The first call from onCreateView passes EXPANDED twice and takes the first
     * branch. Going from ANCHORED to COLLAPSED matches neither branch, so the bar stays.
     * Exceptions are caught and printed.
     */
    private void changeTitleBar(View v, SlidingUpPanelLayout.PanelState state) {
        try {
            if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
                LayoutInflater layoutInflater = LayoutInflater.from(v.getContext());
                ViewGroup vg = (ViewGroup) v.getParent();
                View app = vg.findViewById(R.id.search_topbar_container);
                vg.removeView(app);

                // The bar sits under the status bar and is as tall as the collapsed panel; the
                // expanded bar uses zero side margins, while the other bar below uses 7 dp.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedBarHeightInPixels);
                lp.topMargin = statusBarHeightPixels;
                lp.rightMargin = DisplayUtils.toPixel(0);
                lp.leftMargin = DisplayUtils.toPixel(0);
                View titleBar = layoutInflater.inflate(R.layout.search_topbar_simple_title_with_close, vg, false);
                titleBar.setLayoutParams(lp);
                vg.addView(titleBar);
                initExpandTitleBar(titleBar);
            } else if (((state == SlidingUpPanelLayout.PanelState.COLLAPSED) || (state == SlidingUpPanelLayout.PanelState.ANCHORED)) && lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED || (lastPanelState == state)) {
                LayoutInflater layoutInflater = LayoutInflater.from(v.getContext());
                ViewGroup vg = (ViewGroup) v.getParent();
                View app = vg.findViewById(R.id.search_topbar_container);
                vg.removeView(app);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedBarHeightInPixels);
                lp.topMargin = statusBarHeightPixels;
                lp.rightMargin = DisplayUtils.toPixel(7);
                lp.leftMargin = DisplayUtils.toPixel(7);
                View titleBar = layoutInflater.inflate(R.layout.search_topbar_simple_with_cut, vg, false);
                titleBar.setLayoutParams(lp);
                vg.addView(titleBar);
                initNonExpandTitleBar(titleBar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up state that onCreateView depends on: no selection, an expanded first layout, and
     * pixel sizes for bars and map height that later feed the camera padding in boundAllPois.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indexInfo = new MapListIndexInfo();
        indexInfo.indexCurrentMainPoi = -1;
        indexInfo.indexCurrentSubPoi = -1;
        lastPanelState = SlidingUpPanelLayout.PanelState.EXPANDED;

        statusBarHeightPixels = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
        topBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.top_bar_height) + statusBarHeightPixels;
        collapsedBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.poi_list_collapsed_height);
        mapviewHeight = getMapViewHeight();
    }

    /**
     * The steps run in an order that each one relies on, so it must be kept. initResultList sets
     * hint and fold state before changeTitleBar and initMarkers read them. initMarkers must run
     * before boundAllPois, and initPaneLayout before boundAllPois reads the panel state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_busline_collapsed, null);

        String searchResultStr = getArguments().getString("arg_json");
        Gson gson = new Gson();
        // Rebuilds the SearchResult from the JSON string put in the arguments by jump.
        searchResult = gson.fromJson(searchResultStr, new TypeToken<SearchResult>() {
        }.getType());

        initPaneLayout(rootView);
        initResultList(rootView);
        changeTitleBar(mLayout, lastPanelState);
        initMarkers(poiList);
        boundAllPois();
        // Cleared only after initMarkers, so a view rebuilt on return from the detail page keeps
        // the markers it handed over, and later exits clear them again.
        go2FragmentTag = null;
        View tintView = rootView.findViewById(R.id.tint_view);
        // White status bar on API 23 and up, another color below; the dark font is set in both
        // cases.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.white : R.color.status_bar_color).statusBarDarkFont(true).titleBarMarginTop(tintView).init();
        ImageView location = (ImageView) rootView.findViewById(R.id.location);
        addViewController(LocationController.class).attachMainView(location);

        ImageView traffic = (ImageView) rootView.findViewById(R.id.traffic);
        addViewController(TrafficController.class).attachMainView(traffic);

        // Registered here and unregistered in onDestroyView, so map clicks, marker clicks and
        // search results reach this fragment only while its view exists.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);

        return rootView;
    }

    @Override
    public void onBackKey() {
        Host.goback(this);
    }

    private void onRightClicked() {
        onBackKey();
    }

    /**
     * The fromTag argument picks the path. If a SearchResultFragment is found, it just goes back.
     * The ZhoubianFragment path returns without moving if the adapter has no center. Every other
     * case opens SearchResultFragment.
     */
    private void onSearch() {
        String fromTag = null;
        if (getArguments() != null) {
            fromTag = getArguments().getString("fromTag");
        }
        if ("SearchResultFragment".equals(fromTag)) {
            BaseFragment f = (SearchResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
            if (f != null) {
                Host.goback(this);
            }
        } else if ("ZhoubianFragment".equals(fromTag)) {
            SearchResult.PoiInfo center = adapter.getCenter();
            if (center == null) {
                return;
            }
            String hint = String.format(getString(R.string.around_search_pattern), center.name);
            SearchResultFragment.jump(this, BusLineCollapsedFragment.Tag);
        } else {
            SearchResultFragment.jump(this, BusLineCollapsedFragment.Tag);
        }
    }

    /**
     * Dispatches by view id; the ids come from both title bar layouts and the collapsed_more
     * footer, which opens the full bus line list with the same JSON.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_topbar_right) {
            onRightClicked();
        } else if ((v.getId() == R.id.search_topbar_back) || (v.getId() == R.id.search_topbar_back1)) {
            onBackKey();
        } else if ((v.getId() == R.id.search_topbar_input) || (v.getId() == R.id.search_icon)) {
            onSearch();
        } else if (v.getId() == R.id.collapsed_more) {
            BusLineListFragment.jump(this, getArguments().getString("arg_json"));
        }
    }

    @Override
    public String getPageTag() {
        return "bl_clps";
    }

    /**
     * Markers are cleared unless a marker click handed them to the detail page through
     * go2FragmentTag. The camera offset is reset to the center because boundAllPois may have
     * shifted it for the anchored panel. The map and search observers are removed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!"ClickAndDetailFragment".equals(go2FragmentTag)) {
            MapUtil.clearMarkList(markListForAction);
            markListForAction = null;
        }
        if (touchBridgeForMapView != null) {
            touchBridgeForMapView.setOnTouchListener(null);
        }
        BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
    }

    /**
     * Of the search callbacks, only onSearchBus acts; the others are empty.
     */
    @Override
    public void onSearchResult(SearchResult searchResult) {

    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult searchResult) {
    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }

    @Override
    public boolean onDtiPointClick(double leftBottomX, double leftBottomY, int cellW, int cellH, int levels, int
            pointType) {
        return false;
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Ignored while the fragment is not visible, since it listens on the shared map; otherwise the
     * click is handed to tryMainInfoList and true is returned.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isVisible()) {
            return false;
        }

        tryMainInfoList(marker);
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onSetMap() {
        super.setupTheme("day");
    }

    /**
     * Finds the clicked marker by overlay id in markListForAction. Only a marker whose index
     * differs from the current main POI leads to the detail page; markers not in the list are
     * ignored.
     */
    private boolean tryMainInfoList(Marker marker) {
        if (markListForAction == null) return false;
        if (marker == null) return false;

        for (int i = 0; i < markListForAction.size(); i++) {
            MarkerInfo info = markListForAction.get(i);
            int clickMarkeriId = marker.getOverlayID();
            if (info.overLayId == clickMarkeriId) {
                if (i != indexInfo.indexCurrentMainPoi) {
                    onMainPoiSelectChanged(indexInfo.indexCurrentMainPoi, i);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Records the new main index and clears the sub index. The marker index is used directly as
     * the adapter index. The detail is typed AROUND when the adapter has a center and NORMAL
     * otherwise. go2FragmentTag is set so onDestroyView keeps the markers.
     */
    private void onMainPoiSelectChanged(int lastIndex, int cur) {
        indexInfo.indexCurrentMainPoi = cur;
        indexInfo.indexCurrentSubPoi = -1;

        SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) adapter.getItem(cur);
        SearchResultList<SearchResult.PoiInfo> pois = (SearchResultList) adapter.getPoiInfoList();

        buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, hint, markListForAction, indexInfo, pois, isFold, searchfold);
        if (adapter.getCenter() == null) {
            buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
        } else {
            buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
        }
        go2FragmentTag = "ClickAndDetailFragment";

        ClickAndDetailFragment.jump(this, BusLineCollapsedFragment.Tag, buildSearchInfo);
    }

    /**
     * Does nothing when returning from the detail page, since the markers were kept. The first
     * pass fixes each marker's type; the second creates the markers and adds them from the last
     * index to the first.
     */
    private void initMarkers(SearchResultList<SearchResult.PoiInfo> pois) {
        if ("ClickAndDetailFragment".equals(go2FragmentTag)) return;
        ArrayList<SearchResult.PoiInfo> markPois = pois.getMarkData();
        markListForAction = new ArrayList<MarkerInfo>(markPois.size());

        // the first ten pois get image markers, the rest plain dots
        for (int i = 0; i < markPois.size(); i++) {
            MarkerInfo markerInfo = new MarkerInfo();
            if (i < 10) {
                markerInfo.type = MarkerInfo.TYPE_CIRCLE;
            } else {
                markerInfo.type = MarkerInfo.TYPE_MADIAN;
            }
            markListForAction.add(markerInfo);
        }

        for (int j = markPois.size() - 1; j >= 0; j--) {
            MarkerInfo markerInfo = markListForAction.get(j);
            SearchResult.PoiInfo info = markPois.get(j);
            Marker bdMarker = null;
            if (markerInfo.type == MarkerInfo.TYPE_CIRCLE) {
                bdMarker = MapUtil.getMarker(getActivity(), MapUtil.getLatLng(info), info.merger_icon);
            } else if (markerInfo.type == MarkerInfo.TYPE_MADIAN) {
                bdMarker = MapUtil.getMaDian(getActivity(), MapUtil.getLatLng(info));
            }
            // When folded, markers at or past the fold are hidden and only circle markers inside
            // it get a label and AOI outline. Example: fold 2 with 15 POIs labels 0 and 1, and
            // hides circles 2 to 9 and dots 10 to 14. When not folded, every circle marker is
            // labeled.
            if (isFold) {
                if (j >= searchfold) {
                    bdMarker.setVisible(false);
                } else if (markerInfo.type == MarkerInfo.TYPE_CIRCLE) {
                    bdMarker.setLabelMode(2);
                    bdMarker.setTitle(info.name);
                    markerInfo.defaultAoi = addDefaultPoiMaskToMap(info);
                    markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(info);
                }
            } else {
                if (markerInfo.type == MarkerInfo.TYPE_CIRCLE) {
                    bdMarker.setLabelMode(2);
                    bdMarker.setTitle(info.name);
                    markerInfo.defaultAoi = addDefaultPoiMaskToMap(info);
                    markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(info);
                }
            }

            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(bdMarker);
            markerInfo.marker = bdMarker;
            markerInfo.pguid = info.pid;
            // The overlay id stored here is what tryMainInfoList matches clicked markers against.
            markerInfo.overLayId = bdMarker.getOverlayID();
            markerInfo.name = info.name;
        }

    }

    /**
     * Acts only while isFold is still true. Circle markers get their labels, and those past the
     * fold get the AOI outline that initMarkers skipped for them. Every marker is made visible and
     * pushed to the map again.
     */
    private void showAllMarkers() {
        if (isFold) {
            for (int i = markListForAction.size() - 1; i >= 0; i--) {
                MarkerInfo markerInfo = markListForAction.get(i);
                if (markerInfo.type == MarkerInfo.TYPE_CIRCLE) {
                    markerInfo.marker.setTitle(markerInfo.name);
                    markerInfo.marker.setLabelMode(2);
                    if (i >= searchfold) {
                        markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiList.get(i));
                    }
                }
                markerInfo.marker.setVisible(true);
                BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(markerInfo.marker);
            }
        }
    }

    /**
     * Returns null for a missing POI or one without shape points; otherwise it draws the POI
     * outline as a 2-wide polyline and returns it so the caller can keep it in
     * MarkerInfo.defaultAoi.
     */
    Polyline addDefaultPoiMaskToMap(SearchResult.PoiInfo poi) {
        MapCtrl mapCtrl = BaseMapManger.getInstance().getMapCtrl();
        if (poi == null || poi.shape == null || poi.shape.length <= 0) return null;
        Polyline polyline = new Polyline();
        polyline.setColor(0xFF62A2FF);
        polyline.setWidth(2);
        polyline.setPoints(poi.shape);
        mapCtrl.addOrUpdateOverlay(polyline);
        return polyline;
    }

    /**
     * Frames the visible circle markers plus their AOI bounds. Horizontal padding is 30% of the
     * screen width on each side, and top padding is the top bar height. The bottom padding is the
     * collapsed height, or mapviewHeight * anchorPoint when the panel is anchored.
     */
    public void boundAllPois() {
        if (markListForAction == null) return;
        if (markListForAction.isEmpty()) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerInfo i : markListForAction) {
            if (i.type == MarkerInfo.TYPE_CIRCLE && i.marker != null && i.marker.isVisible()) {
                builder.include(new LatLng(i.marker.getPosLat(), i.marker.getPosLng()));
                if (i.latLngBounds != null) {
                    LatLngBounds ltb = i.latLngBounds;
                    builder.include(ltb.northeast());
                    builder.include(ltb.southwest());
                }
            }
        }
        LatLngBounds bounds = builder.build();

        boolean pointLocation = false;

        // A box with zero width or height counts as a single point.
        if (bounds.minX == bounds.maxX || bounds.minY == bounds.maxY) {
            pointLocation = true;
        }

        int hor = (int) (DisplayUtils.screenWidth() * 0.3f);
        int top = topBarHeightInPixels;
        int bottom = collapsedBarHeightInPixels;
        // Centers the camera between the top bar and the anchored panel: with a 2000 px screen,
        // top 200 and mapviewHeight 1800, bottom is 1112, y1 is 0.1, y2 is 0.444 and y is 0.272.
        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            bottom = (int) (mapviewHeight * anchorPoint);
            float y1 = top / (float) DisplayUtils.screenHeight();
            float y2 = 1.0f - bottom / (float) DisplayUtils.screenHeight();
            float y = y1 + (y2 - y1) * 0.5f;
            BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, y, 0);
        } else {
            BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
        }

        // With one folded result or a single point, the first POI's AOI bounds are used if it has
        // a shape; otherwise the camera moves to the point at zoom 15 and returns. When not
        // folded, a lone marker takes the same point-and-zoom path.
        if (isFold) {
            if (searchfold == 1 || pointLocation) {
                SearchResult.PoiInfo poi = poiList.get(0);
                if (poi.shape != null && poi.shape.length > 0) {
                    bounds = new PoiInfoHandler().getAoiBound(poi);
                } else {
                    BaseMapManger.getInstance().getMapCtrl().moveTo(bounds.minX, bounds.minY, 300);
                    BaseMapManger.getInstance().getMapCtrl().scaleTo(15.0f, 300);
                    return;
                }
            }
        } else {
            if (markListForAction.size() == 1) {
                BaseMapManger.getInstance().getMapCtrl().moveTo(bounds.minX, bounds.minY, 300);
                BaseMapManger.getInstance().getMapCtrl().scaleTo(15.0f, 300);
                return;
            }
        }

        if (pointLocation) {
            BaseMapManger.getInstance().getMapCtrl().moveTo(bounds.minX, bounds.minY, 300);
            BaseMapManger.getInstance().getMapCtrl().scaleTo(15.0f, 300);
        }

        BaseMapManger.getInstance().getMapCtrl().moveToBound(bounds, hor, hor, top, bottom);
    }

    /**
     * Adds the bus line list as a header, which is why onItemClick subtracts the header count from
     * POI row positions.
     */
    private void initListHeader() {
        View busline = initBuslinelist();
        lv_poi_list.addHeaderView(busline);
    }

    /**
     * Added only when folded. On tap, showAllMarkers must run before isFold is cleared, because it
     * does nothing once isFold is false. boundAllPois runs last so the newly shown markers are
     * framed.
     */
    private void initListFooter() {
        if (isFold) {
            final View v = getClickFooter();
            lv_poi_list.addFooterView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAllMarkers();
                    lv_poi_list.removeFooterView(v);
                    isFold = false;
                    adapter.setFoldEnable(isFold);
                    adapter.notifyDataSetChanged();
                    boundAllPois();
                }
            });
        }
    }

    private View getClickFooter() {
        View v = LayoutInflater.from(lv_poi_list.getContext()).inflate(R.layout.list_normal, null);
        TextView tv = (TextView) v.findViewById(R.id.content);
        tv.setText("点击查看全部结果");
        tv.setTextColor(Color.parseColor("#666666"));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
        v.setBackgroundResource(R.drawable.item_bg_without_frame);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * The collapsed_more id is what onClick checks to open the full bus line list; the row is 50
     * dp tall.
     */
    private View getListEndFooter() {
        TextView textView = new TextView(getActivity());
        textView.setId(R.id.collapsed_more);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.defaulttextsize));
        textView.setText("查看全部相关线路>>");
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
        textView.setBackgroundResource(R.drawable.item_bg_without_frame);
        textView.setTextColor(getActivity().getResources().getColor(R.color.grey_text));
        return textView;
    }

    /**
     * Tells the two lists apart by parent id. A bus line with shape points opens its detail at
     * once; otherwise a cancellable progress dialog shows and searchBus runs, with the answer
     * arriving in onSearchBus.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if ((parent.getId() == R.id.busline_list)) {
            if (busLineAdapter == null) {
                return;
            }
            SearchResult.Busline busline = busLineAdapter.getBuslineList().get(position);
            if (busline.shape != null && busline.shape.length != 0) {
                BusLineDetailFragment.jump(this, new Gson().toJson(busline));
            } else {
                SearchManager.getInstance().showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        SearchManager.getInstance().cancelSearch();
                    }
                });
                SearchManager.getInstance().searchBus(busline.id, 0);
            }
        } else if ((parent.getId() == R.id.result_list)) {
            if (adapter == null) {
                return;
            }
            if (adapter.getCount() == 0) {
                return;
            }
            // POI rows come after the header views, so a negative index means a header tap, which
            // is ignored. This path does not set go2FragmentTag, so onDestroyView clears the
            // markers.
            int index = position - lv_poi_list.getHeaderViewsCount();
            if (index < 0) {
                return;
            }
            SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) adapter.getItem(index);
            SearchResultList<SearchResult.PoiInfo> pois = (SearchResultList) adapter.getPoiInfoList();

            buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, hint, markListForAction, indexInfo, pois, isFold, searchfold);
            if (adapter.getCenter() == null) {
                buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
            } else {
                buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
            }
            ClickAndDetailFragment.jump(this, BusLineCollapsedFragment.Tag, buildSearchInfo);
        }
    }

    /**
     * Backs the header list and caps getCount at two: five bus lines give two rows, and the footer
     * added in initBuslinelist leads to the rest.
     */
    public static class BusLineAdapter extends BaseAdapter {
        private List<SearchResult.Busline> buslineList;

        @Override
        public int getCount() {
            if (buslineList == null) {
                return 0;
            }
            return buslineList.size() <= 2 ? buslineList.size() : 2;
        }

        @Override
        public Object getItem(int i) {
            return buslineList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the row view when one is given, but binds it through a new
         * BuslineInfoViewController on every call.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.busline_info_item, null);
            }
            SearchResult.Busline busline = buslineList.get(i);
            BuslineInfoViewController handller = new BuslineInfoViewController();
            handller.setBusline(busline);
            handller.attachMainView((RelativeLayout) view);
            return view;
        }

        public List<SearchResult.Busline> getBuslineList() {
            return buslineList;
        }

        public void setBuslineList(List<SearchResult.Busline> buslineList) {
            this.buslineList = buslineList;
        }
    }

    /**
     * Hides the progress dialog first. A null result, or one with no POIs and no bus lines, shows
     * a failure toast built from the result. Otherwise the first bus line opens in
     * BusLineDetailFragment.
     */
    @Override
    public void onSearchBus(SearchResult result) {
        SearchManager.getInstance().hideProgress();
        if (result == null || ((result.getList() == null || result.getList().size() == 0) && (result.getBuslineList() == null || result.getBuslineList().size() == 0))) {
            int hint = MapUtil.buildFailSearchHint(result);
            MapUtil.showToastWhenFailIfNeed(getActivity(), hint);
            return;
        }
        if (result.getBuslineList() != null && result.getBuslineList().size() > 0) {
            SearchResult.Busline busline = result.getBuslineList().get(0);
            BusLineDetailFragment.jump(this, new Gson().toJson(busline));
        }
    }



    /**
     * On finger lift, the collapse is posted to the main looper, so the panel moves after the
     * current touch dispatch ends. The listener returns false and so does not consume the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_UP) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mLayout != null) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });
        }
        return false;
    }

    /**
     * Forces the list's layout weight to 1 and sets the layout params only when the weight
     * differs.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_poi_list.getLayoutParams();
        if (lp.weight != 1) {
            lp.weight = 1;
            lv_poi_list.setLayoutParams(lp);
        }
    }

    /**
     * The drag handle shows only when collapsed. COLLAPSED and ANCHORED also reframe the POIs. The
     * title bar is swapped only on a real change, and lastPanelState is updated after
     * changeTitleBar because that method compares against the old value; other states are not
     * recorded.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panel.findViewById(R.id.dragView).setVisibility(View.VISIBLE);
        } else {
            panel.findViewById(R.id.dragView).setVisibility(View.GONE);
        }
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || (newState == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color).init();
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            ImmersionBar.with(this).statusBarColor(R.color.white).init();
        }

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || (newState == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            boundAllPois();
        }

        if (newState != lastPanelState) {
            changeTitleBar(panel, newState);
        }

        if ((newState == SlidingUpPanelLayout.PanelState.EXPANDED || newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            lastPanelState = newState;
        }
    }
}
