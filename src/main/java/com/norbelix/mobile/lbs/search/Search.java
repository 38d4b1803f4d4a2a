/*
 * Builds the query parameters for keyword, nearby, rectangle, suggestion, POI-detail, bus-line and
 * map-data searches. It hands each set to a SearchRequest that fetches on its own thread, and the
 * parsed SearchResult comes back to one SearchListener through a Handler bound to the chosen
 * looper. Instance settings (source tag, city, city limit, reference location) are read at the
 * moment a request is built, so they must be set before the search call. Scheme, test-server
 * choice and debug flag are static and shared by every instance. Each kind of request is kept in a
 * field so that the matching cancel method can flag it.
 */
package com.norbelix.mobile.lbs.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Search {
	/**
	 * Starting value of searchSrc, and the value setDefaultSrc puts back.
	 */
	static private String defaultSrc = "map_app";
    /**
     * Static, like scheme below, so a change applies to every URL built afterwards by any
     * instance.
     */
    private static boolean testServer = false;
    private static String scheme = "http";
    private static String host = "lookup.example";
    private static String testHost = "lookup-test.example";
    private static String routePath = "route";
    private static String offlinePath = "offline";
    private String searchSrc = defaultSrc;
    private String cityName = null;
    /**
     * Sent as "qii" only by search and searchSuggestion; cityLimited(true) turns it off.
     */
    private boolean qiiEnabled = true;
    /**
     * Both zero counts as "no reference location" and e_mp is then left out, so a point at exactly
     * (0,0) cannot be sent.
     */
    private double locationX, locationY;
    /**
     * Comma-separated field list sent as api__show by search, searchNearby and searchRegin; it is
     * built once in the static block below.
     */
    private static String showFields;
    static {
		showFields = "status,busline,citysuggestion,totalcount,pagesize,startcount,startkey,starttype,startpoi,endcount,endkey,endtype,endpoi,type,firstCity,is_rich,cond,fold,business,address_aggregation,";
    	showFields += "content,poi.pguid,poi.name,poi.x,poi.y,poi.address,poi.adcode,poi.citycode,poi.tel,poi.type,poi.rank,poi.district,poi.distance,poi.province,poi.city,poi.area,";
    	showFields += "poi.typeChildren,poi.child,poi.busline,poi.cityid,poi.avg_rating,poi.avg_price,poi.cat_new,poi.b_area_name,poi.cat_new_path,poi.category,poi.bounds,";
    	showFields += "poi.cat_new_name,poi.ext,poi.suspend,poi.merger_icon,poi.merger_icon_hover,poi.detail.id,poi.detail.has_deal,poi.detail.photo_url,poi.detail.card_offers,";
		showFields += "poi.detail.review_count,poi.detail.reviews,poi.detail.review_tags,poi.detail.category,poi.detail.has_nowait,poi.detail.level,poi.detail.guide_url,";
		showFields += "poi.detail.book_list_url,poi.detail.online_seat,poi.detail.hotel_star,poi.detail.rooms_can_book,poi.detail.hospital_register_url,poi.detail.s_photo_url,";
		showFields += "poi.detail.bus_info,poi.detail.movies,poi.detail.esf";
	}
    /**
     * search, searchNearby and searchRegin share searchRequest, and searchPoi and searchBus share
     * poiRequest. A new call replaces the field without cancelling the earlier request (only
     * searchSuggestion cancels first), so a cancel method reaches only the latest request of its
     * group.
     */
    private SearchRequest searchRequest, poiRequest, suggestionRequest, mapPoiRequest, mapDtiRequest;

    protected SearchListener mSearchListener;
    /**
     * Every request posts its result here, so listener methods run on the looper given to the
     * constructor, which is the main looper by default.
     */
    public  Handler handler;

    public interface SearchListener {
        public void onSearchResult(SearchResult result);
        public void onSearchPoi(SearchResult result);
        public void onSearchNearby(SearchResult result);
        public void onSearchSuggestion(SearchResult result);
        public void onSearchBus(SearchResult result);
        public void onSearchMapPoi(SearchResult result);
        public void onSearchMapDti(SearchResult result);
    }

    public Search(Context context, SearchListener listener) {
    	this(context, listener, Looper.getMainLooper());
    }
    /**
     * Each construction initialises the signer with the context alone; the static init overloads
     * can also pass a key, package name and signature.
     */
    public Search(Context context, SearchListener listener, Looper looper) {
    	SearchSigner.instance.init(context, null, null, null);
        mSearchListener = listener;
        handler = new Handler(looper);
    }
    public void setListener(SearchListener listener){
    	mSearchListener = listener;
    }

    public static boolean init(Context context) {
    	return SearchSigner.instance.init(context, null, null, null);
    }
    public static boolean init(Context context, String apiKey) {
    	return SearchSigner.instance.init(context, apiKey, null, null);
    }
    public static boolean init(Context context, String apiKey, String packageName, String signature) {
    	return SearchSigner.instance.init(context, apiKey, packageName, signature);
    }
	/**
	 * @param limited 被限制在结果城市里。默认允许其他城市结果出现
	 */
    public void cityLimited(boolean limited){
    	// Inverted: limiting results to the city means qii is sent as false.
    	qiiEnabled = !limited;
    }
    /**
     * 设置使用测试服务器
     * @param test true为使用，其他为不使用
     */
    public static void setTestServer(boolean test) {
		testServer = test;
	}
    /**
     * 返回服务器地址信息
     * @param online true为route路径，其他为offline路径
     * @return 服务器地址
     */
    static String getServerURL(boolean online){
		// For example, with testServer false and online true this gives the scheme, then host,
		// then the "route" path; false selects the "offline" path that searchMapPoi and
		// searchMapDti use.
		String server = testServer ? testHost : host;
		String path = online ? routePath : offlinePath;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(server);
        builder.path(path);
        String url = builder.build().toString();
		return url;
	}
    @SuppressLint("DefaultLocale")
    public static void setURI_Scheme(String s) {
    	try {
    		// Only http or https, in any letter case, is accepted; other values return early and
    		// null is ignored, so the previous scheme stays. An accepted value is stored as
    		// passed, keeping its case.
    		if (s != null && !"http".equals(s.toLowerCase()) && !"https".equals(s.toLowerCase())) return;
			if (s != null)
				scheme = s;
		} catch (Exception e) { e.printStackTrace(); }
	}
    public static void setDebug(boolean d) {
    	// The signer flag makes SearchRequest.fetch log every request URL.
    	SearchSigner.debug = d;
    	DebugLogger.setEnabled(d);
	}

    /**
     * 独立源标志，默认为"map_app"
     */
    public void setSearchSrc(String src) {
        searchSrc = src;
    }
    /**
     * 使用默认源标志"map_app"
     */
    public void setDefaultSrc(){
    	searchSrc = defaultSrc;
    }

    /**
     * 设置搜索城市范围
     */
    public void setCityName(String name){
    	cityName = name;
    }
    /**
     * 设置参考位置
     */
    public void setLocation(double x, double y){
    	locationY = y;
    	locationX = x;
    }
    @Override
    protected void finalize() {
		release();
	}
    public void release() {}

    /**
     * 区域搜索
     */
    public void search(final String keyword) {
        search(keyword, 0, 30, null);
    }

    /**
     * 区域搜索
     */
    public void search(final String keyword, final int page, final int number, Map<String, String> opts) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "1");
        params.put("address_aggregation", "1");
        params.put("encode", "UTF-8");
        params.put("sid", "1000");
        params.put("src", searchSrc);
        // Page is zero-based and capped, so page 0 sends batch 1 and page 25 sends batch 20.
        params.put("batch", "" + (Math.min(page, 19) + 1));
        params.put("number", "" + number);
        params.put("keyword", keyword);
        if (cityName != null) params.put("cityname", cityName);
        params.put("qii", "" + qiiEnabled);
        if (showFields != null) params.put("api__show", showFields);
        // For location (116.4, 39.9) the string "116.400000,39.900000" is Base64-encoded;
        // Locale.US keeps the decimal point from becoming a comma.
        if (locationY != 0 || locationX != 0){
        	DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
        	params.put("e_mp", Base64.encodeToString((df.format(locationX) + "," + df.format(locationY)).getBytes(), Base64.NO_WRAP));
        }
        // Applied last, so any key in opts replaces the default set above, including src and
        // batch.
        if (opts != null) {
        	params.putAll(opts);
        }

        // create request executor and execute request
        searchRequest = new SearchRequest(Search.getServerURL(true), "", params);
        searchRequest.execute(handler, new SearchRequest.ResultCallback() {
            @Override
            public void onResult(SearchResult result) {
            	// Keyword and page are copied into the result so the listener can tell which query
            	// and page it answers.
            	result.keyword = keyword;
            	result.page = page;
            	mSearchListener.onSearchResult(result);
            }
        }, 0);
    }

    /**
     * 周边搜索
     */
    public void searchNearby(final String keyword, final double latitude, final double longitude, final int radius){
    	searchNearby(keyword, latitude, longitude, radius, 0, 30, null);
    }

    /**
     * 周边搜索
     */
    public void searchNearby(final String keyword, final double latitude, final double longitude, final int radius, final int page, final int number, Map<String, String> opts) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "1");
        params.put("address_aggregation", "1");
        params.put("sid", "1002");
        params.put("src", searchSrc);
        params.put("batch", "" + (Math.min(page, 19) + 1));
        params.put("number", "" + number);
        params.put("keyword", keyword);
        if (cityName != null) params.put("cityname", cityName);
        DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
        // Longitude goes to e_cenX and latitude to e_cenY, each with six decimals and
        // Base64-encoded.
        params.put("e_cenX", "" + Base64.encodeToString(df.format(longitude).getBytes(), Base64.NO_WRAP));
        params.put("e_cenY", "" + Base64.encodeToString(df.format(latitude).getBytes(), Base64.NO_WRAP));
        if (locationY != 0 || locationX != 0){
        	params.put("e_mp", Base64.encodeToString((df.format(locationX) + "," + df.format(locationY)).getBytes(), Base64.NO_WRAP));
        }
        // A negative radius leaves range out of the request.
        if (radius >= 0) {
        	params.put("range", "" + radius);
        }
        if (showFields != null) params.put("api__show", showFields);
        if (opts != null) {
        	params.putAll(opts);
        }

        // create request executor and execute request
        searchRequest = new SearchRequest(Search.getServerURL(true), "", params);
        searchRequest.execute(handler, new SearchRequest.ResultCallback() {
            @Override
            public void onResult(SearchResult result) {
            	result.keyword = keyword;
            	result.page = page;
            	mSearchListener.onSearchNearby(result);
            }
        }, 0);
    }

    /**
     * 区域搜索
     */
    public void searchRegin(final String keyword, final double lat1, final double lng1,
                            final double lat2, final double lng2){
    	searchRegin(keyword, lat1, lng1, lat2, lng2, 0, 30, null);
    }

    /**
     * 区域搜索
     */
    public void searchRegin(final String keyword, final double lat1, final double lng1, final double lat2,
    		final double lng2, final int page, final int number, Map<String, String> opts){
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "1");
        params.put("encode", "UTF-8");
        params.put("sid", "1000");
        params.put("src", searchSrc);
        params.put("batch", "" + (Math.min(page, 19) + 1));
        params.put("number", "" + number);
        params.put("keyword", keyword);
        if (cityName != null) params.put("cityname", cityName);
        DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
        // Corners are written longitude first, e.g. (lat1 39.9, lng1 116.3, lat2 40.0, lng2 116.5)
        // gives "116.300000,39.900000;116.500000,40.000000" before Base64.
        String region = df.format(lng1) + "," + df.format(lat1) + ";" + df.format(lng2) + "," + df.format(lat2);
        params.put("e_region", Base64.encodeToString(region.getBytes(), Base64.NO_WRAP));
        params.put("regionType", "rectangle");
        if (locationY != 0 || locationX != 0){
        	params.put("e_mp", Base64.encodeToString((df.format(locationX) + "," + df.format(locationY)).getBytes(), Base64.NO_WRAP));
        }
        if (showFields != null) params.put("api__show", showFields);
        if (opts != null) {
        	params.putAll(opts);
        }

        // create request executor and execute request
        searchRequest = new SearchRequest(Search.getServerURL(true), "", params);
        searchRequest.execute(handler, new SearchRequest.ResultCallback() {
            @Override
            public void onResult(SearchResult result) {
            	result.keyword = keyword;
            	result.page = page;
            	// Region results go to onSearchResult, the same callback as search, not a callback
            	// of their own.
            	mSearchListener.onSearchResult(result);
            }
        }, 0);

	}

    /**
     * 取消周边搜索
     */
    public boolean cancelSearchNearby(){
    	// Flags the shared searchRequest, so it cancels whichever of search, searchNearby or
    	// searchRegin was started last; it always returns false.
    	if (searchRequest != null) searchRequest.cancel();
    	return false;
    }

    /**
     * 取消区域搜索
     */
    public boolean cancelSearch(){
    	// Flags the same request as cancelSearchNearby and likewise always returns false.
    	if (searchRequest != null) searchRequest.cancel();
    	return false;
    }

    /**
     * 搜索联想词
     */
    public void searchSuggestion(final String keyword){
    	 Map<String, String> params = new HashMap<String, String>();
         params.put("mobile", "1");
         params.put("sid", "1014");
         params.put("src", searchSrc);
         params.put("keyword", keyword);
         if (cityName != null) params.put("cityname", cityName);
         params.put("qii", "" + qiiEnabled);
         if (locationY != 0 || locationX != 0){
        	DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
        	params.put("e_mp", Base64.encodeToString((df.format(locationX) + "," + df.format(locationY)).getBytes(), Base64.NO_WRAP));
         }

         // create request executor and execute request
         cancelSearchSuggestion();
         suggestionRequest = new SearchRequest(Search.getServerURL(true), "", params);
         suggestionRequest.execute(handler, new SearchRequest.ResultCallback() {
             @Override
             public void onResult(SearchResult result) {
             	result.keyword = keyword;
             	mSearchListener.onSearchSuggestion(result);
             }
         }, 1);
    }

    /**
     * 取消搜索联想词
     */
    public boolean cancelSearchSuggestion(){
    	if (suggestionRequest != null) suggestionRequest.cancel();
    	return false;
    }

    public void searchPoi(final String pguid){
    	 Map<String, String> params = new HashMap<String, String>();
         params.put("mobile", "1");
         params.put("sid", "1006");
         params.put("src", searchSrc);
         params.put("pguid",pguid);
         poiRequest = new SearchRequest(Search.getServerURL(true), "", params);
         poiRequest.execute(handler, new SearchRequest.ResultCallback() {
             @Override
             public void onResult(SearchResult result) {
            	 // The listener gets the requested pguid back in pid.
            	 result.pid = pguid;
            	 mSearchListener.onSearchPoi(result);
             }
         }, 0);
    }

    public boolean cancelSearchPoi(){
    	if (poiRequest != null) poiRequest.cancel();
    	return false;
    }

    /**
     * 公交搜索
     */
    public void searchBus(final String lineId, final int cityId){
    	 Map<String, String> params = new HashMap<String, String>();
         params.put("mobile", "1");
         params.put("sid", "38100");
         params.put("src", searchSrc);
         params.put("lineid", lineId);
         params.put("city_id",""+cityId);
         // Shares poiRequest with searchPoi, so cancelSearchPoi and cancelSearchBus each cancel
         // whichever of the two started last.
         poiRequest = new SearchRequest(Search.getServerURL(true), "", params);
         poiRequest.execute(handler, new SearchRequest.ResultCallback() {
             @Override
             public void onResult(SearchResult result) {
            	 result.pid = lineId;
            	 mSearchListener.onSearchBus(result);
             }
         }, 0);
    }

    public boolean cancelSearchBus(){
    	if (poiRequest != null) poiRequest.cancel();
    	return false;
    }

    /**
     * 地图poi搜索
     */
    public void searchMapPoi(final int dsv, final int dv, final int src, final int tile, final int id){
    	// Joins all five arguments with underscores, e.g. (1, 2, 3, 4, 5) gives "1_2_3_4_5", so
    	// the listener can match the result.
    	final String pid = String.valueOf(dsv) + "_" + String.valueOf(dv) + "_" + String.valueOf(src) + "_" + String.valueOf(tile) + "_" + String.valueOf(id);
   	 	Map<String, String> params = new HashMap<String, String>();
        params.put("dsv", String.valueOf(dsv));
        params.put("dv", String.valueOf(dv));
        // Here src is the integer argument, not the source tag in searchSrc.
        params.put("src", String.valueOf(src));
        params.put("tile", String.valueOf(tile));
        params.put("id", String.valueOf(id));
        // Uses the offline path with "/map/poi" appended and none of the mobile, sid or src-tag
        // parameters the other searches send.
        mapPoiRequest = new SearchRequest(Search.getServerURL(false), "/map/poi", params);
        mapPoiRequest.execute(handler, new SearchRequest.ResultCallback() {
            @Override
            public void onResult(SearchResult result) {
           	 	result.pid = pid;
           	 	mSearchListener.onSearchMapPoi(result);
            }
        }, 0);
    }

    /**
     * 取消地图poi搜索
     */
    public boolean cancelSearchMapPoi(){
    	if (mapPoiRequest != null) mapPoiRequest.cancel();
    	return false;
    }

    /**
     * 地图动态信息搜索
     */
    public void searchMapDti(final int id, final int dv, final int src){
    	// The pid carries id, dv and src, but only id goes into the request parameters.
    	final String pid = String.valueOf(id) + "_" + String.valueOf(dv) + "_" + String.valueOf(src);
      	Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        mapDtiRequest = new SearchRequest(Search.getServerURL(false), "/map/dti/events", params);
        mapDtiRequest.execute(handler, new SearchRequest.ResultCallback() {
            @Override
            public void onResult(SearchResult result) {
            	result.pid = pid;
            	mSearchListener.onSearchMapDti(result);
            }
        }, 0);
    }

    /**
     * 取消地图动态信息搜索
     */
    public boolean cancelSearchMapDti(){
    	if (mapDtiRequest != null) mapDtiRequest.cancel();
    	return false;
    }

}
