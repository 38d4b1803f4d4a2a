/*
 * Runs the map search page: a text box whose edits are debounced into suggestion requests, a list
 * that shows either merged search history or sorted suggestions, a grid of quick category words,
 * and confirm actions that either run a full search or pick an address for route planning. User
 * input is queued as delayed messages on mInnerHandler (suggestion, text search, bus search,
 * camera stop), and onReceivedMessage turns them into SearchManager or geocoder calls. Results
 * come back through the registered SearchListener and geocoder callbacks, which decide which page
 * opens next. The fromTag argument switches route-point selection mode on when it equals
 * RoutineResultFragment's class name, and KEY_ADDR_TYPE 4, 5 or 6 chooses start, destination or
 * pass point. Observers registered in onCreateView are removed in onDestroyView, and initView must
 * finish before any callback because it sets fromTag, dataAdapter and the views they use.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.QuickWordAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.QuickWordAdapter.QuickWord;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.SearchResultAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.SearchResultAdapter.GridViewBaseAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.PageType;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.MapClickViewController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.SearchMapViewController;
import com.norbelix.mobile.lbs.aitraffic.control.SearchResultController;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager.OftenItem;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils;
import com.norbelix.mobile.lbs.aitraffic.view.ClearableEditText;
import com.norbelix.mobile.lbs.aitraffic.view.CustomDialog;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.geocoder.GeocodeResult;
import com.norbelix.mobile.lbs.geocoder.GeocodeSearch;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeQuery;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.Busline;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.search.SearchResult.RouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult.SubPoi;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchResultFragment extends MapFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, GeocodeSearch.GeocoderListener,
        MapCtrl.OnCameraChangeListener, Search.SearchListener {
    /**
     * Argument key for the address role: initEditext and onConfirmAddr treat 4 as start, 5 as
     * destination and 6 as pass point, and do nothing special for other values.
     */
    public static final String KEY_ADDR_TYPE = "KEY_ADDR_TYPE";
    /**
     * Read in goMapPoiList: when the argument under this key equals TYPE_SEARCH_AROUND, the
     * single-result detail page gets SearchType.TYPE_AROUND, otherwise TYPE_NORMAL. None of the
     * jump overloads here put this key, so Bundle.getInt returns 0 and launches through them get
     * TYPE_NORMAL.
     */
    public static final String KEY_SEARCH_TYPE = "search_type";
    public static final int TYPE_SEARCH_AROUND = 2;
    /**
     * When this key is present, onConfirmAddr updates the named pass point instead of adding a new
     * one, and the map-pick and list-chooser pages receive the name too.
     */
    public static final String KEY_PASS_NAME = "KEY_PASS_NAME";
    /**
     * Last keyword typed or confirmed; inputTextChange and comfirmSeachText overwrite it, and
     * onSearchSuggestion passes it to getSortList and to the adapter.
     */
    private String keyword_sug;
    View tint;
    LinearLayout ll_fill_white;
    LinearLayout ll_quickwords;

    /**
     * Builds the launch bundle (action 1, fromTag, suggest, address type, pass name) and opens
     * this class through Host under "MapPlugin". Any exception is printed and swallowed, so a
     * failed launch leaves the caller on its own page.
     */
    public static void jump(BaseFragment fragment, String fromTag, int addrdype,
                            String passName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 1);
            bundle.putString("fromTag", fromTag);
            bundle.putString("suggest", KEY_SUGGEST);
            bundle.putInt(KEY_ADDR_TYPE, addrdype);
            bundle.putString(KEY_PASS_NAME, passName);

            Host.launch(fragment, "MapPlugin",
                    SearchResultFragment.class.getName(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same launch without a pass name, so a pass-point confirm (type 6) in onConfirmAddr adds a
     * new pass point rather than updating one.
     */
    public static void jump(BaseFragment fragment, String fromTag, int addrdype) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 1);
            bundle.putString("fromTag", fromTag);
            bundle.putString("suggest", KEY_SUGGEST);
            bundle.putInt(KEY_ADDR_TYPE, addrdype);

            Host.launch(fragment, "MapPlugin",
                    SearchResultFragment.class.getName(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Launch without an address type: initEditext then leaves the input's hint unchanged,
     * onConfirmAddr does nothing, and the map-pick button passes Bundle.getInt's default 0 as the
     * type.
     */
    public static void jump(BaseFragment fragment, String fromTag) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 1);
            bundle.putString("fromTag", fromTag);
            bundle.putString("suggest", KEY_SUGGEST);

            Host.launch(fragment, "MapPlugin",
                    SearchResultFragment.class.getName(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String KEY_SUGGEST = "suggest";
    public static final String Tag = "SearchResultFragment";

    ClearableEditText search_topbar_input;
    ListView lv_search_result;
    TextView tv_clear_history;

    /**
     * Cached result of getHistoryItems; getSortList scans it for entries whose names contain the
     * typed keyword.
     */
    private List<SearchHistoryItem> searchHistoryList;
    /**
     * Last POI handed to handlerPoiInfo outside route mode, recorded together with
     * isWaitingPoiInfo.
     */
    private SearchResult.PoiInfo poiInfo;
    ArrayList<SearchResult.PoiInfo> searchResultList;
    /**
     * Item built by the last confirm or suggestion click; onSearchBus resets it to null when a bus
     * search finds nothing.
     */
    private SearchHistoryItem searchHistoryItem;
    /**
     * Last history row the user clicked, passed back to HistoryManager to refresh its time.
     */
    private SearchHistoryItem historyItem;
    private SearchResultController searchHistoryListController;
    private SearchResultAdapter dataAdapter;

    /**
     * -1 until initEditext, handlerPoiInfo or onConfirmAddr reads KEY_ADDR_TYPE from the
     * arguments.
     */
    int mAddrType = -1;

    /**
     * Hides the keyboard on touch-down and returns false so the list still scrolls and gets its
     * clicks.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideSoftKeyboard(v);
            }
            return false;
        }
    };
    GridView quickwords;
    /**
     * Quick category words joined by "、"; initQuickWords splits them into grid cells, and the
     * entry "更多" opens ZhoubianFragment instead of searching.
     */
    private String shortWords = "美食、电影院、景点、酒店、便利店、公交站、地铁站、停车场、加油站、更多";
    /**
     * Set by getSortList when a history entry was moved or inserted at the top, then passed to the
     * adapter in onSearchSuggestion.
     */
    boolean isSort = false;
    String fromTag;

    /**
     * Message codes handled in onReceivedMessage; each sender first removes pending messages of
     * the same code, so only the latest request inside the delay window runs.
     */
    final int MSG_SEARSH_SUG = 100;
    final int MSG_SEARCH_TEXT = 101;
    final int MSG_SEARCH_BUS = 102;
    final int MSG_MAPCAMERA_FINISH = 20;

    /**
     * Set to true by the list header click, and only when the network is available.
     */
    private boolean needHackResultNameWithKeyWord;
    GeocodeSearch mGeocoder;
    private LinearLayout ll_search_mode;
    private boolean isWaitingPoiInfo;
    /**
     * Set when suggestions hide a visible quick-word grid, so displayHistoryItems can show the
     * grid again once the box is cleared.
     */
    private boolean needRestoreQuickWords;
    /**
     * Detail info built for the last list-row click and handed to ClickAndDetailFragment.
     */
    private SingleAndDetailInfo buildSearchInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's root layout params are not applied from the
        // container.
        View view = inflater.inflate(R.layout.fragment_search_result, null);
        tint = view.findViewById(R.id.tint_view);
        // Colors the status bar and offsets the tint view below it, with dark status bar text.
        ImmersionBar.with(getActivity()).statusBarColor(R.color.home_top_color)
                .statusBarDarkFont(true).titleBarMarginTop(tint).barAlpha(0.5f)
                .init();
        // Errors from initView are printed and ignored, so the view is still returned and the
        // observers below are still registered.
        try {
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers this fragment under interface class names; the same keys and the
        // "qmapview_main" map key must be passed to the matching unregister calls in
        // onDestroyView.
        SearchManager.getInstance().registerObserver(
                Search.SearchListener.class.getName(), this);
        LocationManager.getInstance().registerObserver(
                IQHLocationListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver("qmapview_main",
                MapCtrl.OnCameraChangeListener.class.getName(), this);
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

    @Override
    @RequiresApi(api = 21)
    public void onResume() {
        super.onResume();
        ImmersionBar.clearFullScreen(getActivity());
        // Location runs in idle mode only between onResume and onPause, where it is stopped again.
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);
        // When opened from the home page the box is cleared on every resume; the text watcher then
        // queues an empty suggestion message, which shows the history list.
        if (Host.isHomeFragment(fromTag)) {
            search_topbar_input.setText("");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LocationManager.getInstance().stop();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocationManager.getInstance().unregisterObserver(
                IQHLocationListener.class.getName(), this);
        SearchManager.getInstance().unregisterObserver(
                Search.SearchListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver("qmapview_main",
                MapCtrl.OnCameraChangeListener.class.getName(), this);
        hideSoftKeyboard(search_topbar_input);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageTag() {
        return "searchresult";
    }

    @Override
    public void onBackKey() {
        IOUtils.log(Tag, "onBackKey");
        BaseFragment fragment = Host.getBackFragment(mAttachActivity);
        if (fragment != null && fragment instanceof SearchPoiFragment) {
            Host.home(this,null);
        } else {
            super.onBackKey();
        }

    }

    @Override
    public void onSetMap() {
        super.setupTheme("day");
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();

        mapView.setAutoRestoreMapStateWhenTour(false);
        String style = "day";
        if (mThemeDark) {
            style = "night";
        }
        mapView.changeStyle("normal", style);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s",
                "normal", style));
        // 交通信息开关
        mapView.setTrafficEnabled(false, true);
        mapView.setMyLocationEnabled(true);
        // 地图控制参数
        UiSettings uiSettings = mapView.getUiSettings();
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);// 平移手势
            uiSettings.setZoomGesturesEnabled(true);// 缩放手势

            uiSettings.setLogoPosition(-1);
        }
        mapView.pitchTo(90,0);
        mapView.setCameraOffset(0.5f, 0.5f);

        mapView.scaleTo(16, 0);

        mapView.changeMapState_Bound();

    }

    protected void initView(View view) {
        // Order matters here: ll_quickwords is assigned inside initQuickWords and used right after
        // it, dataAdapter must exist before the adapter listeners and before getHistoryItems,
        // which reports the often-item count to it, and fromTag must be read before any equals
        // call on it.
        mGeocoder = new GeocodeSearch(getContext());
        mGeocoder.setOnGetGeoCodeResultListener(this);

        search_topbar_input = (ClearableEditText) view
                .findViewById(R.id.search_topbar_input);
        tv_clear_history = (TextView) view.findViewById(R.id.tv_clear_history);
        ll_fill_white = (LinearLayout) view.findViewById(R.id.ll_fill_white);
        ll_search_mode = (LinearLayout) view.findViewById(R.id.ll_search_mode);

        getArguments().getString(KEY_SUGGEST);
        // Every later fromTag.equals call needs this argument present; each jump overload above
        // puts it.
        fromTag = getArguments().getString("fromTag");
        IOUtils.log(Tag, "initView  fromTag = " + fromTag);
        // The map click controller gets no main view and has POI taps on the map turned on.
        MapClickViewController mapClickViewController = addViewController(MapClickViewController.class);
        mapClickViewController.attachMainView(null);
        mapClickViewController.setMapPoiClickEnable(true);
        initEditext();

        ImageView search_topbar_back = (ImageView) view
                .findViewById(R.id.search_topbar_back);
        search_topbar_back.setOnClickListener(this);

        TextView topbar_right = (TextView) view.findViewById(R.id.topbar_right);
        topbar_right.setOnClickListener(this);

        lv_search_result = (ListView) view.findViewById(R.id.lv_search_result);
        // A row click builds detail info with both list indexes at -1 and opens
        // ClickAndDetailFragment; the keyboard is hidden even when building or launching fails.
        lv_search_result
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            IOUtils.log(Tag, "onItemClick + " + position);
                            SearchResult.PoiInfo poiInfo = searchResultList
                                    .get(position);
                            String keyword = poiInfo.name;
                            MapListIndexInfo info = new MapListIndexInfo();
                            info.indexCurrentMainPoi = -1;
                            info.indexCurrentSubPoi = -1;
                            buildSearchInfo = SingleAndDetailInfo
                                    .buildSearchInfo(poiInfo, keyword,
                                            PageType.TYPE_DETAIL, info,
                                            searchResultList, false, 0);
                            buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
                            ClickAndDetailFragment.jump(SearchResultFragment.this, getFragmentTag(),
                                    buildSearchInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideSoftKeyboard(view);
                    }
                });

        initQuickWords(view);

        dataAdapter = new SearchResultAdapter();

        // Route mode flags the adapter with setSAndE, hides the quick words and shows the
        // search-mode bar; normal mode does the reverse.
        if (fromTag.equals(RoutineResultFragment.class.getName())) {
            dataAdapter.setSAndE = true;
            ll_quickwords.setVisibility(View.GONE);
            ll_search_mode.setVisibility(View.VISIBLE);
        } else {
            dataAdapter.setSAndE = false;
            ll_quickwords.setVisibility(View.VISIBLE);
            ll_search_mode.setVisibility(View.GONE);
        }
        // A tap inside a row's embedded grid turns the child into a full PoiInfo via MapUtil using
        // the row's parent POI, saves it to history, then treats it like a picked POI through
        // handlerPoiInfo.
        dataAdapter.setOnSubItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            // 点击内嵌的Grid
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                IOUtils.log(Tag, "setOnSubItemClickListener");
                GridViewBaseAdapter subadatapter = (GridViewBaseAdapter) parent
                        .getAdapter();
                if (subadatapter != null) {
                    SubPoi item = subadatapter.getItem(position);
                    if (item != null) {
                        // parantpoi
                        PoiInfo subPoiInfo = MapUtil.getSubPoiInfo(subadatapter.getParentPoi(), item);
                        SearchHistoryItem poiItem = new SearchHistoryItem();
                        poiItem.poiInfo = subPoiInfo;
                        HistoryManager.getHistoryManager().saveSearchHistory(
                                poiItem);
                        handlerPoiInfo(subPoiInfo);
                    }
                }
            }
        });
        // Row clicks go to the private onItemClick(int, SearchHistoryItem) below, not to the
        // AdapterView override, which is empty.
        dataAdapter
                .setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {

                    @Override
                    public void onClick(int position,
                                        SearchHistoryItem searchHistoryItem) {
                        IOUtils.log(Tag, "setOnItemClickListener");
                        onItemClick(position, searchHistoryItem);

                    }
                });
        dataAdapter
                .setOnItemLongClickListener(new SearchResultAdapter.OnItemLongClickListener() {

                    @Override
                    public void onClick(int position) {
                        if (searchHistoryListController != null) {
                            searchHistoryListController
                                    .onItemLongClick(position);
                        }

                    }
                });
        dataAdapter
                .setOnGo2ConfirmClickListener(new SearchResultAdapter.OnGo2ConfirmClickListener() {

                    @Override
                    public void onGo2ConfirmClick(SearchResult.PoiInfo poiInfo) {
                        onConfirmAddr(poiInfo);

                    }
                });

        lv_search_result.setAdapter(dataAdapter);
        lv_search_result.setOnTouchListener(mOnTouchListener);

        // The controller is created only once, then attached to the list so it can switch between
        // history and normal layouts.
        searchHistoryList = getHistoryItems();
        if (searchHistoryListController == null) {
            searchHistoryListController = addViewController(SearchResultController.class);
        }
        searchHistoryListController.attachMainView(lv_search_result);
        searchHistoryListController
                .setOnHeaderClickListener(new SearchResultController.onHeaderClickListener() {
                    @Override
                    public void onClick(OftenItem item) {
                        // Without network only a toast is shown; with network the header click
                        // just sets needHackResultNameWithKeyWord.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtils.show(getActivity(),
                                    getString(R.string.search_network_fail));
                            return;
                        } else {
                            needHackResultNameWithKeyWord = true;
                        }

                    }
                });
        searchHistoryListController
                .setOnSearchListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSearchClicked();

                    }
                });

        // History is shown only when the box starts empty; otherwise the text watcher drives the
        // list.
        if (TextUtils.isEmpty(search_topbar_input.getText().toString()))
            displayHistoryItems();

        SearchMapViewController mapViewController = addViewController(SearchMapViewController.class);
        mapViewController.attachMainView(view);

        initOnGo2HereListerner();

        tv_clear_history.setOnClickListener(this);
        view.findViewById(R.id.my_poi).setOnClickListener(this);
        view.findViewById(R.id.poi_on_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Each stat call sits in its own try with an empty catch, so a failing stat agent never
        // blocks the navigation or search that follows.
        if (id == R.id.search_topbar_back) {
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent()
                        .onEvent(this.getPageTag(),
                                "return_click");
            } catch (Exception e) {

            }
            Host.goback(this);

        } else if (id == R.id.topbar_right) {
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent()
                        .onEvent(this.getPageTag(),
                                "search_click");
            } catch (Exception e) {

            }
            Editable text = search_topbar_input.getText();
            comfirmSeachText(String.valueOf(text));

        } else if (id == R.id.tv_clear_history) {
            IOUtils.log(Tag, "tv_clear_history  click");
            // History is cleared only when the dialog reports a confirm, after which the list is
            // rebuilt from the now empty history.
            CustomDialog customDialog = new CustomDialog(getContext(),
                    "确定要删除所有历史记录吗？", new CustomDialog.OnCallback() {

                @Override
                public void onClick(boolean click) {
                    if (click) {
                        try {
                            QLockScreenTrafficManager.getInstance().getStatAgent()
                                    .onEvent(SearchResultFragment.this.getPageTag(),
                                            "history_clear");
                        } catch (Exception e) {

                        }
                        HistoryManager.getHistoryManager().clearSearchHistory();
                        displayHistoryItems();
                    }

                }
            });

            customDialog.show();
        } else if (id == R.id.my_poi) {
            // Builds a POI from the latest location fix; with no fix the empty PoiInfo is still
            // passed on, and the name is set only when the fix carries an address.
            PoiInfo poiInfo = new PoiInfo();
            if (LocationManager.getInstance().getLatestLocation() != null) {
                poiInfo.x = LocationManager.getInstance().getLatestLocation()
                        .getLongitude();
                poiInfo.y = LocationManager.getInstance().getLatestLocation()
                        .getLatitude();
                if (LocationManager.getInstance().getLatestLocation()
                        .getAddress() != null) {
                    poiInfo.name = LocationManager.getInstance().getLatestLocation()
                            .getAddrStr();
                }
            }
            onConfirmAddr(poiInfo);
        } else if (id == R.id.poi_on_map) {
            // Forwards the pass-point name when present so the map-pick page can update that same
            // pass point.
            if (getArguments().containsKey(KEY_PASS_NAME)) {
                QSelectPoiOnMapFragment.jump(this, getArguments().getInt(KEY_ADDR_TYPE),
                        getArguments().getString(KEY_PASS_NAME), true);
            } else
                QSelectPoiOnMapFragment.jump(this, getArguments().getInt(KEY_ADDR_TYPE), true);
        }

    }

    @Override
    public void onSearchResult(SearchResult result) {
        IOUtils.log(Tag, "onSearchResult");
        // The progress dialog is hidden before the null check, so it closes even when the search
        // returns nothing.
        SearchManager.getInstance().hideProgress();
        if (result == null) {
            return;
        }
        zoomMapIfNeed(result);
        goMapPoiList(result);
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {
        IOUtils.log(Tag, "onSearchSuggestion");
        // Drops late suggestion replies once the box is empty, so they do not replace the history
        // list that clearing the box showed.
        if (search_topbar_input == null || search_topbar_input.getText() == null) {
            return;
        }
        if (TextUtils.isEmpty(search_topbar_input.getText().toString())) {
            return;
        }

        List<PoiInfo> list = result.getList();
        if (list == null || list.isEmpty()) {
            return;
        }

        List<SearchHistoryItem> sugList = new ArrayList<SearchHistoryItem>();
        for (int i = 0; i < list.size(); i++) {

            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();

            searchHistoryItem.poiInfo = list.get(i);

            // In route mode, suggestions at (0, 0) that carry a cat_new value are skipped, the
            // same filter getHistoryItems applies to history.
            if (fromTag.equals(RoutineResultFragment.class.getName())) {
                PoiInfo tempInfo = list.get(i);
                if (tempInfo.x == 0 && tempInfo.y == 0
                        && !TextUtils.isEmpty(tempInfo.cat_new)) {
                    continue;
                }
            }
            sugList.add(searchHistoryItem);
        }

        // Iterating the copy-on-write list walks a snapshot, which lets the loop remove entries
        // named "我的位置" without a concurrent modification error.
        CopyOnWriteArrayList<SearchHistoryItem> sugCopyList = new CopyOnWriteArrayList(sugList);
        for (SearchHistoryItem item : sugCopyList) {
            PoiInfo poiInfo = item.poiInfo;
            if (poiInfo.name.equals("我的位置")) {
                sugCopyList.remove(item);
                continue;
            }
            if (poiInfo.name.equals("我的位置")) {
                sugCopyList.remove(item);
            }
        }
        sugList = new ArrayList<SearchHistoryItem>(sugCopyList);

        // getSortList may move or insert a matching history entry at index 0 and sets isSort,
        // which the adapter receives next.
        sugList = getSortList(keyword_sug, sugList);
        LatLng location = LocationManager.getInstance().getLatestLatLng();

        // Marks the rows as suggestions, so a later row click saves a new history entry instead of
        // refreshing an old one.
        dataAdapter.setHistory(false);
        dataAdapter.setSort(isSort);
        dataAdapter.setData(keyword_sug, location, sugList);
        resetClearHistory(dataAdapter.getCount());
        tv_clear_history.setVisibility(View.GONE);
        lv_search_result.setVisibility(View.VISIBLE);
        if (searchHistoryListController != null)
            searchHistoryListController.switchNormal();
        // The adapter is set again because displayHistoryItems detaches it when history is empty.
        lv_search_result.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
        if (ll_quickwords.getVisibility() == View.VISIBLE) {
            needRestoreQuickWords = true;
        }
        ll_quickwords.setVisibility(View.GONE);
    }

    @Override
    public void onSearchPoi(SearchResult result) {
    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult result) {

    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult result) {

        SearchManager.getInstance().hideProgress();

        // Failure means no result or both the POI list and the bus-line list empty; then the
        // pending item is dropped and MapUtil picks and maybe shows a failure hint.
        if (result == null
                || ((result.getList() == null || result.getList().size() == 0)
                && (result.getBuslineList() == null || result.getBuslineList()
                .size() == 0))) {
            searchHistoryItem = null;
            int strId = MapUtil.buildFailSearchHint(result);
            MapUtil.showToastWhenFailIfNeed(getActivity(), strId);
            return;
        }

        // Only bus lines open a page here; a result with POIs but no bus lines leaves the user on
        // this page.
        if (result.getBuslineList() != null && result.getBuslineList().size() > 0) {
            go2BusList(result);
        }

    }

    @Override
    public void onMapClick(LatLng point) {
        super.onMapClick(point);
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        super.onMapPoiClick(poi);
        return false;
    }

    @Override
    public boolean onDtiPointClick(double x, double y, int pointid,
                                   int boardid, int boardoffset, int boardoffset2) {
        super.onDtiPointClick(x, y, pointid, boardid, boardoffset, boardoffset2);
        return false;
    }

    private void go2BusList(SearchResult result) {
        IOUtils.log(Tag, "go2BusList  " + result);

        // Exactly one line opens its detail page with that line as JSON; two or more open the
        // collapsed list with the whole result as JSON. Callers pass only non-empty line lists.
        if (result.getBuslineList().size() == 1) {
            Busline busline = result.getBuslineList().get(0);
            BusLineDetailFragment.jump(this, new Gson().toJson(busline));
        } else {
            BusLineCollapsedFragment.jump(this, new Gson().toJson(result));
        }

    }


    /**
     * Refreshes history from HistoryManager; with entries the adapter switches to history mode
     * with an empty keyword and the controller to its history layout, otherwise the list is
     * detached and the clear button hidden.
     */
    public void displayHistoryItems() {
        searchHistoryList = getHistoryItems();
        if (searchHistoryList.size() != 0) {

            LatLng location = LocationManager.getInstance().getLatestLatLng();

            dataAdapter.setHistory(true);
            dataAdapter.setData("", location, searchHistoryList);
            dataAdapter.notifyDataSetChanged();

            searchHistoryListController.switchToHistory();

            tv_clear_history.setVisibility(View.VISIBLE);

            resetClearHistory(dataAdapter.getCount());
        } else {
            lv_search_result.setAdapter(null);
            tv_clear_history.setVisibility(View.GONE);
            resetClearHistory(0);
        }
        // 清空搜索内容且原来上面没有快捷搜索词时再奖快捷搜索词放到上面，如果是搜索，则如上不显示快捷搜索词
        if (needRestoreQuickWords && getView() != null) {
            // Route mode keeps the quick words hidden, matching initView.
            if (!fromTag.equals(RoutineResultFragment.class.getName())) {
                ll_quickwords.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Collects history entries whose names contain key_word, then for each in history order scans
     * the suggestions: equal name and pid is a self match at index j, and a suggestion child with
     * equal pid is a child match. It stops at the first history entry with either match. Example:
     * suggestions [A, B, C] and history entry X with B's name and pid gives [B, A, C] and isSort
     * true. A child match instead inserts X itself at index 0, so the list grows by one. The list
     * is changed in place and returned.
     */
    public List<SearchHistoryItem> getSortList(String key_word, List<SearchHistoryItem> list) {
        List<SearchHistoryItem> hisForKeyWord = new ArrayList<SearchHistoryItem>();
        boolean have_children = false;
        boolean have_self = false;
        // 拿到含有关键字的历史记录
        for (int i = 0; i < searchHistoryList.size(); i++) {
            SearchHistoryItem searchHistoryItem = searchHistoryList.get(i);
            String his_name = searchHistoryItem.poiInfo.name;
            if (his_name.contains(key_word)) {
                hisForKeyWord.add(searchHistoryItem);
            }
        }
        SearchHistoryItem history = null;
        int index = -1;
        for (int i = 0; i < hisForKeyWord.size(); i++) {
            history = hisForKeyWord.get(i);
            PoiInfo history_poiInfo = history.poiInfo;
            // 判断是否是子栏目
            for (int j = 0; j < list.size(); j++) {
                PoiInfo sug_poiInfo = list.get(j).poiInfo;
                if (isEquals(history_poiInfo.name, sug_poiInfo.name) && isEquals(history_poiInfo.pid, sug_poiInfo.pid)) {
                    have_self = true;
                    index = j;
                    break;
                } else if (sug_poiInfo.children != null && sug_poiInfo.children.size() > 0) {
                    for (int k = 0; k < sug_poiInfo.children.size(); k++) {
                        SubPoi sub_poiInfo = sug_poiInfo.children.get(k);
                        if (isEquals(history_poiInfo.pid, sub_poiInfo.pid)) {
                            have_children = true;
                            break;
                        }
                    }
                }
            }
            if (have_children || have_self) {
                break;
            }
        }
        // 判断在不在联想词的列表里，有调到最上面
        if (have_children) {
            list.add(0, history);
            isSort = true;
        } else if (have_self) {
            SearchHistoryItem searchHistoryItem = list.get(index);
            list.remove(index);
            list.add(0, searchHistoryItem);
            isSort = true;
        } else {
            isSort = false;
        }
        return list;
    }

    /**
     * Two non-null strings compare with equals; otherwise they count as equal only when both are
     * null or empty, so null and "" match but null and "a" do not.
     */
    protected boolean isEquals(String str1, String str2) {
        if (str1 != null && str2 != null) {
            return str1.equals(str2);
        }

        return TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2);
    }


    /**
     * Zooms only for a single-result search: level 12 when MapUtil.isFengjing is true, otherwise
     * 15; multi-result lists keep the current zoom.
     */
    private void zoomMapIfNeed(SearchResult result) {

        final List<PoiInfo> poi = result.getList();
        if (poi == null) {
            return;
        }

        if (poi.size() == 1) {
            boolean isFengjing = MapUtil.isFengjing(poi.get(0));
            // zoom level;
            if (isFengjing) {
                BaseMapManger.getInstance().getMapCtrl().scaleTo(12, 300);

            } else {
                BaseMapManger.getInstance().getMapCtrl().scaleTo(15, 300);

            }
        }

    }

    /**
     * Serializes the result to JSON on a worker looper, then picks the next page on the main
     * looper. Route info with at least one endpoint opens route planning from the current location
     * to the first endpoint; a non-empty bus-line list outside route mode opens the bus pages;
     * otherwise the POI list decides. The branches form an else-if chain, so route info with no
     * endpoints, or bus lines that are empty or seen in route mode, open nothing. finalJson is
     * null when serialization threw.
     */
    private void goMapPoiList(final SearchResult poiSearchResult) {
        IOUtils.log(Tag, "goMapPoiList");
        DataMgrUtils.setThreadLooper(new Runnable() {

            @Override
            public void run() {
                String json = null;
                try {
                    json = new Gson().toJson(poiSearchResult);
                } catch (Exception e) {
                    System.out.printf(e.getMessage());
                }
                final String finalJson = json;

                DataMgrUtils.setMainLooper(new Runnable() {

                    @Override
                    public void run() {
                        if (poiSearchResult.getRouteInfo() != null) {
                            RouteInfo routeInfo = poiSearchResult.getRouteInfo();
                            LatLng startPointLatLng = LocationManager.getInstance().getLatestLatLng();
                            List<PoiInfo> endpoi = routeInfo.endpoi;
                            if (endpoi.size() > 0) {
                                PoiInfo firstPoi = endpoi.get(0);
                                // PoiInfo keeps longitude in x and latitude in y, so y goes first
                                // into LatLng.
                                LatLng endPointLatLng = new LatLng(
                                        firstPoi.y, firstPoi.x);
                                RoutineResultFragment.jump(SearchResultFragment.this, startPointLatLng,
                                        endPointLatLng, NaviManager.DestType.typeNone, "",
                                        firstPoi.name);
                                return;

                            }

                        } else if (poiSearchResult.getBuslineList() != null) {
                            if (poiSearchResult.getBuslineList().size() > 0 && !fromTag.equals(RoutineResultFragment.class.getName())) {
                                go2BusList(poiSearchResult);
                                return;
                            }

                        } else {

                            List<PoiInfo> poi = poiSearchResult.getPoi();
                            // An empty POI list only shows a "no result" toast and stays on this
                            // page.
                            if (poi == null || poi.size() <= 0) {
                                ToastUtils.show(getContext(), "未找到结果，请换一个关键词尝试");
                            } else {
                                List<PoiInfo> uilist = MapUtil
                                        .filterSearchList(poiSearchResult);
                                IOUtils.log(Tag, uilist.toString());
                                PoiInfo firstPoi = uilist.get(0);
                                // Route mode always hands the JSON to PoiListChooserFragment,
                                // forwarding the pass name when present; outside it, several
                                // filtered POIs open the list page unless fold is 1, and one POI
                                // or a folded result opens the detail page for the first POI.
                                if (fromTag.equals(RoutineResultFragment.class.getName())) {
                                    if (getArguments().containsKey(KEY_PASS_NAME)) {
                                        PoiListChooserFragment.jump(SearchResultFragment.this,
                                                finalJson, getArguments().getInt(KEY_ADDR_TYPE),
                                                getArguments().getString(KEY_PASS_NAME));
                                    } else
                                        PoiListChooserFragment.jump(SearchResultFragment.this,
                                                finalJson, getArguments().getInt(KEY_ADDR_TYPE));
                                } else if (uilist.size() != 1 && poiSearchResult.fold != 1) {
                                    IOUtils.log(Tag, "goto SearchPoiFragment");
                                    SearchPoiFragment.jump(SearchResultFragment.this,
                                            finalJson, poiSearchResult.getKeyword());
                                } else {
                                    SingleAndDetailInfo buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(firstPoi, poiSearchResult.getKeyword());
                                    if (getArguments().getInt(KEY_SEARCH_TYPE) == TYPE_SEARCH_AROUND) {
                                        buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
                                    } else {
                                        buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
                                    }
                                    ClickAndDetailFragment.jump(SearchResultFragment.this, getFragmentTag(), buildSearchInfo);
                                }
                            }
                        }
                    }
                });
            }
        });

    }


    /**
     * Splits shortWords on "、" (escaped for TextUtils.split's regex) into QuickWord cells of type
     * 0 and wires their clicks.
     */
    private void initQuickWords(View view) {
        ll_quickwords = (LinearLayout) view.findViewById(R.id.ll_quickwords);
        quickwords = (GridView) view.findViewById(R.id.quickwords);
        QuickWordAdapter adapter = new QuickWordAdapter();
        String[] tempValues = TextUtils.split(shortWords, "\\、");
        ArrayList<QuickWordAdapter.QuickWord> aQuickWords = new ArrayList<QuickWordAdapter.QuickWord>(tempValues.length);
        for (String aTempValue : tempValues) {
            QuickWordAdapter.QuickWord word = new QuickWordAdapter.QuickWord();
            word.word = aTempValue;
            word.type = 0;
            aQuickWords.add(word);
        }
        adapter.setItems(aQuickWords);
        quickwords.setAdapter(adapter);
        quickwords
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        QuickWordAdapter adapter = (QuickWordAdapter) parent
                                .getAdapter();
                        QuickWord item = adapter.getItem(position);

                        try {
                            QLockScreenTrafficManager.getInstance().getStatAgent()
                                    .onEvent(SearchResultFragment.this.getPageTag(),
                                            "type_search", "type",
                                            item.word);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 具体跳转逻辑
                        if (item.word.startsWith("我的收藏")) {

                        } else if (item.word.startsWith("更多")) {
                            ZhoubianFragment.jump(SearchResultFragment.this, getFragmentTag(), null);
                        } else {
                            // 其他
                            search_topbar_input.setText(item.word);
                            // setText also fires the text watcher, so a suggestion request and a
                            // full search are both queued 100 ms out.
                            comfirmSeachText(String.valueOf(search_topbar_input.getText()));
                        }

                    }
                });

    }

    /**
     * Without network only a toast is shown. A history row is passed back to HistoryManager to
     * refresh its time, while a suggestion row is saved as a new history entry; then the
     * often-item time is updated from the item's time string, and the POI goes on to
     * handlerPoiInfo.
     */
    private void onItemClick(int position, SearchHistoryItem poiItem) {
        try {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getActivity(),
                        getString(R.string.search_network_fail));
            } else {
                try {
                    QLockScreenTrafficManager.getInstance().getStatAgent()
                            .onEvent(this.getPageTag(), "item_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 用户点击了某一项poi
                IOUtils.log(Tag, "onItemClick1111");
                SearchResultAdapter adapter = dataAdapter;
                // 点击了历史记录---》更新时间
                PoiInfo poiInfo = poiItem.poiInfo;
                if (adapter.isHistory()) {
                    historyItem = poiItem;
                    HistoryManager.getHistoryManager().updateSearchHistory(
                            historyItem);
                } else {
                    // 点击联想新词，保存到历史记录
                    searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = poiInfo;
                    HistoryManager.getHistoryManager().saveSearchHistory(
                            searchHistoryItem);
                }

                IOUtils.log(Tag, "poiItem.type    " + poiItem.type + poiInfo.name + poiInfo.toString());

                HistoryManager.getHistoryManager().updateOftenTime(
                        StringUtils.toLong(poiItem.time));
                handlerPoiInfo(poiInfo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In route mode a POI without address or pid is searched by name, while a full one opens the
     * map-pick page centered on y, x. Outside route mode a POI at (0, 0) with both cat_new and
     * address set triggers a bus search 100 ms later, and anything else becomes a name search that
     * does not save history again, since callers already saved it.
     */
    private void handlerPoiInfo(PoiInfo obj) {
        if (fromTag.equals(RoutineResultFragment.class.getName())) {
            if (TextUtils.isEmpty(obj.address) || TextUtils.isEmpty(obj.pid)) {
                comfirmSeachText(obj.name);
            } else {
                mAddrType = getArguments().getInt(KEY_ADDR_TYPE);
                QSelectPoiOnMapFragment.jump(this, mAddrType, obj.y, obj.x);
            }
        } else {
            if (obj.x == 0 && obj.y == 0 && !TextUtils.isEmpty(obj.cat_new) && !TextUtils.isEmpty(obj.address)) {
                Message msg = Message.obtain();
                msg.obj = obj;
                msg.what = MSG_SEARCH_BUS;
                mInnerHandler.sendMessageDelayed(msg, 100);
            } else {
                comfirmSeachText(obj.name, false);
            }
            isWaitingPoiInfo = true;
            poiInfo = obj;
        }
    }

    /**
     * 隐藏软键盘
     */
    void hideSoftKeyboard(View target) {
        IOUtils.log(Tag, "hideSoftKeyboard");
        // A null target is ignored; the keyboard is closed via the view's window token and any
        // failure is printed.
        if (target == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager) target.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示软键盘
     */
    void showSoftKeyboard(View target) {
        IOUtils.log(Tag, "showSoftKeyboard");
        // A null target is ignored; failures from the input method service are printed.
        if (target == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager) target.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(target, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initEditext() {
        // Hints follow the address role (4 start, 5 destination, 6 pass point, others plain
        // search); without KEY_ADDR_TYPE the layout's hint stays.
        if (getArguments().containsKey(KEY_ADDR_TYPE)) {
            mAddrType = getArguments().getInt(KEY_ADDR_TYPE);
            switch (mAddrType) {
                case 4:
                    search_topbar_input.setHint("请输入起点");
                    break;
                case 5:
                    search_topbar_input.setHint("请输入终点");
                    break;
                case 6:
                    search_topbar_input.setHint("请输入途经点");
                    break;
                default:
                    search_topbar_input.setHint("搜地点");
                    break;
            }

        }
        search_topbar_input.requestFocus();
        // The keyboard is requested 300 ms after the focus request instead of at once.
        search_topbar_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(search_topbar_input);
            }
        }, 300);
        search_topbar_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText from code, goes through inputTextChange, and the
                // caret is moved to the end of the text.
                IOUtils.log(Tag, "afterTextChanged");
                inputTextChange(s);
                search_topbar_input.setSelection(s.length());

            }
        });
        search_topbar_input
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        IOUtils.log(Tag, "onEditorAction " + actionId);

                        // Only the keyboard's search action confirms the text and consumes the
                        // event; other actions fall through with false.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // 隐藏键盘
                            hideSoftKeyboard(search_topbar_input);
                            Editable keyword = search_topbar_input.getText();
                            comfirmSeachText(String.valueOf(keyword));
                            return true;
                        }
                        return false;
                    }
                });

    }

    /**
     * Debounces suggestions: each edit removes the pending MSG_SEARSH_SUG and queues a new one 100
     * ms out, so typing "a", "ab", "abc" within that window sends a single request for "abc".
     * keyword_sug is updated at once, ahead of the request.
     */
    void inputTextChange(Editable s) {

        if (s == null)
            return;

        mInnerHandler.removeMessages(MSG_SEARSH_SUG);
        String keyword = String.valueOf(s);
        keyword_sug = keyword;
        Message msg = Message.obtain();
        msg.what = MSG_SEARSH_SUG;
        msg.obj = keyword;
        mInnerHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Empty keywords are ignored. Otherwise any pending text search is removed, the keyword is
     * written into the box (which also queues a suggestion through the watcher), a history item
     * holding only the name is built and saved when saveHistory is true, and MSG_SEARCH_TEXT is
     * queued 100 ms out.
     */
    void comfirmSeachText(String confirmKeyword, boolean saveHistory) {
        if (StringUtils.isEmpty(confirmKeyword)) {
            return;
        }
        mInnerHandler.removeMessages(MSG_SEARCH_TEXT);
        keyword_sug = confirmKeyword;
        Log.d(Tag, confirmKeyword);

        if (!confirmKeyword.equals("")) {

            SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
            poiInfo.name = confirmKeyword;

            search_topbar_input.setText(confirmKeyword);

            searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = poiInfo;
            if (saveHistory)
                HistoryManager.getHistoryManager().saveSearchHistory(
                        searchHistoryItem);

            Message msg = Message.obtain();
            msg.what = MSG_SEARCH_TEXT;
            msg.obj = confirmKeyword;
            mInnerHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Default confirm that also saves the keyword to history.
     */
    void comfirmSeachText(String confirmKeyword) {
        comfirmSeachText(confirmKeyword, true);
    }

    @Override
    protected void onReceivedMessage(Message msg) {

        // Suggestion message: an empty keyword shows history, anything else asks SearchManager for
        // suggestions, which return in onSearchSuggestion; any Throwable is printed.
        if (msg.what == MSG_SEARSH_SUG) {
            try {
                String keyword;
                try {

                    QLockScreenTrafficManager.getInstance().getStatAgent()
                            .onEvent(this.getPageTag(), "search_sug");
                } catch (Exception e) {
                }
                keyword = (String) msg.obj;

                if (TextUtils.isEmpty(keyword)) {
                    displayHistoryItems();
                } else {
                    SearchManager.getInstance().searchSuggestion(keyword);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (msg.what == MSG_SEARCH_TEXT) {
            try {
                String keyword = (String) msg.obj;
                if (TextUtils.isEmpty(keyword)) {
                    displayHistoryItems();
                } else {
                    IOUtils.log(Tag, "MSG_SEARCH_TEXT " + keyword);

                    SearchManager.getInstance().showProgress(
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    SearchManager.getInstance().cancelSearch();
                                }
                            });
                    SearchManager.getInstance().search(keyword);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (msg.what == MSG_SEARCH_BUS) {
            try {
                // Drops any other queued bus search, then searches by the POI's pid and cityCode;
                // the reply arrives in onSearchBus.
                mInnerHandler.removeMessages(msg.what);

                SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) msg.obj;
                final SearchManager shandle = SearchManager.getInstance();
                shandle.showProgress(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        shandle.cancelSearch();
                    }
                });
                shandle.searchBus(poiInfo.pid, poiInfo.cityCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == MSG_MAPCAMERA_FINISH) {
            // Projects the map view's center pixel to a coordinate, e.g. a 1080 by 1920 view gives
            // point (540, 960), then sets it as the search location and starts a reverse geocode
            // answered in onRegeoCodeResult.
            int width = BaseMapManger.getInstance().getMapView().getWidth();
            int height = BaseMapManger.getInstance().getMapView().getHeight();
            Point point = new Point(width / 2, height / 2);
            LatLng pinGpsLatlng = BaseMapManger.getInstance().getMap().projectScreen2Map(point);

            IOUtils.log(Tag, "onCameraChangeFinish------- lat= " + pinGpsLatlng.latitude + " lon= " + pinGpsLatlng.longitude);
            SearchManager.getInstance().setLocation(pinGpsLatlng.latitude,
                    pinGpsLatlng.longitude);
            mGeocoder.regeocode(new RegeocodeQuery().location(pinGpsLatlng.latitude, pinGpsLatlng.longitude));
        }
    }

    /**
     * Opens route planning from the latest location to the given point only when a location fix
     * exists; otherwise the tap does nothing.
     */
    void gotoNaviFragment(LatLng latLng, String name) {
        if (LocationManager.getInstance().getLatestLocation() != null) {
            RoutineResultFragment.jump(this, LocationManager.getInstance().getLatestLatLng(), latLng,
                    NaviManager.DestType.typeNone, "", name);
        }
    }

    /**
     * Returns null when HistoryManager has no list. Otherwise it copies the entries into a
     * LinkedList, dropping (0, 0) entries with cat_new in route mode, and merges in often items at
     * the front or back through insertHistoryList.
     */
    public List<SearchHistoryItem> getHistoryItems() {

        List<SearchHistoryItem> recommendPoiList = HistoryManager
                .getHistoryManager().getSearchHistorItems();

        if (recommendPoiList == null) {
            return null;
        }
        LinkedList<SearchHistoryItem> result = new LinkedList<SearchHistoryItem>();

        for (SearchHistoryItem item : recommendPoiList) {
            if (fromTag
                    .equals(RoutineResultFragment.class
                            .getName())) {
                // 过滤定位信息和手机推荐poi
                PoiInfo tempInfo = item.poiInfo;
                if (tempInfo.x == 0 && tempInfo.y == 0
                        && !TextUtils.isEmpty(tempInfo.cat_new)) {
                    continue;
                }
            }

            result.add(item);
        }

        insertHistoryList(result);

        return result;

    }


    /**
     * Places each often item by its time against the current first and second history times: newer
     * than the first goes to index 0, between them to index 1, older to the end. Example: first
     * 500, second 300, often 400 gives index 1. Insertion happens only when the list holds at
     * least two entries, and the first two are re-read for each often item after earlier inserts.
     */
    protected void insertHistoryList(LinkedList<SearchHistoryItem> result) {
        List<OftenItem> list = HistoryManager.getHistoryManager()
                .getOftenItems(QUserPlace.kPlaceUnknown);
        for (int i = 0; i < list.size(); i++) {
            OftenItem oftenItem = list.get(i);
            SearchHistoryItem searchHistoryItem;
            if (result.size() - 1 > 0) {
                SearchHistoryItem firstSearchHistoryItem = result.get(0);
                SearchHistoryItem secondSearchHistoryItem = result.get(1);
                long firstTime = StringUtils.toLong(firstSearchHistoryItem.time);
                long secondTime = StringUtils.toLong(secondSearchHistoryItem.time);

                if (oftenItem.time > firstTime) {
                    searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = HistoryManager.Often2Poi(oftenItem);
                    searchHistoryItem.time = "" + oftenItem.time;
                    searchHistoryItem.type = SearchHistoryItem.TYPE_MAP_SUG;
                    result.add(0, searchHistoryItem);
                } else if (oftenItem.time <= firstTime
                        && oftenItem.time >= secondTime) {
                    searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = HistoryManager.Often2Poi(oftenItem);
                    searchHistoryItem.time = "" + oftenItem.time;
                    searchHistoryItem.type = SearchHistoryItem.TYPE_MAP_SUG;
                    result.add(1, searchHistoryItem);
                } else {
                    searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = HistoryManager.Often2Poi(oftenItem);
                    searchHistoryItem.time = "" + oftenItem.time;
                    searchHistoryItem.type = SearchHistoryItem.TYPE_MAP_SUG;
                    result.add(searchHistoryItem);
                }

            }
        }
        // The adapter receives the number of often items fetched, whether or not any were
        // inserted.
        if (dataAdapter != null)
            dataAdapter.setOftenCount(list.size());

    }

    /**
     * Ignores a missing or blank text and confirms the trimmed keyword, saving it to history.
     */
    private void onSearchClicked() {
        Editable etext = search_topbar_input.getText();
        if (etext == null) {
            return;
        }
        String sword = etext.toString();
        if (sword == null)
            return;

        sword = sword.trim();
        if (TextUtils.isEmpty(sword)) {
            return;
        }

        comfirmSeachText(sword);
    }

    /**
     * Required by the interface; row clicks are handled by the adapter listeners set in initView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * The go-here button records a stat, opens route planning from the current location to the POI
     * (y as latitude, x as longitude), hides the keyboard and saves the POI to history.
     */
    public void initOnGo2HereListerner() {
        dataAdapter
                .setOnGo2HereClickListener(new SearchResultAdapter.OnGo2HereClickListener() {

                    @Override
                    public void onGo2HereClick(PoiInfo poiInfo) {
                        try {
                            QLockScreenTrafficManager.getInstance().getStatAgent()
                                    .onEvent(SearchResultFragment.this.getPageTag(),
                                            "item_goto");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Gson().toJson(poiInfo);
                        LatLng location = new LatLng(poiInfo.y, poiInfo.x);
                        gotoNaviFragment(location, poiInfo.name);
                        SearchHistoryItem item = new SearchHistoryItem();
                        hideSoftKeyboard(getView());
                        item.poiInfo = poiInfo;
                        HistoryManager.getHistoryManager().saveSearchHistory(item);
                    }
                });
    }

    /**
     * With more than 6 rows the clear button is pinned to the parent's bottom, the list sits above
     * it and the white filler is hidden; otherwise the clear button follows directly below the
     * list and the filler shows. removeRule needs API 17, which the annotation keeps lint from
     * flagging.
     */
    @SuppressLint("NewApi")
    void resetClearHistory(int count) {
        IOUtils.log(Tag, "resetClearHistory   " + count);
        if (count > 6) {
            RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams) tv_clear_history
                    .getLayoutParams();
            clearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            clearParams.removeRule(RelativeLayout.BELOW);
            tv_clear_history.setLayoutParams(clearParams);
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) lv_search_result
                    .getLayoutParams();
            listParams.addRule(RelativeLayout.ABOVE, R.id.tv_clear_history);
            lv_search_result.setLayoutParams(listParams);
            ll_fill_white.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) lv_search_result
                    .getLayoutParams();
            listParams.removeRule(RelativeLayout.ABOVE);
            lv_search_result.setLayoutParams(listParams);
            RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams) tv_clear_history
                    .getLayoutParams();
            clearParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            clearParams.addRule(RelativeLayout.BELOW, R.id.lv_search_result);
            tv_clear_history.setLayoutParams(clearParams);
            ll_fill_white.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Applies the picked POI by address role and goes back only when NaviManager reports it is not
     * a duplicate: 4 sets the origin, 5 the destination, and 6 updates the named pass point or
     * adds a new one. A duplicate keeps the user on this page, and a missing key or other value
     * does nothing.
     */
    void onConfirmAddr(PoiInfo poiInfo) {
        if (getArguments().containsKey(KEY_ADDR_TYPE)) {
            mAddrType = getArguments().getInt(KEY_ADDR_TYPE);
            switch (mAddrType) {
                case 4:
                    if (!NaviManager.getInstance().startDuplicate(poiInfo)) {
                        NaviManager.getInstance().setOrigin(poiInfo.x, poiInfo.y,
                                poiInfo.name);
                        Host.goback(SearchResultFragment.this);
                    }
                    break;
                case 5:
                    if (!NaviManager.getInstance().endDuplicate(poiInfo)) {
                        NaviManager.getInstance().setDestination(poiInfo.x,
                                poiInfo.y,
                                NaviManager.DestType.typeNone, poiInfo.name);
                        Host.goback(SearchResultFragment.this);
                    }
                    break;
                case 6:

                    if (getArguments().containsKey(KEY_PASS_NAME)) {
                        String passName = getArguments().getString(KEY_PASS_NAME);
                        if (!NaviManager.getInstance().passPointsDuplicate(
                                poiInfo)) {
                            NaviManager.getInstance().updatePassPointsPoiInfo(
                                    passName, poiInfo);
                            Host.goback(SearchResultFragment.this);
                        }
                    } else {
                        if (!NaviManager.getInstance().passPointsDuplicate(
                                poiInfo)) {
                            NaviManager.getInstance().addPassPointsPoiInfo(
                                    poiInfo);
                            Host.goback(SearchResultFragment.this);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCameraChange() {
    }

    @Override
    public void onCameraChangeFinish(int reason) {
        // Debounces camera stops: only the last stop within 200 ms triggers the center projection
        // and reverse geocode.
        mInnerHandler.removeMessages(MSG_MAPCAMERA_FINISH);
        mInnerHandler.sendEmptyMessageDelayed(MSG_MAPCAMERA_FINISH, 200);
    }

    @Override
    public void onGeocodeResult(GeocodeResult result) {

    }

    @Override
    public void onRegeoCodeResult(RegeocodeResult result, String requestId) {
        IOUtils.log(Tag, "onRegeoCodeResult===>"+ result);
        // Non-zero result codes are ignored; a successful lookup sets SearchManager's city name
        // from the address when one is returned.
        if (result.code != 0) {

            return;
        }
        QHAddress address = result.getAddressDetail();
        if (address != null) {
            IOUtils.log(Tag, "onRegeoCodeResult address: " + address.getFormatedAddress());
            SearchManager.getInstance().setCityName(address.getCityName());
        }
    }
}
