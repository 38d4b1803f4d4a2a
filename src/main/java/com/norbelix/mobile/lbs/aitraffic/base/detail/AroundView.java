/*
 * Shows a row of six category buttons on a detail page and runs a nearby keyword search around a
 * fixed point when one is tapped. getViewExtras builds one click handler per button. Each handler
 * calls onZhoubianSearch with its own keyword and GENERAL_RADIUS, which lazily gets the shared
 * SearchManager, remembers the keyword and issues searchNearby. The Search.SearchListener callback
 * onSearchNearby then reads the remembered keyword and either shows a failure hint or passes the
 * result to goMapPoiList.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.BackUpSearchInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AroundView extends AbstactListViewItem implements Search.SearchListener {
    /**
     * Coordinate strings parsed with Double.valueOf on every search, so a null or non-numeric
     * value makes onZhoubianSearch throw; y is passed before x to setLocation and searchNearby,
     * while PoiInfo.x receives x.
     */
    private String x, y;
    private String city;
    private ViewExtra foodExtra;
    private ViewExtra cinemaExtra;
    private ViewExtra hotelExtra;
    private ViewExtra sceneExtra;
    private ViewExtra bankExtra;
    private ViewExtra buyExtra;
    private SearchManager search;
    /**
     * Radius passed unchanged to every category search; it is neither private nor final, so code
     * in the package can change it before a tap.
     */
    int GENERAL_RADIUS = 50000;
    /**
     * Keyword of the most recent tap, read by onSearchNearby; if a second button is tapped before
     * the first result arrives, results are labelled with the second keyword.
     */
    private String keyword;
    /**
     * Search text sent for each category; these are public static and not final, so any
     * reassignment changes what later taps search for.
     */
    public static String KEYWORD_FOOD = "美食";
    public static String KEYWORD_CINEMA = "电影院";
    public static String KEYWORD_HOTEL = "酒店";
    public static String KEYWORD_SCENE = "景点";
    public static String KEYWORD_BANK = "银行";
    public static String KEYWORD_BUY = "购物";

    @Override
    public int getViewType() {
        return 15;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }

    public AroundView(String x, String y, String city, Context context) {
        super(context);
        this.x = x;
        this.y = y;
        this.city = city;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_around;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // The order of the add calls fixes the list order: food, cinema, hotel, scene, bank, buy.
        List<ViewExtra> result = new ArrayList<ViewExtra>();
        addFoodExtra(result);
        addCinemaExtra(result);
        addHotelExtra(result);
        addSceneExtra(result);
        addBankExtra(result);
        addBuyExtra(result);
        return result;
    }

    /**
     * 美食
     */
    public void addFoodExtra(List<ViewExtra> result) {
        // Each add method also stores its handler in a field, replacing the earlier one if
        // getViewExtras runs again.
        foodExtra = new ViewExtra() {

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_FOOD, GENERAL_RADIUS, null);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        // setResId binds this handler to its button in R.layout.detail_around, and
        // setVisible(true) shows that button.
        foodExtra.setResId(R.id.detail_around_food).setVisible(true);
        result.add(foodExtra);
    }

    /**
     * 电影院
     */
    public void addCinemaExtra(List<ViewExtra> result) {
        cinemaExtra = new ViewExtra() {

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_CINEMA, GENERAL_RADIUS, null);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        cinemaExtra.setResId(R.id.detail_around_cinema).setVisible(true);
        result.add(cinemaExtra);
    }

    /**
     * 酒店
     */
    public void addHotelExtra(List<ViewExtra> result) {
        hotelExtra = new ViewExtra() {

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_HOTEL, GENERAL_RADIUS, null);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        hotelExtra.setResId(R.id.detail_around_hotel).setVisible(true);
        result.add(hotelExtra);
    }

    /**
     * 景点
     */
    public void addSceneExtra(List<ViewExtra> result) {
        sceneExtra = new ViewExtra() {

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_SCENE, GENERAL_RADIUS, null);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        sceneExtra.setResId(R.id.detail_around_scene).setVisible(true);
        result.add(sceneExtra);
    }

    /**
     * 银行
     */
    public void addBankExtra(List<ViewExtra> result) {
        bankExtra = new ViewExtra() {

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_BANK, GENERAL_RADIUS, null);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        bankExtra.setResId(R.id.detail_around_bank).setVisible(true);
        result.add(bankExtra);
    }

    /**
     * 购物
     */
    public void addBuyExtra(List<ViewExtra> result) {
        buyExtra = new ViewExtra() {

            @Override
            public void onClick(View view) {
                onZhoubianSearch(KEYWORD_BUY, GENERAL_RADIUS, null);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        buyExtra.setResId(R.id.detail_around_buy).setVisible(true);
        result.add(buyExtra);
    }

    /**
     * 周边搜索
     */
    private void onZhoubianSearch(final String keyword, int radius, HashMap<String, String> extras) {
        // 首次请求周边搜索
        if (search == null) {
            // Created only on the first tap, so setLocation runs once and later taps reuse the
            // same instance; x and y never change after construction, so that location stays
            // valid.
            search = SearchManager.getInstance();
            search.setLocation(Double.valueOf(y), Double.valueOf(x));
        }
        this.keyword = keyword;
        // Every caller here passes null, so the map from getGeneralSearchParams is used as is; a
        // non-null map gets those entries copied in, overriding keys with the same name.
        if (extras == null) {
            extras = MapUtil.getGeneralSearchParams();
        } else {
            extras.putAll(MapUtil.getGeneralSearchParams());
        }
        // The backup record holds the search, radius and extras, and gets a center PoiInfo named
        // after the keyword, so the center is labelled by category rather than by a place name.
        BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(search, radius, extras);
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.x = Double.valueOf(x);
        poiInfo.y = Double.valueOf(y);
        poiInfo.name = keyword;
        backUpSearchInfo.center = poiInfo;
        // Centered on the same point given to setLocation, passed in the same y-then-x order.
        search.searchNearby(keyword, Double.valueOf(y), Double.valueOf(x), radius, 0, 30, extras);
    }

    @Override
    public void onSearchResult(SearchResult arg0) {
    }

    @Override
    public void onSearchPoi(SearchResult arg0) {
    }

    @Override
    public void onSearchBus(SearchResult arg0) {
    }

    @Override
    public void onSearchSuggestion(SearchResult arg0) {

    }

    @Override
    public void onSearchMapPoi(SearchResult arg0) {
    }

    @Override
    public void onSearchNearby(SearchResult paramSearchResult) {

        // Three outcomes: no POIs and no bus lines shows a failure hint; no POIs but some bus
        // lines returns without any message; otherwise the first POI is checked.
        if (paramSearchResult == null || paramSearchResult.getList() == null
                || paramSearchResult.getList().size() == 0) {
            if (paramSearchResult == null || paramSearchResult.getBuslineList() == null
                    || paramSearchResult.getBuslineList().size() == 0) {
                int hint = MapUtil.buildFailSearchHint(paramSearchResult);
                MapUtil.showToastWhenFailIfNeed(context, hint);
                return;
            }
            return;
        }
        SearchResult.PoiInfo paramInfo = paramSearchResult.getList().get(0);
        // Only the first entry is checked, and either coordinate being exactly 0 counts as
        // failure, e.g. x=0, y=31.2 shows the hint instead of going on.
        if (paramInfo.x == 0 || paramInfo.y == 0) {
            int hint = MapUtil.buildFailSearchHint(paramSearchResult);
            MapUtil.showToastWhenFailIfNeed(context, hint);
        } else {
            goMapPoiList(paramSearchResult, keyword);
        }

    }

    @Override
    public void onSearchMapDti(SearchResult arg0) {
    }

    /**
     * 跳转多点列表
     * 
     * @param searchResult 多点的搜索结果
     * @param keyword 关键字
     */
    private void goMapPoiList(final SearchResult searchResult, final String keyword) {
        // The result is serialized to JSON and filtered with MapUtil.filterSearchList; only when
        // exactly one entry remains is a SingleAndDetailInfo built and tagged TYPE_AROUND.
        String searchResultStr = new Gson().toJson(searchResult);
        List<SearchResult.PoiInfo> infoList = MapUtil.filterSearchList(searchResult);
        if (infoList.size() == 1) {
            SearchResult.PoiInfo poiInfo = infoList.get(0);
            SingleAndDetailInfo info = SingleAndDetailInfo.buildSearchInfo(poiInfo, keyword);
            info.setSearchType(SearchType.TYPE_AROUND);
        }
    }

}
