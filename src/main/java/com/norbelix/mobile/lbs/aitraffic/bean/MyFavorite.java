package com.norbelix.mobile.lbs.aitraffic.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavorite {
    /**
     * FavoriteMsg and the other response wrappers below carry errno and errmsg as strings. Their
     * fields start as "" or an empty list, so a wrapper built without a response reads as empty
     * rather than null.
     */
    public static class FavoriteMsg {
        public String errno = "";
        public String errmsg = "";
        public String data = "";
    }

    public static class ParkingMsg{
        public String errno = "";
        public String errmsg = "";
        public String data = "";
    }

    public static class QueryMsg {
        public String errno = "";
        public String errmsg = "";
        public String total = "";
        public List<QueryInfo> data = new ArrayList<QueryInfo>();
    }

    public static class RouteMsg {
        public String errno = "";
        public String errmsg = "";
        public String total = "";
        public List<RouteInfo> data = new ArrayList<RouteInfo>();
    }

    public static class SynFavoriteResult {
        public String errno = "";
        public String errmsg = "";
        public String total = "";
        public List<FavoriteInfo> data = new ArrayList<FavoriteInfo>();
    }

    /**
     * One synced favorite. poi_location holds "x,y" in a single string, which
     * FavoriteInfo_2_FavoriteItem splits on the comma, and far_id becomes the local item id.
     */
    static public class FavoriteInfo {
        public String far_id = "";
        public String pguid = "";
        public String poi_name = "";
        public String alias = ""; //别名
        public String poi_address = "";
        public String poi_phone = "";
        public String poi_location = "";
        public String create_time = "";
        public String distance = "";
    }

    public static class SynParkingResult {
        public String errno = "";
        public String errmsg = "";
        public String total = "";
        public List<ParkingInfo> data = new ArrayList<ParkingInfo>();
    }

    public static class ParkingInfo {
        /**
         * Stays null when the spot has no indoor data, in which case ParkingInfo_2_FavoriteItem
         * yields a null result.
         */
        public IndoorInfo indoor = null;
        /**
         * Milliseconds as text: ParkingInfo_2_FavoriteItem copies it to hash_id and also formats
         * it as "yyyy-MM-dd HH:mm" for the display date.
         */
        public String time = "";
        public String create_time = "";
        public String name = "";
        public String location = "";
        public String address = "";
        public String phone = "";
        public String id = "";
    }

    public static class IndoorInfo {
        public String buildingId = "";
        public String floor = "";
        public float x = 0.0f;            //经度
        public float y = 0.0f;            //纬度
    }

    public static class SyncHistoryInfo {
        public List<QueryInfo> poi = new ArrayList<QueryInfo>();
        public List<RouteInfo> route = new ArrayList<RouteInfo>();
    }

    public static class QueryInfo {
        public String name = "";
        public String pguid = "";
        public String x = "";
        public String y = "";
        public String address = "";
        public String cat_new = "";
        public String cat_new_name = "";
        public List<String> stations = new ArrayList<String>();
        public String time = "";
    }

    public static class SynQueryResult {
        public String errno = "";
        public String errmsg = "";
        /**
         * fromJson_SynQueryResult replaces this only when the response has a "data" object;
         * otherwise this default empty instance remains.
         */
        public SynQueryData data = new SynQueryData();

        public static class SynQueryData {
            public List<QueryInfo> poi = new ArrayList<QueryInfo>();
            public List<RouteInfo> route_1 = new ArrayList<RouteInfo>();
            public List<RouteInfo> route_2 = new ArrayList<RouteInfo>();
            public List<RouteInfo> route_3 = new ArrayList<RouteInfo>();
            public List<RouteInfo> route_4 = new ArrayList<RouteInfo>();
            public OftenInfo home = new OftenInfo();
            public OftenInfo company = new OftenInfo();
        }
    }

    public static class RouteInfo {
        public RoutePoint start = new RoutePoint();
        public RoutePoint end = new RoutePoint();
        public List<RoutePoint> passing = new ArrayList<RoutePoint>();
        public int type = 0;
        public String time = "";
    }

    public static class RoutePoint {
        public String name = "";
        public String x = "";
        public String y = "";
    }

    public static class OftenInfo {
        public String name = "";
        public String address = "";
        public String x = "";
        public String y = "";
        public String time = "";
    }

    public static class UploadParkingInfo{
        /**
         * Left null unless the favorite's parking result has a non-empty buildingId.
         */
        public IndoorInfo indoor = null;
        public String time = "";//hash_id，即毫秒数
        public String far_src = "3";
        public String phone = "";
        public String name = "";
        public String location = "";
        public String address = "";
    }

    /**
     * Builds the upload list from at most the first 20 items. It walks backwards from index 19 (or
     * from the last index for shorter lists) down to 0, so the output comes out in reverse order.
     * Example: 25 items give indices 19..0, so up to 20 entries; 3 items give 2, 1, 0; an empty
     * list gives start -1 and an empty result.
     */
    public static List<UploadParkingInfo> ParkingItems_2_SyncInfo(List<FavoritesItem> poiList){
        List<UploadParkingInfo> uploadParkingInfoList = new ArrayList<UploadParkingInfo>();
        // 最多取前20条，倒序处理
        int start = poiList.size() > 20 ? 19 : poiList.size() - 1;

        for (int i = start; i >= 0; i--) {
            FavoritesItem temp = poiList.get(i);
			// A point is kept if either coordinate is non-zero, so only items at exactly 0,0 are
			// dropped.
			if ((temp.poiInfo.x != 0 || temp.poiInfo.y != 0)) {
				uploadParkingInfoList.add(FavoriteItem_2_ParkingInfo(temp));
			}
        }
        return uploadParkingInfoList;
    }

    /**
     * An empty name or address is sent as the literal text "null" rather than omitted. location
     * joins the doubles as "x,y"; for example 116.3 and 39.9 give "116.3,39.9", which
     * ParkingInfo_2_FavoriteItem splits back. hash_id travels as time.
     */
    public static UploadParkingInfo FavoriteItem_2_ParkingInfo(FavoritesItem temp){
        UploadParkingInfo uParkingInfo = new UploadParkingInfo();
		uParkingInfo.name = TextUtils.isEmpty(temp.poiInfo.name) ? "null" : temp.poiInfo.name;
        uParkingInfo.address = TextUtils.isEmpty(temp.poiInfo.address) ? "null" : temp.poiInfo.address;
        uParkingInfo.location = temp.poiInfo.x + "," + temp.poiInfo.y;
        uParkingInfo.phone = temp.poiInfo.telephone;
        uParkingInfo.time = temp.hash_id;

            // The indoor block is attached only when the stored result names a building.
            // IndoorInfo_2_QParkPlace checks the same condition on the way back, so indoor data
            // survives a round trip.
            if (temp.result != null && !TextUtils.isEmpty(temp.result.buildingId)) {
                IndoorInfo indoor = new IndoorInfo();
                indoor.buildingId = temp.result.buildingId;
                indoor.floor = temp.result.floor;
                indoor.x = temp.result.x;
                indoor.y = temp.result.y;
                uParkingInfo.indoor = indoor;
            }
        return uParkingInfo;
    }

    /**
     * Reverses FavoriteItem_2_ParkingInfo and expects location to hold a comma-separated pair,
     * with index 0 as x and index 1 as y. The alias is fixed to the parking label, and poiDate is
     * time parsed as a long and formatted to minute precision.
     */
    public static FavoritesItem ParkingInfo_2_FavoriteItem(ParkingInfo parkingInfo){
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.name = parkingInfo.name;
        poiInfo.address = parkingInfo.address;
        poiInfo.telephone = parkingInfo.phone;
        String location[] = parkingInfo.location.split(",");
        poiInfo.x = StringUtils.toDouble(location[0]);
        poiInfo.y = StringUtils.toDouble(location[1]);

        FavoritesItem favoritesItem = new FavoritesItem();
        favoritesItem.id = parkingInfo.id;
        favoritesItem.hash_id = parkingInfo.time;
        favoritesItem.poiInfo = poiInfo;
        favoritesItem.poiDate = StringUtils.getDataTimeMillis(StringUtils.toLong(parkingInfo.time), "yyyy-MM-dd HH:mm");
        favoritesItem.poiAlias = "停车地点";
        // Must run after hash_id is set, because IndoorInfo_2_QParkPlace reads the place's
        // timestamp from it.
        favoritesItem.result = IndoorInfo_2_QParkPlace(favoritesItem, parkingInfo.indoor);

        return favoritesItem;
    }

    /**
     * Returns null unless r has a non-empty buildingId. Otherwise the place's timestamp is
     * pPoi.hash_id parsed as a long, and its kind is QUserPlace.kPlaceParkedCar.
     */
    protected static FavoritesItem.QParkPlace IndoorInfo_2_QParkPlace(FavoritesItem pPoi, IndoorInfo r){
        if (r != null && !TextUtils.isEmpty(r.buildingId)) {
            long l = StringUtils.toLong(pPoi.hash_id);
            return new FavoritesItem.QParkPlace(QUserPlace.kPlaceParkedCar, 95, l, r.x, r.y, r.buildingId, r.floor);
        } else {
            return null;
        }
    }

    /**
     * Copies pguid into pid; the POI's pguid() then decides whether a local hash key is generated.
     */
    public static FavoritesItem FavoriteInfo_2_FavoriteItem(FavoriteInfo favoriteInfo){
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.name = favoriteInfo.poi_name;
        poiInfo.pid = favoriteInfo.pguid;
        poiInfo.address = favoriteInfo.poi_address;
        poiInfo.telephone = favoriteInfo.poi_phone;
        String location[] = favoriteInfo.poi_location.split(",");
        poiInfo.x = StringUtils.toDouble(location[0]);
        poiInfo.y = StringUtils.toDouble(location[1]);

        FavoritesItem favoritesItem = new FavoritesItem();
        favoritesItem.id = favoriteInfo.far_id;
        //有pguid时不生成hash_id
        if (!TextUtils.isEmpty(poiInfo.pguid())) {
            favoritesItem.hash_id = "";
        } else {
            favoritesItem.hash_id = HistoryManager.getHistoryManager().getFavoritesHashKey(poiInfo);
        }
        favoritesItem.poiInfo = poiInfo;
        // create_time is used as the display date as-is, unlike the parking path, which formats a
        // timestamp.
        favoritesItem.poiDate = favoriteInfo.create_time;
        favoritesItem.poiAlias = favoriteInfo.alias;

        return favoritesItem;
    }

    /**
     * Wraps a POI as a new favorite under the given id, dated now as "yyyy-MM-dd HH:mm:ss" with an
     * empty alias. hash_id follows the same pguid rule as FavoriteInfo_2_FavoriteItem.
     */
    public static FavoritesItem PoiInfo_2_FavoriteItem(String id, SearchResult.PoiInfo poiInfo){
        FavoritesItem favoritesItem = new FavoritesItem();
        favoritesItem.id = id;
        //有pguid时不生成hash_id
        if (!TextUtils.isEmpty(poiInfo.pguid())) {
            favoritesItem.hash_id = "";
        } else {
            favoritesItem.hash_id = HistoryManager.getHistoryManager().getFavoritesHashKey(poiInfo);
        }
        favoritesItem.poiInfo = poiInfo;
        favoritesItem.poiDate = StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss");
        favoritesItem.poiAlias = "";

        return favoritesItem;
    }

    /**
     * Only name and coordinates are carried; all other PoiInfo fields keep their defaults.
     */
    public static SearchResult.PoiInfo RoutePoint_2_PoiInfo(RoutePoint point) {
        SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
        poi.name = point.name;
        poi.x = StringUtils.toDouble(point.x);
        poi.y = StringUtils.toDouble(point.y);
        return poi;
    }

    /**
     * Coordinates become text through double-to-string concatenation, e.g. 116.3 gives "116.3",
     * which RoutePoint_2_PoiInfo parses back.
     */
    public static RoutePoint PoiInfo_2_RoutePoint(SearchResult.PoiInfo point) {
        RoutePoint route = new RoutePoint();
        route.name = point.name;
        route.x = point.x + "";
        route.y = point.y + "";
        return route;
    }

    /**
     * Each station name becomes a Busline with only its name set. busline is left untouched when
     * stations is null or empty.
     */
    public static SearchHistoryItem QueryInfo_2_SearchItem(QueryInfo queryInfo) {
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.name = queryInfo.name;
        poiInfo.pid = queryInfo.pguid;
        poiInfo.cat_new = queryInfo.cat_new;
        poiInfo.cat_new_name = queryInfo.cat_new_name;
        poiInfo.address = queryInfo.address;
        poiInfo.x = StringUtils.toDouble(queryInfo.x);
        poiInfo.y = StringUtils.toDouble(queryInfo.y);
        if (queryInfo.stations != null && queryInfo.stations.size() > 0) {
            List<SearchResult.Busline> stations = new ArrayList<SearchResult.Busline>();
            for (int j = 0; j < queryInfo.stations.size(); j++) {
                SearchResult.Busline b = new SearchResult.Busline();
                b.name = queryInfo.stations.get(j);
                stations.add(b);
            }
            poiInfo.busline = stations;
        }

        SearchHistoryItem browseHistoryItem = new SearchHistoryItem();
        browseHistoryItem.poiInfo = poiInfo;
        browseHistoryItem.time = queryInfo.time;

        return browseHistoryItem;
    }

    /**
     * Inverse of QueryInfo_2_SearchItem; searchHistoryItem.poiInfo must be non-null.
     */
    public static QueryInfo SearchItem_2_QueryInfo(SearchHistoryItem searchHistoryItem) {
        SearchResult.PoiInfo poiInfo = searchHistoryItem.poiInfo;

        QueryInfo qi = new QueryInfo();
        qi.name = poiInfo.name;
        qi.pguid = poiInfo.pguid();
        qi.cat_new = poiInfo.cat_new;
        qi.cat_new_name = poiInfo.cat_new_name;
        qi.address = poiInfo.address;
        qi.x = poiInfo.x + "";
        qi.y = poiInfo.y + "";
        if (poiInfo.busline != null && poiInfo.busline.size() > 0) {
            for (int j = 0; j < poiInfo.busline.size(); j++) {
                String name = poiInfo.busline.get(j).name;
                // Station names are deduplicated in first-seen order, e.g. buslines A, B, A give
                // stations [A, B].
                if (!qi.stations.contains(name)) {
                    qi.stations.add(name);
                }
            }
        }

        // An item without a time is stamped with the current milliseconds, so the query always
        // carries a time.
        if (TextUtils.isEmpty(searchHistoryItem.time)) {
            qi.time = StringUtils.getCurrentTimeMillis() + "";
        } else {
            qi.time = searchHistoryItem.time;
        }

        return qi;
    }

    /**
     * Wraps the single converted query in a one-element list.
     */
    public static List<QueryInfo> SearchItem_2_QueryInfoList(SearchHistoryItem searchHistoryItem) {
        QueryInfo Qinfo = SearchItem_2_QueryInfo(searchHistoryItem);
        List<QueryInfo> poiInfoList = new ArrayList<QueryInfo>();
        poiInfoList.add(Qinfo);
        return poiInfoList;
    }

    /**
     * Carries only name, address, coordinates and time; pid and the other PoiInfo fields stay at
     * their defaults.
     */
    public static SearchHistoryItem OftenInfo_2_SearchItem(OftenInfo oftenInfo) {
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.name = oftenInfo.name;
        poiInfo.address = oftenInfo.address;
        poiInfo.x = StringUtils.toDouble(oftenInfo.x);
        poiInfo.y = StringUtils.toDouble(oftenInfo.y);

        SearchHistoryItem browseHistoryItem = new SearchHistoryItem();
        browseHistoryItem.poiInfo = poiInfo;
        browseHistoryItem.time = oftenInfo.time;

        return browseHistoryItem;
    }

    /**
     * Uses the same empty-time fallback as SearchItem_2_QueryInfo; poiInfo must be non-null.
     */
    public static OftenInfo SearchItem_2_OftenInfo(SearchHistoryItem searchHistoryItem) {
        SearchResult.PoiInfo poiInfo = searchHistoryItem.poiInfo;

        OftenInfo oftenInfo = new OftenInfo();
        oftenInfo.name = poiInfo.name;
        oftenInfo.address = poiInfo.address;
        oftenInfo.x = poiInfo.x + "";
        oftenInfo.y = poiInfo.y + "";

        if (TextUtils.isEmpty(searchHistoryItem.time)) {
            oftenInfo.time = StringUtils.getCurrentTimeMillis() + "";
        } else {
            oftenInfo.time = searchHistoryItem.time;
        }

        return oftenInfo;
    }

    /**
     * Returns "" instead of throwing if conversion or serialization fails.
     */
    public static String toJson_OftenInfo(SearchHistoryItem searchHistoryItem) {
        String json = "";
        try {
            OftenInfo oftenInfo = SearchItem_2_OftenInfo(searchHistoryItem);
            Gson gson = new Gson();
            json = gson.toJson(oftenInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when parsing throws; Gson also returns null for null input.
     */
    public static OftenInfo fromJson_OftenInfo(String jsonStr) {
        OftenInfo oftenInfo = null;
        try {
            Gson gson = new Gson();
            oftenInfo = gson.fromJson(jsonStr, OftenInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oftenInfo;
    }

    /**
     * Reads the sync response by hand, and optString yields "" for missing keys. Each poi entry
     * fills only name and time. If parsing throws midway, the partly filled result is still
     * returned, with errno and errmsg already set once the root has parsed.
     */
    public static SynQueryResult fromJson_SynQueryResult(String jsonStr) {
        SynQueryResult syn = new SynQueryResult();

        try {
            JSONObject root = new JSONObject(jsonStr);
            syn.errno = root.optString("errno");
            syn.errmsg = root.optString("errmsg");

            JSONObject dataRoot = root.optJSONObject("data");
            SynQueryResult.SynQueryData synData = new SynQueryResult.SynQueryData();
            if (dataRoot != null) {
                JSONArray poi = dataRoot.optJSONArray("poi");
                if (poi != null) {
                    for (int i = 0; i < poi.length(); i++) {
                        JSONObject obj = poi.optJSONObject(i);
                        QueryInfo poiInfo = new QueryInfo();
                        poiInfo.name = obj.optString("name");
                        poiInfo.time = obj.optString("time");
                        synData.poi.add(poiInfo);
                    }
                }

                dataRoot.optJSONArray("route_1");
                dataRoot.optJSONArray("route_2");
                dataRoot.optJSONArray("route_3");
                dataRoot.optJSONArray("route_4");

                JSONObject home = dataRoot.optJSONObject("home");
                // When home or company is absent, the default empty OftenInfo from SynQueryData is
                // kept.
                if (home != null) {
                    OftenInfo homeInfo = new OftenInfo();
                    homeInfo.name = home.optString("name");
                    homeInfo.address = home.optString("address");
                    homeInfo.x = home.optString("x");
                    homeInfo.y = home.optString("y");
                    synData.home = homeInfo;
                }

                JSONObject company = dataRoot.optJSONObject("company");
                if (company != null) {
                    OftenInfo companyInfo = new OftenInfo();
                    companyInfo.name = company.optString("name");
                    companyInfo.address = company.optString("address");
                    companyInfo.x = company.optString("x");
                    companyInfo.y = company.optString("y");
                    synData.company = companyInfo;
                }
                syn.data = synData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return syn;
    }

}
