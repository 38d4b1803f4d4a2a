/*
 * Carries what a single-point card or detail page needs: the point itself, how it was reached, the
 * search word, and the search-screen state (markers, result list, list index, fold flags). Static
 * factories create an instance and set source and pageType for each entry path: map POI tap, long
 * press, my position, frequently used address, or search. Fields that a factory does not set keep
 * their defaults. The FromSearch factories and the seven-argument buildSearchInfo overloads first
 * call a simpler factory, then copy the search-screen state onto its result, so the simpler
 * factory's source and pageType stand. setSearchType returns the same instance so it can be
 * chained after any factory.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.util.ArrayList;

/**
 * 单点信息
 */
public class SingleAndDetailInfo {

    public PageType pageType; // 页面

    public Marker aroundCenter;
    public PoiInfo poiInfo; //单点poi
    public MapPoi mapPoi;   //地图poi
    /**
     * Set only by buildWithFrequencyAddress(FavoritesItem), from the favorite's result.
     */
    public FavoritesItem.QParkPlace result;
    public String hint; //搜索词
    public SinglePoi source; //单点, 搜索  长按 我的位置
    /**
     * Fold state copied from the search screen; when a factory doesn't set them, isFold stays
     * false and searchfold stays 0.
     */
    public boolean isFold = false;
    public int searchfold = 0;
    /**
     * -1 means no zoom state was recorded; only the int-grade buildSearchInfo overloads set it.
     */
    public int grade = -1; //用于记录单点卡片展示前缩放状态
    /**
     * Null unless setSearchType is called.
     */
    public SearchType searchType;
    public ArrayList<MarkerInfo> markerInfos;
    public ArrayList<PoiInfo> markPoiList; //当前搜索结果点集合
    public MapListIndexInfo indexInfo; //当前地图展示列表的信息
    public String poiAlias = ""; //单点地址别名,目前只有常用地址需要，其余为空
    public String poiDate = ""; //单点最近访问常用地址时间,目前只有常用地址需要，其余为空
    /**
     * Holds the favorite's hash_id in buildWithFrequencyAddress(FavoritesItem); empty string
     * otherwise.
     */
    public String timestamp = "";

    /**
     * 通过MapPoi构造单点信息
     *
     * @param mapPoiWrapper
     * @return
     */

    public static SingleAndDetailInfo buildWithMapPoiWrapper(MapPoiWrapper mapPoiWrapper) {

        // Builds a fresh PoiInfo from the map POI: longitude goes into x, latitude into y, plus
        // the name and the wrapper's address. A map tap therefore yields a PoiInfo like every
        // other path does; a null getMapPoi() throws here.
        SingleAndDetailInfo info = new SingleAndDetailInfo();

        PoiInfo poiInfo = new PoiInfo();
        poiInfo.x = mapPoiWrapper.getMapPoi().getPosition().longitude;
        poiInfo.y = mapPoiWrapper.getMapPoi().getPosition().latitude;
        poiInfo.name = mapPoiWrapper.getMapPoi().getName();
        poiInfo.address = mapPoiWrapper.getAddress();
        info.poiInfo = poiInfo;

        // Non-search factories set hint to an empty string, not null, while the int-grade
        // buildSearchInfo overloads leave it null.
        info.hint = "";
        info.source = SinglePoi.TYPE_MAP_POI;
        info.pageType = PageType.TYPE_SINGLE_POI;
        info.mapPoi = mapPoiWrapper.getMapPoi();

        return info;
    }

    /**
     * Stores the given PoiInfo reference itself and tags the point as a long press.
     */
    public static SingleAndDetailInfo buildWithLongClick(PoiInfo poiInfo) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        info.poiInfo = poiInfo;
        info.hint = "";
        info.source = SinglePoi.TYPE_LONG_CLICK;
        info.pageType = PageType.TYPE_SINGLE_POI;
        return info;
    }

    /**
     * Same as buildWithLongClick but tagged TYPE_MY_POSITION.
     */
    public static SingleAndDetailInfo buildWithMyPoi(PoiInfo poiInfo) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        info.poiInfo = poiInfo;
        info.hint = "";
        info.source = SinglePoi.TYPE_MY_POSITION;
        info.pageType = PageType.TYPE_SINGLE_POI;
        return info;
    }

    /**
     * Copies alias, date, hash_id (as timestamp) and result from a favorite. Any exception, such
     * as a null favoritesItem, is printed and swallowed. The instance is still returned, with
     * whatever fields were set before the throw; for a null item that is all defaults, including
     * null source and pageType.
     */
    public static SingleAndDetailInfo buildWithFrequencyAddress(FavoritesItem favoritesItem) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        try {
            info.poiInfo = favoritesItem.poiInfo;
            info.poiAlias = favoritesItem.poiAlias;
            info.poiDate = favoritesItem.poiDate;
            info.timestamp = favoritesItem.hash_id;
            info.result = favoritesItem.result;
            info.hint = "";
            info.source = SinglePoi.TYPE_FREQUENCY_ADDRESS;
            info.pageType = PageType.TYPE_SINGLE_POI;

        }catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * For callers holding the pieces separately; timestamp and result keep their defaults.
     */
    public static SingleAndDetailInfo buildWithFrequencyAddress(PoiInfo poiInfo, String poiAlias, String poiDate) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        info.poiInfo = poiInfo;
        info.poiAlias = poiAlias;
        info.poiDate = poiDate;
        info.hint = "";
        info.source = SinglePoi.TYPE_FREQUENCY_ADDRESS;
        info.pageType = PageType.TYPE_SINGLE_POI;
        return info;
    }


    /**
     * Base search factory; pageType comes from the caller, so it serves both single-point and
     * detail pages.
     */
    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, String hint, PageType pageType, ArrayList<MarkerInfo> markerInfos) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        info.poiInfo = poiInfo;
        info.hint = hint;
        info.source = SinglePoi.TYPE_SEARCH;
        info.pageType = pageType;
        info.markerInfos = markerInfos;
        return info;
    }

    /**
     * Same without markers, so markerInfos stays null.
     */
    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, String hint, PageType pageType) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        info.poiInfo = poiInfo;
        info.hint = hint;
        info.source = SinglePoi.TYPE_SEARCH;
        info.pageType = pageType;
        return info;
    }

    /**
     * Records the zoom grade instead of a hint; hint stays null.
     */
    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, int grade, PageType pageType, ArrayList<MarkerInfo> markerInfos) {
        SingleAndDetailInfo info = new SingleAndDetailInfo();
        info.poiInfo = poiInfo;
        info.grade = grade;
        info.source = SinglePoi.TYPE_SEARCH;
        info.pageType = pageType;
        info.markerInfos = markerInfos;
        return info;
    }

    /**
     * Defaults to a single-point page with no markers.
     */
    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, int grade) {
        return buildSearchInfo(poiInfo, grade, PageType.TYPE_SINGLE_POI, null);
    }

    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, String hint) {
        return buildSearchInfo(poiInfo, hint, PageType.TYPE_SINGLE_POI, null);
    }

    /**
     * Opens a child point as a detail page (TYPE_DETAIL) rather than a single-point card.
     */
    public static SingleAndDetailInfo buildSearchInfoForChildren(PoiInfo poiInfo, String hint) {
        return buildSearchInfo(poiInfo, hint, PageType.TYPE_DETAIL, null);
    }

    /**
     * Builds the single-point card with markers, then copies the list index, marked results and
     * fold state onto it.
     */
    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, String hint, ArrayList<MarkerInfo> markerInfos,
                                                      MapListIndexInfo indexInfo, ArrayList<PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo info = buildSearchInfo(poiInfo, hint, PageType.TYPE_SINGLE_POI, markerInfos);
        info.indexInfo = indexInfo;
        info.markPoiList = markPoiList;
        info.isFold = isFold;
        info.searchfold = searchfold;
        return info;
    }

    /**
     * Like the overload above, but with a caller-chosen page type and no markers.
     */
    public static SingleAndDetailInfo buildSearchInfo(PoiInfo poiInfo, String hint, PageType pageType,
                                                      MapListIndexInfo indexInfo, ArrayList<PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo info = buildSearchInfo(poiInfo, hint, pageType);
        info.indexInfo = indexInfo;
        info.markPoiList = markPoiList;
        info.isFold = isFold;
        info.searchfold = searchfold;
        return info;
    }

    /**
     * Returns this so it chains after a factory, e.g. buildSearchInfo(p,
     * hint).setSearchType(SearchType.TYPE_AROUND).
     */
    public SingleAndDetailInfo setSearchType(SearchType type) {
        this.searchType = type;
        return this;
    }

    /**
     * 通过MapPoi和搜索界面状态。构造Detail信息
     *
     * @param mapPoiWrapper,markerInfos,hint
     * @return
     */
    public static SingleAndDetailInfo buildWithMapPoiFromSearch(MapPoiWrapper mapPoiWrapper, String hint,
                                                                ArrayList<MarkerInfo> markerInfos, MapListIndexInfo indexInfo,
                                                                ArrayList<PoiInfo> markPoiList, boolean isFold, int searchfold) {
        SingleAndDetailInfo info;
        // Starting from the map-POI factory keeps source TYPE_MAP_POI and pageType
        // TYPE_SINGLE_POI; the hint then replaces its empty default.
        info = SingleAndDetailInfo.buildWithMapPoiWrapper(mapPoiWrapper);
        info.hint = hint;
        info.markerInfos = markerInfos;
        info.indexInfo = indexInfo;
        info.markPoiList = markPoiList;
        info.isFold = isFold;
        info.searchfold = searchfold;
        return info;
    }

    /**
     * 通过LongClick和搜索界面状态。构造Detail信息
     *
     * @param poiInfo,markerInfos,hint
     * @return
     */
    public static SingleAndDetailInfo buildWithLongClickFromSearch(PoiInfo poiInfo, String hint,
                                                                   ArrayList<MarkerInfo> markerInfos, MapListIndexInfo indexInfo,
                                                                   ArrayList<PoiInfo> markPoiList, boolean isFold, int searchfold) {

        SingleAndDetailInfo info;
        // Source stays TYPE_LONG_CLICK; only the hint and search-screen state are added.
        info = SingleAndDetailInfo.buildWithLongClick(poiInfo);
        info.hint = hint;
        info.markerInfos = markerInfos;
        info.indexInfo = indexInfo;
        info.markPoiList = markPoiList;
        info.isFold = isFold;
        info.searchfold = searchfold;
        return info;
    }

}
