/*
 * Shows a list of search results for places in a sliding panel above the map, parsed from JSON
 * passed in by jump(). onCreate measures the screen, initView builds the list, adapter, footers
 * and map controllers, and the slide listener then keeps the title bar, the footers and the map
 * camera in step with the panel state. lastPanelState carries the last settled panel state between
 * callbacks. Tapping a row opens ClickAndDetailFragment, and the title bar buttons go back, go
 * home or open SearchResultFragment. Search and location observers are registered in onCreateView
 * and removed in onDestroyView.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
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
import com.norbelix.mobile.lbs.aitraffic.bean.FullImageRules;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.PageMore;
import com.norbelix.mobile.lbs.aitraffic.bean.PageType;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchResultList;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.FilterSearchResultController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapClickViewController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.SearchMapViewController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.FileUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.ListViewUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.TouchBridgeForMapView;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.slidinguppanel.SlidingUpPanelLayout;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

/**
 * Registered as the slide listener of mLayout, the touch listener of the map touch bridge, the
 * item click listener of the list, the click listener of the title bar buttons, and a search and
 * location observer.
 */
public class SearchPoiFragment extends MapFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, Search.SearchListener, SlidingUpPanelLayout.PanelSlideListener {

    public static final String Tag = "SearchPoiFragment";
    View backToHeadToast;
    private ListView lv_poi_list;
    ViewGroup parent;
    View tint;
    SearchMapViewController searchMapViewController;
    private SlidingUpPanelLayout mLayout;
    /**
     * True when the result list starts folded, as decided by checkResultFold from the result's
     * fold value and total count.
     */
    private boolean isFold = false;
    private SearchPoiListAdapter adapter;
    private TouchBridgeForMapView touchBridgeForMapView;
    /**
     * Selected main and sub row positions shared with the adapter and passed on to the detail
     * page; -1 means no row is selected.
     */
    private MapListIndexInfo indexInfo;
    /**
     * Last settled panel state, updated only at the end of onPanelStateChanged and only to
     * EXPANDED, COLLAPSED or ANCHORED. It starts as ANCHORED, which sets the panel state when the
     * view is first built.
     */
    private SlidingUpPanelLayout.PanelState lastPanelState;
    private String hint;
    private SearchResultList<SearchResult.PoiInfo> poiList;
    /**
     * Camera rotation, center and overlook saved by recordMapState when the panel opens to
     * ANCHORED, and applied again by restoreToPreviousState when it collapses.
     */
    private float rotate;
    private LatLng cachedCenter;
    private float cachedOverlook;
    /**
     * Set once the camera has been saved; until then collapsing from ANCHORED scrolls the map by
     * mapAreaDiff.
     */
    boolean hasRecordMapState;
    /**
     * First visible row index from the previous onScroll call, compared with the new one to detect
     * scrolling back toward the top.
     */
    private int lastVisibleItemPosition;//上次首个可见项位置
    /**
     * Paging state of the list: FINISHED when footers are set up, LOADING once the end of the list
     * is visible and the adapter reports it needs more rows.
     */
    private PageMore pageMoreState;
    /**
     * The one footer added by the show methods, kept so removeFooter can take it out before
     * another is added.
     */
    private View addedFooter;
    private int topBarHeightInPixels;
    private int filter_head_height;
    private int collapsedBarHeightInPixels;
    private int statusBarHeightPixels;
    private FilterSearchResultController filterSearchResultController;
    private int mapviewHeight;
    /**
     * Pixel height of the anchored panel area. It starts as screen height times configAnchorRatio
     * and initView replaces it with screen height times the final anchor point.
     */
    private float anchorAreaHeight;
    /**
     * Half the distance between the anchored area top and the collapsed bar. For example, a 1920
     * px screen gives 1186.56 px of anchor area, and with a 150 px collapsed bar this is (1186.56
     * - 150) / 2 = 518 px.
     */
    private int mapAreaDiff;
    private String shrink_hint;
    private String shrink_no_result_hint;
    private final float configAnchorRatio = 0.618F;    // 锚点位置占屏幕的百分比

    /**
     * The result's fold value, copied by checkResultFold and passed to the adapter and to the
     * detail page info.
     */
    int searchfold = 0;
    // 标识下滑提示是否已处理
    private boolean scrollFlag = false;
    private SearchResult searchResult;
    private SingleAndDetailInfo buildSearchInfo;

    /**
     * Puts the result JSON under "arg_json" and the typed keyword under "keyword" in a Bundle and
     * launches this fragment through Host; initView reads both keys back. Any exception from the
     * launch is printed and the call returns normally.
     */
    public static void jump(BaseFragment from, String result, String hint) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("arg_json", result);
            bundle.putString("keyword", hint);
            Host.launch(from, "MapPlugin", SearchPoiFragment.class.getName(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Works out every fixed pixel size the anchor and footer maths use before any view exists.
        // Resource or measurement failures are printed, which leaves the affected fields at zero.
        super.onCreate(savedInstanceState);
        try {
            indexInfo = new MapListIndexInfo();
            indexInfo.indexCurrentMainPoi = -1;//初始化角标
            indexInfo.indexCurrentSubPoi = -1;
            lastPanelState = SlidingUpPanelLayout.PanelState.ANCHORED;
            // The top bar height is padded by 2 dp on top of the dimension resource.
            topBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.top_bar_height) + DisplayUtils.dp2px(2);
            // Below KitKat the status bar height is a fixed 7 dp; from KitKat on it is read from
            // the device.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                statusBarHeightPixels = DisplayUtils.dp2px(7);
            } else {
                statusBarHeightPixels = AppDevUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
            }
            collapsedBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.poi_list_collapsed_height);
            mapviewHeight = DisplayUtils.screenHeight();
            anchorAreaHeight = mapviewHeight * configAnchorRatio;
            mapAreaDiff = (int) ((anchorAreaHeight - collapsedBarHeightInPixels) / 2.F);
            filter_head_height = getResources().getDimensionPixelSize(R.dimen.filtration_detail_item_height);
            shrink_hint = getResources().getString(R.string.search_list_shrink_hint);
            shrink_no_result_hint = getResources().getString(R.string.search_list_shrink_no_result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the tint view is handed to ImmersionBar as
        // the view to push below the status bar.
        super.onCreateView(inflater, container, savedInstanceState);
        IOUtils.log(Tag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_search_poi, null);
        tint = view.findViewById(R.id.tint_view);
        ImmersionBar.with(getActivity()).statusBarColor(R.color.home_top_color).statusBarDarkFont(true).titleBarMarginTop(tint).barAlpha(0.5f).init();
        try {
            // A failure while building the views is printed, but the observers below are still
            // registered and the view is still returned.
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These observer registrations pair with the unregistrations in onDestroyView.
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the fragment is resumed; onPause stops them.
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationManager.getInstance().stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IOUtils.log(Tag, "onDestroyView");
        // Removes both observers and the touch and slide listeners, then drops the result and
        // adapter. initView parses the arguments again and makes a new adapter if the view is
        // built again.
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
        if (touchBridgeForMapView != null) {
            touchBridgeForMapView.setOnTouchListener(null);
        }
        if (mLayout != null) {
            mLayout.removePanelSlideListener(this);
        }

        if (null != searchResult) {
            searchResult = null;
        }

        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSetMap() {
        // Sets up the shared map for this page: day theme base, style chosen from mThemeDark,
        // traffic layer off, own location shown, overlooking gestures off, scroll and zoom
        // gestures on.
        super.setupTheme("day");
        BaseMapManger.WrapperMapView baseMapView = BaseMapManger.getInstance().getMap();
        baseMapView.setAutoRestoreMapStateWhenTour(false);
        String daynightStr = "day";
        if (mThemeDark) daynightStr = "night";
        baseMapView.changeStyle("normal", daynightStr);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", "normal", daynightStr));
        baseMapView.setTrafficEnabled(false, true);
        baseMapView.setMyLocationEnabled(true);
        UiSettings uiSettings = baseMapView.getUiSettings();
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setLogoPosition(-1);
        }
        // The camera is pitched to 90 over 300 ms, centered, and zoomed to level 16 at once.
        baseMapView.pitchTo(90, 300);
        baseMapView.setCameraOffset(0.5F, 0.5F);
        baseMapView.scaleTo(16, 0);
        baseMapView.changeMapState_Bound(0);
    }

    /**
     * Builds the whole page in a fixed order: parse the arguments, attach the map controllers,
     * choose the image mode, set up the adapter and footers, compute the anchor point, then set
     * the title bar, touch bridge and panel state. The adapter and its footer must be on the list
     * before reCalAnchorPoint measures it.
     */
    protected void initView(View rootView) {
        // Parsing runs only when no result is held, which is on first creation or after
        // onDestroyView has cleared it. A parse failure is printed and leaves searchResult null.
        if (searchResult == null) {
            IOUtils.log(Tag, "searchResult == null");

            String arg_json = getArguments().getString("arg_json");
            try {
                searchResult = new Gson().fromJson(arg_json, new TypeToken<SearchResult>() {
                }.getType());
                poiList = new SearchResultList<>();
                poiList.addAll(searchResult.getList());
                hint = searchResult.getKeyword();
                // The keyword inside the result takes priority; the "keyword" argument is used
                // only when that one is empty.
                if (TextUtils.isEmpty(hint)) {
                    hint = getArguments().getString("keyword");
                }
            } catch (Exception e) {
                System.out.printf(e.getMessage());
            }

        }

        searchMapViewController = addViewController(SearchMapViewController.class);
        searchMapViewController.attachMainView(null);

        MapClickViewController mapClickViewController = addViewController(MapClickViewController.class);
        mapClickViewController.attachMainView(null);
        mapClickViewController.setMapPoiClickEnable(true);

        ImageView traffic = (ImageView) rootView.findViewById(R.id.traffic);
        TrafficController trafficController = addViewController(TrafficController.class);
        trafficController.attachMainView(traffic);

        ImageView location = (ImageView) rootView.findViewById(R.id.location);
        LocationController locationController = addViewController(LocationController.class);
        locationController.attachMainView(location);

        //检测搜索关键字是否支持单独查看大图
        IOUtils.log(Tag, "keyword :  " + hint);
        // The asset map/fullimage holds JSON whose query list names keywords shown in the large
        // image style. The trimmed keyword, or "" when hint is null, switches the static
        // isImageItem flag that the view holders read.
        String fullimagejson = FileUtils.getFromAssets(getContext(), "map/fullimage");
        Gson gson = new Gson();
        FullImageRules fullImageRules = gson.fromJson(fullimagejson, FullImageRules.class);
        String keyword = hint == null ? "" : hint.trim();


        if (fullImageRules != null && fullImageRules.query != null && fullImageRules.query.contains(keyword)) {
            PoiInfoBaseViewHolder.isImageItem = true;
        } else {
            IOUtils.log(Tag, fullImageRules.query.toString());
            PoiInfoBaseViewHolder.isImageItem = false;
        }
        IOUtils.log(Tag, " PoiInfoBaseViewHolder.isImageItem" + PoiInfoBaseViewHolder.isImageItem);

        //根据结果的fold值判断列表是否折叠
        checkResultFold();

        // Fold count and fold mode are applied only when a new adapter is made; an existing
        // adapter keeps its earlier settings.
        if (adapter == null) {
            IOUtils.log(Tag, "adapter == null");
            adapter = new SearchPoiListAdapter();
            adapter.setFoldCount(searchfold);
            adapter.setFoldEnable(isFold);
        }

        adapter.setmHostFragment(this);
        adapter.setPoiInfoList(poiList, searchResult.getTotalPoiCount());
        adapter.setIndexInfo(indexInfo);


        lv_poi_list = (ListView) rootView.findViewById(R.id.result_list);
        lv_poi_list.setOnItemClickListener(this);
        initListFooter();
        lv_poi_list.setAdapter(adapter);
        // Restores the selected row when a selection was kept. The selection is cleared again
        // below unless the panel is EXPANDED.
        if (indexInfo.indexCurrentMainPoi >= 0) {
            lv_poi_list.setSelection(indexInfo.indexCurrentMainPoi);
        }
        // The anchor point is the fraction of the slide height the list needs, capped by the
        // default anchor area unless folded. For example, with a 600 px list, 150 px collapsed bar
        // and 1580 px slide height, (600 - 150) / 1580 gives about 0.285, below the default of
        // about 0.656, so 0.285 is used.
        anchorAreaHeight = mapviewHeight * configAnchorRatio;
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        float anchorPoint;
        anchorPoint = reCalAnchorPoint();//根据列表高度返回新锚点
        if (!isFold) {
            float anchorFullPoint = caculateAnchorPoint();//按默认锚点区域高度计算的锚点
            anchorPoint = anchorPoint > anchorFullPoint ? anchorFullPoint : anchorPoint;
        }
        // anchorAreaHeight is recomputed from the chosen point so the anchored empty footer and
        // later map shifts match the real panel height.
        anchorAreaHeight = mapviewHeight * anchorPoint;//锚点区域的高度：屏幕高*区域占比
        mLayout.setAnchorPoint(anchorPoint);
        mLayout.addPanelSlideListener(this);

        changeTitleBar(mLayout, lastPanelState);

        // The touch bridge forwards touches to the main map view and, through onTouch, collapses
        // the panel when a touch ends on the map.
        touchBridgeForMapView = (TouchBridgeForMapView) rootView.findViewById(R.id.touchBridgeForMapView);
        touchBridgeForMapView.setMapView(BaseMapManger.getInstance().getMapView("qmapview_main"));
        touchBridgeForMapView.setMapCtrl(BaseMapManger.getInstance().getMapCtrl());
        touchBridgeForMapView.setOnTouchListener(this);

        mLayout.setPanelState(lastPanelState);

        mLayout.setPanelHeight(collapsedBarHeightInPixels);
        // When not EXPANDED the list goes back to its first row and the selection is cleared.
        if (lastPanelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
            lv_poi_list.setSelection(0);
            indexInfo.indexCurrentMainPoi = -1;
            indexInfo.indexCurrentSubPoi = -1;
        }

        lv_poi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {


            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                LogUtils.d("dc", "firstVisibleItem" + "：：" + i + ":" + "visibleItemCount:" + i1 + ":" + "totalItemCount:" + i2);
                // Marks paging as LOADING when the adapter reports it needs more rows and the last
                // row is visible, meaning first visible plus visible count equals total count. For
                // example rows 15 to 19 of 20 visible gives 15 + 5 == 20.
                if (adapter.needMore() && (i1 + i) == i2 && pageMoreState != PageMore.STATE_LOADING) {
                    pageMoreState = PageMore.STATE_LOADING;
                }
                // The scroll hint is checked only until it is handled once. A smaller first
                // visible index than last time means the list moved back toward the top;
                // changeListToast runs only if the "ListToastShowed" setting is still false, and
                // that setting is then stored as true.
                if (!scrollFlag) {
                    int lastItemPosition = lastVisibleItemPosition;

                    if (i < lastItemPosition) {
                        LogUtils.d("dc", "下滑");
                        if (!SettingManager.getInstance().getBoolean("ListToastShowed", false)) {
                            changeListToast(mLayout, lastPanelState);
                            SettingManager.getInstance().putBoolean("ListToastShowed", true);
                            scrollFlag = true;
                        }
                    }
                    // An unchanged first visible index leaves lastVisibleItemPosition as it is.
                    if (i == lastItemPosition) {
                        return;
                    }
                    lastVisibleItemPosition = i;
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back and right buttons come from the two title bar layouts that changeTitleBar swaps
        // in. The input field and search icon both open SearchResultFragment after logging a stat
        // event; a failing stat call is ignored so the page still opens.
        int id = view.getId();
        if (id == R.id.search_topbar_back1) {
            Host.goback(this);
        } else if (id == R.id.search_topbar_right) {
            Host.home(this, null);
        } else if (id == R.id.search_topbar_input) {
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "search_input");
            } catch (Exception e) {


            }

            SearchResultFragment.jump(this, getFragmentTag());
        } else if (id == R.id.search_icon) {
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "search_click");
            } catch (Exception e) {


            }

            SearchResultFragment.jump(this, getFragmentTag());
        }
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {
    }

    @Override
    public void onSearchPoi(SearchResult result) {
    }

    @Override
    public void onSearchBus(SearchResult result) {
    }

    @Override
    public void onSearchNearby(SearchResult result) {
    }

    @Override
    public void onSearchMapPoi(SearchResult result) {
    }

    @Override
    public void onSearchMapDti(SearchResult result) {
    }

    /**
     * Only onSearchResult logs; the other search callbacks take no action for this page.
     */
    @Override
    public void onSearchResult(SearchResult result) {
        IOUtils.log(Tag, "onSearchResult");
    }

    @Override
    public String getPageTag() {
        return "searchpoi";
    }

    @Override
    public void onMapClick(LatLng geoPoint) {
        super.onMapClick(geoPoint);
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // Returns false after the superclass handles the map place tap.
        super.onMapPoiClick(poi);
        return false;
    }

    @Override
    public boolean onDtiPointClick(double x, double y, int index, int num, int mainFloorId, int floorId) {
        super.onDtiPointClick(x, y, index, num, mainFloorId, floorId);
        return false;
    }

    /**
     * Finds the list adapter, builds the detail page info for the tapped row, and opens
     * ClickAndDetailFragment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long itemId) {
        try {
            IOUtils.log(Tag, "onItemClick   " + parent.getAdapter().getClass().getSimpleName());
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "item_click");
            } catch (Exception e) {
                e.printStackTrace();
            }

            SearchPoiListAdapter clickAdapter = null;
            // A ListView wraps its adapter in a HeaderViewListAdapter once a footer is added, so
            // both cases are unwrapped to reach the SearchPoiListAdapter; any other adapter type
            // is ignored.
            if (parent.getAdapter().getClass().getSimpleName().equals(SearchPoiListAdapter.class.getSimpleName())) {
                clickAdapter = (SearchPoiListAdapter) parent.getAdapter();
            } else if (parent.getAdapter().getClass().getSimpleName().equals(HeaderViewListAdapter.class.getSimpleName())) {
                clickAdapter = (SearchPoiListAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
            } else {
                return;
            }

            if (null == clickAdapter) {
                return;
            }
            final SearchResult.PoiInfo item = (SearchResult.PoiInfo) clickAdapter.getItem(pos);

            // The full list for the detail page comes from the fragment's own adapter, while the
            // tapped item comes from the adapter of the clicked list.
            final SearchResultList<SearchResult.PoiInfo> poiInfoList = (SearchResultList<SearchResult.PoiInfo>) this.adapter.getPoiInfoList();
            buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(item, hint, PageType.TYPE_DETAIL, indexInfo, poiInfoList, isFold, searchfold);
            // With no search center in the adapter the detail is a normal search, otherwise an
            // around search.
            if (adapter.getCenter() == null) {

                buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
            } else {
                buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
            }
            ClickAndDetailFragment.jump(this, getFragmentTag(), buildSearchInfo);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Sets the list's layout weight to 1 on the first slide; later slides find it already 1
        // and leave the layout params alone.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_poi_list.getLayoutParams();
        if (params.weight != 1F) {
            params.weight = 1F;
            lv_poi_list.setLayoutParams(params);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // lastState holds the previous settled state for this whole callback; the field is updated
        // only at the end, so changeTitleBar still sees the old value.
        SlidingUpPanelLayout.PanelState lastState = lastPanelState;
        // The drag handle is shown only while the panel is COLLAPSED.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panel.findViewById(R.id.dragView).setVisibility(View.VISIBLE);
        } else {
            panel.findViewById(R.id.dragView).setVisibility(View.GONE);
        }

        // Going from ANCHORED to COLLAPSED puts the camera back where it was saved, or scrolls the
        // map by mapAreaDiff if nothing was saved yet, and then updates the bottom padding for the
        // collapsed panel.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && lastState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            if (hasRecordMapState) {
                restoreToPreviousState();
            } else {
                BaseMapManger.getInstance().getMapCtrl().scrollBy(0, mapAreaDiff);
            }
            searchMapViewController.updateScreenPaddingBottom(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED && lastState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            recordMapState();
            ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
            searchMapViewController.updateScreenPaddingBottom(SlidingUpPanelLayout.PanelState.ANCHORED);
        }

        // 状态变化时切换标题栏
        if (newState != lastState) {
            changeTitleBar(panel, newState);
        }

        // 过滤条件的展示和隐藏
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (filterSearchResultController != null && filterSearchResultController.hasTemplate()) {
                filterSearchResultController.displayFilterMenu();
            }
        } else {
            if (filterSearchResultController != null && filterSearchResultController.hasTemplate()) {
                filterSearchResultController.hideFilterMenu();
            }
        }
        //无结果显示
        if (MapUtil.isListEmpty(poiList)) {
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                showNoResult();
            } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                showAnchorNoResult();
            }
        }

        // States such as DRAGGING are not stored, so the next comparison is always against a
        // settled state.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED || newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            lastPanelState = newState;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        // Only the end of a touch collapses the panel, and the change is posted to the main
        // thread. Returning false lets the map still handle the touch.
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

    //根据结果的fold值判断列表是否折叠
    protected void checkResultFold() {
        // Folding applies when the fold value is below 3 and below the total count. For example
        // fold 2 with 10 results folds; fold 2 with 2 results, or fold 5 with 10, does not.
        boolean isAddFilter = isFold;
        searchfold = searchResult.fold;
        if (searchResult.fold < 3 && searchResult.fold < searchResult.getTotalPoiCount()) {
            isFold = true;
        } else {
            isFold = false;
        }
    }

    /**
     * Returns the share of the slide height that the measured list fills beyond the collapsed bar;
     * it can be above 1 for a long list, which initView then caps unless folded.
     */
    private float reCalAnchorPoint() {
        float listViewFullHeight = ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
        int fullHeight = getSlideViewFullHeight();
        return (listViewFullHeight - collapsedBarHeightInPixels) / fullHeight;
    }

    /**
     * Returns the anchor point for the default anchor area. For example (1186.56 - 150) / 1580 is
     * about 0.656.
     */
    private float caculateAnchorPoint() {
        int fullHeight = getSlideViewFullHeight();
        return (anchorAreaHeight - collapsedBarHeightInPixels) / fullHeight;
    }

    /**
     * The slide height is the screen height minus top bar, collapsed bar, status bar and, when a
     * filter template exists, the filter title bar. For example 1920 - 130 - 150 - 60 = 1580 px
     * with no filter.
     */
    private int getSlideViewFullHeight() {
        int filterHeight = 0;
        if (filterSearchResultController != null && filterSearchResultController.hasTemplate()) {
            filterHeight = filterSearchResultController.getTitleBarHeight();
        }
        return mapviewHeight - topBarHeightInPixels - collapsedBarHeightInPixels - filterHeight - statusBarHeightPixels;
    }

    /**
     * Replaces the view with id search_topbar_container in the panel's parent with a new bar for
     * the state. EXPANDED gets a title bar placed below the tint view; a switch from EXPANDED to
     * COLLAPSED or ANCHORED, or a state equal to lastPanelState, gets the search input bar.
     */
    private void changeTitleBar(View panel, final SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            LayoutInflater inflater = LayoutInflater.from(panel.getContext());
            ViewGroup parent = (ViewGroup) panel.getParent();
            View oldTitleBar = parent.findViewById(R.id.search_topbar_container);
            parent.removeView(oldTitleBar);

            View newTitleBar = inflater.inflate(R.layout.search_topbar_simple_title_with_close, parent, false);
            AppDevUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeightInPixels);
            params.addRule(RelativeLayout.BELOW, R.id.tint_view);
            newTitleBar.setLayoutParams(params);
            parent.addView(newTitleBar);

            initExpandTitleBar(newTitleBar);
        } else if ((newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED)
                && lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED || lastPanelState == newState) {

            // This reads the field parent, which only changeListToast sets; the local parent is
            // declared after this check.
            if (parent != null && backToHeadToast != null) {
                parent.removeView(backToHeadToast);
            }
            LayoutInflater inflater = LayoutInflater.from(panel.getContext());
            ViewGroup parent = (ViewGroup) panel.getParent();
            View oldTitleBar = parent.findViewById(R.id.search_topbar_container);
            parent.removeView(oldTitleBar);

            View newTitleBar = inflater.inflate(R.layout.search_topbar_simple_with_close, parent, false);

            //静音按钮
            View volumeImageView = newTitleBar.findViewById(R.id.iv_search_topbar_volume);
            //TODO: 设置静音点击事件
            volumeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            int statusBarHeight = AppDevUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeightInPixels);
            // From KitKat on, the bar is pushed down by the status bar height, since it is not
            // placed below the tint view like the expanded bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.topMargin = statusBarHeight + DisplayUtils.toPixel(0.0F);
            } else {
                params.topMargin = DisplayUtils.toPixel(0.0F);
            }
            newTitleBar.setLayoutParams(params);
            parent.addView(newTitleBar);

            initNonExpandTitleBar(newTitleBar);


        }

        // Any newly added bar is placed on top, so the filter controller is brought back in front
        // of it.
        if (filterSearchResultController != null && filterSearchResultController.hasTemplate()) {
            filterSearchResultController.bringToFront();
        }
    }

    /**
     * In the expanded bar the back button, the title showing the keyword, and the search icon all
     * route to onClick.
     */
    private void initExpandTitleBar(View newTitleBar) {
        View backBtn = newTitleBar.findViewById(R.id.search_topbar_back1);
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }

        TextView title = (TextView) newTitleBar.findViewById(R.id.search_topbar_title);
        if (title != null) {
            title.setOnClickListener(this);
            title.setText(hint);
        }

        View searchButton = newTitleBar.findViewById(R.id.search_icon);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
    }

    /**
     * In the collapsed or anchored bar the right button and the input field, which shows the
     * keyword as a hint, route to onClick.
     */
    private void initNonExpandTitleBar(View newTitleBar) {
        View backBtn = newTitleBar.findViewById(R.id.search_topbar_right);
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }

        TextView input = (TextView) newTitleBar.findViewById(R.id.search_topbar_input);
        if (input != null) {
            input.setOnClickListener(this);
            input.setHint(hint);
        }
    }

    /**
     * Reads the panel's parent into the field parent and returns if it holds no
     * search_topbar_container.
     */
    private void changeListToast(View panel, SlidingUpPanelLayout.PanelState newState) {
        LayoutInflater inflater = LayoutInflater.from(panel.getContext());
        parent = (ViewGroup) panel.getParent();
        View old_toast = parent.findViewById(R.id.search_topbar_container);
        if (old_toast == null)
            return;
    }

    /**
     * Applies the camera saved by recordMapState immediately, with zero duration; it expects
     * cachedCenter to be set, which hasRecordMapState ensures in onPanelStateChanged.
     */
    private void restoreToPreviousState() {
        BaseMapManger.getInstance().getMapCtrl().rotateTo(this.rotate, 0);
        BaseMapManger.getInstance().getMapCtrl().moveTo(this.cachedCenter.longitude, this.cachedCenter.latitude, 0);
        BaseMapManger.getInstance().getMapCtrl().pitchTo(this.cachedOverlook, 0);
    }

    /**
     * Saves rotation, target center and overlook from the current camera position and sets
     * hasRecordMapState.
     */
    private void recordMapState() {
        hasRecordMapState = true;
        this.rotate = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().rotate;
        final double centerLat = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().targetLat;
        final double centerLng = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().targetLng;
        this.cachedCenter = new LatLng(centerLat, centerLng);
        this.cachedOverlook = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().overlook;
    }

    /**
     * Only addedFooter is removed, so each show method leaves at most one footer that it added
     * itself.
     */
    private void removeFooter() {
        if (lv_poi_list.getFooterViewsCount() > 0) {
            lv_poi_list.removeFooterView(addedFooter);
        }
    }

    /**
     * Replaces the footer with the end of list footer and sets the shrink hint text of the panel
     * to the normal hint.
     */
    private void showListEnd() {
        removeFooter();
        View footerView = getListEndFooter();
        addedFooter = footerView;
        lv_poi_list.addFooterView(footerView);
        if (mLayout != null) {
            TextView hint = (TextView) mLayout.findViewById(R.id.shrink_hint);
            hint.setText(shrink_hint);
        }
        // An empty click listener makes the footer handle its own taps.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Replaces the footer with a full height empty result footer and shows the no result hint in
     * the panel.
     */
    private void showNoResult() {
        removeFooter();
        View footerView = getNoResultFooter();
        addedFooter = footerView;
        lv_poi_list.addFooterView(footerView);
        if (mLayout != null) {
            TextView hint = (TextView) mLayout.findViewById(R.id.shrink_hint);
            hint.setText(shrink_no_result_hint);
        }
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * The end footer is a fixed 90 units tall, converted by DisplayUtils.toPixel.
     */
    private View getListEndFooter() {
        View footer = LayoutInflater.from(lv_poi_list.getContext()).inflate(R.layout.list_add_new_poi, null);
        TextView tv = (TextView) footer.findViewById(R.id.content);
        tv.setText("已经到底了");
        int height = DisplayUtils.toPixel(90.0F);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return footer;
    }

    /**
     * The empty footer fills the screen height minus the top bar and the filter header. For
     * example 1920 - 130 - 100 gives 1690 px.
     */
    private View getNoResultFooter() {
        View footer = LayoutInflater.from(lv_poi_list.getContext()).inflate(R.layout.search_no_result, null);
        int listHeight = mapviewHeight - topBarHeightInPixels - filter_head_height;
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        return footer;
    }

    /**
     * Same as showNoResult but sized for the anchored panel area.
     */
    private void showAnchorNoResult() {
        removeFooter();
        View footerView = getAnchorNoResultFooter();
        addedFooter = footerView;
        lv_poi_list.addFooterView(footerView);
        if (mLayout != null) {
            TextView hint = (TextView) mLayout.findViewById(R.id.shrink_hint);
            hint.setText(shrink_no_result_hint);
        }
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private View getAnchorNoResultFooter() {
        View footer = LayoutInflater.from(lv_poi_list.getContext()).inflate(R.layout.search_no_result, null);
        // Uses anchorAreaHeight, which initView sets from the final anchor point.
        int listHeight = (int) anchorAreaHeight;
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        return footer;
    }

    /**
     * Paging starts as FINISHED. For an unfolded list that already shows every result, an empty
     * list gets the empty footer and a non empty one gets the end footer. For example 20 shown of
     * 20 gets the end footer, while 10 of 20 gets no footer.
     */
    private void initListFooter() {
        pageMoreState = PageMore.STATE_FINISHED;
        if (!isFold) {
            int totalCount = searchResult.getTotalPoiCount();
            int showingCount = poiList.size();
            if (showingCount >= totalCount) {
                if (showingCount == 0) {
                    showNoResult();
                } else {
                    showListEnd();
                }
            }
        }
    }
}
