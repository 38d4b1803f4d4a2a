/*
 * Runs a nearby search around one center point and routes the results to a detail page or a result
 * list. The center comes from the "arg_json" argument, or else from the latest location fix, or
 * else from the middle of the visible map. Category taps and typed keywords both go through
 * onZhoubianSearch on the shared SearchManager, and results come back through onSearchNearby
 * because the fragment registers itself as a search listener while its view exists. If a search
 * returns no usable result, it is retried once at a 100000 radius before a failure hint is shown.
 * A background thread reverse-geocodes the center into the AgreedPosition and RealPosition
 * singletons, and each search later reads its city name from RealPosition.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.ShenbianListAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.SortGridViewAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.AgreedPosition;
import com.norbelix.mobile.lbs.aitraffic.bean.BackUpSearchInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.RealPosition;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SortBean;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.SearchMapViewController;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlConfig;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlCount;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.MapRectPoint;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 *周边搜索
 */
public class ZhoubianFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, ShenbianListAdapter.ShenBianItemOnClickListener, Search.SearchListener {
    /**
     * Log tag for every IOUtils.log call in this class.
     */
    public static final String Tag = "ZhoubianFragment";
    public static final String KEY_KEYWORD = "keyword";
    /**
     * Used only for free-text searches from the input box; category taps use their own radius or
     * 5000, and a retry always uses 100000.
     */
    public static final int GENERAL_RADIUS = 50000; // 关键词驱动周边搜索半径50km
    /**
     * Filled by initCenterInfo during onCreateView and not null after that; y is passed as
     * latitude and x as longitude to both the geocoder and the search.
     */
    private SearchResult.PoiInfo center;
    private ListView shenbian_list;
    /**
     * Assigned on the first search, not in onCreateView, so onSearchNearby assumes this fragment
     * has already started a search.
     */
    private SearchManager search;
    private EditText search_topbar_input;
    private String weatherUrl;
    /**
     * Cleared before every search the user starts and set just before the single wider retry, so a
     * second empty result shows a hint instead of retrying forever.
     */
    private boolean expandSearchRange;
    private String hasGo2Fragment;
    private ShenbianListAdapter shenbianListAdapter;
    private View mHeaderView2;
    private SortBean mSortBean;
    private SortGridViewAdapter mSortGridViewAdapter;

    /**
     * The keyword of the latest search, handed to goMapPoiList when results arrive.
     */
    private String keyword;


    /**
     * Serializes center to JSON under "arg_json" and stores a null keyword. A null center leaves
     * "arg_json" unset, so initCenterInfo falls back to the current location. Errors from building
     * the bundle or from launching are logged or printed and not rethrown.
     */
    public static void jump(BaseFragment fromFragment, String fromTag, SearchResult.PoiInfo center) {
        try {
            Bundle bundle = new Bundle();
            try {
                bundle.putString("fromTag", fromTag);
                bundle.putString(KEY_KEYWORD, null);
                if (null != center) {
                    bundle.putString("arg_json", new Gson().toJson(center, new TypeToken<SearchResult.PoiInfo>() {
                    }.getType()));
                }
            } catch (Exception e) {
                IOUtils.log(Tag, e.getMessage());
            }
            Host.launch(fromFragment, "MapPlugin", ZhoubianFragment.class.getName(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ZhoubianFragment newInstance(String fromTag) {
        return newInstance(fromTag, null);
    }

    /**
     * Here center is already a JSON string and is stored unparsed; initCenterInfo parses it later,
     * and null triggers the location fallback.
     */
    public static ZhoubianFragment newInstance(String fromTag, String center) {
        ZhoubianFragment fragment = new ZhoubianFragment();
        Bundle bundle = new Bundle();
        try {
            bundle.putString("fromTag", fromTag);
            bundle.putString("arg_json", center);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the two-argument form, plus a keyword that onCreateView puts into the input box.
     */
    public static ZhoubianFragment newInstance(String fromTag, String center, String keyword) {
        ZhoubianFragment fragment = new ZhoubianFragment();
        Bundle bundle = new Bundle();
        try {
            bundle.putString("fromTag", fromTag);
            bundle.putString("arg_json", center);
            bundle.putString(KEY_KEYWORD, keyword);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null until onCreateView has run initCenterInfo.
     */
    public SearchResult.PoiInfo getCenter() {
        return center;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_zhoubian, null);
        // Must come before center.name is read for the hint and before the geocoding thread reads
        // center.x and center.y.
        initCenterInfo();
        View tint = root.findViewById(R.id.tint_view);
        ImmersionBar.with(getActivity())
                .statusBarColor(R.color.home_top_color)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint)
                .barAlpha(0.5f)// 透明度
                .init();
        search_topbar_input = root.findViewById(R.id.search_topbar_input);
        String around = String.format(getString(R.string.around_search_pattern), center.name);
        // Registered under the listener interface's class name; onDestroyView unregisters with the
        // same key, so callbacks stop once the view is gone.
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);
        // A preset keyword is shown with the cursor at its end. The hint set below only shows
        // while the box is empty.
        String keyword = getArguments().getString(KEY_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            search_topbar_input.setText(keyword);
            search_topbar_input.setSelection(keyword.length());
        }
        search_topbar_input.setHint(around);
        root.findViewById(R.id.click_mask).setOnClickListener(this);
        root.findViewById(R.id.iv_search_topbar_volume).setOnClickListener(this);
        root.findViewById(R.id.search_topbar_back).setOnClickListener(this);
        shenbian_list = root.findViewById(R.id.shenbian_list);
        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        View around_home = inflater2.inflate(R.layout.around_home_sort_gridview, null);
        GridView sortgvSort = (GridView) around_home.findViewById(R.id.item_sort_gridview);

        //初始化周边相关信息
        String defTagJson = MapUtil.getRawDirData(getActivity(), R.raw.sort_default);
        // Loads the default category data from a raw resource; the grid header and the list
        // adapter share the same mSortBean.
        mSortBean = new Gson().fromJson(defTagJson, new TypeToken<SortBean>() {
        }.getType());
        mSortGridViewAdapter = new SortGridViewAdapter(getActivity(), mSortBean);
        sortgvSort.setAdapter(mSortGridViewAdapter);

        sortgvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSortBean.getSort_header().get(position).getShenbian_native() != 0) {
                    if (position < mSortBean.getSort_header().size()) {
                        String keyword = mSortBean.getSort_header().get(position).getDest_url();
                        StringBuffer appsb = new StringBuffer(keyword);
                        keyword = appsb.append(UrlConfig.getLocationRelateUrlSuffix(mSortBean.getSort_header().get(position).getId())).toString();
                        UrlCount.getUserInfoURLCount(getActivity(), keyword, "sort_hot", mSortBean.getSort_header().get(position).getTitle());
                        String name = mSortBean.getSort_header().get(position).getTitle();
                    }
                } else {
                    // For items with shenbian_native 0, the search keyword is the "keyword" query
                    // parameter of dest_url. A radius of 0 falls back to 5000, so radius 0
                    // searches within 5000, while radius 2000 searches within 2000.
                    String keywordLocal = Uri.parse(mSortBean.getSort_header().get(position).getDest_url()).getQueryParameter("keyword");


                    int radius = mSortBean.getSort_header().get(position).getRadius();

                    int radiusD;
                    if (radius != 0) {
                        radiusD = radius;
                    } else {
                        radiusD = 5000;
                    }
                    expandSearchRange = false;
                    onZhoubianSearch(keywordLocal, radiusD);
                }
            }
        });
        shenbianListAdapter = new ShenbianListAdapter(getActivity(), mSortBean);
        shenbianListAdapter.setShenBianItemOnClickListener(this);
        // The grid is added as a list header before setAdapter, which older Android ListView
        // versions require.
        shenbian_list.addHeaderView(sortgvSort);
        shenbian_list.setAdapter(shenbianListAdapter);
        addViewController(SearchMapViewController.class).attachMainView(root);
        ((EditText) root.findViewById(R.id.search_topbar_input)).setOnEditorActionListener(this);
        // Reverse geocoding does network work, so it runs on a separate thread and only when a
        // network is available.
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(null);
                        MapUtil.initGeoSignature(getActivity().getApplicationContext());
                        // Arguments are latitude (center.y) then longitude (center.x), the same
                        // order the search calls use.
                        RegeocodeResult result = geocoder.getResultFromLocation(center.y, center.x);
                        if (null != result && null != result.getAddressDetail()) {
                            QHAddress qhAddress = result.getAddressDetail();

                            String cityname = qhAddress.getCityName();
                            String citycode = qhAddress.getAdcode();
                            // Both singletons get the same coordinates, city name and adcode. A
                            // search started before this thread finishes reads whatever city name
                            // RealPosition already held.
                            AgreedPosition.getInstance().setX(String.valueOf(center.x));
                            AgreedPosition.getInstance().setY(String.valueOf(center.y));
                            AgreedPosition.getInstance().setCityname(cityname);
                            AgreedPosition.getInstance().setCitycode(citycode);

                            RealPosition.getInstance().setX(String.valueOf(center.x));
                            RealPosition.getInstance().setY(String.valueOf(center.y));
                            RealPosition.getInstance().setCityname(cityname);
                            RealPosition.getInstance().setCitycode(citycode);
                        }
                    } catch (Exception ex) {
                        // Geocoding failures are only printed, and both position singletons keep
                        // their earlier values.
                        System.out.print(ex.getMessage());
                    }
                }
            }).start();
        }
        expandSearchRange = false;
        return root;
    }

    /**
     * Picks the center in three steps: parse "arg_json", else use the latest location fix named
     * "我的位置", else use the midpoint of the map camera rectangle.
     */
    private void initCenterInfo() {
        String centerJson = getArguments().getString("arg_json");
        center = new Gson().fromJson(centerJson, new TypeToken<SearchResult.PoiInfo>() {
        }.getType());
        if (center == null) {
            center = new SearchResult.PoiInfo();
            center.name = "我的位置";
            QHLocation location = LocationManager.getInstance().getLatestLocation();
            if (location != null) {
                center.y = location.getLatitude();
                center.x = location.getLongitude();
                center.city = location.getCity();
            } else {
                MapRectPoint mapRectPoint = BaseMapManger.getInstance().getMap().getCameraMapRect();
                // Midpoint of the visible bounds; for example, latitudes 39.8 to 40.0 and
                // longitudes 116.2 to 116.6 give (39.9, 116.4).
                LatLng latLng = new LatLng((mapRectPoint.minLat + mapRectPoint.maxLat) * 0.5d, (mapRectPoint.minLon + mapRectPoint.maxLon) * 0.5d);
                center = MapUtil.getPoiInfo(latLng, "我的位置");
            }
        }
    }

    @Override
    public void onItemClicked(SortBean.SortCatesType sortCatesType, SortBean.DetailType detail) {
        // Called by the list adapter for a tapped sub-item. The radius comes from the enclosing
        // category, not the item, with 0 mapped to 5000.
        if (detail.getShenbian_native() != 0) {
            StringBuffer stringBuffer = new StringBuffer(detail.getDest_url());
            stringBuffer.append(UrlConfig.getLocationRelateUrlSuffix(detail.getId()));
        } else {
            Uri uri = Uri.parse(detail.getDest_url());
            String keyword = uri.getQueryParameter("keyword");
            int radius = 0;

            if (sortCatesType.getRadius() != 0) {
                radius = sortCatesType.getRadius();
            } else {
                radius = 5000;
            }
            //酒店
            String star = uri.getQueryParameter("hotel_style");
            star = MapUtil.convertHotelStyle(star);
            // The hotel style becomes a "star" parameter only when the converted value is
            // non-empty; otherwise params stays null and the search uses only the general
            // parameters.
            HashMap<String, String> params = addExtraParams(null, "star", star);
            expandSearchRange = false;
            onZhoubianSearch(keyword, radius, params);
        }
    }

    /**
     * Creates the map only when there is a value to add. An empty value returns the input
     * unchanged, which may be null.
     */
    private HashMap<String, String> addExtraParams(HashMap<String, String> params,
                                                   String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
        }
        return params;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a finished search no longer calls into a
        // destroyed view.
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_topbar_back) {
            // 返回
            Host.goback(this);
        } else if (v.getId() == R.id.topbar_right) {
            expandSearchRange = false;
            onZhoubianSearch(search_topbar_input.getText().toString(),
                    ZhoubianFragment.GENERAL_RADIUS);
        } else if (v.getId() == R.id.click_mask) {
            // Statistics errors are swallowed so that tapping the input still opens the search
            // page.
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "search_input");
            } catch (Exception e) {
            }
            onSearchInputClick();
        } else if (v.getId() == R.id.iv_search_topbar_volume) {
            
        }
    }

    /**
     * An empty keyword only shows a toast and sends no request. The SearchManager is fetched and
     * pointed at the center once, on the first search; later searches reuse that location.
     */
    private void onZhoubianSearch(String keyword, int radius, HashMap<String, String> params) {
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_LONG).show();
            return;
        }
        if (search == null && null != center) {
            search = SearchManager.getInstance();
            MapUtil.initSearchSignature(getActivity().getApplicationContext());
            search.setLocation(center.y, center.x);
        }
        this.keyword = keyword;
        // Remembers the keyword and extra params so onSearchNearby can repeat the request at a
        // wider radius.
        searchNearByInfo = new SearchNearByInfo();
        searchNearByInfo.keyword = keyword;
        searchNearByInfo.radius = radius;
        search.setCityName(RealPosition.getInstance().getCityname());
        // Without extras, the general params are used and extra stays null. With extras, the
        // general params are merged into the same map stored in extra, so on key clashes the
        // general values win, and the retry sends that already-merged map.
        if (params == null) {
            params = MapUtil.getGeneralSearchParams();
        } else {
            searchNearByInfo.extra = params;
            params.putAll(MapUtil.getGeneralSearchParams());
        }
        
        
        BackUpSearchInfo.buildForAround(search, radius, params);
       
        
        // Cancelling the progress dialog cancels the pending search.
        search.showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                search.cancelSearch();
            }
        });
        search.searchNearby(keyword, center.y, center.x, radius, 0, 30, params);
    }

    /**
     * Records a "type_search" statistics event, ignoring any failure, then searches without extra
     * params.
     */
    private void onZhoubianSearch(String keyword, int radius) {
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "type_search", "type", keyword);
        } catch (Exception e) {
        }
        onZhoubianSearch(keyword, radius, null);
    }

    /**
     * Hides the progress dialog first, then handles a null result, an empty list, a first result
     * at coordinate 0, or a usable list. For example, "cafe" at 5000 returns nothing, so the
     * search is retried at 100000 with the same extras; if that is empty too, expandSearchRange is
     * already true and a failure hint is shown.
     */
    @Override
    public void onSearchNearby(SearchResult searchResult) {
        search.hideProgress();
        if (searchResult == null) {
            int codetag = MapUtil.buildFailSearchHint(searchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), codetag);
            IOUtils.log(Tag, "searchResult == null");
            return;
        }
        // 结果为空的情况
        if (MapUtil.isListEmpty(searchResult.getList())) {
            if (expandSearchRange) {
                int codetag = MapUtil.buildFailSearchHint(searchResult);
                MapUtil.showToastWhenFailIfNeed(getActivity(), codetag);
            } else {
                expandSearchRange = true;
                onZhoubianSearch(searchNearByInfo.keyword,
                        100000, searchNearByInfo.extra);
            }
            IOUtils.log(Tag, "MapUtil.isListEmpty(");
            return;
        }
        try {
            SearchResult.PoiInfo poiInfo = searchResult.getList().get(0);
            // A first result with x or y equal to 0 is treated the same as an empty result.
            if (poiInfo.x == 0 || poiInfo.y == 0) {
                if (expandSearchRange) {
                    int codetag = MapUtil.buildFailSearchHint(searchResult);
                    MapUtil.showToastWhenFailIfNeed(getActivity(), codetag);
                } else {
                    expandSearchRange = true;
                    onZhoubianSearch(searchNearByInfo.keyword,
                            100000, searchNearByInfo.extra);
                }
                IOUtils.log(Tag, "poiInfo.x == 0");
                return;
            }
            goMapPoiList(searchResult, keyword);
            // ClickAndDetailFragment.jump是在goMapPoiList 里面执行的

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is serialized before filtering, so the list page receives the whole unfiltered
     * result. Exactly one filtered entry opens the detail page marked as an around search; any
     * other count, including zero, opens the list page.
     */
    private void goMapPoiList(SearchResult searchResult, String keyword) {
        IOUtils.log(Tag, "goMapPoiList");
        String searchResultStr = new Gson().toJson(searchResult);
        List<SearchResult.PoiInfo> filteredList = MapUtil.filterSearchList(searchResult);
        if (filteredList.size() == 1) {
            SearchResult.PoiInfo info = filteredList.get(0);
            SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildSearchInfo(info, keyword);
            //设置搜索类型 周边
            singleAndDetailInfo.setSearchType(SearchType.TYPE_AROUND);
            ClickAndDetailFragment.jump(this, getFragmentTag(), singleAndDetailInfo);
        } else {
            SearchPoiFragment.jump(this, searchResultStr, keyword);
        }
    }

    /**
     * Only nearby results are handled here; the other listener callbacks are left empty.
     */
    @Override
    public void onSearchPoi(SearchResult searchResult) {

    }

    @Override
    public void onSearchSuggestion(SearchResult searchResult) {

    }

    @Override
    public void onSearchBus(SearchResult searchResult) {

    }

    @Override
    public void onSearchResult(SearchResult searchResult) {

    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }

    @Override
    public void onSearchMapPoi(SearchResult searchResult) {

    }

    /**
     * Replaced by each onZhoubianSearch call and read only by the wider retry in onSearchNearby.
     */
    private SearchNearByInfo searchNearByInfo;

    /**
     * Holds one search request; radius is stored, but the retry always uses 100000.
     */
    public static class SearchNearByInfo {
        public String keyword;
        public int radius;
        public HashMap<String, String> extra;
    }

    /**
     * The Go, Search and Done IME actions start a 50000 search with the box text. Returning false
     * leaves the system's default handling of the action in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            if (null == v.getText()) {
                return false;
            }
            expandSearchRange = false;
            onZhoubianSearch(search_topbar_input.getText().toString(),
                    ZhoubianFragment.GENERAL_RADIUS);
        }
        return false;
    }

    /**
     * Opens the full search page with this fragment's tag as the source.
     */
    private void onSearchInputClick() {
        MapUtil.getLatLng(center);
        SearchResultFragment.jump(this, getFragmentTag());
    }



    @Override
    public String getPageTag() {
        // Page name used for every statistics event this fragment sends.
        return "zhoubian";
    }
}
